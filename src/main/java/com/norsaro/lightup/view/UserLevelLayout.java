/*
 * Inflates template_user_level_layout and exposes its square image view so that callers can load a
 * level picture into it.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.view.util.SquareRecyclingImageView;

public class UserLevelLayout extends AppLayout {

       private SquareRecyclingImageView mLevelImageView;

       public UserLevelLayout(Context context) {
              super(context);
       }

       public UserLevelLayout(Context context, AttributeSet attrs) {
              super(context, attrs);
       }

       public UserLevelLayout(Context context, AttributeSet attrs, int defStyle) {
              super(context, attrs, defStyle);
       }

       @Override
       public int resource() {
              return R.layout.template_user_level_layout;
       }

       /**
        * This override does not call super.onViewCreated(), unlike SettingTextLayout and
        * ProgressbarLayout.
        */
       @Override
       public void onViewCreated() {
              mLevelImageView = findViewById(R.id.userLevelImageView, SquareRecyclingImageView.class);
       }

       /**
        * Returns null until onViewCreated has looked up the view.
        */
       public SquareRecyclingImageView getLevelImageView() {
              return mLevelImageView;
       }
}
