/*
 * Shows short messages through one shared Toast that is only touched on the main thread: calls
 * from other threads are posted to the main looper, and cancel drops the toast so the next show
 * builds a new one.
 */
package com.norsaro.lightup.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norsaro.lightup.app.App;

/**
 * One reusable toast: each show replaces the text of the one on screen instead of queueing another.
 */
public final class ToastSingleton {
    /**
     * Read and written only inside runnables run on the main thread.
     */
    private static Toast sToast;

    private ToastSingleton() {
    }

    public static void show(final int resId) {
        show(App.getContext().getString(resId));
    }

    public static void show(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null message shows as empty text.
                String text = message == null ? "" : message;
                if (sToast == null) {
                    sToast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
                } else {
                    sToast.setText(text);
                }
                sToast.show();
            }
        });
    }

    public static void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    // Cleared so the next show creates a fresh toast instead of reusing a
                    // cancelled one.
                    sToast = null;
                }
            }
        });
    }

    private static void runOnMain(final Runnable runnable) {
        // On the main thread the work runs at once, so the toast is updated before show returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
