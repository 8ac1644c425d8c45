/*
 * Runs the app the way a device launcher would. It resolves the launch intent from the manifest,
 * starts that activity under Robolectric, lets the main looper run for a set number of seconds,
 * then follows each activity that the previous screen started. For every screen it prints the
 * class name, whether the screen is finishing, and the text of every visible TextView in its
 * window.
 */
package com.belrovan.xd;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, the way a launcher does: the application from the
 * manifest, then the launcher activity; lets time pass and prints what each screen shows.
 * Not part of the test suite (its name matches no test pattern); the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Takes the launcher entry from the manifest, so a change of launcher activity needs no
        // change here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views are ready for
        // printing.
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
        print(activity);
        // The wait in seconds comes from the launcher.seconds system property and defaults to 3.
        // For example, -Dlauncher.seconds=5 gives delayed starts more time.
        long seconds = Long.getLong("launcher.seconds", 3);
        // Advances the main looper clock, so delayed posts such as a timed screen change run now.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // Each call returns the next intent the screen started, or null. Later screens are built
        // without idling the looper, so only starts they make during setup are followed.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            Class<?> nextClass = Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextClass.asSubclass(Activity.class), next).setup().get();
            print(activity);
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE, whether GONE or INVISIBLE, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields count as TextView subclasses; empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent, so the output is flat and does not show depth.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
