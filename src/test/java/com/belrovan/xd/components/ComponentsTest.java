/*
 * Checks the custom views and dialogs one at a time, each on a bare AppCompatActivity built for
 * the test by activity(). The ring chart is checked by recording its draw calls through a Canvas
 * subclass rather than reading pixels. The calendar, countdown, preview, score, platform picker,
 * image picker and detail row are each driven through their public calls and listeners, then read
 * back by view id or through Robolectric's records of dialogs, toasts and started activities.
 */
package com.belrovan.xd.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.components.dialog.BelrovanBaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * setup() takes the activity through resume so dialogs can be shown on it and views attached
     * to it.
     */
    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void ringChartDrawsEachShareInDegreesFromTwelveWithItsPaletteColour() {
        BelrovanCircularChartView chart = new BelrovanCircularChartView(activity());
        List<float[]> arcs = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        List<Paint.Align> alignments = new ArrayList<>();
        // drawArc and drawText are overridden to record angles, paint colours and text alignments
        // instead of drawing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(new float[]{startAngle, sweepAngle});
                colours.add(paint.getColor());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                alignments.add(paint.getTextAlign());
            }
        };
        // Laying out at 600 x 600 gives the chart a size before its data is set and drawn.
        chart.layout(0, 0, 600, 600);
        chart.drawChart(Arrays.asList(
                new BelrovanCircularChartView.CircularData("餐饮", 0.25f, "25%"),
                new BelrovanCircularChartView.CircularData("交通", 0.75f, "75%")), 0);
        chart.draw(canvas);

        // Two text draws per share are recorded: the first share's middle sits at -90 + 45 = -45
        // degrees, upper right, and the second's at 0 + 135 = 135, lower left, which decides the
        // alignments checked below.
        assertEquals(2, arcs.size());
        // Angles start at -90, twelve o'clock, because Android's 0 lies at three o'clock; 0.25 of
        // 360 sweeps 90, so the next share starts at -90 + 90 = 0 and sweeps 0.75 * 360 = 270.
        assertArrayEquals(new float[]{-90f, 90f}, arcs.get(0), 0.01f);
        assertArrayEquals(new float[]{0f, 270f}, arcs.get(1), 0.01f);
        // "#6C68FF" then "#6C68FFE6": the second is the same blue at alpha 0xE6.
        assertEquals(0xFF6C68FF, (int) colours.get(0));
        assertEquals(0xE66C68FF, (int) colours.get(1));
        // 餐饮's label lies right of centre and runs rightward; 交通's lies left and runs leftward.
        assertEquals(Arrays.asList(Paint.Align.LEFT, Paint.Align.LEFT, Paint.Align.RIGHT, Paint.Align.RIGHT), alignments);
    }

    @Test
    public void calendarShowsOneBalanceSignAndPutsLeadingDaysInTheMonthBefore() {
        AppCompatActivity activity = activity();
        BelrovanCalendarView calendar = new BelrovanCalendarView(activity);
        TextView balance = calendar.findViewById(R.id.tv_month_balance);
        // The sign follows the balance string: a negative keeps its minus before the currency
        // sign, while zero and positive get a plus.
        calendar.setMonthStatistics("30.00", "10.00", "-20.00");
        assertEquals("-¥20.00", balance.getText().toString());
        calendar.setMonthStatistics("0.00", "0.00", "0.00");
        assertEquals("+¥0.00", balance.getText().toString());
        calendar.setMonthStatistics("0.00", "5.00", "5.00");
        assertEquals("+¥5.00", balance.getText().toString());

        // The calendar shows this month: the cells before the 1st are the last days of the month
        // before, in that month's own year (December of the year before when this is January).
        List<BelrovanCalendarView.CalendarDay> clicked = new ArrayList<>();
        calendar.setOnDayClickListener(clicked::add);
        // Attaching the view and idling lets the RecyclerView lay out its cells, so getChildAt can
        // return them.
        activity.setContentView(calendar);
        ShadowLooper.idleMainLooper();
        Calendar before = Calendar.getInstance();
        before.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so leading is the number of cells before the 1st in a
        // week starting on Sunday: if the 1st is a Wednesday (4), leading is 3 and cell 0 is three
        // days before it.
        int leading = before.get(Calendar.DAY_OF_WEEK) - 1;
        before.add(Calendar.DAY_OF_MONTH, -leading);
        RecyclerView grid = calendar.findViewById(R.id.rv_calendar);
        grid.getChildAt(0).findViewById(R.id.ll_day).performClick();
        grid.getChildAt(leading).findViewById(R.id.ll_day).performClick();
        // When the 1st is a Sunday leading is 0, both clicks hit the 1st, and only the checks on
        // the second click apply.
        if (leading > 0) {
            assertEquals(before.get(Calendar.YEAR), clicked.get(0).year);
            assertEquals(before.get(Calendar.MONTH) + 1, clicked.get(0).month);
            assertEquals(before.get(Calendar.DAY_OF_MONTH), clicked.get(0).day);
            assertFalse(clicked.get(0).isCurrentMonth);
        }
        assertEquals(1, clicked.get(1).day);
        assertTrue(clicked.get(1).isCurrentMonth);
    }

    @Test
    public void countdownFiresTimeUpOnce() throws Exception {
        BelrovanCountDown countDown = new BelrovanCountDown(activity());
        // A one-element array lets the lambda count firings.
        int[] fired = {0};
        countDown.setOnTimeUpListener(() -> fired[0]++);

        // An end time already in the past must fire time-up once the looper runs and leave the
        // countdown stopped.
        countDown.setEndTime(System.currentTimeMillis() - 1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, fired[0]);
        assertFalse(countDown.isRunning());

        countDown.setEndTime(System.currentTimeMillis() + 30);
        assertTrue(countDown.isRunning());
        // The real sleep lets the 30 ms end time pass before the looper is idled; fired then
        // counts both end times, so exactly one more firing is expected.
        Thread.sleep(60);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, fired[0]);
        assertFalse(countDown.isRunning());
    }

    @Test
    public void firstOpenOfPreviewScoreAndPlatformDialogsWorks() throws Exception {
        AppCompatActivity activity = activity();

        // Width 3 and height 5 differ, so a swapped or scaled image would fail the size checks.
        Bitmap picture = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
        File file = new File(activity.getCacheDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BelrovanPreviewPicture preview = new BelrovanPreviewPicture(activity);
        preview.open(file.getAbsolutePath());
        assertTrue(preview.isShowing());
        ImageView ivPicture = preview.findViewById(R.id.iv_picture);
        Bitmap shown = ((BitmapDrawable) ivPicture.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(5, shown.getHeight());

        BelrovanScoreDialog score = new BelrovanScoreDialog(activity);
        int[] scored = {0};
        score.setOnScoreListener(s -> scored[0] = s);
        score.open();
        assertTrue(score.isShowing());
        LinearLayout stars = score.findViewById(R.id.ll_stars);
        // Child 4 is the fifth star, giving a score of 5, after which the second step is shown.
        stars.getChildAt(4).performClick();
        assertEquals(5, scored[0]);
        assertEquals(View.VISIBLE, score.findViewById(R.id.ll_step2).getVisibility());

        BelrovanSelectPlatform select = new BelrovanSelectPlatform(activity);
        List<BelrovanSelectPlatform.PlatformItem> platforms = new ArrayList<>();
        for (String name : new String[]{"微信", "支付宝"}) {
            BelrovanSelectPlatform.PlatformItem item = new BelrovanSelectPlatform.PlatformItem();
            item.id = name;
            item.name = name;
            platforms.add(item);
        }
        select.setPlatformList(platforms);
        BelrovanSelectPlatform.PlatformItem[] confirmed = {null};
        select.setOnConfirmListener(item -> confirmed[0] = item);
        select.open();
        assertTrue(select.isShowing());
        ListView list = select.findViewById(R.id.lv_platforms);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 selects the second platform, so confirm hands over the item named 支付宝.
        list.performItemClick(null, 1, 1);
        select.findViewById(R.id.tv_confirm).performClick();
        assertEquals("支付宝", confirmed[0].name);
    }

    @Test
    public void imageAccountCenterCallsItsListenerOncePerChoice() throws Exception {
        AppCompatActivity activity = activity();
        List<String[]> calls = new ArrayList<>();

        // With the flag true, open shows the photo dialog; the one-argument constructor below
        // leads to the intercept dialog instead.
        BelrovanImageAccountCenter center = new BelrovanImageAccountCenter(activity, true);
        center.setOnImageChangeListener(calls::add);
        center.open();
        AlertDialog photoDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(photoDialog instanceof BelrovanPhotoDialog);
        photoDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // The shadow hands the picked file back as the picker's result for the started intent.
        Shadows.shadowOf(activity).receiveResult(picker, AppCompatActivity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        assertEquals(1, calls.size());
        assertEquals(1, calls.get(0).length);
        // The listener gets one path whose file holds the picked bytes; comparing content keeps
        // the check independent of where that path points.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(calls.get(0)[0]).toPath()));

        // Without VIP the intercept dialog shows instead, and its confirm asks for VIP.
        new BelrovanImageAccountCenter(activity).open();
        AlertDialog intercept = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(intercept instanceof BelrovanAiInterceptDialog);
        intercept.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The intercept dialog's positive button answers with this toast.
        assertEquals("请升级为 VIP 会员", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls.size());
    }

    @Test
    public void detailItemSignsAnExpenseAndConfirmDialogCanHideCancel() {
        AppCompatActivity activity = activity();
        BelrovanDetailItemView detail = new BelrovanDetailItemView(activity);
        BelrovanDetailItemView.BelrovanBillDetail bill = new BelrovanDetailItemView.BelrovanBillDetail();
        bill.amountStr = "12.50";
        bill.direction = -1;
        detail.setBillData(bill);
        // Direction -1 prefixes the amount with a minus and a space.
        assertEquals("- ¥12.50", ((TextView) detail.findViewById(R.id.tv_amount)).getText().toString());

        BelrovanBaseDialog.ConfirmDialog confirm = new BelrovanBaseDialog.ConfirmDialog(activity);
        confirm.show();
        // false as the last argument hides the cancel button.
        confirm.setDialogProperties(null, "确定删除？", null, "确定", false);
        assertEquals(View.GONE, confirm.findViewById(R.id.tv_cancel).getVisibility());
    }
}
