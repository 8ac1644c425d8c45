// Stand-in for the DCloud shell SDK's base activity (the SDK is not served anywhere reachable):
// plain, it only lets the shell screens of this app run.
package io.dcloud.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onWmCreate(savedInstanceState);
    }

    protected abstract void onWmCreate(Bundle savedInstanceState);

    /** Shows the given layout as the screen's content. */
    protected void useCustomActionBar(int layoutId) {
        setContentView(layoutId);
    }
}
