/*
 * Shows the user's keywords in a settings row and opens the setting pop-up activity to edit them.
 * update fetches the user's keywords from the server; on response the row text is built with
 * KeywordsHelper and the list is kept in mUserKeywords. A click sends that list, the MY_KEYWORD
 * name and the user id with REQUEST_KEYWORDS. No result is read back here, so the text changes
 * only when update runs again.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserKeyword;
import com.norsaro.lightup.model.helper.KeywordsHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.view.SettingTextLayout;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SettingMyKeywordsLayout extends AbstractSettingLayout {
  /**
   * Keywords handed to the pop-up; null until set, and replaced by a response only while it is
   * null or empty.
   */
  private List<UserKeyword> mUserKeywords;
  private TextView mTextView;

  public SettingMyKeywordsLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_keywords;
  }

  @Override
  public void onViewCreated() {
    SettingTextLayout textLayout = findViewById(R.id.textLayout, SettingTextLayout.class);
    textLayout.setText(R.string.empty);
    textLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Before any keywords arrive the list is null; an empty list is sent instead, so the
        // bundle always carries the "user_keywords" key.
        if (mUserKeywords == null) {
          mUserKeywords = Collections.emptyList();
        }

        Bundle extras = new Bundle();
        // Copied into a new ArrayList because putParcelableArrayList takes an ArrayList.
        extras.putParcelableArrayList("user_keywords", Lists.newArrayList(mUserKeywords));
        extras.putString("setting", SettingPopupMenu.MY_KEYWORD.name());
        extras.putLong("user_id", getUser().getId());

        getFragment().startActivityForResult(
            AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, extras),
            REQUEST_KEYWORDS);
      }
    });

    mTextView = textLayout.getTextView();
  }

  @Override
  public void update(User user) {
    super.update(user);
    request(user);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  private void request(User user) {
    RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_KEYWORD, "user_id", user.getId()),
        new ResponseAdapter<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            List<UserKeyword> userKeywords = ResponseDataManager.dataToList(jsonObject, UserKeyword.class);
            setKeywordsText(userKeywords);
          }
        }
    );
  }

  private void setKeywordsText(List<UserKeyword> userKeywords) {
    // An empty or missing response leaves both the row text and the stored list as they were.
    if (CollectionUtils.isNonEmpty(userKeywords)) {
      if (CollectionUtils.isEmpty(mUserKeywords)) {
        mUserKeywords = userKeywords;
      }

      mTextView.setText(KeywordsHelper.fromUserKeywords(userKeywords));
    }
  }
}
