/*
 * Shows a list of cities read from the current item's related data and lets the user pick one.
 * setAndStart must run first: it stores the item that supplies the title, the optional confirm
 * message and the city list, then builds the list. Cities are sorted by the first letter of their
 * show name, and any name that does not map to a–z goes last under "#". Picking a city that has a
 * key saves the choice and closes the screen. If the key differs from the running one, the app
 * switches after a short delay.
 */
package com.dalrator.sdk.ui.module.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.HanziToPinyin;
import com.dalrator.sdk.ui.module.longcheng.ZappCity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseZappCityModule extends SpotliveModule {
	public ChooseZappCityModule(Context context) {
		super(context);
	}

	/**
	 * Reads basicInfor from the item's related JSON: "screenTitle" for the WELLFAR app, "title"
	 * otherwise. Returns "" when the JSON, the block or the key is missing, or when parsing
	 * throws.
	 */
	private String getChooseTitle(Item item) {
		String mTitle = "";
		JSONObject jsonObject = getRelatedDataJson(item);
		if (jsonObject != null) {
			if (jsonObject.has("basicInfor")) {
				try {
					JSONObject basicJson = jsonObject.getJSONObject("basicInfor");
					if (CurrentApp.cAisWELLFAR()) {
						if (basicJson.has("screenTitle")) {
							mTitle = basicJson.getString("screenTitle");
						}
					} else {
						if (basicJson.has("title")) {
							mTitle = basicJson.getString("title");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mTitle;
	}

	/**
	 * Returns a lowercase a–z initial, or "#". Empty names, names starting with a digit, and first
	 * characters that yield no token all give "#". So does a pinyin target starting outside a–z.
	 * For example, a token target "Beijing" gives "b", and "5th Ave" gives "#".
	 */
	static String getLetter(String name) {
		String letter = "#";
		if (TextUtils.isEmpty(name)) {
			return letter;
		}
		char c = name.toLowerCase().charAt(0);
		if (Character.isDigit(c)) {
			return letter;
		}

		HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
		ArrayList<HanziToPinyin.Token> tokens = hanziToPinyin.get(name
				.substring(0, 1));
		if (tokens != null && tokens.size() > 0 && tokens.get(0).target.length() > 0) {
			HanziToPinyin.Token token = tokens.get(0);
			letter = token.target.substring(0, 1).toLowerCase();
			char c1 = letter.charAt(0);
			if (c1 < 'a' || c1 > 'z') {
				return "#";
			}
		}
		return letter;
	}

	/**
	 * Returns specialRules.alertImmediately from the related JSON, or "" if absent or unparsable.
	 * An empty result means the choice applies without a dialog.
	 */
	private String getTishiMessage(Item item) {
		String mTishiStr = "";
		JSONObject jsonObject = getRelatedDataJson(item);
		if (jsonObject != null) {
			if (jsonObject.has("specialRules")) {
				try {
					JSONObject specialJson = jsonObject.getJSONObject("specialRules");
					if (specialJson.has("alertImmediately")) {
						mTishiStr = specialJson.getString("alertImmediately");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mTishiStr;
	}

	/**
	 * Depends on the item field that setAndStart assigns before calling this.
	 */
	private void initMainLayout() {
		LayoutInflater i = LayoutInflater.from(context);
		LinearLayout adsVerticalLayout = (LinearLayout) i.inflate(ResourceIndex
				.getResourceId("R.layout.longcheng_choose_zappcity"), null);
		currentLayout.addView(adsVerticalLayout, params);

		BaseListView chooseList = (BaseListView)findViewById(adsVerticalLayout,
				ResourceIndex.getResourceId("R.id.longcheng_choosecity_list"));
		final List<ZappCity> zappCitys = getZappCitys(getRelatedData(item));
		// The adapter sorts the list in its constructor, so click positions index the sorted
		// order.
		final CityAdapter adapter = new CityAdapter(zappCitys);
		chooseList.setAdapter(adapter);
		chooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ZappCity zappCity = (ZappCity) adapter.getItem(position);
				final String serectKey = zappCity.secretKey;
				// A city with a null or empty key ignores the click.
				if (serectKey != null && !"".equals(serectKey)) {
					// Optional message the user has to confirm before switching
					String tishiStr = getTishiMessage(item);
					// Without a message the choice applies at once. Otherwise the same save, close
					// and switch steps run only after the dialog's afterClick.
					if (TextUtils.isEmpty(tishiStr)) {
						saveChooseCityOfZappTag(serectKey);
						saveChooseCityOfZappTag("wellfar_choose_zapp",serectKey);
						saveWELLFARInfoByKey("wellfar_choose_lang", zappCity.displayTitle);
						if (zappCity.specialDataDict != null) {
							saveWELLFARInfoByKey("emailKey_WellFar", zappCity.specialDataDict.orderSendEmail);
						}
						// The screen is closed before the switch is posted. The 50 ms delay runs
						// the switch after this click handler returns.
						ActivityStack.popAndFinish();
						// Choosing the city whose key is already the running SecretKey only saves
						// and closes; no switch happens.
						if (!serectKey.equals(SpotLiveEngine.SecretKey)) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									MousekeTools.switch2AnotherApp(context,serectKey);
								}
							},50);
						}
					} else {
						AyDialog.showSimpleMsg(context,tishiStr, new AyDialog.AyDialogListener() {
							@Override
							public void afterClick(){
								saveChooseCityOfZappTag(serectKey);
								saveChooseCityOfZappTag("wellfar_choose_zapp", serectKey);
								saveWELLFARInfoByKey("wellfar_choose_lang", zappCity.displayTitle);
								if (zappCity.specialDataDict != null) {
									saveWELLFARInfoByKey("emailKey_WellFar", zappCity.specialDataDict.orderSendEmail);
								}
								ActivityStack.popAndFinish();
								if (!serectKey.equals(SpotLiveEngine.SecretKey)) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											MousekeTools.switch2AnotherApp(context, serectKey);
										}
									}, 50);
								}
							}
						});
					}
				}

			}
		});
	}

	@Override
	public boolean goBack() {
		// For the Shangchengshenghuo app this returns true without running the parent's back
		// handling.
		if (CurrentApp.currentAppIsShangchengshenghuo()) {
			return true;
		}
		return super.goBack();
	}

	@Override
	public void setAndStart(AyTransaction ayTrabsaction) {
		syncDate(false);
		super.setAndStart(ayTrabsaction);
		// The item must be set here, before the title lookup and initMainLayout read it.
		item = MousekeTools.getItemWithTransaction(ayTrabsaction);
		setTitle(getChooseTitle(item));
		// The back button is hidden for Shangchengshenghuo or when canBack rejects the item.
		if (CurrentApp.currentAppIsShangchengshenghuo() || 
				!canBack(item)) {
			hideBackBtn();
		}
		initMainLayout();
	}

	/**
	 * Sorts the given list in place and returns the same list. Initials are filled in first
	 * because the comparator reads them. Different initials order alphabetically with "#" last, so
	 * "b", "#", "a" become "a", "b", "#". Equal initials order by show name.
	 */
	public List<ZappCity> sortByLetter(List<ZappCity> zappCitys) {
		// 按照中文首字母排序
		for (ZappCity zappCity : zappCitys) {
			zappCity.initial = getLetter(zappCity.getShowName());
		}

		Collections.sort(zappCitys,new Comparator<ZappCity>() {
			public int compare(ZappCity lhs, ZappCity rhs) {
				if (lhs.initial.equals(rhs.initial)) {
					return lhs.getShowName().compareTo(rhs.getShowName());
				} else {
					if ("#".equals(lhs.initial)) {
						return 1;
					} else if ("#".equals(rhs.initial)) {
						return -1;
					}
					return lhs.initial.compareTo(rhs.initial);
				}
			}
		});

		return zappCitys;
	}

	/**
	 * Caches the row's text view so recycled rows skip the lookup.
	 */
	private class ViewHolder {
		TextView groupItem;
	}

	private class CityAdapter extends BaseAdapter {

		List<ZappCity> cities;

		public CityAdapter(List<ZappCity> cities) {
			this.cities = sortByLetter(cities);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// New rows are inflated and styled once. Recycled rows reuse their holder and only get
			// new text.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceIndex.getResourceId("R.layout.longcheng_choose_zappcity_item"), null);
				convertView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.menu_item_bg"));
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView)convertView.findViewById(ResourceIndex
						.getResourceId("R.id.longcheng_choose_zappcity_name"));
				holder.groupItem.setTextColor(ThemeColors.mediumGray);
				convertView.setBackgroundColor(ThemeColors.white);
			} else
				holder = (ViewHolder) convertView.getTag();
			String zappCity = cities.get(position).getShowName();
			holder.groupItem.setText(zappCity);

			return convertView;
		}
	}

	@Override
	public void watchHome() {
		// For Shangchengshenghuo this also closes the current activity after the parent's
		// handling.
		super.watchHome();
		if (CurrentApp.currentAppIsShangchengshenghuo()) {
			ActivityStack.popAndFinish();
		}
	}
}
