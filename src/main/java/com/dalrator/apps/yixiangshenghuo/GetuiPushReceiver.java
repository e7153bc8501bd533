/*
 * Subclasses GetuiBaseReceiver with an empty body, inheriting all its behavior unchanged.
 */
package com.dalrator.apps.yixiangshenghuo;

import com.dalrator.apps.main.GetuiBaseReceiver;

public class GetuiPushReceiver extends GetuiBaseReceiver {

}
