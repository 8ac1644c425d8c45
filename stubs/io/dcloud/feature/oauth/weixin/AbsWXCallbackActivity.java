// Stand-in for DCloud's WeChat sign-in callback base (its AAR is not served anywhere reachable):
// plain, it closes itself as there is no WeChat SDK to answer.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
