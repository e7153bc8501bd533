// Stand-in for the Weibo SDK's Utility, under the name its callers use: a() makes a fresh unique
// id for a shared object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class j {

	public static String a() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
