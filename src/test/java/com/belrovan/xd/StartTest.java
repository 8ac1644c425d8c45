/*
 * Checks start-up under Robolectric. The launcher entry must be the splash screen, the application
 * must be BelrovanApplication, and after two seconds of looper time the splash must start the
 * login screen and finish. A second test opens every activity declared in the manifest and fails
 * with the name of the first one that throws.
 */
package com.belrovan.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.belrovan.xd.view.activity.BelrovanLoginActivity;
import com.belrovan.xd.view.activity.BelrovanSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(BelrovanSplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelrovanApplication);

        BelrovanSplashActivity splash = Robolectric.buildActivity(BelrovanSplashActivity.class, launch).setup().get();
        // Nothing is started before looper time passes, so the switch to login happens on a delay,
        // not in setup.
        assertEquals(null, Shadows.shadowOf(splash).getNextStartedActivity());
        // Advances the main looper by 2000 ms, so the splash's delay has to fit within that time.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(BelrovanLoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so it leaves the back stack once login opens.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_ACTIVITIES).activities;
        // Guards against an empty or short activity list, which would let the loop pass without
        // checking anything.
        assertTrue(activities.length > 30);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // Each activity is built with no intent extras and goes through create, start and
                // resume.
                Robolectric.buildActivity(cls).setup();
            } catch (RuntimeException | LinkageError e) {
                throw new AssertionError(info.name + " does not open", e);
            }
        }
    }
}
