/*
 * Receives the final keyword selection from KeywordsFragment.
 */
package com.norsaro.lightup.main.menu.keywords;

import com.norsaro.lightup.model.form.KeywordForm;

import java.util.List;

public interface KeywordsSelectedListener {
    void onSelected(List<KeywordForm> keywordList);
}
