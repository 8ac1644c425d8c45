package com.belrovan.xd.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.utils.BelrovanPreferenceUtil;
import com.belrovan.xd.view.activity.BelrovanStoreDemoActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import uni.dcloud.io.uniplugin_module.R;

/** J4: the Store demo's four buttons against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BelrovanStoreDemoTest {

    @Before
    public void setUp() throws Exception {
        SignIn.freshStore();
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void manualLoginSwitchLogoutAndAutoLogin() throws Exception {
        ActivityController<BelrovanStoreDemoActivity> first = Robolectric.buildActivity(BelrovanStoreDemoActivity.class).setup();
        BelrovanStoreDemoActivity demo = first.get();
        assertEquals("登录状态: 未登录", text(demo, R.id.tv_login_status));

        // Manual login sends test_user; the Store takes the code from the top level of the reply.
        demo.findViewById(R.id.btn_manual_login).performClick();
        TestServer.await(() -> text(demo, R.id.tv_login_status).equals("登录状态: 已登录"));
        assertEquals("当前账本: 测试账本", text(demo, R.id.tv_current_account));
        assertEquals("VIP状态: 否", text(demo, R.id.tv_vip_status));

        // Switch goes to the next book, on the server too.
        demo.findViewById(R.id.btn_switch_account).performClick();
        TestServer.await(() -> text(demo, R.id.tv_current_account).equals("当前账本: 出行账本"));
        assertEquals("book_test_trip", serverCurrentBook());
        first.pause().stop();

        // The app starts again with the saved token: the new screen signs in by itself. After a
        // switch, the auto-login button signs in again, which makes the first book current.
        SignIn.freshStore();
        BelrovanStoreDemoActivity again = Robolectric.buildActivity(BelrovanStoreDemoActivity.class).setup().get();
        TestServer.await(() -> text(again, R.id.tv_login_status).equals("登录状态: 已登录"));
        again.findViewById(R.id.btn_switch_account).performClick();
        TestServer.await(() -> text(again, R.id.tv_current_account).equals("当前账本: 出行账本"));
        again.findViewById(R.id.btn_auto_login).performClick();
        TestServer.await(() -> text(again, R.id.tv_current_account).equals("当前账本: 测试账本"));

        again.findViewById(R.id.btn_logout).performClick();
        TestServer.await(() -> text(again, R.id.tv_login_status).equals("登录状态: 未登录"));
        assertEquals("当前账本: 无", text(again, R.id.tv_current_account));
        assertNull(BelrovanPreferenceUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A bill sent without a book lands in the server's current book, which its reply names. */
    private static String serverCurrentBook() throws Exception {
        Map<String, Object> bill = new HashMap<>();
        bill.put("amount", 100);
        bill.put("direction", -1);
        Object reply = BelrovanApiClient.getInstance().getBookApi().createBill(bill).execute().body();
        return new Gson().toJsonTree(reply).getAsJsonObject().getAsJsonObject("data").get("accountId").getAsString();
    }
}
