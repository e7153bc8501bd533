/*
 * Holds a named route: a timeTag, a title, a choose flag and the ordered address list that
 * SuyunOrderStep1Module builds and reads.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.List;

public class SuyunRoute {
	public String timeTag;
	public String routeTitle;
	public boolean choose = false;
	private List<SuyunSingleAddressInfo> route;

	public List<SuyunSingleAddressInfo> getRoute() {
		return route;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show in this route and the
	 * other way round.
	 */
	public void setRoute(List<SuyunSingleAddressInfo> route) {
		this.route = route;
	}

	@Override
	public String toString() {
		return "SuyunRoute [timeTag=" + timeTag + ", routeTitle=" + routeTitle
				+ ", choose=" + choose + ", route=" + route + "]";
	}

}
