/*
 * Holds a balance and a plan list; getMyPlan returns the first plan whose planType is 100, else
 * null.
 */
package com.dalrator.sdk.ui.module.zizhuan.entity;

import java.util.List;

public class Taocan {
	public Balance balance;
	public List<MyPlan> myPlan;

	public MyPlan getMyPlan() {
		for (MyPlan mp : myPlan) {
			if (mp.planType == 100)
				return mp;
		}
		return null;
	}

}
