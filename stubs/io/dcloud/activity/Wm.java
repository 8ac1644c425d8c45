// Stand-in for the DCloud shell SDK's entry point (the SDK is not served anywhere reachable):
// plain, there is no shell framework here to start, so each call only accepts its argument.
package io.dcloud.activity;

import android.app.Application;

public final class Wm {
    private Wm() {}

    public static void init() {
    }

    public static void setConfig(WmConfig wmConfig) {
    }

    public static void onApplicationCreate(Application app) {
    }
}
