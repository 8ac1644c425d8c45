/*
 * Checks the statistics tab and the statistics screen against four bills written straight to local
 * storage, with no server. It covers this month's totals, the tag rows, the chart's labels and
 * arcs, and the month figures. Both views go through the same helper for tags and chart, while
 * their totals are formatted differently. It ends with the repository's per-book totals.
 */
package com.belrovan.xd.bills;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.utils.BelrovanBillStorage;
import com.belrovan.xd.view.activity.BelrovanMainActivity;
import com.belrovan.xd.view.activity.BelrovanStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/** J9: the Statistics tab and screen show this month's totals and tag rows from the bills. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void statisticsTabAndScreenShowTheMonthsBills() {
        BelrovanBillStorage storage = new BelrovanBillStorage(RuntimeEnvironment.getApplication());
        // This month's expenses come to 1999 + 3001 = 5000 fen and the income to 50000 fen.
        storage.saveBill(BillTestSupport.bill(1999, -1, "餐饮", "午饭", Arrays.asList("工作日")));
        storage.saveBill(BillTestSupport.bill(3001, -1, "交通", "出差打车", Arrays.asList("工作日", "出差")));
        storage.saveBill(BillTestSupport.bill(50000, 1, "工资", "十月工资", null));
        // A bill of last year counts nowhere.
        BelrovanBill old = BillTestSupport.bill(70000, -1, "购物", "旧账", Arrays.asList("出差"));
        // 400L makes the product a long, 34,560,000,000 ms, which would overflow an int. Four
        // hundred days back is more than a year, so this bill's 70000 fen and its 出差 tag fall
        // outside this month.
        old.setTime(System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
        storage.saveBill(old);

        BelrovanMainActivity main = Robolectric.buildActivity(BelrovanMainActivity.class).setup().get();
        main.findViewById(R.id.nav_statistics).performClick();
        ShadowLooper.idleMainLooper();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab_1").requireView();
        // The tab prints one-decimal values: 50000 fen is 500.0, 5000 fen is 50.0, and the balance
        // of 45000 fen is 450.0.
        assertEquals("收入: ¥500.0", text(tab, R.id.tv_total_income));
        assertEquals("支出: ¥50.0", text(tab, R.id.tv_total_expense));
        assertEquals("余额: ¥450.0", text(tab, R.id.tv_balance));
        checkTagsChartAndCalendar(tab);

        View screen = Robolectric.buildActivity(BelrovanStatisticsActivity.class).setup().get()
                .findViewById(android.R.id.content);
        // The screen prints the same sums with two decimals.
        assertEquals("¥500.00", text(screen, R.id.tv_total_income));
        assertEquals("¥50.00", text(screen, R.id.tv_total_expense));
        assertEquals("¥450.00", text(screen, R.id.tv_balance));
        checkTagsChartAndCalendar(screen);

        // A book's own totals count only that book's bills.
        BelrovanBill other = BillTestSupport.bill(20000, 1, "奖金", "奖金", null);
        // Saved after both views were read, so they never see it. The helper sets no account id on
        // the other bills, so only this one belongs to the book.
        other.setAccountId("book_other");
        storage.saveBill(other);
        BelrovanBillRepository repository = new BelrovanBillRepository(RuntimeEnvironment.getApplication());
        // The range 0 to Long.MAX_VALUE covers every time, so only the book filter matters: 20000
        // fen income and no expense.
        assertEquals(20000L, (long) repository.getTotalIncome("book_other", 0, Long.MAX_VALUE));
        assertEquals(0L, (long) repository.getTotalExpense("book_other", 0, Long.MAX_VALUE));
    }

    /** Tag rows 工作日 (both expenses, 100%) and 出差 (60%); the ring fills once; the calendar the month. */
    private static void checkTagsChartAndCalendar(View root) {
        // 工作日 covers 5000 of 5000 expense fen. 出差 covers only the 3001 fen bill: 3001 / 5000 =
        // 60.02%, drawn as 60%.
        ViewGroup tags = root.findViewById(R.id.ll_tags);
        assertEquals(2, tags.getChildCount());
        assertEquals("工作日", text(tags.getChildAt(0), R.id.tv_tag_name));
        assertEquals("出差", text(tags.getChildAt(1), R.id.tv_tag_name));

        List<String> drawn = new ArrayList<>();
        // A one-element array, because the anonymous Canvas can capture only effectively final
        // locals yet must add to the total.
        float[] sweep = {0};
        // A Canvas without a bitmap that records text and adds up arc sweeps; every other draw
        // call goes to Canvas's own methods.
        Canvas recorder = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweep[0] += sweepAngle;
            }
        };
        // draw is called directly, since Robolectric does not render; labels must come in tag
        // order, each name followed by its percentage.
        root.findViewById(R.id.chart_view).draw(recorder);
        assertEquals(Arrays.asList("工作日", "100%", "出差", "60%"), drawn);
        // The arcs must sum to one full turn even though the two percentages add up to 160; 0.01
        // allows for float rounding.
        assertEquals(360f, sweep[0], 0.01f);

        // Both views show the month figures with two decimals.
        assertEquals("¥50.00", text(root, R.id.tv_month_expense));
        assertEquals("¥500.00", text(root, R.id.tv_month_income));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
