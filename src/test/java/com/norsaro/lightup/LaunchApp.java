/*
 * Drives the app from its launcher intent to the first screen that starts nothing further, then
 * prints that screen's class and visible texts and saves a PNG of its decor view. Each started
 * intent is built into a real activity through Robolectric, so a chain of screens is followed one
 * hop at a time.
 */
package com.norsaro.lightup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsaro.lightup.app.App;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity in its host (Robolectric) against the stand-in server,
 * lets the app's own code run, and reports the screen it reached, with a screenshot in target/launch.png.
 * Not part of the test run: README gives its command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() throws Exception {
        // The package manager supplies the intent, so it names whichever activity the manifest
        // marks as launcher; start needs that intent to carry an explicit component.
        Intent intent = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        Activity activity = start(intent);
        // The loop ends only when, after settle(1500), the current activity has queued no next
        // start; each queued intent replaces activity with a newly built one.
        for (Intent next; ; activity = start(next)) {
            settle(1500);
            // getNextStartedActivity consumes the queued intent, so each hop is followed once.
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
        }

        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The size is the decor view's laid-out size, from setup().visible() in start; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against user.dir, the directory the run was started from.
        File png = new File(System.getProperty("user.dir"), "target/launch.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded by the component's name, and asSubclass throws ClassCastException if
        // it is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().visible().get();
    }

    /**
     * Depth-first walk printing non-empty texts indented two spaces; a view that is not VISIBLE is
     * skipped with all its children, so hidden layouts print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
