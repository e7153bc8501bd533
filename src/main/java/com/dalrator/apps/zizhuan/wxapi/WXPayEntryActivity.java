/*
 * Declares this package's pay entry activity, inheriting all of BaseWXPayEntryActivity's behavior.
 */
package com.dalrator.apps.zizhuan.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}
