/*
 * Empty subclass of the WeChat payment callback activity; all behavior is inherited.
 */
package com.belrovan.xd.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
