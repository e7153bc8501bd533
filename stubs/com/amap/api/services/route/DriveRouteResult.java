// Stand-in for the AMap search SDK's DriveRouteResult: the routes found for a DriveRouteQuery.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {

	private final List<DrivePath> paths;

	public DriveRouteResult(List<DrivePath> paths) {
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
