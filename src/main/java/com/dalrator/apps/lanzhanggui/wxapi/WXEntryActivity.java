/*
 * Adds no code; puts BaseWXEntryActivity's share-result handling into this flavour's wxapi
 * package.
 */
package com.dalrator.apps.lanzhanggui.wxapi;

import com.dalrator.apps.main.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

}
