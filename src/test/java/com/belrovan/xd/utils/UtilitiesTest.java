/*
 * Exercises several utilities in separate tests, with the application context as their only shared
 * handle. The database test builds SQL with SqlBuilder, runs it through a DatabaseOperator on a
 * write-ahead-log database, then backs the file up, deletes a row and restores it. Other tests
 * cover month-end time, box blur on a small bitmap, the blur demo screen in native graphics mode,
 * system status, performance and command running, and tag generation by BelrovanTagManager.
 */
package com.belrovan.xd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.utils.database.BelrovanDatabaseUtil;
import com.belrovan.xd.utils.database.BelrovanDatabaseUtil.DatabaseOperator;
import com.belrovan.xd.utils.database.BelrovanDatabaseUtil.SqlBuilder;
import com.belrovan.xd.utils.system.BelrovanSystemUtil;
import com.belrovan.xd.view.activity.BelrovanBlurEffectDemoActivity;
import com.belrovan.xd.view.widget.BelrovanBlurCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * The Robolectric application context. The database file, the backup path and the tag manager
     * all hang off it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseBuildersRunOnTheOperatorAndRestoreBringsBackADeletedRow() {
        // The app's database stays open in write-ahead-log mode while it is backed up and restored.
        SQLiteDatabase db = context.openOrCreateDatabase("ledger.db", Context.MODE_PRIVATE | Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
        DatabaseOperator operator = new DatabaseOperator(db);
        // remark defaults to 'none'. Rows inserted without a remark read back as "none" further
        // down.
        db.execSQL(SqlBuilder.createTable("bill")
                .column("id", "INTEGER", true, null, "pk")
                .column("remark", "TEXT", false, "'none'")
                .column("amount", "INTEGER", true)
                .column("paid", "INTEGER", false)
                .build());
        // InsertQuery returns the SQL with placeholders from build() and the matching values from
        // getValues(), in column order.
        BelrovanDatabaseUtil.InsertQuery insert = SqlBuilder.insert("bill").column("remark", "午餐").column("amount", 1999L).column("paid", true);
        operator.executeNonQuery(insert.build(), insert.getValues());
        // These two rows set only amount, so remark takes its default 'none'. Rows so far: id 1
        // (午餐, 1999, paid true), id 2 (500), id 3 (700).
        operator.executeInsert("bill", null, new BelrovanDatabaseUtil.BelrovanContentValues().put("amount", 500L));
        operator.executeInsert("bill", null, new BelrovanDatabaseUtil.BelrovanContentValues().put("amount", 700L));
        BelrovanDatabaseUtil.UpdateQuery update = SqlBuilder.update("bill").set("amount", 2000L).where("paid = ?");
        // The bind values follow placeholder order: first the SET value 2000, then the WHERE value
        // 1. Only row 1 has paid set, so one row changes, 1999 to 2000.
        assertEquals(1, operator.executeNonQuery(update.build(), new Object[]{2000L, 1}));
        // ORDER BY and LIMIT on UPDATE and DELETE: the last row, 700, goes.
        assertEquals(1, operator.executeNonQuery(SqlBuilder.update("bill").set("remark", "晚餐").orderBy("id DESC").limit(1).build(), new Object[]{"晚餐"}));
        // The UPDATE above marked id 3 as 晚餐, so this DELETE removes exactly that row. That leaves
        // id 1 (午餐, 2000) and id 2 (none, 500).
        assertEquals(1, operator.executeNonQuery(SqlBuilder.delete("bill").where("remark = ?").orderBy("id").limit(1).build(), new Object[]{"晚餐"}));

        String select = SqlBuilder.select("remark", "amount").from("bill").orderBy("id").build();
        // select() joins its columns with ", ", and from() and orderBy() append their clauses in
        // that order.
        assertEquals("SELECT remark, amount FROM bill ORDER BY id", select);
        try (Cursor cursor = operator.executeQuery(select, null)) {
            assertTrue(cursor.moveToNext());
            assertEquals("午餐", cursor.getString(0));
            assertEquals(2000L, cursor.getLong(1));
            assertTrue(cursor.moveToNext());
            assertEquals("none", cursor.getString(0));
        }
        // Four columns, as created: id, remark, amount, paid.
        assertEquals(4, operator.getTableSchema("bill").columns.size());

        String backup = new File(context.getFilesDir(), "backup/ledger.bak").getAbsolutePath();
        assertTrue(BelrovanDatabaseUtil.DatabaseBackup.backupDatabase(context, "ledger.db", backup));
        // The row is deleted after the backup, so finding it again after restore can only be due
        // to the restored file.
        operator.executeNonQuery(SqlBuilder.delete("bill").where("remark = ?").build(), new Object[]{"午餐"});

        // The restored file is read without the old database's log.
        assertTrue(BelrovanDatabaseUtil.DatabaseBackup.restoreDatabase(context, "ledger.db", backup));
        // Reopened without the write-ahead-log flag, so only the restored file's contents are
        // read.
        SQLiteDatabase restored = context.openOrCreateDatabase("ledger.db", Context.MODE_PRIVATE, null);
        try (Cursor cursor = restored.rawQuery("SELECT amount FROM bill WHERE remark = ?", new String[]{"午餐"})) {
            assertTrue(cursor.moveToNext());
            // 2000 is the updated amount, so the backup holds the state after the UPDATE, not the
            // insert value 1999.
            assertEquals(2000L, cursor.getLong(0));
        }
        restored.close();
        db.close();
        // Restoring from a backup path that does not exist reports false.
        assertFalse(BelrovanDatabaseUtil.DatabaseBackup.restoreDatabase(context, "ledger.db", backup + ".missing"));
    }

    @Test
    public void monthEndIsTheLastMillisecondOfTheMonth() {
        // clear() zeroes every field, so seconds and milliseconds start at 0 and only the set
        // fields matter.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.FEBRUARY, 10, 15, 30);
        calendar.setTimeInMillis(BelrovanDateUtil.getMonthEndTime(calendar.getTimeInMillis()));
        assertEquals(2024, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
        // 2024 is a leap year, so the end of February is the 29th, 23:59:59.999. One more
        // millisecond gives 1 March 00:00.
        assertEquals(29, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(999, calendar.get(Calendar.MILLISECOND));
        calendar.add(Calendar.MILLISECOND, 1);
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(1, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void boxBlurKeepsEveryChannelInRange() {
        Bitmap bitmap = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
        // Every pixel has the base colour except a white one at (0,0). Averaging can only mix base
        // and white, so each channel must stay between the base value, less 1 for rounding, and
        // 0xFF.
        bitmap.eraseColor(0xFFF0C8FA);
        bitmap.setPixel(0, 0, Color.WHITE);
        Bitmap blurred = BelrovanBlurUtils.blurBitmap(bitmap, 3);
        assertEquals(12, blurred.getWidth());
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 12; x++) {
                int pixel = blurred.getPixel(x, y);
                assertEquals(0xFF, Color.alpha(pixel));
                assertTrue(Color.red(pixel) >= 0xF0 - 1 && Color.red(pixel) <= 0xFF);
                assertTrue(Color.green(pixel) >= 0xC8 - 1 && Color.green(pixel) <= 0xFF);
                assertTrue(Color.blue(pixel) >= 0xFA - 1 && Color.blue(pixel) <= 0xFF);
            }
        }
        // The far corner is far enough from (0,0) that the white never reaches it, so it keeps the
        // exact base colour.
        assertEquals(0xFFF0C8FA, blurred.getPixel(11, 8));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurDemoShowsTheBlurredCardAndOverlay() {
        BelrovanBlurEffectDemoActivity demo = Robolectric.buildActivity(BelrovanBlurEffectDemoActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the card's blurred background
        // is in place before it is inspected.
        ShadowLooper.idleMainLooper();
        BelrovanBlurCardView card = demo.findViewById(R.id.blur_card);
        assertTrue(card.getBackground() instanceof BitmapDrawable);
        Bitmap cardBlur = ((BitmapDrawable) card.getBackground()).getBitmap();
        // The card's blurred background is a bitmap the same size as the card.
        assertEquals(card.getWidth(), cardBlur.getWidth());
        assertEquals(card.getHeight(), cardBlur.getHeight());
        ImageView overlay = demo.findViewById(R.id.iv_blur_overlay);
        assertNotNull(overlay.getDrawable());

        // Below the card only the background shows: blurred, and darkened once by the overlay's
        // 50 % black, however often the slider moves.
        SeekBar seek = demo.findViewById(R.id.seek_blur);
        // The listener is called directly with fromUser true, as a drag would. The label then
        // shows the value 5.
        Shadows.shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5, true);
        assertEquals("当前模糊度: 5", ((TextView) demo.findViewById(R.id.tv_blur_value)).getText().toString());
        assertTrue(card.getBackground() instanceof BitmapDrawable);
        Bitmap first = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        int x = first.getWidth() / 2;
        int y = first.getHeight() - 1;
        int once = first.getPixel(x, y);
        // The sampled bottom-centre pixel must not be pure black, so the overlay still lets the
        // background show.
        assertTrue(Color.red(once) + Color.green(once) + Color.blue(once) > 0);
        for (int step = 0; step < 9; step++) {
            Shadows.shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5, true);
        }
        // Nine more calls with the same value leave the sample unchanged. Darkening therefore does
        // not stack on the previous overlay.
        assertEquals(once, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(x, y));
    }

    @Test
    public void systemUtilityReadsTheAppAndMeasures() throws Exception {
        BelrovanSystemUtil.SystemStatus status = BelrovanSystemUtil.SystemTools.checkSystemStatus();
        // The reported density must equal the resources' display density exactly, hence the zero
        // tolerance.
        assertEquals(context.getResources().getDisplayMetrics().density, status.density, 0f);

        BelrovanSystemUtil.PerformanceTestResult result = BelrovanSystemUtil.PerformanceMonitor.runPerformanceTest();
        assertFalse(Double.isNaN(result.cpuTestResult));
        assertTrue(result.cpuTestResult > 0);

        // A command that writes more to stderr than a pipe holds still returns, with all of it.
        StringBuilder command = new StringBuilder("ls");
        // 3000 missing paths make ls print one error line each, so both the exit code and the line
        // count are known in advance.
        for (int i = 0; i < 3000; i++) {
            command.append(" /missing/").append(i);
        }
        // The command runs on another thread with a 60 s limit. If reading blocks, get() fails
        // with a timeout instead of hanging the test.
        BelrovanSystemUtil.CommandResult listed = Executors.newSingleThreadExecutor()
                .submit(() -> BelrovanSystemUtil.SystemTools.executeCommand(command.toString()))
                .get(60, TimeUnit.SECONDS);
        assertTrue(listed.exitCode != 0);
        // Splitting on newlines gives exactly 3000 parts, so no error line was lost or merged.
        assertEquals(3000, listed.error.split("\n").length);
    }

    @Test
    public void tagManagerTagsABillAndKeepsCustomTags() {
        BelrovanTagManager manager = BelrovanTagManager.getInstance(context);
        // The custom tag is added before generation so it can be matched against the remark, which
        // contains it.
        manager.addCustomTag("出差补贴");

        Calendar friday = Calendar.getInstance();
        friday.clear();
        // 30 May 2025, 12:30, is a Friday near the end of the month, which accounts for 中午, 周五 and
        // 月末 among the expected tags.
        friday.set(2025, Calendar.MAY, 30, 12, 30);
        BelrovanBill bill = new BelrovanBill();
        bill.setCategoryName("餐饮");
        bill.setRemark("星巴克咖啡 出差补贴");
        bill.setAmount(150000);
        bill.setDirection(0);
        bill.setTime(friday.getTimeInMillis());
        List<String> tags = manager.generateTags(bill);
        for (String expected : new String[]{"咖啡", "连锁店", "商务", "工作", "大额消费", "中午", "周五", "月末", "出差补贴"}) {
            assertTrue(expected + " in " + tags, tags.contains(expected));
        }
        // The distinct count equals the size, so no tag is listed twice even where more than one
        // rule could yield it.
        assertEquals(tags.size(), tags.stream().distinct().count());
    }
}
