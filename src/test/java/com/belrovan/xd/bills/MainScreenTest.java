/*
 * Exercises the main screen while signed in on the test server: the navbar title, switching among
 * the four tab fragments, and the two ways into the add screen. It also checks the Mine tab's
 * rows, the empty view once a bill exists, and which tab shows after recreation. Tab fragments are
 * looked up by the tags tab_0 to tab_3, with the Detail tab at tab_0 showing first. Robolectric
 * never launches started activities; each click's intent is taken from the shadow's queue and
 * checked by class name.
 */
package com.belrovan.xd.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.session.SignIn;
import com.belrovan.xd.utils.BelrovanBillStorage;
import com.belrovan.xd.view.activity.BelrovanStatisticsActivity;
import com.belrovan.xd.view.activity.BelrovanAssetActivity;
import com.belrovan.xd.view.activity.BelrovanStoreDemoActivity;
import com.belrovan.xd.view.activity.BelrovanBlurEffectDemoActivity;
import com.belrovan.xd.view.activity.BelrovanTabbarActivity;
import com.belrovan.xd.view.activity.BelrovanTabbarTestActivity;
import com.belrovan.xd.view.activity.BelrovanAddActivity;
import com.belrovan.xd.view.activity.BelrovanAnalysisActivity;
import com.belrovan.xd.view.activity.BelrovanBillActivity;
import com.belrovan.xd.view.activity.BelrovanBudgetActivity;
import com.belrovan.xd.view.activity.BelrovanCategoryManageActivity;
import com.belrovan.xd.view.activity.BelrovanImageCropActivity;
import com.belrovan.xd.view.activity.BelrovanMainActivity;
import com.belrovan.xd.view.activity.BelrovanSearchActivity;
import com.belrovan.xd.view.activity.BelrovanSettingActivity;
import com.belrovan.xd.view.activity.BelrovanSmartAccountActivity;
import com.belrovan.xd.view.activity.BelrovanTagActivity;
import com.belrovan.xd.view.activity.BelrovanTransferActivity;
import com.belrovan.xd.view.activity.BelrovanVoiceBillingActivity;
import com.belrovan.xd.view.fragment.BelrovanAssetFragment;
import com.belrovan.xd.view.fragment.BelrovanDetailFragment;
import com.belrovan.xd.view.fragment.BelrovanStatisticsFragment;
import com.belrovan.xd.view.fragment.BelrovanUserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import uni.dcloud.io.uniplugin_module.R;

/** J7: the main screen, its navbar, tabs, centre button, empty view and the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        BillTestSupport.reset();
    }

    @Test
    public void mainShowsTitleSwitchesTabsAndOpensAddAndTheMineRows() throws Exception {
        TestServer.start();
        SignIn.signIn("demo", "demo123");
        // The controller is kept for the pause, resume and recreate steps at the end.
        ActivityController<BelrovanMainActivity> controller = Robolectric.buildActivity(BelrovanMainActivity.class).setup();
        BelrovanMainActivity main = controller.get();

        // The navbar of the layout has no title attribute; setTitle must show the one given in code.
        TextView title = main.findViewById(R.id.navbar).findViewById(R.id.tv_title);
        assertEquals("记账本", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());

        // The four tabs switch fragments: the chosen one shows, the one before is hidden.
        Class<?>[] tabs = {BelrovanStatisticsFragment.class, BelrovanAssetFragment.class,
                BelrovanUserFragment.class, BelrovanDetailFragment.class};
        // In this click order, each item's fragment sits at the tag given in positions: statistics
        // at tab_1, asset at tab_2, mine at tab_3, and back to detail at tab_0.
        int[] items = {R.id.nav_statistics, R.id.nav_asset, R.id.nav_mine, R.id.nav_detail};
        int[] positions = {1, 2, 3, 0};
        // tab_0 shows at start, so it is the first one that must become hidden.
        Fragment previous = main.getSupportFragmentManager().findFragmentByTag("tab_0");
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // Fragment transactions are posted to the main looper; idling it lets the show and
            // hide take effect before the checks.
            ShadowLooper.idleMainLooper();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("tab_" + positions[i]);
            assertTrue(tabs[i].isInstance(shown));
            assertFalse(shown.isHidden());
            assertTrue(previous.isHidden());
            previous = shown;
        }

        // The centre button and the empty view open Add.
        main.findViewById(R.id.fab_center).performClick();
        assertEquals(BelrovanAddActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // empty view's intent, not the centre button's again.
        View emptyView = main.findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.tv_button).performClick();
        assertEquals(BelrovanAddActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Mine: the signed-in user's name and one row per screen no other screen opens.
        main.findViewById(R.id.nav_mine).performClick();
        ShadowLooper.idleMainLooper();
        // requireView throws if the fragment has no view yet, which is why the looper is idled
        // first.
        View mine = main.getSupportFragmentManager().findFragmentByTag("tab_3").requireView();
        assertEquals("演示用户", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
        ViewGroup rows = mine.findViewById(R.id.ll_user_rows);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The name line is a child of the row group but opens nothing, so it is skipped. A row
            // that started no activity would leave next null and fail on getComponent.
            if (rows.getChildAt(i).getId() == R.id.tv_user_name) {
                continue;
            }
            rows.getChildAt(i).performClick();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            opened.add(next.getComponent().getClassName());
        }
        // Seventeen screens. Set equality alone ignores duplicates. The count check below adds
        // that the group holds these rows plus the name line, so each of the 17 rows opens a
        // different screen.
        Set<String> expected = new HashSet<>();
        for (Class<?> screen : Arrays.asList(BelrovanBillActivity.class, BelrovanSearchActivity.class,
                BelrovanAnalysisActivity.class, BelrovanBudgetActivity.class, BelrovanCategoryManageActivity.class,
                BelrovanTagActivity.class, BelrovanSettingActivity.class, BelrovanTransferActivity.class,
                BelrovanVoiceBillingActivity.class, BelrovanSmartAccountActivity.class, BelrovanImageCropActivity.class,
                BelrovanStatisticsActivity.class, BelrovanAssetActivity.class, BelrovanStoreDemoActivity.class,
                BelrovanBlurEffectDemoActivity.class, BelrovanTabbarActivity.class, BelrovanTabbarTestActivity.class)) {
            expected.add(screen.getName());
        }
        assertEquals(expected, opened);
        assertEquals(expected.size() + 1, rows.getChildCount());

        // With a bill kept, the main screen's empty view goes away on return.
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        // Saved straight to local storage, without going through the screen.
        new BelrovanBillStorage(main).saveBill(BillTestSupport.bill(1999, -1, "餐饮", "午饭", null));
        // The empty view is checked only after pause and resume, the path a user takes back to
        // this screen.
        controller.pause().resume();
        assertEquals(View.GONE, emptyView.getVisibility());

        // Recreated, as on a rotation, while Mine shows: only the first tab's page shows again.
        FragmentManager restored = controller.recreate().get().getSupportFragmentManager();
        ShadowLooper.idleMainLooper();
        assertFalse(restored.findFragmentByTag("tab_0").isHidden());
        assertTrue(restored.findFragmentByTag("tab_3").isHidden());
    }
}
