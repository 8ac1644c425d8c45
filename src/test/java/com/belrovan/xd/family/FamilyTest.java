/*
 * Walks the family screens end to end with two local accounts that share one account manager and
 * one family manager. The first account creates a group from the manage list, opens its detail
 * page through the intent the list starts, and renews the invite code. The second account joins
 * with that code, the owner raises her permission from the member list, and then she leaves. Whose
 * view a newly built activity shows depends on the current account, so each activity is built
 * after the switch it relies on. Dialogs are reached as the latest one shown.
 */
package com.belrovan.xd.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovan.xd.manager.BelrovanAccountManager;
import com.belrovan.xd.manager.BelrovanFamilyManager;
import com.belrovan.xd.manager.ManagerTestSupport;
import com.belrovan.xd.model.entity.BelrovanFamilyGroup;
import com.belrovan.xd.model.entity.BelrovanFamilyMember;
import com.belrovan.xd.model.entity.BelrovanUserAccount;
import com.belrovan.xd.view.activity.BelrovanFamilyDetailActivity;
import com.belrovan.xd.view.activity.BelrovanFamilyManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * These are rebuilt in setUp for every test, after the singletons are dropped, so both
     * managers read the current test's application.
     */
    private Context context;
    private BelrovanAccountManager accounts;
    private BelrovanFamilyManager families;

    @Before
    public void setUp() throws Exception {
        // The reset has to come before getInstance, or getInstance would hand back managers bound
        // to an earlier test's application.
        ManagerTestSupport.resetSingletons(BelrovanAccountManager.class, BelrovanFamilyManager.class);
        context = RuntimeEnvironment.getApplication();
        accounts = BelrovanAccountManager.getInstance(context);
        families = BelrovanFamilyManager.getInstance(context);
    }

    @Test
    public void oneAccountCreatesAFamilyTheOtherJoinsByCodeGetsAPermissionAndLeaves() {
        // Two local accounts, as the account screen creates them (ids are creation times).
        accounts.createAccount(new BelrovanUserAccount("爸爸", ""));
        // Time must move on between the two creations, because ids are creation times and the
        // second id has to differ from the first.
        SystemClock.sleep(10);
        accounts.createAccount(new BelrovanUserAccount("妈妈", ""));
        BelrovanUserAccount dad = accounts.getAccountByName("爸爸");
        BelrovanUserAccount mum = accounts.getAccountByName("妈妈");
        // Dad is made current before the list is built, so the group he creates is his and he is
        // its owner.
        accounts.switchToAccount(dad.getId());

        // Create: the group is listed, and its row copies the invite code.
        BelrovanFamilyManageActivity dadList = Robolectric.buildActivity(BelrovanFamilyManageActivity.class).setup().get();
        dadList.findViewById(R.id.btn_create_family).performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) create.findViewById(R.id.et_family_name)).setText("我家");
        ((EditText) create.findViewById(R.id.et_description)).setText("一家人");
        // The group is created by the positive button, and the click handler's posted work has run
        // before the list is read.
        clickPositive(create);
        ListView lvFamilies = dadList.findViewById(R.id.lv_families);
        assertEquals(1, lvFamilies.getAdapter().getCount());
        BelrovanFamilyGroup group = (BelrovanFamilyGroup) lvFamilies.getAdapter().getItem(0);
        // A null convertView builds a fresh row bound to item 0, which carries the adapter's own
        // click listener for the code.
        View row = lvFamilies.getAdapter().getView(0, null, lvFamilies);
        row.findViewById(R.id.tv_invite_code).performClick();
        // Tapping the code copies the bare code, while the row's text carries the "邀请码: " prefix
        // checked further down.
        assertEquals(group.getInviteCode(), clipboard());

        // Open it, make a new code: the copy gives the new one, and the list shows it after.
        lvFamilies.performItemClick(row, 0, 0);
        // The same intent opens this group again later, when the owner manages permissions.
        Intent open = Shadows.shadowOf(dadList).getNextStartedActivity();
        BelrovanFamilyDetailActivity dadDetail = Robolectric.buildActivity(BelrovanFamilyDetailActivity.class, open).setup().get();
        assertEquals("我家", text(dadDetail, R.id.tv_family_name));
        dadDetail.findViewById(R.id.btn_generate_new_code).performClick();
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        dadDetail.findViewById(R.id.tv_invite_code).performClick();
        String newCode = clipboard();
        assertNotEquals(group.getInviteCode(), newCode);
        // The renewed code is both copied and stored by the manager, so the stored group and the
        // clipboard agree.
        assertEquals(newCode, families.getFamilyGroupById(group.getId()).getInviteCode());
        // The detail page's result code is handed back to the list, and after that a freshly built
        // row shows the new code.
        Shadows.shadowOf(dadList).receiveResult(open, Shadows.shadowOf(dadDetail).getResultCode(), null);
        assertEquals("邀请码: " + newCode, text(lvFamilies.getAdapter().getView(0, null, lvFamilies), R.id.tv_invite_code));

        // The other account joins by that code.
        accounts.switchToAccount(mum.getId());
        // Mum is current and belongs to no group, so the empty view shows.
        BelrovanFamilyManageActivity mumList = Robolectric.buildActivity(BelrovanFamilyManageActivity.class).setup().get();
        assertEquals(View.VISIBLE, mumList.findViewById(R.id.tv_empty_view).getVisibility());
        mumList.findViewById(R.id.btn_join_family).performClick();
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) join.findViewById(R.id.et_invite_code)).setText(newCode);
        clickPositive(join);
        ListView mumFamilies = mumList.findViewById(R.id.lv_families);
        assertEquals(1, mumFamilies.getAdapter().getCount());
        // The count includes both the owner and the member who just joined.
        assertEquals("成员: 2人", text(mumFamilies.getAdapter().getView(0, null, mumFamilies), R.id.tv_member_count));

        // The owner makes her an editor; only her row has the permission button.
        accounts.switchToAccount(dad.getId());
        // With Dad current again, the reused intent opens the owner's view of the same group.
        BelrovanFamilyDetailActivity ownerView = Robolectric.buildActivity(BelrovanFamilyDetailActivity.class, open).setup().get();
        ListView lvMembers = ownerView.findViewById(R.id.lv_members);
        assertEquals(2, lvMembers.getAdapter().getCount());
        View dadRow = lvMembers.getAdapter().getView(0, null, lvMembers);
        // In the member list the owner is row 0 and the joiner is row 1, as the name check
        // confirms.
        View mumRow = lvMembers.getAdapter().getView(1, null, lvMembers);
        assertEquals("妈妈", text(mumRow, R.id.tv_member_name));
        // The owner's own row has no permission button.
        assertEquals(View.GONE, dadRow.findViewById(R.id.btn_manage_permission).getVisibility());
        mumRow.findViewById(R.id.btn_manage_permission).performClick();
        // The test chooses the dialog's second item, then expects 2 for Mum and 3, unchanged, for
        // the owner.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(3, member(group.getId(), dad).getPermission());
        assertEquals(2, member(group.getId(), mum).getPermission());
        // A row rebuilt after the change shows the label for the new permission.
        assertEquals("编辑者", text(lvMembers.getAdapter().getView(1, null, lvMembers), R.id.tv_permission));

        // She leaves; her list is empty again and the group keeps only the owner.
        accounts.switchToAccount(mum.getId());
        // Mum has no list intent of her own here, so the intent is built by hand with the group id
        // under "family_id".
        Intent mumOpen = new Intent(context, BelrovanFamilyDetailActivity.class).putExtra("family_id", group.getId());
        BelrovanFamilyDetailActivity mumDetail = Robolectric.buildActivity(BelrovanFamilyDetailActivity.class, mumOpen).setup().get();
        // A non-owner does not get the button that renews the code.
        assertEquals(View.GONE, mumDetail.findViewById(R.id.btn_generate_new_code).getVisibility());
        mumDetail.findViewById(R.id.btn_leave_family).performClick();
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(mumDetail.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mumDetail).getResultCode());
        // A list built after leaving shows the empty view again.
        BelrovanFamilyManageActivity mumListAgain = Robolectric.buildActivity(BelrovanFamilyManageActivity.class).setup().get();
        assertEquals(View.VISIBLE, mumListAgain.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(1, families.getFamilyMembers(group.getId()).size());
        assertEquals(dad.getId(), families.getFamilyMembers(group.getId()).get(0).getUserId());

        // A member known only by a phone too short to mask shows it as it is.
        BelrovanFamilyMember byPhone = new BelrovanFamilyMember();
        // "10086" is too short to mask, so getDisplayName returns it unchanged.
        byPhone.setUserPhone("10086");
        assertEquals("10086", byPhone.getDisplayName());
    }

    /**
     * Scans the group's members for the account's user id. If the account is missing it throws an
     * AssertionError that names the account, so the test fails with a clear message.
     */
    private BelrovanFamilyMember member(long familyId, BelrovanUserAccount account) {
        for (BelrovanFamilyMember member : families.getFamilyMembers(familyId)) {
            if (member.getUserId() == account.getId()) {
                return member;
            }
        }
        throw new AssertionError("no member " + account.getName());
    }

    /**
     * The main looper is idled after the click, so work the button's handler posted has run before
     * the caller asserts.
     */
    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the first item of the primary clip. If nothing was copied this throws, which fails the
     * test.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * There are two overloads, one for a whole activity and one for a list row. Both cast to
     * TextView, so the id must name a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
