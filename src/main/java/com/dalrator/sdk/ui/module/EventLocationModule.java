/*
 * Shows one item's location as a single map marker on a transparent module. setAndStart looks up
 * the item and creates the AyGaodeMapView wrapper, but the map itself is set up on the first
 * spotliveOnResume, while ayMap is still null. After that, pause and resume calls go to ayMap, and
 * ayRecycle clears it.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动的地理信息
 */
public class EventLocationModule extends SpotliveModule {
	SupportMapFragmentInterface fragmentInterface;
	MapFunctionsInterface ayMap;
	LinearLayout layoutMain;

	public EventLocationModule(Context context) {
		super(context);
		layoutMain = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.event_location_module"), null);
		// The listener sits on layoutMain, so v is always layoutMain; if its id is not event_map,
		// the top activity is popped and finished. Both branches return false, so the touch is
		// never consumed.
		layoutMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == ResourceIndex.getResourceId("R.id.event_map")) {
					return false;
				} else {
					ActivityStack.popAndFinish();
					return false;
				}
			}
		});
	}

	private void initMap() {

		// An early return leaves ayMap null, so the next spotliveOnResume tries again.
		if (fragmentInterface == null) {
			AyLog.d("EventLocationActivity", "fragmentInterface为空");
			return;
		} else if (item == null) {
			AyLog.d("EventLocationActivity", "item为空");
			return;
		} else {
			ayMap = fragmentInterface.getAyMap();

			ayMap.initAyMap();

			String sLat = item.getLatitude();
			String sLon = item.getLongitude();
			// Null or empty coordinates become 0; any other non-numeric text makes parseDouble
			// throw NumberFormatException.
			if (sLat == null || "".equals(sLat)) {
				sLat = "0";
			}
			if (sLon == null || "".equals(sLon)) {
				sLon = "0";
			}
			double lat = Double.parseDouble(sLat);
			double lon = Double.parseDouble(sLon);
			String title = item.getTitle();
			String address = MousekeTools.getAddress(item);
			List<AyMapPoint> mapPointLst = new ArrayList<AyMapPoint>();

			AyMapPoint mapPoint = new AyMapPoint();
			mapPoint.setShowDetails("1");
			mapPoint.setLat(lat);
			mapPoint.setLon(lon);
			mapPoint.setTitle(title);
			mapPoint.setSubtitle(item.getSubtitle());
			mapPoint.setAddress(address);
			mapPoint.setDesc(item.getDescription());
			mapPoint.setItemId(item.getItemId());
			mapPoint.setPhoneNumber(MousekeTools.getPhone(item));
			mapPoint.setTime(item.getTime());
			mapPoint.setParentId(item.getParentId());
			mapPointLst.add(mapPoint);

			// The list always holds exactly this one point.
			ayMap.addAyMarker(mapPointLst);

			ayMap.setAyInfoWindowAdapter();
			ayMap.setOnAyInfoWindowClickListener();

		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (ayMap != null) {
			ayMap.clearAyMap();
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(layoutMain);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		transaction = ayTransaction;
		bgToTranstlate();
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		currentLayout.addView(layoutMain, params);
		// context must be a FragmentActivity, or this cast throws ClassCastException.
		fragmentInterface = new AyGaodeMapView(ResourceIndex.getResourceId("R.id.ayMap"), (FragmentActivity) context, this);
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (ayMap != null) {
			ayMap.onPause();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (ayMap != null) {
			ayMap.onResume();
		} else {
			initMap();
		}
	}

}
