/*
 * Shows a transaction's items as markers on a map. setAndStart inflates the layout, creates the
 * map fragment wrapper and calls initUi. initUi loads the transaction's items of type "9" and, if
 * there are any, initialises the map and starts a GetBitmapFromURL task. That task builds one
 * AyMapPoint per item, downloads each item's image in the background keyed by item id, then scales
 * the images into marker icons on the UI thread. It then hands every point to the map. ayRecycle
 * stops the tasks and clears the map, list and views.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AyMapModule extends SpotliveModule {
	@SuppressWarnings("unused")
	private RelativeLayout mapImageLayout;
	private SpotliveImageView siv;
	private PostImageState pis;
	private LinearLayout layout_all;
	private RelativeLayout mapLayout;
	MapFunctionsInterface ayMap;

	SupportMapFragmentInterface fragmentInterface;

	private GetBitmapFromURL bitmapFromURL;

	/**
	 * Returns 0 for an empty string. A leading "-" is stripped and the parsed value negated, so
	 * "-12.5" gives -12.5. Text that is not a number throws NumberFormatException, and null throws
	 * NullPointerException on length().
	 */
	private Double getDouble(String latAndlon) {
		double dLatAndLon = 0;
		int indexLatAndLon = latAndlon.length();
		if (indexLatAndLon != 0) {
			String isNegativeLatAndLon = latAndlon.substring(0, 1);
			if (isNegativeLatAndLon.equals("-")) {
				latAndlon = latAndlon.substring(1, indexLatAndLon);
				dLatAndLon = -Double.parseDouble(latAndlon);
			} else
				dLatAndLon = Double.parseDouble(latAndlon);
		}
		return dLatAndLon;
	}

	private List<Item> myNewsList = new ArrayList<Item>();
	private List<GpsLocation> locations = new ArrayList<GpsLocation>();

	/**
	 * The constructor runs on the calling thread and builds the points. doInBackground fetches the
	 * bitmaps off the UI thread, and onPostExecute turns them into icons and adds the markers.
	 */
	class GetBitmapFromURL extends AsyncTask<String, Integer, Map<Long, Bitmap>> {
		SpotliveBitmap webImage;
		List<Item> itemList = new ArrayList<Item>();
		List<AyMapPoint> ayMapPoints = new ArrayList<AyMapPoint>();
		Map<Long, Bitmap> bitmaps;

		public GetBitmapFromURL(List<Item> itemList) {
			this.itemList = itemList;
			bitmaps = new HashMap<Long, Bitmap>();
			// Points are built in itemList order, so index i in onPostExecute refers to the point
			// for itemList.get(i).
			initAyMapPoints(itemList);
		}

		/**
		 * Every point starts with showDetails "0". Coordinates come from getDouble, the address
		 * from the options JSON and the phone from MousekeTools.getPhone.
		 */
		private void initAyMapPoints(List<Item> list) {
			for (int i = 0; i < list.size(); i++) {
				AyMapPoint ayMapPoint = new AyMapPoint();
				Item item = list.get(i);
				ayMapPoint.setShowDetails("0");
				ayMapPoint.setLat(getDouble(item.getLatitude()));
				ayMapPoint.setLon(getDouble(item.getLongitude()));
				ayMapPoint.setTitle(item.getTitle());
				ayMapPoint.setSubtitle(item.getSubtitle());
				ayMapPoint.setAddress(getAddress(item.getOptions()));
				ayMapPoint.setDesc(item.getDescription());
				ayMapPoint.setItemId(item.getItemId());
				ayMapPoint.setPhoneNumber(MousekeTools.getPhone(item));
				ayMapPoint.setTime(item.getTime());
				ayMapPoint.setParentId(item.getParentId());
				ayMapPoints.add(ayMapPoint);
			}
		}

		/**
		 * Returns the "address" field of the options JSON, or "" when the field is missing or the
		 * JSON cannot be parsed.
		 */
		private String getAddress(String jsonString) {
			String contactway = "";
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				contactway = jsonObject.getString("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (contactway.equals(""))
				contactway = "";
			else
				contactway = contactway;
			return contactway;
		}

		@Override
		protected Map<Long, Bitmap> doInBackground(String... arg0) {
			for (int i = 0; i < itemList.size(); i++) {
				Item item = itemList.get(i);
				// pis is the module's field and is overwritten for each item. Each image URL is
				// built from the item id, the "item" type, the screen size key and the item's
				// time.
				pis = new PostImageState();
				pis.setId(item.getItemId() + "");
				pis.setAyNative("0");
				pis.setSize(AppHelper.screenSizeKey);
				pis.setType("item");
				webImage = new SpotliveBitmap(MousekeTools.makeImageUrl(parentItem, item.getTime(), pis), pis, null, null);
				// Keyed by item id, so items sharing an id keep only the last bitmap fetched.
				bitmaps.put(item.getItemId(), webImage.getBitmap(context));
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(Map<Long, Bitmap> bmp) {
			super.onPostExecute(bmp);
			int length = bmp.size();
			Bitmap bm = null;
			float width = 80;
			for (int i = 0; i < length; i++) {
				int height = 0;
				bm = bmp.get(itemList.get(i).getItemId());
				if (bm != null) {
					@SuppressWarnings("deprecation")
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					// The icon width is 80 passed through getRightSize, and the height keeps the
					// aspect ratio. With a width of 80, a 200x100 bitmap gives 100*80/200 = 40;
					// the multiplication comes before the division, so less precision is lost.
					width = MousekeTools.getRightSize(80, 0, 0);
					height = bm.getHeight() * (int) width / bm.getWidth();
				} else {
					// Items without a bitmap get a null icon, and their height stays 0, so the
					// scaling step below is skipped.
					ayMapPoints.get(i).setBd(null);
				}
				if (height != 0) {
					// The bitmap is first center-cropped to width by height, then passed through
					// scaleAndCropBitmap before it becomes the marker icon.
					bm = ThumbnailUtils.extractThumbnail(bm, (int) width, height);
					bm = AppHelper.scaleAndCropBitmap(bm, (int) width, height);
					ayMapPoints.get(i).setBd(bm);
				}
			}
			// All points are added, including those without an icon.
			ayMap.addAyMarker(ayMapPoints);
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Stops the engine's tasks for this transaction as well as this module's bitmap task.
		SpotLiveEngine.instance.stopAsyncTask(transaction);
		if (bitmapFromURL != null) {
			MousekeTools.stopAsyncTask(bitmapFromURL);
		}
		if (myNewsList != null) {
			myNewsList.clear();
		}
		if (ayMap != null) {
			ayMap.clearAyMap();
		}
		if (layout_all != null) {
			MousekeTools.unbindDrawables(layout_all);
			layout_all = null;
		}
		System.gc();
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Views are handed to the base class through allViewsInLayout. Both lists are then nulled,
		// so anything that reads them later must check for null.
		allViewsInLayout.add(layout_all);
		allViewsInLayout.add(mapLayout);
		allViewsInLayout.add(mapImageLayout);
		allViewsInLayout.add(siv);
		if (myNewsList != null) {
			myNewsList.clear();
			myNewsList = null;
		}
		if (locations != null) {
			locations.clear();
			locations = null;
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		layout_all = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.aymap_module"), null);
		currentLayout.addView(layout_all, params);
		// The cast requires the module's context to be a FragmentActivity; any other context
		// throws ClassCastException.
		fragmentInterface = new AyGaodeMapView(ResourceIndex.getResourceId("R.id.event_ayMap"), (FragmentActivity) context, this);
		initUi();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// If initUi found no items, the map has not been created yet, so the first resume creates
		// it.
		if (ayMap != null)
			ayMap.onResume();
		else
			initMap();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (ayMap != null)
			ayMap.onPause();
	}

	@Override
	public void updateList() {
		super.updateList();
		// Re-runs initUi only between setAndStart and ayRecycle, while layout_all is set.
		if (layout_all != null)
			initUi();
	}

	private void initUi() {
		myNewsList = MousekeTools.getItemsFromType(transaction.getTransactionId(), "9", 0);
		if (myNewsList.size() > 0) {
			initMap();
			bitmapFromURL = new GetBitmapFromURL(myNewsList);
			bitmapFromURL.execute();
		}
	}

	private void initMap() {
		// Runs once: it needs the wrapper from setAndStart, and it skips when a map already
		// exists.
		if (fragmentInterface != null && ayMap == null) {
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
			ayMap.setAyInfoWindowAdapter();
			ayMap.setOnAyInfoWindowClickListener();
		}
	}

	public AyMapModule(Context context) {
		super(context);
	}
}
