/*
 * Tests voice billing at three levels. The activity path runs from a faked recognition result
 * through parsing to a bill saved via the TestServer. The two parsers are checked on how they turn
 * spoken and written amounts into fen. The privacy voice service is checked to report its
 * listening timeout on the main thread. setUp starts the server, grants RECORD_AUDIO and registers
 * a recognition service before any activity or service is created, and tearDown stops the server.
 */
package com.belrovan.xd.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovan.xd.TestServer;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.service.BelrovanPrivacyFriendlyVoiceService;
import com.belrovan.xd.utils.BelrovanBillParser;
import com.belrovan.xd.utils.BelrovanVoiceParser;
import com.belrovan.xd.view.activity.BelrovanVoiceBillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceBillingTest {

    /**
     * Set in setUp and used by every test for permissions, the repository and the voice service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A speech service on the device, as SpeechRecognizer.isRecognitionAvailable looks for.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Service");
        Shadows.shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        // The filter carries RecognitionService.SERVICE_INTERFACE, the action
        // isRecognitionAvailable queries, so the registered component counts as a recognition
        // service.
        Shadows.shadowOf(app.getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void recognisedPhraseBecomesSavedExpenseWithTypedRemark() {
        BelrovanVoiceBillingActivity activity = Robolectric.buildActivity(BelrovanVoiceBillingActivity.class).setup().get();
        // The click creates the SpeechRecognizer, which getLatestSpeechRecognizer then returns.
        activity.findViewById(R.id.btn_start_recording).performClick();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("午饭花了三十五")));
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnResults(results);
        // triggerOnResults calls the listener, and idling the main looper runs any UI updates it
        // posted before the text is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("午饭花了三十五", ((TextView) activity.findViewById(R.id.tv_recognized_text)).getText().toString());

        activity.findViewById(R.id.btn_parse).performClick();
        String info = ((TextView) activity.findViewById(R.id.tv_bill_info)).getText().toString();
        // "三十五" parses to 35, shown as ¥35.00 on an expense (支出).
        assertTrue(info, info.contains("支出") && info.contains("¥35.00"));

        ((EditText) activity.findViewById(R.id.et_remark)).setText("午饭");
        activity.findViewById(R.id.btn_save).performClick();
        // Save is clicked twice, yet exactly one bill is expected below.
        activity.findViewById(R.id.btn_save).performClick();

        BelrovanBillRepository repository = new BelrovanBillRepository(app);
        // Saving completes asynchronously, so this polls until the repository holds a bill.
        TestServer.await(() -> !repository.getAllBills().isEmpty());
        List<BelrovanBill> saved = repository.getAllBills();
        assertEquals(1, saved.size());
        // Amounts are in fen: 35 yuan is 3500, direction -1 is an expense, and the typed remark is
        // kept as entered.
        assertEquals(3500, saved.get(0).getAmount());
        assertEquals(-1, saved.get(0).getDirection());
        assertEquals("午饭", saved.get(0).getRemark());
    }

    @Test
    public void parsersReadAmountsAsMeant() {
        BelrovanVoiceParser voice = new BelrovanVoiceParser();
        // All amounts are in fen: 一百五十 is 15000, 两块 is 200, 35元 is 3500, 19.99 is 1999, and the
        // formal numerals 叁拾伍 give 3500.
        assertEquals(15000, voice.parseVoiceText("买菜花了一百五十").get(0).getAmount());
        assertEquals(200, voice.parseVoiceText("坐公交花了两块").get(0).getAmount());
        assertEquals(3500, voice.parseVoiceText("一杯咖啡35元").get(0).getAmount());
        assertEquals(1999, voice.parseVoiceText("买了19.99的书").get(0).getAmount());
        assertEquals(3500, voice.parseVoiceText("买书花了叁拾伍").get(0).getAmount());

        // The order number is no amount.
        List<BelrovanBill> bills = new BelrovanBillParser().parseBills(Arrays.asList("超市 ¥19.99", "订单号 2026012300123"));
        assertEquals(1, bills.size());
        assertEquals(1999, bills.get(0).getAmount());
    }

    @Test
    public void privacyVoiceTimeoutReachesCallbackOnMainThread() throws Exception {
        BelrovanPrivacyFriendlyVoiceService service = new BelrovanPrivacyFriendlyVoiceService(app);
        service.agreeToPrivacyPolicy();
        List<String> errors = new ArrayList<>();
        service.startListening(new BelrovanPrivacyFriendlyVoiceService.VoiceCallback() {
            @Override
            public void onVoiceResult(List<String> results, String topResult, long recognitionTime) {
            }

            @Override
            public void onVoiceError(String errorMessage) {
                // A failed check here throws before the message is added, so the test then fails
                // at the wait or at the list comparison.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                errors.add(errorMessage);
            }

            @Override
            public void onListeningStateChanged(boolean isListening) {
            }

            @Override
            public void onPrivacyCompliant() {
            }
        });
        // The 10 s timer is a java.util.Timer on its own thread, so real time has to pass.
        Thread.sleep(10_500);
        // After the timer fires, this polls until the error callback has recorded its message.
        TestServer.await(() -> !errors.isEmpty());
        // Exactly one error is expected, the timeout message, and listening must have stopped
        // afterwards.
        assertEquals(Collections.singletonList("监听超时"), errors);
        assertTrue(!service.isListening());
    }
}
