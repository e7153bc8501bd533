/*
 * Wraps the AMap LocationManagerProxy to get network-based location fixes with GPS also enabled,
 * either once or every five minutes. Fixes arrive in the inner MyLocationListener, which passes
 * them to the PositioningListener stored by the last start call. stop() unregisters the current
 * listener and destroys the proxy, so a start call should be matched by a stop when location is no
 * longer needed.
 */
package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

public class MapLocationManager {
	Context context;
	private LocationManagerProxy mLocationManagerProxy;
	MyLocationListener locationListener;
	PositioningListener positioningListener;

	public interface PositioningListener {
		void onPositionSuccess(AMapLocation location);

		void onPositionFailed();
	}

	public MapLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Used only by startAndRunOneTime; it repeats the setup in startAndRunAlways but with an
	 * interval of -1.
	 */
	private void init() {
		locationListener = new MyLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		/**
		 * 第一个参数是定位provider，第二个参数是时间间隔（-1表示只定位一次），第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, -1, 15,
				locationListener);
		mLocationManagerProxy.setGpsEnable(true);
	}
	
	
	/**
	 * 每隔5分钟开启一次定位服务，并且设置后台始终运行
	 * 调用 stop() 方法后可关闭服务结束定位
	 * @param positioningListener
	 */
	public void startAndRunAlways(PositioningListener positioningListener) {
		// Each start call makes a new MyLocationListener, and stop() removes only the newest one,
		// so call stop() before starting again.
		this.positioningListener=positioningListener;
		
		locationListener = new MyLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		/**
		 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, 300000, 15, locationListener);
		mLocationManagerProxy.setGpsEnable(true);
	}

	/**
	 * 只定位一次
	 * @param positioningListener
	 */
	public void startAndRunOneTime(PositioningListener positioningListener) {
		this.positioningListener=positioningListener;
		init();
	}

	public void stop() {
		// If no start call was made, or stop already ran, the proxy is null and only the field is
		// reset.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(locationListener);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			// A null fix is reported as a failure; without a registered PositioningListener the
			// result is dropped.
			if (location == null) {
				if (positioningListener!=null) {
					positioningListener.onPositionFailed();
				}
			}else {
				if (positioningListener!=null) {
					positioningListener.onPositionSuccess(location);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/**
		 * The plain android.location.Location callback is left empty, so only AMapLocation fixes
		 * reach the PositioningListener.
		 */
		@Override
		public void onLocationChanged(Location location) {
		}

	}

}
