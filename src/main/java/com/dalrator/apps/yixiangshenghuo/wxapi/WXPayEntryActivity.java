/*
 * Declares this package's pay entry activity, inheriting everything from BaseWXPayEntryActivity.
 */
package com.dalrator.apps.yixiangshenghuo.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
