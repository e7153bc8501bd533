/*
 * Places BaseWXEntryActivity's behaviour, unchanged, under this package's wxapi WXEntryActivity
 * name.
 */
package com.dalrator.apps.quanminmianfeibao.wxapi;

import com.dalrator.apps.main.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity{

}
