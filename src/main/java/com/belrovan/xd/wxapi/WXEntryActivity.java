/*
 * Empty subclass of the WeChat OAuth callback activity; all behavior is inherited.
 */
package com.belrovan.xd.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
