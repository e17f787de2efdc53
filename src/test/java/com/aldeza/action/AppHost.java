/*
 * Hosts the app under Robolectric for test code. start builds an activity from an intent the way
 * the system would, and run advances the paused main looper while also letting real time pass.
 * follow polls between short runs for the next intent the app asked to start. texts, dialog and
 * png then read back whatever window is showing. All state lives in Robolectric's shadows of the
 * application, the main looper and dialogs.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host for the start command and the tests: starts activities the way the
 * system would, runs the main looper, and reads back what a screen shows.
 */
public class AppHost {

    /**
     * Runs the main looper for the given time, in steps of 100 ms of looper time, so posted and
     * delayed work runs; at least that long in real time too, so background HTTP can answer.
     */
    public static void run(long millis) {
        // The loop ends only when both a step count and a wall-clock deadline have run out, so
        // run(300) takes at least three 100 ms looper steps and at least 300 ms of real time. The
        // do-while still makes one step when millis is under 100.
        long end = System.currentTimeMillis() + millis;
        long steps = millis / 100;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        } while (--steps > 0 || System.currentTimeMillis() < end);
    }

    /** The next activity that the app asked the system to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity named by the intent, as the system would, and shows it. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component, because its class name is loaded directly.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the looper until the app starts another activity (up to the given time); starts and returns it. */
    public static Activity follow(long millis) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + millis;
        long steps = millis / 100;
        // steps is tested before it drops, so follow(3000) checks at least 30 times with a
        // run(100) between checks. It returns null only when that count and 3 s of real time have
        // both passed with no new intent.
        while (steps-- > 0 || System.currentTimeMillis() < end) {
            Intent intent = nextStarted();
            if (intent != null) {
                return start(intent);
            }
            run(100);
        }
        return null;
    }

    /** Every visible text of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view cuts off its whole subtree, so texts come in depth-first order
        // from visible branches only.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can still return a dialog after it was dismissed, so isShowing decides.
        // When the newest dialog is closed, this reports none even if an older one is still
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws a window's view tree at 720 x 1280 into a PNG file. */
    public static void png(View root, File file) throws Exception {
        int width = 720, height = 1280;
        // Measuring and laying out at a fixed size lets a detached root draw, and dialogs go
        // through the same 720 x 1280 frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
