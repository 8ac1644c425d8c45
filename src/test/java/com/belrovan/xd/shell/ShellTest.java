/*
 * Tests shell classes one at a time. The application class has two start-up branches, chosen by
 * the stored user-agreement flag. The bank-card screen groups the card number and offers a bank
 * picker. The ad detail screen checks its id, and the tab host switches tabs and is restored after
 * recreation. The tab test screen reports tab changes. Each test builds its own activities, so the
 * tests share no screen.
 */
package com.belrovan.xd.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrovan.xd.view.activity.BelrovanTabbarActivity;
import com.belrovan.xd.view.activity.BelrovanTabbarTestActivity;
import com.belrovan.xd.view.component.BelrovanTabbar;
import com.belrovan.xd.view.fragment.BelrovanStoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.activity.GalleryAdDetailActivity;
import io.dcloud.activity.WmApplication;
import io.dcloud.activity.bank.BindBankCardActivity;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    @Config(application = WmApplication.class)
    public void wmApplicationRunsTheOtherProcessBranchThenTheMainOne() {
        // The Config makes Robolectric create this application and run its onCreate before the
        // test body.
        WmApplication app = (WmApplication) RuntimeEnvironment.getApplication();
        // Before the user agrees, the fixed shell name is not this package: the other-process
        // branch ran and nothing of the main process was set up.
        assertNull(WmApplication.getApplication());
        assertNull(WmApplication.getMainHandler());

        // commit writes the flag synchronously, so it is in place before onCreate runs again.
        app.getSharedPreferences("AGREE_USER_AGREEMENT", 0).edit().putBoolean("agree", true).commit();
        // A second onCreate, now with the flag set, takes the main-process branch.
        app.onCreate();
        assertSame(app, WmApplication.getApplication());
        // A one-element array gives the lambda a value it can change.
        boolean[] ran = {false};
        app.runOnUiThread(() -> ran[0] = true);
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
    }

    @Test
    public void bindBankCardGroupsTheNumberAndPicksABank() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started for a result with request code 7, and the intent it builds is what
        // the next lines launch.
        BindBankCardActivity.startActivityForResult(host, 7);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        BindBankCardActivity screen = Robolectric.buildActivity(BindBankCardActivity.class, intent).setup().get();

        EditText cardNum = screen.findViewById(R.id.etCardNum);
        cardNum.setText("6222021234567890");
        // Sixteen digits split into four groups of four. The counter shows 16 because it counts
        // digits, not spaces.
        assertEquals("6222 0212 3456 7890", cardNum.getText().toString());
        assertEquals("16", ((TextView) screen.findViewById(R.id.tvCardNumCount)).getText().toString());
        cardNum.append("123");
        // Three more digits give 19, and the leftover three form their own last group.
        assertEquals("6222 0212 3456 7890 123", cardNum.getText().toString());

        TextView bankType = screen.findViewById(R.id.tvBankType);
        bankType.performClick();
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(10, banks.getListView().getAdapter().getCount());
        // The picker lists 10 banks, and index 4 is the one that gets chosen.
        assertEquals("招商银行", banks.getListView().getAdapter().getItem(4));
        Shadows.shadowOf(banks).clickOnItem(4);
        assertEquals("招商银行", bankType.getText().toString());
    }

    @Test
    public void galleryAdDetailOpensWithItsId() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryAdDetailActivity.startActivity(host, "ad-42");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(GalleryAdDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The screen has to set up without error from the intent built with the id.
        Robolectric.buildActivity(GalleryAdDetailActivity.class, intent).setup();

        GalleryAdDetailActivity.startActivity(host, "");
        // An empty id starts nothing and shows a toast instead.
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
        assertEquals("缺少id", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabDemoAndTabTestScreenSwitchTabs() {
        ActivityController<BelrovanTabbarActivity> controller = Robolectric.buildActivity(BelrovanTabbarActivity.class).setup();
        BelrovanTabbarActivity demo = controller.get();
        FragmentManager fragments = demo.getSupportFragmentManager();
        // Tab pages are tagged "tab_" plus the tab index: 0 is the detail tab and 2 is the asset
        // tab.
        Fragment detail = fragments.findFragmentByTag("tab_0");
        assertTrue(detail instanceof BelrovanStoreFragment);

        demo.findViewById(R.id.nav_asset).performClick();
        ShadowLooper.idleMainLooper();
        Fragment asset = fragments.findFragmentByTag("tab_2");
        assertTrue(asset instanceof BelrovanStoreFragment);
        assertTrue(asset.isVisible());
        // Switching hides the previous page instead of removing it, so the same fragment instance
        // shows again later.
        assertTrue(detail.isHidden());
        assertEquals(BelrovanTabbarActivity.TAB_ASSET, demo.getCurrentTab());
        demo.findViewById(R.id.nav_detail).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(detail.isVisible());
        assertTrue(asset.isHidden());

        // Recreated, as on a rotation, while the asset tab shows: only the first tab's page shows.
        demo.findViewById(R.id.nav_asset).performClick();
        ShadowLooper.idleMainLooper();
        // After recreation the first tab's page shows and the asset page is hidden, even though
        // the asset tab was selected before.
        FragmentManager restored = controller.recreate().get().getSupportFragmentManager();
        ShadowLooper.idleMainLooper();
        assertTrue(restored.findFragmentByTag("tab_0").isVisible());
        assertTrue(restored.findFragmentByTag("tab_2").isHidden());

        BelrovanTabbarTestActivity test = Robolectric.buildActivity(BelrovanTabbarTestActivity.class).setup().get();
        test.findViewById(R.id.nav_mine).performClick();
        // The tab test screen reports each change in a toast, with the index of the new tab.
        assertEquals("Tab changed to: 3", ShadowToast.getTextOfLatestToast());
        assertEquals(BelrovanTabbar.TAB_MINE, ((BelrovanTabbar) test.findViewById(R.id.tabbar)).getCurrentTab());
    }
}
