/*
 * Subclasses BaseWXEntryActivity with no added members, so all behavior is inherited.
 */
package com.dalrator.apps.zizhuan.wxapi;

import com.dalrator.apps.main.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

}
