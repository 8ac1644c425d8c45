// Stand-in for DCloud's WeChat payment callback base (its AAR is not served anywhere reachable):
// plain, it closes itself as there is no WeChat SDK to answer.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
