/*
 * Subclasses BaseWXEntryActivity with no added members, inheriting all its behavior.
 */
package com.dalrator.apps.scanner.wxapi;

import com.dalrator.apps.main.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
