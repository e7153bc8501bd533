// Stand-in for the AMap search SDK's GeocodeResult (address to point). The files never ask for that
// search, so none is ever made; the type is here for OnGeocodeSearchListener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
