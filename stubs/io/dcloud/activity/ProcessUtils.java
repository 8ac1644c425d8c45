// Stand-in for the DCloud shell SDK's process helper (the SDK is not served anywhere reachable):
// it answers the name of the process it runs in.
package io.dcloud.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public final class ProcessUtils {
    private ProcessUtils() {}

    public static String getProcessNameByCurrentProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return Application.getProcessName();
    }
}
