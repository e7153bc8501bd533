// Stand-in for the AMap navigation SDK's AMapNaviView: a plain Android view holding a MapView
// (with "my location" on) and an exit button that reports onNaviCancel to the view's listener.
// The lifecycle calls are passed to the map.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;

public class AMapNaviView extends FrameLayout {

	private final MapView mapView;
	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mapView = new MapView(context);
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView exit = new TextView(context);
		exit.setText("退出导航");
		exit.setBackgroundColor(0xCC000000);
		exit.setTextColor(0xFFFFFFFF);
		exit.setPadding(24, 16, 24, 16);
		// Only the exit button is wired; no other AMapNaviViewListener callback is ever made here,
		// unlike the SDK's view.
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNaviCancel();
				}
			}
		});
		addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END));
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	public void onCreate(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		mapView.getMap().setMyLocationEnabled(true);
	}

	public void onResume() {
		mapView.onResume();
	}

	public void onPause() {
		mapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		mapView.onDestroy();
	}
}
