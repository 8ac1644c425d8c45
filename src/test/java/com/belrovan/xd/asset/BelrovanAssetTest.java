/*
 * Exercises the asset screens against a fresh local server with the demo account signed in. One
 * test adds an asset from the main tab, checks the row and the total, opens its detail page,
 * deletes it and checks that the total returns. The other moves money between two assets and
 * checks both amounts and the total. Started intents are taken from Robolectric and built by hand,
 * and TestServer.await runs the main looper until each network reply has been handled.
 */
package com.belrovan.xd.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.components.BelrovanAssetItemView;
import com.belrovan.xd.session.SignIn;
import com.belrovan.xd.view.activity.BelrovanAssetActivity;
import com.belrovan.xd.view.activity.BelrovanAssetCreateActivity;
import com.belrovan.xd.view.activity.BelrovanAssetDetailActivity;
import com.belrovan.xd.view.activity.BelrovanMainActivity;
import com.belrovan.xd.view.activity.BelrovanTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/** J10: the asset tab, create, detail and delete; the asset screen and a transfer. */
@RunWith(RobolectricTestRunner.class)
public class BelrovanAssetTest {

    @Before
    public void setUp() throws Exception {
        SignIn.freshStore();
        // The server starts after the store is reset and before sign-in, so sign-in goes to this
        // fresh server and its seed data.
        TestServer.start();
        SignIn.signIn("demo", "demo123");
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void assetTabCreatesListsOpensAndDeletes() {
        ActivityController<BelrovanMainActivity> mainController = Robolectric.buildActivity(BelrovanMainActivity.class).setup();
        BelrovanMainActivity main = mainController.get();
        main.findViewById(R.id.nav_asset).performClick();
        // The fresh seed data has two assets, which the main tab's label shows as 12500.0.
        TestServer.await(() -> rows(main).size() == 2);
        assertEquals("总资产: ¥12500.0", text(main, R.id.tv_total_assets));

        main.findViewById(R.id.fab_add).performClick();
        // Robolectric only records the intent, so the test builds the create screen from it.
        Intent toCreate = Shadows.shadowOf(main).getNextStartedActivity();
        BelrovanAssetCreateActivity create = Robolectric.buildActivity(BelrovanAssetCreateActivity.class, toCreate).setup().get();
        ((EditText) create.findViewById(R.id.et_asset_name)).setText("支付宝");
        ((EditText) create.findViewById(R.id.et_amount)).setText("19.99");
        ((EditText) create.findViewById(R.id.et_remark)).setText("零钱");
        create.findViewById(R.id.btn_save).performClick();
        TestServer.await(create::isFinishing);

        // Back on the tab: 19.99 counts as 1999 fen in the total, not 1998.
        mainController.pause().resume();
        TestServer.await(() -> rows(main).size() == 3);
        // The new total is 12500 + 19.99 = 12519.99.
        assertEquals("总资产: ¥12519.99", text(main, R.id.tv_total_assets));

        BelrovanAssetItemView created = null;
        // Picks the row named 支付宝. If no such row exists, created stays null and the next
        // assertion throws.
        for (BelrovanAssetItemView row : rows(main)) {
            if (text(row, R.id.tv_asset_name).equals("支付宝")) {
                created = row;
            }
        }
        assertEquals("19.99", text(created, R.id.tv_amount));
        created.performClick();
        Intent toDetail = Shadows.shadowOf(main).getNextStartedActivity();
        BelrovanAssetDetailActivity detail = Robolectric.buildActivity(BelrovanAssetDetailActivity.class, toDetail).setup().get();
        TestServer.await(() -> text(detail, R.id.tv_asset_name).equals("支付宝"));
        assertEquals("¥19.99", text(detail, R.id.tv_amount));
        assertEquals("零钱", text(detail, R.id.tv_remark));

        detail.findViewById(R.id.btn_delete).performClick();
        TestServer.await(detail::isFinishing);
        // Pausing and resuming again stands for returning from the detail screen, so the tab
        // reloads after the delete.
        mainController.pause().resume();
        TestServer.await(() -> rows(main).size() == 2);
        assertEquals("总资产: ¥12500.0", text(main, R.id.tv_total_assets));
    }

    @Test
    public void transferMovesMoneyBetweenTwoAssets() {
        BelrovanTransferActivity transfer = Robolectric.buildActivity(BelrovanTransferActivity.class).setup().get();
        Spinner from = transfer.findViewById(R.id.sp_from_account);
        Spinner to = transfer.findViewById(R.id.sp_to_account);
        // Waits until the destination spinner has an adapter, which means the asset list has
        // arrived.
        TestServer.await(() -> to.getAdapter() != null);
        // The source spinner keeps its first item, 现金, and selection 1 picks 银行卡 as the
        // destination.
        assertEquals("现金", from.getSelectedItem());
        to.setSelection(1);
        assertEquals("银行卡", to.getSelectedItem());
        ((EditText) transfer.findViewById(R.id.et_amount)).setText("100.29");
        transfer.findViewById(R.id.btn_confirm).performClick();
        TestServer.await(transfer::isFinishing);

        BelrovanAssetActivity assets = Robolectric.buildActivity(BelrovanAssetActivity.class).setup().get();
        TestServer.await(() -> rows(assets).size() == 2);
        // 399.71 + 12100.29 = 12500, the same total as before, so the 100.29 left one asset and
        // reached the other with no cent lost.
        assertEquals("399.71", text(rows(assets).get(0), R.id.tv_amount));
        assertEquals("12100.29", text(rows(assets).get(1), R.id.tv_amount));
        // This screen shows two decimals with no label, unlike the main tab's "总资产: ¥12500.0".
        assertEquals(String.format("¥%.2f", 12500.0), text(assets, R.id.tv_total_assets));
    }

    /**
     * Returns an empty list when the layout has no ll_assets. Every child is cast to
     * BelrovanAssetItemView.
     */
    private static List<BelrovanAssetItemView> rows(Activity activity) {
        LinearLayout list = activity.findViewById(R.id.ll_assets);
        List<BelrovanAssetItemView> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add((BelrovanAssetItemView) list.getChildAt(i));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches only inside the given view, so the same ids can be read for each row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
