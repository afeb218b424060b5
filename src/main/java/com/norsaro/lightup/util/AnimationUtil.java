/*
 * Fades views in and out with alpha animations that use the platform's standard durations.
 * Visibility is switched at the start and end, so the view is shown during the fade and is gone
 * after a fade-out. One shared instance holds the durations, which are read once from App's
 * resources.
 */
package com.norsaro.lightup.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norsaro.lightup.app.App;

public class AnimationUtil {
    private final int shortAnimTime;
    private final int mediumAnimTime;
    private final int longAnimTime;

    private static volatile AnimationUtil instance;

    /**
     * Created lazily on the first call, which therefore needs App.getContext() to be ready.
     */
    public static AnimationUtil getInstance() {
        if (instance == null)
            instance = new AnimationUtil();

        return instance;
    }

    private AnimationUtil() {
        Resources r = App.getContext().getResources();
        shortAnimTime = r.getInteger(android.R.integer.config_shortAnimTime);
        mediumAnimTime = r.getInteger(android.R.integer.config_mediumAnimTime);
        longAnimTime = r.getInteger(android.R.integer.config_longAnimTime);
    }

    /**
     * VISIBLE is set when the animation starts, so a GONE view becomes visible to play the fade
     * from transparent to opaque.
     */
    public void showView(View v) {
        final Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(mediumAnimTime);
        animation.setAnimationListener(new ShowAnimation(v));
        v.startAnimation(animation);

    }

    /**
     * Overloads are picked by the argument's declared type: a ViewGroup held as a View fades over
     * the medium duration, while one declared as ViewGroup uses the short duration.
     */
    public void showView(ViewGroup v) {
        final Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(shortAnimTime);
        animation.setAnimationListener(new ShowAnimation(v));
        v.startAnimation(animation);
    }

    /**
     * Start sets VISIBLE so a hidden view still shows its fade-out; end sets GONE, so the view no
     * longer takes layout space.
     */
    public void hideView(View v) {
        final Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(mediumAnimTime);
        animation.setAnimationListener(new HideAnimation(v));
        v.startAnimation(animation);
    }

    public void hideView(ViewGroup v) {
        final Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(mediumAnimTime);
        animation.setAnimationListener(new HideAnimation(v));
        v.startAnimation(animation);
    }

    private static class ShowAnimation implements Animation.AnimationListener {
        private View mView;

        private ShowAnimation(View view) {
            this.mView = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.mView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.mView.setVisibility(View.VISIBLE);
        }
    }

    private static class HideAnimation implements Animation.AnimationListener {
        private View mView;

        private HideAnimation(View view) {
            this.mView = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.mView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.mView.setVisibility(View.VISIBLE);
        }
    }
}
