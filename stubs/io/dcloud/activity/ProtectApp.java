// Stand-in for the DCloud shell SDK's app protection check-in (the SDK is not served anywhere
// reachable): plain, there is no protection service here to check in with.
package io.dcloud.activity;

import android.content.Context;

public final class ProtectApp {
    private ProtectApp() {}

    public static void checkIn(Context context) {
    }
}
