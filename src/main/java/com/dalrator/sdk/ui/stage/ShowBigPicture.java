/*
 * Shows one or more images full-screen in a swipeable pager that starts on a chosen page. onCreate
 * fills the pager either from a JSON array in the allPictureInfo extra or from the single-image
 * extras. getImgs parses the array into DalratorImg entries and records the page to open in
 * showImage_index. ImagePagerAdapter creates a ShowBigPictureFragment per entry. getPictureJsonStr
 * writes the same keys that getImgs reads.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.photoalbum.ShowBigPictureFragment;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.photoview.MutipleTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowBigPicture extends DalratorActivity  {
	MutipleTouchViewPager viewPager;
	ImagePagerAdapter imagePagerAdapter;
	Intent intent;
	String id;
	String time;
	String picType;
	boolean isPimg = false;
	String allPictureStr;
	/**
	 * The page opened first. It stays 0 unless getImgs finds an entry whose isChoose is true, and
	 * it must be set before setCurrentItem runs at the end of onCreate.
	 */
	int showImage_index = 0;

	public static final String bigPictureIdKey = "bigPictureItemId";
	public static final String bigPictureTimeKey = "bigPictureTimeKey";
	public static final String bigPictureTypeKey = "bigPictureTypeKey";
	public static final String bigPicturePimg = "bigPicturePimg";
	public static final String allPictureInfo = "allPictureInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResId("R.layout.dialog_photo_entry"));
		initWindow();
		intent = getIntent();
		id = intent.getStringExtra(bigPictureIdKey);
		time = intent.getStringExtra(bigPictureTimeKey);
		picType = intent.getStringExtra(bigPictureTypeKey);
		// A missing type extra defaults to "wallpaper", the same default getPictureJsonStr writes
		// for a null type.
		if (picType == null) {
			picType = "wallpaper";
		}
		isPimg = intent.getBooleanExtra(bigPicturePimg, false);
		allPictureStr = intent.getStringExtra(allPictureInfo);
		viewPager = (MutipleTouchViewPager) findViewById(ResourceIndex.getResId("R.id.large_image_viewpager"));

		imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		List<DalratorImg> items = new ArrayList<ShowBigPicture.DalratorImg>();
		// The JSON list takes priority; the single-image extras are used only when allPictureInfo
		// is absent. In that case the one entry is marked as chosen and the index stays 0.
		if (allPictureStr != null)
			items = getImgs(allPictureStr);
		else {
			DalratorImg oneImg = new DalratorImg();
			oneImg.id = id;
			oneImg.isChoose = true;
			oneImg.isPimg = isPimg;
			oneImg.time = time;
			oneImg.type = picType;
			items.add(oneImg);
		}
		imagePagerAdapter.setItems(items);

		viewPager.setAdapter(imagePagerAdapter);
		// This runs after the adapter is attached, so the index refers to pages that already
		// exist; true asks for a smooth scroll.
		viewPager.setCurrentItem(showImage_index, true);
	}

	public static class DalratorImg {
		public String id;
		public String time;
		public boolean isPimg;
		public String type;
		// 是否为初始显示的图片
		public boolean isChoose;
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		List<DalratorImg> items;

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setItems(List<DalratorImg> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Until setItems runs, items is null and the pager reports zero pages.
			return null == items ? 0 : items.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls this for each page it needs, so a new fragment is
			// built from the entry at that position.
			return ShowBigPictureFragment.newInstance(items.get(position));
		}
	}

	/**
	 * Converts the JSON array into entries in array order. For example, with three objects where
	 * only the second has "isChoose": true, the list holds three entries and showImage_index
	 * becomes 1, so the pager opens on the second image.
	 */
	private List<DalratorImg> getImgs(String str) {
		List<DalratorImg> imgs = new ArrayList<ShowBigPicture.DalratorImg>();
		try {
			JSONArray array = new JSONArray(str);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// Each element is cast to JSONObject. A key that is absent leaves the field's
				// default: null for strings and false for booleans. Unlike onCreate, a missing
				// type stays null here.
				JSONObject object = (JSONObject) array.opt(i);
				DalratorImg img = new DalratorImg();
				if (object.has("id"))
					img.id = object.getString("id");
				if (object.has("time"))
					img.time = object.getString("time");
				if (object.has("type"))
					img.type = object.getString("type");
				if (object.has("isPimg"))
					img.isPimg = object.getBoolean("isPimg");
				if (object.has("isChoose"))
					img.isChoose = object.getBoolean("isChoose");
				if (img != null) {
					// When several entries are marked as chosen, the last one wins because each
					// match overwrites the index.
					if (img.isChoose)
						showImage_index = i;
					imgs.add(img);
				}
			}
		} catch (JSONException e) {
			// A parse error ends the loop. The entries read before it are still returned, and an
			// unparsable string yields an empty list.
			e.printStackTrace();
		}
		return imgs;
	}

	/**
	 * Returns an empty string for a null or empty list. Otherwise it returns an array string with
	 * the five keys that getImgs reads back.
	 */
	public static String getPictureJsonStr(List<DalratorImg> items) {
		String jsonStr = "";
		if (null == items || (0 == items.size())) {
			return jsonStr;
		}
		int length = items.size();
		JSONArray array = new JSONArray();
		for (int i = 0; i < length; i++) {
			JSONObject object = new JSONObject();
			DalratorImg img = items.get(i);
			try {
				object.put("id", img.id);
				object.put("time", img.time);
				object.put("type", (null == img.type) ? "wallpaper" : img.type);
				object.put("isPimg", img.isPimg);
				object.put("isChoose", img.isChoose);
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		jsonStr = array.toString();
		return jsonStr;
	}
}
