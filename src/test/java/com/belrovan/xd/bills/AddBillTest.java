/*
 * Drives the add-bill screen under Robolectric and checks what a save leaves behind. The first
 * test signs in on the local test server and saves one expense and one income through the screen's
 * fields and buttons. It then reads both bills back from the repository and from the server's book
 * list. The second test checks the validation toasts that keep the screen open, and that nothing
 * gets stored.
 */
package com.belrovan.xd.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.manager.BelrovanCategoryManager;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.model.entity.BelrovanCategory;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.session.SignIn;
import com.belrovan.xd.view.activity.BelrovanAddActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/** J11: Add saves a bill through the view model and the repository, in fen, rounded. */
@RunWith(RobolectricTestRunner.class)
public class AddBillTest {

    /**
     * Runs after each test, pass or fail, so a later test never starts with the server running or
     * a session in the store.
     */
    @After
    public void tearDown() {
        BillTestSupport.reset();
    }

    @Test
    public void addSavesExpenseAndIncomeWithTheManagersCategories() throws Exception {
        TestServer.start();
        // The saves below send each bill to the server, and the server list checked at the end is
        // read under this session.
        SignIn.signIn("demo", "demo123");
        BelrovanCategoryManager categories = BelrovanCategoryManager.getInstance(RuntimeEnvironment.getApplication());

        // setup() takes the activity through create, start and resume, so the spinner already
        // holds its adapter; a new screen starts on expense.
        BelrovanAddActivity add = Robolectric.buildActivity(BelrovanAddActivity.class).setup().get();
        Spinner spinner = add.findViewById(R.id.sp_category);
        // Expense first: the manager's type 2 categories.
        assertEquals(names(categories.getExpenseCategories()), items(spinner));
        ((EditText) add.findViewById(R.id.et_amount)).setText("19.99");
        ((EditText) add.findViewById(R.id.et_remark)).setText("午饭");
        // The save completes asynchronously, so the test waits until the screen finishes itself
        // before it reads the toast.
        add.findViewById(R.id.btn_save).performClick();
        TestServer.await(add::isFinishing);
        assertEquals("账单保存成功", ShadowToast.getTextOfLatestToast());

        // The first screen has finished, so a second one is built; it opens on expense again,
        // which is why the income button is clicked before the spinner is checked.
        add = Robolectric.buildActivity(BelrovanAddActivity.class).setup().get();
        spinner = add.findViewById(R.id.sp_category);
        add.findViewById(R.id.btn_income).performClick();
        assertEquals(names(categories.getIncomeCategories()), items(spinner));
        ((EditText) add.findViewById(R.id.et_amount)).setText("5000");
        add.findViewById(R.id.btn_save).performClick();
        TestServer.await(add::isFinishing);

        // Amounts are kept in fen: 19.99 becomes 1999 and 5000 becomes 500000. Nothing changed the
        // spinner's selection, so each bill takes the first category of its kind.
        List<BelrovanBill> bills = new BelrovanBillRepository(add).getAllBills();
        assertEquals(2, bills.size());
        assertEquals(1999, bills.get(0).getAmount());
        // Direction is -1 for an expense and 1 for an income.
        assertEquals(-1, bills.get(0).getDirection());
        assertEquals(categories.getExpenseCategories().get(0).getName(), bills.get(0).getCategoryName());
        assertEquals("午饭", bills.get(0).getRemark());
        assertEquals(500000, bills.get(1).getAmount());
        assertEquals(1, bills.get(1).getDirection());
        // The expense is matched by category name and the income by category id, so both fields
        // must come from the chosen category.
        assertEquals(categories.getIncomeCategories().get(0).getId(), bills.get(1).getCategoryId());

        // The repository also sent both to the server.
        JsonArray server = BillTestSupport.serverBills();
        assertEquals(2, server.size());
        // The lunch expense is first in the repository's list but at index 1 on the server, so the
        // two lists run in opposite orders here.
        JsonObject lunch = server.get(1).getAsJsonObject();
        assertEquals(bills.get(0).getId(), lunch.get("_id").getAsString());
        assertEquals("19.99", lunch.get("amountStr").getAsString());
    }

    @Test
    public void addKeepsTheScreenForAnEmptyOrZeroAmountAndNoCategory() {
        // No server and no sign-in: both checks stop in validation, before any save is tried.
        BelrovanAddActivity add = Robolectric.buildActivity(BelrovanAddActivity.class).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_amount)).setText("0");
        add.findViewById(R.id.btn_save).performClick();
        // A zero amount gets its own toast, separate from the empty-field one, and the screen
        // stays open.
        assertEquals("金额必须大于0", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // No category of the chosen kind: the manager holds none.
        BelrovanCategoryManager categories = BelrovanCategoryManager.getInstance(RuntimeEnvironment.getApplication());
        // Empties the shared category manager so the next screen's spinner has nothing to choose;
        // the finally block puts the defaults back for the tests that follow.
        categories.clearAllCategories();
        try {
            add = Robolectric.buildActivity(BelrovanAddActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.et_amount)).setText("12");
            add.findViewById(R.id.btn_save).performClick();
            assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());
        } finally {
            categories.initDefaultCategories();
        }
        // Neither failed attempt stored a bill.
        assertTrue(new BelrovanBillRepository(add).getAllBills().isEmpty());
    }

    private static List<String> names(List<BelrovanCategory> categories) {
        List<String> names = new ArrayList<>();
        for (BelrovanCategory category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    /**
     * Reads each item through toString, so the comparison with names() holds only while the
     * adapter's items print as their category names.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }
}
