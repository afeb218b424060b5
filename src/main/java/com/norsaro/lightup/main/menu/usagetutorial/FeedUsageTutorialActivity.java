package com.norsaro.lightup.main.menu.usagetutorial;

import android.os.Bundle;
import android.view.View;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;

/**
 * How to use the feed, shown over it once (FeedFragment); a tap closes it.
 */
public class FeedUsageTutorialActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_usage_tutorial);

        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
