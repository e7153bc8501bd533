/*
 * Subclasses BaseWXEntryActivity with an empty body, inheriting all its behavior.
 */
package com.dalrator.apps.zhainanwangpanyunbo.wxapi;

import com.dalrator.apps.main.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
