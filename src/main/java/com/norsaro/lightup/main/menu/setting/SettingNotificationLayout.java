/*
 * Lets the user turn notifications on or off per category, one image view per
 * NOTIFICATION_CATEGORIES constant, where a selected view means that category is allowed.
 * onViewCreated selects all views, then fetches the server's block list and deselects each blocked
 * category. A click flips the view at once and sends a block or unblock request; when the server's
 * reply or an error shows the change did not take, the view's previous state is restored.
 * mViewList is filled in enum order, so a view's index equals its category's ordinal, and
 * getCategory and the callbacks rely on this.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class SettingNotificationLayout extends AbstractSettingLayout {

  /**
   * Each constant holds the view id of its toggle; block-list strings from the server are turned
   * back into constants with valueOf, and requests send name().
   */
  public enum NOTIFICATION_CATEGORIES {
    COMMENT(R.id.commentImageView),
    LIGHT(R.id.lightImageView),
    SUPPORTER(R.id.supportersImageView),
    ITEM(R.id.badgeAndItemImageView),
    LEVEL(R.id.levelAndRankingImageView),
    GENERAL(R.id.generalImageView);

    private int mResId;

    public int getResId() {
      return mResId;
    }

    NOTIFICATION_CATEGORIES(int resId) {
      mResId = resId;
    }
  }

  private List<View> mViewList;

  public SettingNotificationLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_notification;
  }

  @Override
  public void onViewCreated() {
    initializeViews();
    requestNotificationBlockList();
  }

  private void initializeViews() {
    // Views are added in values() order, keeping index i equal to ordinal i.
    mViewList = Lists.newArrayList();
    for (NOTIFICATION_CATEGORIES category : NOTIFICATION_CATEGORIES.values()) {
      View view = findViewById(category.getResId());
      view.setSelected(true);
      view.setOnClickListener(new NotificationBlockClickListener());

      mViewList.add(view);
    }
  }

  private void setAllViewsSelected(boolean selected) {
    if (mViewList != null) {
      for (View v : mViewList) {
        v.setSelected(selected);
      }
    }
  }

  private void requestNotificationBlockList() {
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_BLOCK_GET),
        new ResponseAdapter<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            List<String> blockList = ResponseDataManager.dataToStringList(response);
            // An empty block list leaves every view selected, as initializeViews set them.
            if (blockList == null || blockList.size() < 1) {
              return;
            }

            setAllViewsSelected(true);

            for (String category : blockList) {
              // valueOf throws on any string that names no constant.
              findViewById(NOTIFICATION_CATEGORIES.valueOf(category).getResId()).setSelected(false);
            }
          }
        }
    );
  }

  private void requestNotificationBlock(final NOTIFICATION_CATEGORIES category) {
    // The category name goes as a request parameter; the reply carries the updated block list.
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_BLOCK_POST), "category", category.name(),
        new ResponseAdapter<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            List<String> blockList = ResponseDataManager.dataToStringList(response);
            if (blockList == null) {
              return;
            }

            // Blocking took effect only if the category now appears in the reply. For example,
            // blocking LIGHT with a reply of [COMMENT] reselects LIGHT's view.
            boolean isBlock = false;
            for (String categoryBlock : blockList) {
              if (categoryBlock.equals(category.name())) {
                isBlock = true;
              }
            }

            if (!isBlock) {
              Log.e("requestNotiBlock", "Block has been failed.");
              mViewList.get(category.ordinal()).setSelected(true);
            }
          }

          @Override
          public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // A failed request reselects the view that onClick had deselected.
            mViewList.get(category.ordinal()).setSelected(true);
          }
        });
  }

  private void requestNotificationUnBlock(final NOTIFICATION_CATEGORIES category) {
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_BLOCK_DELETE, "category", category.name()),
        new ResponseAdapter<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            List<String> blockList = ResponseDataManager.dataToStringList(response);
            // An empty reply means nothing is blocked, which already matches the view onClick just
            // selected.
            if (blockList == null || blockList.size() < 1) {
              return;
            }

            // Unblocking failed if the category is still in the reply; the view is then deselected
            // again.
            boolean isBlock = true;
            for (String categoryBlock : blockList) {
              if (categoryBlock.equals(category.name())) {
                isBlock = false;
              }
            }

            if (!isBlock) {
              Log.e("requestNotiUnBlock", "UnBlock has been failed.");
              mViewList.get(category.ordinal()).setSelected(false);
            }
          }

          @Override
          public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            mViewList.get(category.ordinal()).setSelected(false);
          }
        });
  }

  @Override
  public void update(User user) {
    super.update(user);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  private class NotificationBlockClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // A selected view means the category is not blocked; clicking toggles it.
      if (v.isSelected()) {
        requestNotificationBlock(getCategory(v));
      } else {
        requestNotificationUnBlock(getCategory(v));
      }

      // The view flips before any reply; the request callbacks revert it when the change fails.
      v.setSelected(!v.isSelected());
    }
  }

  /**
   * Finds the view's index in mViewList and returns the constant with that ordinal; returns null
   * if mViewList is unset or the view is not in it.
   */
  private NOTIFICATION_CATEGORIES getCategory(View v) {
    if (mViewList != null) {
      for (int i = 0; i < mViewList.size(); i++) {
        if (mViewList.get(i).equals(v)) {
          return NOTIFICATION_CATEGORIES.values()[i];
        }
      }
    }

    return null;
  }
}
