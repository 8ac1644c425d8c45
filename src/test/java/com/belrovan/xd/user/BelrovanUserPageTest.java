/*
 * Walks the signed-in user flow against a TestServer that is started before each test and stopped
 * after it, on a fresh store. Each screen change is followed by taking the intent the current
 * activity started and building the next activity from it: settings to the user page, then to
 * account management. There a uniquely named account is created and selected. Logout is then
 * checked for the task-clearing intent flags and, once it finishes, for an empty session: the
 * store reports logged out, no token is saved and no account list is held.
 */
package com.belrovan.xd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.session.SignIn;
import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.utils.BelrovanPreferenceUtil;
import com.belrovan.xd.view.activity.BelrovanAccountManageActivity;
import com.belrovan.xd.view.activity.BelrovanLoginActivity;
import com.belrovan.xd.view.activity.BelrovanSettingActivity;
import com.belrovan.xd.view.activity.BelrovanUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import uni.dcloud.io.uniplugin_module.R;

/** J5: the user page (from Settings), its account management row and logout. */
@RunWith(RobolectricTestRunner.class)
public class BelrovanUserPageTest {

    @Before
    public void setUp() throws Exception {
        // The store is made fresh before the server starts, so each test begins without a session
        // carried over from an earlier one.
        SignIn.freshStore();
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void userPageShowsUserManagesAccountsAndLogsOut() {
        // Sign-in comes before the settings screen exists, so the user page shows alice's data:
        // the name "Alice", the phone and the non-member status.
        SignIn.signIn("alice", "alice123");
        BelrovanSettingActivity settings = Robolectric.buildActivity(BelrovanSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_user_info).performClick();
        Intent toUser = Shadows.shadowOf(settings).getNextStartedActivity();
        BelrovanUserActivity user = Robolectric.buildActivity(BelrovanUserActivity.class, toUser).setup().get();
        assertEquals("Alice", text(user, R.id.tv_username));
        assertEquals("13800000002", text(user, R.id.tv_phone));
        assertEquals("非会员", text(user, R.id.tv_vip_status));

        // Account row: create a local account and switch to it.
        user.findViewById(R.id.ll_account_manage).performClick();
        Intent toManage = Shadows.shadowOf(user).getNextStartedActivity();
        assertEquals(BelrovanAccountManageActivity.class.getName(), toManage.getComponent().getClassName());
        BelrovanAccountManageActivity manage = Robolectric.buildActivity(BelrovanAccountManageActivity.class, toManage).setup().get();
        // The nanoTime suffix keeps the name from matching an account left over from an earlier
        // run, so the search below can only find this one.
        String name = "J5账户" + System.nanoTime();
        ((EditText) manage.findViewById(R.id.et_account_name)).setText(name);
        manage.findViewById(R.id.btn_create_account).performClick();
        ListView list = manage.findViewById(R.id.lv_accounts);
        int position = -1;
        // The loop keeps the index of the last match. If the name is absent, position stays -1 and
        // the assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                position = i;
            }
        }
        assertTrue("the new account is listed", position >= 0);
        // performItemClick with a null view and the position as both position and id runs the
        // list's item-click listener. That listener selects the account, so the label then reads
        // "当前账户: " plus the name.
        list.performItemClick(null, position, position);
        assertEquals("当前账户: " + name, text(manage, R.id.tv_current_account));

        // Logout shows Login with the screens behind it cleared: Back does not return to Main.
        user.findViewById(R.id.btn_logout).performClick();
        Intent toLogin = Shadows.shadowOf(user).getNextStartedActivity();
        assertEquals(BelrovanLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each is set, whatever other flags the intent also
        // carries.
        assertEquals(cleared, toLogin.getFlags() & cleared);
        // Logout ends asynchronously. await polls until the store reports logged out before the
        // token and account list are checked.
        TestServer.await(() -> !BelrovanStore.getInstance().isLoggedIn());
        assertNull(BelrovanPreferenceUtil.getToken(RuntimeEnvironment.getApplication()));
        assertFalse(BelrovanStore.getInstance().getAccountList().hasValue());
    }

    /**
     * Reads a TextView's current text as a String for comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
