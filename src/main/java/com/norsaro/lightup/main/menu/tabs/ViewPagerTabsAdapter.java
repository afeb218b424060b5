/*
 * Serves AppLayout objects from a list as ViewPager pages, with each page object being the view
 * itself. instantiateItem adds the view to the container and destroyItem removes it. The
 * constructor gives one ViewPagerTabListener to both the TabHost and the ViewPager.
 */
package com.norsaro.lightup.main.menu.tabs;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.norsaro.lightup.app.AppLayout;

import java.util.List;

public class ViewPagerTabsAdapter extends PagerAdapter {

     private List<AppLayout> mList;

     public ViewPagerTabsAdapter(ViewPager viewPager, TabHost tabHost, List<AppLayout> list) {
          mList = list;
          // Keep the ViewPager and the TabHost in sync
          ViewPagerTabListener listener = new ViewPagerTabListener(viewPager, tabHost);
          tabHost.setOnTabChangedListener(listener);
          viewPager.setOnPageChangeListener(listener);
     }

     @Override
     public int getCount() {
          return getList().size();
     }

     /**
      * The list is stored by reference, so changes made through it show after
      * notifyDataSetChanged.
      */
     public List<AppLayout> getList() {
          return mList;
     }

     @Override
     public Object instantiateItem(ViewGroup container, int position) {
          // The position indexes the list directly and must stay below getCount.
          View v = getList().get(position);
          container.addView(v);
          return v;
     }

     @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
          container.removeView((View) object);
     }

     @Override
     public int getItemPosition(Object object) {
          // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged,
          // so reordered or replaced list entries take effect.
          return POSITION_NONE;
     }

     @Override
     public boolean isViewFromObject(View view, Object o) {
          // An identity check is enough because instantiateItem returns the view itself as the
          // key.
          return view == o;
     }

}
