/*
 * Walks the app screen by screen from its launcher activity. Each pass runs the looper for 300 ms,
 * saves and prints the screen and any showing dialog, then waits up to 3 s for the app to start
 * another activity. When nothing starts and a tap is queued, that view is clicked and the walk
 * waits again. The walk ends when a screen starts nothing and no taps remain. Running as a test
 * lets it inherit AppTest's server and broker setup.
 */
package com.aldeza.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The app's start command (see README): plays the Android host under Robolectric. It starts the
 * local server (AppTest) and points the server settings at it, then the
 * manifest's launcher activity, runs the main looper, starts each activity that the app asks for,
 * prints each screen's visible texts and writes a PNG of each screen into the folder it names.
 * -Dlaunch.clicks=id1,id2 taps those views (by resource name) as they appear, one per screen step.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("launch.out", "screens"));
        dir.mkdirs();
        System.out.println("Screens are written to " + dir.getAbsolutePath());
        System.out.println("Local server at " + server.url());
        Deque<String> clicks = new ArrayDeque<>();
        String given = System.getProperty("launch.clicks", "");
        if (!given.isEmpty()) {
            // Names are split on commas without trimming, so a space around a comma becomes part
            // of a name and that tap is reported as not on this screen.
            clicks.addAll(Arrays.asList(given.split(",")));
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppHost.start(launch);
        int n = 0;
        while (activity != null) {
            AppHost.run(300);
            show(activity, dir, ++n);
            Activity next = AppHost.follow(3000);
            // Taps are spent only on screens that start nothing by themselves, so screens that
            // move on unaided leave the queue for later.
            if (next == null && !clicks.isEmpty()) {
                String name = clicks.poll();
                int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                System.out.println("tap " + name + (view == null ? " (not on this screen)" : ""));
                if (view != null) {
                    view.performClick();
                }
                next = AppHost.follow(3000);
                if (next == null) {
                    // When the tap started nothing, the same activity goes round again and is
                    // shown under the next number. Once the taps run out, this ends the walk.
                    next = activity;
                }
            }
            activity = next;
        }
    }

    private static void show(Activity activity, File dir, int n) throws Exception {
        // Files are numbered in visit order with two digits, so the third screen becomes 03- plus
        // the activity's simple name.
        File file = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        View root = activity.getWindow().getDecorView();
        AppHost.png(root, file);
        System.out.println("== " + activity.getClass().getName() + " -> " + file.getName());
        System.out.println("   " + AppHost.texts(root));
        Dialog dialog = AppHost.dialog();
        if (dialog != null) {
            File dialogFile = new File(dir, String.format("%02d-%s-dialog.png", n, activity.getClass().getSimpleName()));
            AppHost.png(dialog.getWindow().getDecorView(), dialogFile);
            System.out.println("   dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
    }
}
