// Stand-in for the AMap search SDK's BusRouteResult. The files never ask for a bus route, so none
// is ever made; the type is here for RouteSearch.OnRouteSearchListener.
package com.amap.api.services.route;

public class BusRouteResult {
}
