/*
 * Runs the smart-account page's screenshot flow twice against the test server. The screenshot
 * button asks for projection consent, and a faked consent result starts the capture service in the
 * foreground. One frame drawn into the virtual display's surface becomes the dialog's image and
 * its parsed bill lines, and confirming saves a bill that the page lists and totals. A separate
 * repository checks what was stored, and a page built at the end checks that bills are listed
 * again from storage. Native graphics mode lets the canvas drawing on the surface run.
 */
package com.belrovan.xd.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.service.BelrovanScreenshotService;
import com.belrovan.xd.view.activity.BelrovanSmartAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotBillingTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void eachProjectionResultBecomesASavedAndListedBill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted before the page is built, so the page starts with it
        // already held.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<BelrovanSmartAccountActivity> screen = Robolectric.buildActivity(BelrovanSmartAccountActivity.class).setup();
        BelrovanSmartAccountActivity activity = screen.get();
        // A second repository over the same application reads what the page saved.
        BelrovanBillRepository repository = new BelrovanBillRepository(app);

        captureAndConfirm(screen);
        // The save is polled until one bill exists rather than asserted right after confirm.
        TestServer.await(() -> repository.getAllBills().size() == 1);
        List<BelrovanBill> saved = repository.getAllBills();
        // The amount is kept in cents: ¥25.80 × 100 = 2580. The remark is the "微信 - 截图识别 - "
        // prefix followed by the typed "咖啡".
        assertEquals(2580, saved.get(0).getAmount());
        assertEquals("微信 - 截图识别 - 咖啡", saved.get(0).getRemark());
        ListView list = activity.findViewById(R.id.lv_smart_bills);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("微信 - 截图识别 - 咖啡  ¥25.80",
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The consent screen pauses and resumes the page again; the first bill stays listed.
        captureAndConfirm(screen);
        TestServer.await(() -> repository.getAllBills().size() == 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_total_count)).getText().toString());
        // Two bills of ¥25.80 give 25.80 × 2 = ¥51.60.
        assertEquals("¥51.60", ((TextView) activity.findViewById(R.id.tv_total_amount)).getText().toString());

        // Opened again later, the page lists the stored screenshot bills.
        BelrovanSmartAccountActivity again = Robolectric.buildActivity(BelrovanSmartAccountActivity.class).setup().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.lv_smart_bills)).getAdapter().getCount());
    }

    /** Screenshot button, the consent screen over the page, one captured frame, then confirm. */
    private static void captureAndConfirm(ActivityController<BelrovanSmartAccountActivity> screen) throws Exception {
        BelrovanSmartAccountActivity activity = screen.get();
        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.btn_screenshot).performClick();
        // The click has to start the consent screen for a result; the next step depends on that
        // intent.
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        // Pausing before the result and resuming after it copies the system's consent screen
        // covering the page.
        screen.pause();
        Shadows.shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, consentData());
        screen.resume();

        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BelrovanScreenshotService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the very intent the page started. startCommand(0, 1) runs
        // onStartCommand with flags 0 and start id 1.
        BelrovanScreenshotService service = Robolectric.buildService(BelrovanScreenshotService.class, started).create().startCommand(0, 1).get();
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());

        // Advances the main looper clock by 300 ms and runs whatever falls due, so the virtual
        // display exists before it is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The system mirrors the screen into the virtual display's surface; here one frame is drawn.
        VirtualDisplay display = (VirtualDisplay) field(field(activity, "mScreenshotManager"), "mVirtualDisplay");
        Surface surface = display.getSurface();
        // Locking, drawing white and posting the canvas gives the display its single frame.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.WHITE);
        surface.unlockCanvasAndPost(canvas);

        // One frame is enough: the capture is released and the foreground service stopped.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ScreenshotBillDialog") != null);
        // A null virtual display shows the capture was released after that one frame.
        assertEquals(null, field(field(activity, "mScreenshotManager"), "mVirtualDisplay"));
        assertEquals(BelrovanScreenshotService.class.getName(),
                Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ScreenshotBillDialog");
        assertNotNull(((ImageView) dialog.getDialog().findViewById(R.id.iv_screenshot)).getDrawable());
        // The mock OCR's lines hold one amount (¥25.80) and a date; the date makes no bill.
        String info = ((TextView) dialog.getDialog().findViewById(R.id.tv_bill_info)).getText().toString();
        // Only the amount line becomes a bill, so the info text has exactly one numbered entry.
        assertEquals("1. 支出 ¥25.80 支付\n", info);
        ((EditText) dialog.getDialog().findViewById(R.id.et_remark)).setText("咖啡");
        dialog.getDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** What the system's consent screen hands back: a media projection token (a binder). */
    private static Intent consentData() {
        // The binder and the proxy point at each other: asBinder returns the token, and
        // attachInterface makes the token's local lookup return the proxy. Code reading the extra
        // therefore gets the proxy without any IPC. Other proxy methods return true for boolean, 0
        // for int and null for everything else, void included.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return token;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return true;
                    }
                    if (type == int.class) {
                        return 0;
                    }
                    return null;
                });
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        // The token goes under the extra key that the platform's projection manager reads.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
