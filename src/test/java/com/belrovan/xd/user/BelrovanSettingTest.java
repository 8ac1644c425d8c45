/*
 * Builds the settings screen three times, each after the clicks on the one before, so a switch
 * state only shows up if it was stored between instances. The first round flips notification on;
 * the second checks that state, then flips both switches; the third sees both reversed. The third
 * instance then checks the row clicks by reading the intents that Robolectric's shadow records,
 * and the About screen is built from the captured intent.
 */
package com.belrovan.xd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.belrovan.xd.BuildConfig;
import com.belrovan.xd.view.activity.BelrovanAboutActivity;
import com.belrovan.xd.view.activity.BelrovanAccountManageActivity;
import com.belrovan.xd.view.activity.BelrovanSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import uni.dcloud.io.uniplugin_module.R;

/** J6: the settings' switches are kept, the account and about rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class BelrovanSettingTest {

    @Test
    public void switchesAreRestoredAndRowsOpenTheirScreens() {
        BelrovanSettingActivity settings = Robolectric.buildActivity(BelrovanSettingActivity.class).setup().get();
        // One click flips a Switch. The next instance expects it checked, so notification starts
        // off.
        settings.findViewById(R.id.switch_notification).performClick();

        BelrovanSettingActivity reopened = Robolectric.buildActivity(BelrovanSettingActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.switch_notification)).isChecked());
        // Pull-refresh was never touched in the first round, so it is still off.
        assertFalse(((Switch) reopened.findViewById(R.id.switch_pull_refresh)).isChecked());
        reopened.findViewById(R.id.switch_notification).performClick();
        reopened.findViewById(R.id.switch_pull_refresh).performClick();

        // Both switches have now been reversed, notification on to off and pull-refresh off to on,
        // so storing both directions is checked, not just a one-way flag.
        BelrovanSettingActivity third = Robolectric.buildActivity(BelrovanSettingActivity.class).setup().get();
        assertFalse(((Switch) third.findViewById(R.id.switch_notification)).isChecked());
        assertTrue(((Switch) third.findViewById(R.id.switch_pull_refresh)).isChecked());

        third.findViewById(R.id.ll_account).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call after the About
        // click sees only that click's intent.
        assertEquals(BelrovanAccountManageActivity.class.getName(),
                Shadows.shadowOf(third).getNextStartedActivity().getComponent().getClassName());

        third.findViewById(R.id.ll_about).performClick();
        Intent toAbout = Shadows.shadowOf(third).getNextStartedActivity();
        // The About activity is built from the intent the row actually started, so it gets
        // whatever that intent carries.
        BelrovanAboutActivity about = Robolectric.buildActivity(BelrovanAboutActivity.class, toAbout).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        // The version label is the prefix "版本 " followed by the build's VERSION_NAME.
        assertEquals("版本 " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
