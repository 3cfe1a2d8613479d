/*
 * Drives the app the way a user would see it, without asserting anything. start() points the app
 * at a BackendServer, launches the launcher activity, and calls show() once for the first screen
 * and once for each tap. show() owns the shared activity field and swaps it whenever the app
 * starts another activity. It relies on dialog() and printTexts() to find and print what is
 * visible. A tap is looked up in whichever window is on top, so a showing dialog gets the tap
 * instead of the activity under it.
 */
package de.miralor.applike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): starts the backend replacement on a free loopback port and
 * launches the manifest's launcher activity under Robolectric, doing the host's part only: it starts
 * each activity the app asks for, runs the main looper, prints the shown activity, its visible texts
 * and any dialog, and saves the screen as target/start-N.png. The optional system property "taps"
 * (view id names, comma separated) lets the user press buttons, e.g. -Dtaps=accept,registerButton.
 * Not a test of the normal pass: its name does not match the test pattern, run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The activity currently on screen. start() and show() store launch results here, and tap
     * lookups read it.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Set before the first activity is built, so anything that reads the property during
        // start-up already sees this server's URL.
        System.setProperty("applike.backend.url", server.url());
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry. If there is no launcher activity the intent
        // is null, and launch throws on it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = launch(launch);
        show(0);
        String taps = System.getProperty("taps", "");
        int step = 1;
        // The default empty property splits into one empty name, which the check below skips. A
        // blank entry is skipped too, such as the middle one in "accept, ,next".
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) continue;
            // A showing dialog has its own window, so its views can only be reached through its
            // decor view.
            View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = root.findViewById(app.getResources().getIdentifier(tap.trim(), "id", app.getPackageName()));
            System.out.println("\n> tap " + tap.trim() + (view == null ? " (not shown)" : ""));
            // An unknown or hidden id still produces a numbered screen, so start-N stays matched
            // to the N-th non-blank tap.
            if (view != null) view.performClick();
            show(step++);
        }
        server.stop();
    }

    private Activity launch(Intent intent) throws Exception {
        // asSubclass makes a component that is not an Activity fail here with ClassCastException
        // rather than later.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the looper until the app is idle, starts activities it asked for, then prints and draws the screen. */
    private void show(int step) throws Exception {
        // At least 40 rounds of 100 ms give background work time to answer. Each launch resets i,
        // so the wait starts over after a new activity appears: a launch in round 10 is followed
        // by 39 more rounds.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = launch(next);
                i = 0;
            }
            Thread.sleep(100);
        }
        if (activity.isFinishing()) {
            System.out.println("\n== Screen " + step + ": " + activity.getClass().getSimpleName() + " finished; the app is closed");
            return;
        }
        System.out.println("\n== Screen " + step + ": " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  -- dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, which a decor view that has not
        // been laid out reports, hence the one-pixel floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Darkens the activity with black at alpha 120 before the dialog is drawn on top.
            canvas.drawARGB(120, 0, 0, 0);
            // Centres the dialog. With the configured 720x1280 px screen and a 600x400 dialog, the
            // offset is (60, 440).
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory; step 0 is the first screen.
        File file = new File("target/start-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen saved to " + file.getPath() + ")");
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and one that has been dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void printTexts(View view, String indent) {
        // Returning before the recursion skips the whole hidden subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so buttons are tagged here. Other text views print
            // untagged, including edit fields that hold text.
            String kind = view instanceof android.widget.Button ? "[button] " : "";
            System.out.println(indent + kind + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(indent + "[input] " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
