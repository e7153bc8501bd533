/*
 * Adds no code; puts the GetuiBaseReceiver push handling into this flavour's package.
 */
package com.dalrator.apps.ejinashuguosong;

import com.dalrator.apps.main.GetuiBaseReceiver;

public class GetuiPushReceiver extends GetuiBaseReceiver {

}
