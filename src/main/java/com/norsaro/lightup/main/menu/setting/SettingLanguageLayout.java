/*
 * Settings section for the user's default writing language and list of reading languages. The row
 * text views are captured first. update then stores the user and sends two independent requests
 * whose responses, in either order, fill the labels through the two setters. Clicking a row opens
 * the pop-up with the current choice, and its result comes back through onActivityResult, where
 * the result code decides which setter receives the extras.
 */
package com.norsaro.lightup.main.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Language;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserReadingLanguage;
import com.norsaro.lightup.model.helper.LanguageHelper;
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

public class SettingLanguageLayout extends AbstractSettingLayout {

  /**
   * Both setters write to these views, so they must be assigned before either setter runs.
   */
  private TextView mWritingTextView;
  private TextView mReadingTextView;

  /**
   * Last non-empty list and last non-null language accepted by the setters; the click handlers
   * send these to the pop-up.
   */
  private List<Language> mReadingLanguages;
  private Language mWritingLanguage;

  public SettingLanguageLayout(Context context) {
    super(context);
  }

  @Override
  public int resource() {
    return R.layout.setting_language;
  }

  @Override
  public void onViewCreated() {
    initializerWriting();
    initializerReading();
  }

  @Override
  public void update(User user) {
    super.update(user);
    // Both requests use the user that super.update has just stored.
    requestWriting(getUser());
    requestReading(getUser());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_LANGUAGE) {
      // Both pop-ups use REQUEST_LANGUAGE, so the result code tells them apart. For example, 10006
      // reads the list under reading_languages and 10007 reads the single language under
      // writing_language; any other result code is ignored.
      if (resultCode == RESULT_READING_LANGUAGE) {
        List<Language>
            languages =
            data.getExtras().getParcelableArrayList("reading_languages");
        setReadingLanguages(languages);
      } else if (resultCode == RESULT_WRITING_LANGUAGE) {
        Language language = data.getExtras().getParcelable("writing_language");
        setWritingLanguage(language);
      }
    }
  }

  private void initializerWriting() {
    final SettingTextLayout layout = findViewById(R.id.writingTextLayout,
                                                  SettingTextLayout.class);
    layout.setText(R.string.setting_default_writing_language);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", getUser().getId());
        bundle.putString("setting",
                         SettingPopupMenu.LANGUAGE_WRITING.name());
        bundle.putParcelable("writing_language", mWritingLanguage);
        Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, bundle);
        getFragment().startActivityForResult(intent, REQUEST_LANGUAGE);
      }
    });

    mWritingTextView = layout.getTextView();
  }

  private void initializerReading() {
    final SettingTextLayout layout = findViewById(R.id.readingTextLayout,
                                                  SettingTextLayout.class);
    layout.setText(R.string.setting_default_reading_language);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Whenever the list is reported empty it is replaced by an empty list, so
        // Lists.newArrayList always has a list to copy into the ArrayList the bundle requires.
        if (CollectionUtils.isEmpty(mReadingLanguages)) {
          mReadingLanguages = Collections.emptyList();
        }

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", getUser().getId());
        bundle.putString("setting",
                         SettingPopupMenu.LANGUAGE_READING.name());
        bundle.putParcelableArrayList("reading_languages",
                                      Lists.newArrayList(mReadingLanguages));
        Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.SETTING_POP_UP, bundle);
        getFragment().startActivityForResult(intent, REQUEST_LANGUAGE);
      }
    });

    mReadingTextView = layout.getTextView();
  }

  private void requestWriting(User user) {
    RequestExecutor.executeJSON(
        URLFactory.create(URLFactory.URL.USER_LANGUAGE_WRITING, "user_id", user.getId()),
        new ResponseAdapter<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        Language language = ResponseDataManager.dataToObject(jsonObject, Language.class);
        setWritingLanguage(language);
      }
    });
  }

  private void requestReading(User user) {
    RequestExecutor.executeJSON(
        URLFactory.create(URLFactory.URL.USER_LANGUAGE_READING, "user_id", user.getId()),
        new ResponseAdapter<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {

        List<UserReadingLanguage> userLanguages = ResponseDataManager.dataToList(
            jsonObject, UserReadingLanguage.class);
        // Server entries are turned into plain Language objects before going through the same
        // setter used for pop-up results.
        setReadingLanguages(LanguageHelper.transformLanguages(userLanguages));
      }
    });
  }

  public void setReadingLanguages(List<Language> readingLanguages) {
    // An empty result only resets the label: mReadingLanguages keeps its previous value, which the
    // next click still sends.
    if (CollectionUtils.isNonEmpty(readingLanguages)) {
      mReadingLanguages = readingLanguages;
      mReadingTextView.setText(LanguageHelper.fromLanguage(readingLanguages));
    } else {
      mReadingTextView.setText(R.string.setting_default_reading_language);
    }
  }

  public void setWritingLanguage(Language language) {
    // Null likewise only resets the label and leaves mWritingLanguage unchanged.
    if (language != null) {
      mWritingLanguage = language;
      mWritingTextView.setText(language.getName());
    } else {
      mWritingTextView.setText(R.string.setting_default_writing_language);
    }
  }
}
