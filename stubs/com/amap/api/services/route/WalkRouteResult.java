// Stand-in for the AMap search SDK's WalkRouteResult. The files never ask for a walking route, so
// none is ever made; the type is here for RouteSearch.OnRouteSearchListener.
package com.amap.api.services.route;

public class WalkRouteResult {
}
