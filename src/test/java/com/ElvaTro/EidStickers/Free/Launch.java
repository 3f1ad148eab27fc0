/*
 * Runs the app from its launcher intent as a test. show builds each activity from an intent,
 * gathers the text of its visible TextViews and prints one line per screen. The second screen is
 * whatever the splash starts within awaitNextStarted's wait.
 */
package com.ElvaTro.EidStickers.Free;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (mvn test -Dtest=Launch): opens the manifest's launcher activity in the host, waits
 * out the splash, follows it to the menu and prints each screen with the words it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package manager supplies the launcher intent, so the first screen is the one the
        // manifest marks as launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = show(intent);
        show(AppFlowTest.awaitNextStarted(splash));
    }

    private static Activity show(Intent intent) throws Exception {
        // Loads the class named in the intent's component; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StringBuilder words = new StringBuilder();
        collectWords(activity.getWindow().getDecorView(), words);
        System.out.println("Screen: " + type.getSimpleName() + " |" + words);
        return activity;
    }

    private static void collectWords(View view, StringBuilder words) {
        // A view that is hidden or gone is skipped with its whole subtree, so only what a visible
        // screen shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text gets a leading space and a trailing bar, so texts "A" and "B" print as " A
            // | B |".
            words.append(" ").append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
