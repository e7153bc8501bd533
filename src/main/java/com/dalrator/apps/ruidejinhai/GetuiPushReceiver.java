/*
 * Push receiver for this package, inheriting all behaviour from GetuiBaseReceiver unchanged.
 */
package com.dalrator.apps.ruidejinhai;

import com.dalrator.apps.main.GetuiBaseReceiver;

public class GetuiPushReceiver extends GetuiBaseReceiver {

}
