// Stand-in for the DCloud shell SDK's configuration type (the SDK is not served anywhere
// reachable): plain, the shell application only hands one to Wm.setConfig.
package io.dcloud.activity;

public class WmConfig {
}
