package com.norsaro.lightup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Starts the activity from any context (a new task when the context is not an Activity).
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the activity for a result when the context is an Activity, otherwise just starts it.
     */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startActivity(context, intent);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view) {
        view.requestFocus();

        InputMethodManager inputManager = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Replaces whatever the container shows by the fragment, found again later by its tag.
     * Pushes may follow a network answer, so the state loss of a stopped activity is allowed.
     * A fragment that the container already shows stays and takes the new values into its arguments.
     */
    public static void pushFragment(FragmentManager fragmentManager, Fragment fragment,
                                    int containerId, String tag, Bundle args) {
        if (fragment.isAdded()) {
            fragment.getArguments().putAll(args); // already shown: support-v4 refuses it new arguments
        } else {
            fragment.setArguments(args);
        }

        fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }
}
