/*
 * Plain data holder for one city entry with real and display names, a key, an initial and a
 * SpecialDataDict. creatTestCitys returns a fixed two-entry sample list, and getShowName picks the
 * name to show.
 */
package com.dalrator.sdk.ui.module.longcheng;

import android.text.TextUtils;

import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;

import java.util.ArrayList;
import java.util.List;

public class ZappCity {
	
	public String realName;
	public String realTitle;
	public String displayName;
	public String displayTitle;
	public String secretKey;
	public String initial;
	public SpecialDataDict specialDataDict;
	
	public static List<ZappCity> creatTestCitys() {
		List<ZappCity> list = new ArrayList<ZappCity>();
		ZappCity z1 = new ZappCity();
		z1.realName = "育新";
		z1.secretKey = "YOUR_SECRET_KEY_1";
		ZappCity z2 = new ZappCity();
		z2.realName = "新龙城";
		z2.secretKey = "YOUR_SECRET_KEY_2";
		list.add(z1);
		list.add(z2);
		return list;
	}
	
	/**
	 * Falls back to realTitle when realName is null or empty, so the result is still null if both
	 * are unset.
	 */
	public String getShowName() {
		String name = realName;
		if (TextUtils.isEmpty(name)) {
			name = realTitle;
		}
		return name;
	}

}
