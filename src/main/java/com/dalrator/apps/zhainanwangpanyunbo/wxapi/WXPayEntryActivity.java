/*
 * Subclasses BaseWXPayEntryActivity with no added members, inheriting its whole behavior.
 */
package com.dalrator.apps.zhainanwangpanyunbo.wxapi;

import com.dalrator.apps.main.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
