/*
 * Defers attaching a PagerAdapter to a ViewPager until an AsyncTask whose background step does
 * nothing has finished. The adapter is then set and refreshed in onPostExecute, which runs on the
 * UI thread. If a tag is given, the tab with that tag is selected and the pager moves to that
 * tab's index.
 */
package com.norsaro.lightup.main.menu.tabs;

import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

public class ViewPagerTabAdapterTask extends AsyncTask<Void, Void, Void> {

     private TabHost mTabHost;
     private ViewPager mViewPager;
     private PagerAdapter mAdapter;
     private String mTag;

     private ViewPagerTabAdapterTask(TabHost tabHost, ViewPager viewPager, PagerAdapter adapter, String tag) {
          mTabHost = tabHost;
          mViewPager = viewPager;
          mAdapter = adapter;
          mTag = tag;
     }

     /**
      * A new task is built on every call because an AsyncTask instance can be executed only once.
      */
     public static void execute(TabHost tabHost, ViewPager viewPager, PagerAdapter adapter, String tag) {
          new ViewPagerTabAdapterTask(tabHost, viewPager, adapter, tag).execute();
     }

     @Override
     protected Void doInBackground(Void... params) {
          return null;
     }

     @Override
     protected void onPostExecute(Void result) {
          mViewPager.setAdapter(mAdapter);
          mAdapter.notifyDataSetChanged();
          // With a null tag the adapter is still attached, but no tab or page is chosen.
          if (mTag != null) {
               mTabHost.setCurrentTabByTag(mTag);
               // The pager page is read back from the TabHost's current index, so the pager
               // follows whichever tab is current after the lookup by tag.
               int position = mTabHost.getCurrentTab();
               mViewPager.setCurrentItem(position);
          }
     }

}
