/*
 * A StoryView that only swaps in layout_journey as its layout resource.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;

import com.norsaro.lightup.R;

/**
 * 여정 전용 뷰
 */
public class JourneyView extends StoryView {

       public JourneyView(Context context) {
              super(context);
       }

       @Override
       public int resource() {
              return R.layout.layout_journey;
       }
}
