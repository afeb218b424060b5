/*
 * Serves a list of Fragments to a ViewPager through FragmentPagerAdapter. It links a TabHost to
 * the pager with a shared ViewPagerTabListener only when both are non-null.
 */
package com.norsaro.lightup.main.menu.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import java.util.List;

public class ViewPagerTabsFragmentAdapter extends FragmentPagerAdapter {

     private List<Fragment> mList;

     public ViewPagerTabsFragmentAdapter(FragmentManager fm, ViewPager viewPager, TabHost tabHost, List<Fragment> list) {
          super(fm);
          mList = list;
          // Keep the ViewPager and the TabHost in sync when both are given
          if (tabHost != null && viewPager != null) {
               ViewPagerTabListener listener = new ViewPagerTabListener(viewPager, tabHost);
               tabHost.setOnTabChangedListener(listener);
               viewPager.setOnPageChangeListener(listener);
          }
     }

     @Override
     public int getCount() {
          return getList().size();
     }

     private List<Fragment> getList() {
          return mList;
     }

     @Override
     public Fragment getItem(int position) {
          // FragmentPagerAdapter calls this only when its manager has no fragment for the
          // position, so after a restore the shown fragment may not be the list element.
          return getList().get(position);
     }

}
