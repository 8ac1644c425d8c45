/*
 * Drives the budget screens through Robolectric against bills saved before each test, checking
 * that budget usage, status, alerts and detail screens follow those bills. Each test builds
 * activities, clicks real views, then idles the main looper so queued dialog transactions and list
 * updates run before it asserts. Budgets are read back from the BelrovanBudgetManager singleton,
 * and amounts are kept in hundredths, so a typed "100" is stored as 10000 and 8500 is shown as
 * ¥85.00. Helpers find a DialogFragment's dialog by tag, lay out the budget list to reach one row,
 * read a TextView's text and list the posted notifications.
 */
package com.belrovan.xd.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.manager.BelrovanBudgetManager;
import com.belrovan.xd.manager.BelrovanCategoryManager;
import com.belrovan.xd.manager.ManagerTestSupport;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.model.entity.BelrovanBudget;
import com.belrovan.xd.utils.BelrovanBillStorage;
import com.belrovan.xd.view.activity.BelrovanBudgetActivity;
import com.belrovan.xd.view.activity.BelrovanBudgetAlertSettingsActivity;
import com.belrovan.xd.view.activity.BelrovanBudgetDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    /**
     * Application context from Robolectric, used for bill storage, the managers and the
     * notification service.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The reset runs before any bill is saved and before any getInstance call, so every test
        // starts from the state this helper leaves.
        ManagerTestSupport.resetSingletons(BelrovanBudgetManager.class, BelrovanCategoryManager.class);
        context = RuntimeEnvironment.getApplication();
        // This month's bills, as the Add screen saves them: 85.00 of expense and an income.
        BelrovanBillStorage storage = new BelrovanBillStorage(context);
        // Expense bills carry direction -1 and amounts in hundredths: 5000 + 3500 = 8500, the
        // ¥85.00 the tests expect as used; the 20000 income bill is left out of that figure.
        storage.saveBill(bill(-1, 5000, "cat_2_1", "餐饮"));
        storage.saveBill(bill(-1, 3500, "cat_2_2", "交通"));
        storage.saveBill(bill(1, 20000, "cat_1_1", "工资"));
    }

    @Test
    public void monthlyBudgetFollowsBillsWarnsAndOpensDetailAndSettings() {
        // setup() takes the activity through create, start and resume, so its views and list are
        // ready for clicks.
        BelrovanBudgetActivity activity = Robolectric.buildActivity(BelrovanBudgetActivity.class).setup().get();
        activity.findViewById(R.id.btn_add_budget).performClick();
        // The create dialog is a DialogFragment found by its tag; the plain add button is expected
        // to open it with the monthly radio checked.
        Dialog dialog = openDialog(activity, "BudgetCreateDialog");
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_monthly_budget)).isChecked());
        ((EditText) dialog.findViewById(R.id.et_budget_name)).setText("本月预算");
        ((EditText) dialog.findViewById(R.id.et_budget_amount)).setText("100");
        dialog.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();

        // The used amount comes from the bills: 85.00 of 100.00 is the warning state.
        assertEquals("¥85.00", text(activity, R.id.tv_used_amount));
        View row = row(activity, 0);
        assertEquals("预警", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        BelrovanBudget budget = BelrovanBudgetManager.getInstance(context).getCurrentMonthBudgets().get(0);
        // The typed "100" is stored as 10000 hundredths.
        assertEquals(10000, budget.getTotalAmount());

        // The alert shows yuan and opens the budget's detail.
        List<Notification> notifications = notifications();
        // Exactly one alert is expected after this single save.
        assertEquals(1, notifications.size());
        // 100.00 - 85.00 leaves ¥15.00, which the notification text must show.
        assertTrue(notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("剩余 ¥15.00"));
        // The shadow of the notification's PendingIntent returns the Intent it wraps, so its
        // target activity and extras can be checked.
        Intent alertIntent = Shadows.shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(BelrovanBudgetDetailActivity.class.getName(), alertIntent.getComponent().getClassName());
        assertEquals(budget.getId(), alertIntent.getStringExtra("budget_id"));

        // A tap on the row opens the detail, which shows the same state.
        row.performClick();
        // The shadow records started activities instead of launching them; the row's intent must
        // carry the budget's id under budget_id.
        Intent detailIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(budget.getId(), detailIntent.getStringExtra("budget_id"));
        // The detail is built from the very intent the list started, so it loads the budget by
        // that id.
        BelrovanBudgetDetailActivity detail = Robolectric.buildActivity(BelrovanBudgetDetailActivity.class, detailIntent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_warning_status).getVisibility());
        assertEquals("¥85.00", text(detail, R.id.tv_used_amount));

        // An edit on the detail screen shows the new remaining amount and percentage at once.
        detail.findViewById(R.id.btn_edit_budget).performClick();
        Dialog edit = openDialog(detail, "BudgetEditDialog");
        ((EditText) edit.findViewById(R.id.et_budget_amount)).setText("200");
        edit.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // With the amount now 200, remaining is 200.00 - 85.00 = 115.00 and progress is 85 / 200 =
        // 42.5%, shown as 42%.
        assertEquals("¥115.00", text(detail, R.id.tv_remaining));
        assertEquals("42%", text(detail, R.id.tv_progress));

        // The toolbar's settings item is there and opens the alert settings.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        // performIdentifierAction triggers the menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(BelrovanBudgetAlertSettingsActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Delete asks first, then removes the budget.
        row(activity, 0).findViewById(R.id.btn_delete).performClick();
        // The confirmation is the latest dialog shown; the budget is deleted only after its
        // positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, BelrovanBudgetManager.getInstance(context).getBudgetCount());
        // With no budgets left the empty-state layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_budget).getVisibility());
    }

    @Test
    public void alertsTurnedOffInSettingsPostNothingAndUsageFollowsDeletedBills() {
        // Alerts are switched off and saved before any budget exists; saving finishes the settings
        // screen.
        BelrovanBudgetAlertSettingsActivity settings = Robolectric.buildActivity(BelrovanBudgetAlertSettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.sw_enable_budget_alert)).setChecked(false);
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 gives the 1 to 12 month the budget takes; 10000
        // hundredths is ¥100.00.
        BelrovanBudgetManager.getInstance(context).createBudget(BelrovanBudget.createMonthlyBudget(
                "本月预算", 10000, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1));
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<BelrovanBudgetActivity> screen = Robolectric.buildActivity(BelrovanBudgetActivity.class).setup();
        BelrovanBudgetActivity activity = screen.get();

        assertEquals("¥85.00", text(activity, R.id.tv_used_amount));
        // Usage reaches 85% as in the first test, yet no notification is posted because alerts are
        // off.
        assertEquals(0, notifications().size());

        // Once the month's bills are deleted, the next refresh shows the budget unused.
        new BelrovanBillStorage(context).clearAllBills();
        // Pausing and resuming drives the screen's refresh, which rereads the now empty bill
        // storage.
        screen.pause().resume();
        assertEquals("¥0.00", text(activity, R.id.tv_used_amount));
        View row = row(activity, 0);
        assertEquals("剩余 ¥100.00", ((TextView) row.findViewById(R.id.tv_remaining)).getText().toString());
        assertEquals("0%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void categoryButtonOpensCategoryDialogAndAmountIsRounded() {
        BelrovanBudgetActivity activity = Robolectric.buildActivity(BelrovanBudgetActivity.class).setup().get();
        activity.findViewById(R.id.btn_add_category_budget).performClick();
        Dialog dialog = openDialog(activity, "BudgetCreateDialog");
        // The category button opens the same create dialog with the category radio checked and the
        // category picker visible.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_category_budget)).isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_category_selection).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_budget_name)).setText("餐饮预算");
        ((EditText) dialog.findViewById(R.id.et_budget_amount)).setText("19.99");
        dialog.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();

        BelrovanBudget budget = BelrovanBudgetManager.getInstance(context).getCurrentMonthBudgets().get(0);
        assertEquals(BelrovanBudget.BudgetType.CATEGORY, budget.getType());
        // No category is picked in the dialog, so the saved budget is expected to take cat_2_1,
        // the category of the 50.00 bill, as its default.
        assertEquals("cat_2_1", budget.getCategoryId());
        // 19.99 must become exactly 1999 hundredths; 19.99 * 100 in floating point falls just
        // under 1999, so truncating would give 1998.
        assertEquals(1999, budget.getTotalAmount());
        // Only the category's own bills count: 50.00 spent of 19.99 is 30.01 over.
        assertEquals(5000, budget.getUsedAmount());
        // Once over budget, the alert reports the overspend instead of a remaining amount.
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("已超支 ¥30.01"));
    }

    @Test
    public void editChangesTypeWithTheRadioAndKeepsACategoryBudgetsMonth() {
        BelrovanBudgetManager manager = BelrovanBudgetManager.getInstance(context);
        Calendar now = Calendar.getInstance();
        BelrovanBudget monthly = BelrovanBudget.createMonthlyBudget(
                "本月预算", 10000, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        manager.createBudget(monthly);
        ActivityController<BelrovanBudgetActivity> screen = Robolectric.buildActivity(BelrovanBudgetActivity.class).setup();
        BelrovanBudgetActivity activity = screen.get();
        // The edit button of the only row opens the edit dialog for that budget.
        row(activity, 0).findViewById(R.id.btn_edit).performClick();
        Dialog dialog = openDialog(activity, "BudgetEditDialog");
        ((RadioButton) dialog.findViewById(R.id.rb_category_budget)).setChecked(true);
        dialog.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BelrovanBudget.BudgetType.CATEGORY, manager.getAllBudgets().get(0).getType());
        // Switching the radio makes it a category budget with the default category, so only the
        // 50.00 bill counts.
        assertEquals(5000, manager.getAllBudgets().get(0).getUsedAmount());

        // Rotated while the edit dialog is open: the restored dialog still edits that budget, and
        // the list follows the save.
        row(activity, 0).findViewById(R.id.btn_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The edit dialog opened just before is still showing when the activity is recreated; the
        // restored DialogFragment is found again under the same tag.
        activity = screen.recreate().get();
        dialog = openDialog(activity, "BudgetEditDialog");
        ((EditText) dialog.findViewById(R.id.et_budget_amount)).setText("120");
        dialog.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // One budget remains, so the restored dialog updated the existing budget rather than
        // adding one.
        assertEquals(1, manager.getBudgetCount());
        assertEquals(12000, manager.getAllBudgets().get(0).getTotalAmount());
        // 12000 hundredths is ¥120.00 in the list's total, so the recreated activity has refreshed
        // after the save.
        assertEquals("¥120.00", text(activity, R.id.tv_total_budget));

        // A category budget of next month, edited from its detail screen, stays in next month.
        Calendar next = Calendar.getInstance();
        // Adding one month rolls over into January of the next year when this is December.
        next.add(Calendar.MONTH, 1);
        BelrovanBudget later = BelrovanBudget.createCategoryBudget("下月交通", 30000,
                next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, "cat_2_2", "交通");
        // This budget lies outside the current month, so none of this month's bills count toward
        // it.
        manager.createBudget(later);
        BelrovanBudgetDetailActivity detail = Robolectric.buildActivity(BelrovanBudgetDetailActivity.class,
                new Intent(context, BelrovanBudgetDetailActivity.class).putExtra("budget_id", later.getId())).setup().get();
        // A new budget with no bills has all of its amount left.
        assertEquals("¥300.00", text(detail, R.id.tv_remaining));
        assertEquals("0%", text(detail, R.id.tv_progress));
        detail.findViewById(R.id.btn_edit_budget).performClick();
        dialog = openDialog(detail, "BudgetEditDialog");
        ((EditText) dialog.findViewById(R.id.et_budget_amount)).setText("250");
        dialog.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // These assertions read the instance passed to createBudget, so they pass only if the edit
        // changes that instance in place; its year and month must stay next month's.
        assertEquals(25000, later.getTotalAmount());
        assertEquals(next.get(Calendar.MONTH) + 1, later.getMonth());
        assertEquals(next.get(Calendar.YEAR), later.getYear());
        assertEquals("¥250.00", text(detail, R.id.tv_budget_amount));
    }

    /**
     * Builds a bill stamped with the current time, so it falls in the current month; direction is
     * -1 for expense and 1 for income, amount in hundredths.
     */
    private static BelrovanBill bill(int direction, long amount, String categoryId, String categoryName) {
        BelrovanBill bill = new BelrovanBill();
        bill.setDirection(direction);
        bill.setAmount(amount);
        bill.setCategoryId(categoryId);
        bill.setCategoryName(categoryName);
        bill.setTime(System.currentTimeMillis());
        return bill;
    }

    private static Dialog openDialog(FragmentActivity activity, String tag) {
        // Idling first runs the pending fragment transaction from the dialog's show, without which
        // findFragmentByTag returns null.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog();
    }

    /**
     * Measuring and laying out at a fixed 1080 x 1920 makes the RecyclerView bind its rows; before
     * layout findViewHolderForAdapterPosition returns null.
     */
    private static View row(BelrovanBudgetActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_budgets);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns every notification the shadow NotificationManager has recorded.
     */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }
}
