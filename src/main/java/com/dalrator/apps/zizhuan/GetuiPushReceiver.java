/*
 * Declares this package's push receiver, inheriting everything from GetuiBaseReceiver unchanged.
 */
package com.dalrator.apps.zizhuan;

import com.dalrator.apps.main.GetuiBaseReceiver;

public class GetuiPushReceiver extends GetuiBaseReceiver {

}
