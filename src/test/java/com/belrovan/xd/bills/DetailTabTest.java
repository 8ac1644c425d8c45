package com.belrovan.xd.bills;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.session.SignIn;
import com.belrovan.xd.view.activity.BelrovanMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Locale;

import okhttp3.OkHttpClient;

import uni.dcloud.io.uniplugin_module.R;

/** J8: the Detail tab lists this month's bills of the current book from the server. */
@RunWith(RobolectricTestRunner.class)
public class DetailTabTest {

    @After
    public void tearDown() {
        BillTestSupport.reset();
    }

    @Test
    public void detailTabShowsTheServersBillsWithTotalsAndRefreshes() throws Exception {
        TestServer.start();
        SignIn.signIn("demo", "demo123");
        // Saved through the repository, which also sends each bill to the server.
        BelrovanBillRepository repository = new BelrovanBillRepository(RuntimeEnvironment.getApplication());
        BillTestSupport.save(repository, BillTestSupport.bill(1999, -1, "餐饮", "午饭", null));
        BillTestSupport.save(repository, BillTestSupport.bill(50000, 1, "工资", "十月工资", null));

        ActivityController<BelrovanMainActivity> controller = Robolectric.buildActivity(BelrovanMainActivity.class).setup();
        BelrovanMainActivity main = controller.get();
        View detail = main.getSupportFragmentManager().findFragmentByTag("tab_0").requireView();
        ViewGroup rows = detail.findViewById(R.id.ll_bills);
        TestServer.await(() -> rows.getChildCount() == 2);
        // Newest first, as the server sends them; 19.99 stays 1999 fen, not 1998.
        assertEquals("十月工资", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("- ¥19.99", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("收入: ¥500.0", text(detail, R.id.tv_total_income));
        assertEquals("支出: ¥19.99", text(detail, R.id.tv_total_expense));

        // Pull to refresh loads a bill added since.
        BillTestSupport.save(repository, BillTestSupport.bill(3000, -1, "交通", "打车", null));
        pullDown(detail.findViewById(R.id.swipe_refresh));
        TestServer.await(() -> rows.getChildCount() == 3);
        assertEquals("支出: ¥49.99", text(detail, R.id.tv_total_expense));

        // The user leaves while a refresh is on its way: its reply comes to a closed screen.
        pullDown(detail.findViewById(R.id.swipe_refresh));
        controller.pause().stop().destroy();
        OkHttpClient http = (OkHttpClient) BelrovanApiClient.getRetrofit().callFactory();
        TestServer.await(() -> http.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sampleFallbackTotalsDoNotDependOnTheLocalesDecimalMark() {
        // No current book: the tab falls back to its sample bills.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BelrovanMainActivity main = Robolectric.buildActivity(BelrovanMainActivity.class).setup().get();
            View detail = main.getSupportFragmentManager().findFragmentByTag("tab_0").requireView();
            ViewGroup rows = detail.findViewById(R.id.ll_bills);
            assertEquals(5, rows.getChildCount());
            BigDecimal income = BigDecimal.ZERO;
            BigDecimal expense = BigDecimal.ZERO;
            for (int i = 0; i < rows.getChildCount(); i++) {
                String amount = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_amount)).getText().toString();
                BigDecimal value = new BigDecimal(amount.substring(3).replace(',', '.'));
                if (amount.startsWith("-")) {
                    expense = expense.add(value);
                } else {
                    income = income.add(value);
                }
            }
            assertEquals("收入: ¥" + income.doubleValue(), text(detail, R.id.tv_total_income));
            assertEquals("支出: ¥" + expense.doubleValue(), text(detail, R.id.tv_total_expense));
        } finally {
            Locale.setDefault(before);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * What a pull ends in: SwipeRefreshLayout tells its listener when its spinner animation ends,
     * which Robolectric never draws, so the listener the tab registered is called directly.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
