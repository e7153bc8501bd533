/*
 * Adds no code; uses GetuiBaseReceiver's push handling unchanged for this flavour.
 */
package com.dalrator.apps.kayidai;

import com.dalrator.apps.main.GetuiBaseReceiver;

public class GetuiPushReceiver extends GetuiBaseReceiver {

}
