/*
 * Draws a settings row from template_setting_text, with a text label inside a clickable container.
 * onViewCreated caches both views, and every other method forwards to those cached fields, so they
 * can be used only after onViewCreated has run.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;

public class SettingTextLayout extends AppLayout {

       private TextView mTextView;
       private ViewGroup mViewGroup;

       public SettingTextLayout(Context context) {
              super(context);
       }

       public SettingTextLayout(Context context, AttributeSet attrs) {
              super(context, attrs);
       }

       public SettingTextLayout(Context context, AttributeSet attrs, int defStyle) {
              super(context, attrs, defStyle);
       }

       @Override
       public int resource() {
              return R.layout.template_setting_text;
       }

       @Override
       public void onViewCreated() {
              super.onViewCreated();
              mTextView = findViewById(R.id.textView, TextView.class);
              mViewGroup = findViewById(R.id.clickLayout, ViewGroup.class);
       }

       public void setText(int stringResource) {
              mTextView.setText(stringResource);
       }

       public void setText(CharSequence text) {
              mTextView.setText(text);
       }

       /**
        * Only the label is enabled or disabled, so the surrounding click layout still takes taps.
        */
       public void enableTextView(boolean enable) {
              mTextView.setEnabled(enable);
       }

       /**
        * The listener goes on both the label and its container, so a tap on either fires it; super
        * is not called, so this layout itself gets no listener.
        */
       @Override
       public void setOnClickListener(View.OnClickListener l) {
              mTextView.setOnClickListener(l);
              mViewGroup.setOnClickListener(l);
       }

       public TextView getTextView() {
              return mTextView;
       }
}
