/*
 * Checks that the bill screens read and change the same repository. The first test saves three
 * bills with the test server running. It then walks the list, the detail screen with its delete,
 * the search, one category's bills and the analysis report in turn, so each step sees what the one
 * before left. After the delete, only two bills remain. The second test writes one income bill
 * straight to local storage and checks that the report stays finite with no expense.
 */
package com.belrovan.xd.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.session.SignIn;
import com.belrovan.xd.utils.BelrovanBillStorage;
import com.belrovan.xd.view.activity.BelrovanAnalysisActivity;
import com.belrovan.xd.view.activity.BelrovanBillActivity;
import com.belrovan.xd.view.activity.BelrovanBillDetailActivity;
import com.belrovan.xd.view.activity.BelrovanCategoryBillsActivity;
import com.belrovan.xd.view.activity.BelrovanSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import uni.dcloud.io.uniplugin_module.R;

/** J12: bill list, detail with delete, category bills, search and analysis read the repository. */
@RunWith(RobolectricTestRunner.class)
public class BillScreensTest {

    @After
    public void tearDown() {
        BillTestSupport.reset();
    }

    @Test
    public void billScreensListOpenDeleteSearchAndAnalyseTheRepositorysBills() throws Exception {
        TestServer.start();
        SignIn.signIn("demo", "demo123");
        BelrovanBillRepository repository = new BelrovanBillRepository(RuntimeEnvironment.getApplication());
        // Expenses of 19.99 and 30.00 and an income of 500.00, all in fen. Each save waits for the
        // repository's callback, so the rows exist before any screen is built.
        BillTestSupport.save(repository, BillTestSupport.bill(1999, -1, "餐饮", "午饭", null));
        BillTestSupport.save(repository, BillTestSupport.bill(3000, -1, "交通", "打车回家", null));
        BillTestSupport.save(repository, BillTestSupport.bill(50000, 1, "工资", "十月", null));

        // Bill list: every bill, totals, a tap opens the detail of that bill.
        BelrovanBillActivity list = Robolectric.buildActivity(BelrovanBillActivity.class).setup().get();
        ViewGroup rows = list.findViewById(R.id.ll_bills);
        assertEquals(3, rows.getChildCount());
        // Income of 50000 fen shows as ¥500.00; expenses of 1999 + 3000 = 4999 fen show as ¥49.99.
        assertEquals("¥500.00", text(list, R.id.tv_total_income));
        assertEquals("¥49.99", text(list, R.id.tv_total_expense));
        rows.getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it; the detail below is
        // built from that same intent, so the billId extra reaches it unchanged.
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        // The first row is the first bill saved, the lunch, so its id is the one expected.
        String lunchId = repository.getAllBills().get(0).getId();
        assertEquals(lunchId, open.getStringExtra("billId"));

        // Detail: the bill of "billId"; delete removes it here and on the server.
        BelrovanBillDetailActivity detail = Robolectric.buildActivity(BelrovanBillDetailActivity.class, open).setup().get();
        assertEquals("餐饮", text(detail, R.id.tv_category));
        // An expense shows with a minus sign before the currency sign.
        assertEquals("-¥19.99", text(detail, R.id.tv_amount));
        assertEquals("午饭", text(detail, R.id.tv_remark));
        detail.findViewById(R.id.btn_delete).performClick();
        // Delete goes through the server as well, so the test waits for the screen to finish; the
        // server's list then holds two bills.
        TestServer.await(detail::isFinishing);
        assertNull(repository.getBillById(lunchId));
        assertEquals(2, BillTestSupport.serverBills().size());

        // Search: the keyword in the remark or in the category name.
        BelrovanSearchActivity search = Robolectric.buildActivity(BelrovanSearchActivity.class).setup().get();
        ViewGroup results = search.findViewById(R.id.ll_results);
        ((EditText) search.findViewById(R.id.et_search)).setText("回家");
        // Results are checked right after setText, so the list updates on each text change; 回家
        // matches only in the taxi bill's remark.
        assertEquals(1, results.getChildCount());
        assertEquals("交通", text(results.getChildAt(0), R.id.tv_category_name));
        ((EditText) search.findViewById(R.id.et_search)).setText("工资");
        // 工资 appears only as a category name, and the row shows the remark 十月, so this match came
        // through the category.
        assertEquals(1, results.getChildCount());
        assertEquals("十月", text(results.getChildAt(0), R.id.tv_remark));

        // Bills of one category.
        BelrovanBill taxi = repository.getAllBills().get(0);
        // After the delete, the taxi bill is first; its category id is cat_ plus the name, as the
        // test helper builds it.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), BelrovanCategoryBillsActivity.class)
                .putExtra("categoryId", taxi.getCategoryId()).putExtra("categoryName", "交通");
        BelrovanCategoryBillsActivity bills = Robolectric.buildActivity(BelrovanCategoryBillsActivity.class, category).setup().get();
        assertEquals(1, ((ViewGroup) bills.findViewById(R.id.ll_bills)).getChildCount());
        // Only the 3000 fen taxi bill is in that category.
        assertEquals("¥30.00", text(bills, R.id.tv_total_amount));

        // Analysis of the two bills left.
        BelrovanAnalysisActivity analysis = Robolectric.buildActivity(BelrovanAnalysisActivity.class).setup().get();
        // The report is read only after the refresh button is clicked.
        analysis.findViewById(R.id.btn_refresh).performClick();
        String report = text(analysis, R.id.tv_report);
        assertTrue(report, report.contains("- 总支出: ¥30.00 (1 笔)"));
        assertTrue(report, report.contains("- 总收入: ¥500.00 (1 笔)"));
        // With one expense left, its category takes 3000 of 3000 fen, 100.0% of spending.
        assertTrue(report, report.contains("1. 交通: ¥30.00 (100.0%)"));
    }

    @Test
    public void analysisOfIncomeOnlyGivesNoInfiniteInsight() {
        // Written straight to local storage, with no server or sign-in, so the expense total is
        // zero. A floating-point share taken over that zero would print Infinity, and the report
        // must contain none.
        new BelrovanBillStorage(RuntimeEnvironment.getApplication()).saveBill(BillTestSupport.bill(50000, 1, "工资", "十月", null));
        BelrovanAnalysisActivity analysis = Robolectric.buildActivity(BelrovanAnalysisActivity.class).setup().get();
        analysis.findViewById(R.id.btn_refresh).performClick();
        String report = text(analysis, R.id.tv_report);
        assertTrue(report, report.contains("- 总收入: ¥500.00 (1 笔)"));
        assertFalse(report, report.contains("Infinity"));
    }

    /**
     * Takes a row view or a whole activity; for an activity it searches from the content view, and
     * anything else fails with a ClassCastException.
     */
    private static String text(Object root, int id) {
        View view = root instanceof View ? (View) root : ((android.app.Activity) root).findViewById(android.R.id.content);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
