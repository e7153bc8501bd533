package com.dalrator.sdk.ui.module.merchants;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityBoothItemAdapter;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSyncListViewModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Booth list whose header row holds one filter tab for each key group, parsed from the static
 * threeLevelKeyArray_1, which must be set before setAndStart. Tapping a tab opens
 * LoveCityPopWindow with that group's options. A choice is stored in keyWordsMap under the tab's
 * index, and then getBooths is called again. updateFilter hands the class's own filter back
 * through getKeyWordsStr. That method joins the keyword choices with ";" and also sets the
 * inherited distance and searchBoothByFilterAndDistance fields from a radius choice.
 */
public class MerchantsSearchByKeys extends BaseBoothSyncListViewModule {

	private int resId_select = ResourceIndex.getResourceId("R.drawable.top_select");
	private int resId_unSelect = ResourceIndex.getResourceId("R.drawable.top_unselect");
	private int color_select = ThemeColors.resolveThemeColor();
	private int color_unSelect = ThemeColors.slateGray;
	private LoveCityBoothItemAdapter mmMerchantAdapter;
	private LoveCityPopWindow cityPopWindow;

	/**
	 * Maps tab index to choice. Distance choices are stored as "searchRadius-<value>", other
	 * choices as the raw key string, and an empty choice as "null".
	 */
	private Map<Integer, String> keyWordsMap;
	String distancKey = "searchRadius";
	// 选中空数组所填的值
	String emptyChoose = "null";
	public static String threeLevelKeyArray_1;
	
	public MerchantsSearchByKeys(Context content) {
		super(content);
		cityPopWindow = new LoveCityPopWindow(context);
		keyWordsMap = new HashMap<Integer, String>();
	}

	/**
	 * Example: {0: "A", 1: "searchRadius-3000", 2: "null"} returns "A", sets distance to "3000"
	 * and sets the distance flag to true. Entries are read in the map's iteration order.
	 */
	private String getKeyWordsStr() {
		String filter;
		if (keyWordsMap != null && keyWordsMap.size() != 0) {
			// Reset on every call, so the flag stays true only while a non-empty radius is present
			// in the map.
			searchBoothByFilterAndDistance = false;
			Set<Integer> keySet = keyWordsMap.keySet();
			Iterator<Integer> it = keySet.iterator();
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				Integer i = it.next();
				String s = keyWordsMap.get(i);
				if (s == null) {
					continue;
				}
				if (s.contains(distancKey)) {
					// Takes only the text between the first and second dash, so a radius value
					// with a dash in it would be cut short.
					if (!emptyChoose.equals(s.split("-")[1])) {// 如果选中的距离不为空
						distance = s.split("-")[1];
						searchBoothByFilterAndDistance = true;
					}
				} else {
					if (!emptyChoose.equals(s)) {// 如果选中的关键字不为空
						sb.append(s + ";");
					}
				}
			}
			filter = sb.toString();
			int length = filter.length();
			// Removes the trailing ";". If every stored choice is "null", the result is "" and not
			// the inherited filter.
			if (filter.contains(";")) {
				filter = filter.substring(0, length - 1);
			}

			AyLog.d("POO", filter);
		} else {
			// Before any choice is made, the inherited filter field is used unchanged.
			filter = this.filter;
		}
		return filter;
	}

	private void initHeadView() {
		headLayout.setVisibility(View.VISIBLE);
		cityPopWindow.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {

			@Override
			public void onDismiss() {
				resetHeadLayout();
			}
			
			@Override
			public void onChoose(String chooseKeys,String title,final String type,LinearLayout layout) {
				AyLog.d("POO", "chooseKeys => " + chooseKeys);
				
				// An empty choice is stored as the "null" marker so that getKeyWordsStr skips it
				// but the tab's slot is still overwritten.
				if (chooseKeys.equals("")) {//如果选中的关键字为空
					chooseKeys = emptyChoose;
				}
				
				// The tag is the tab index set in initHeadView, so each tab replaces only its own
				// entry.
				final int position = (Integer) layout.getTag();
				
				if (type.equals(distancKey)) {
					keyWordsMap.put(position, distancKey + "-" + chooseKeys);
				} else {
					keyWordsMap.put(position, chooseKeys);
				}
				final TextView popHeadItem_name = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_name"));
				popHeadItem_name.setText(title);

				// The first tab's choice also becomes the page title, or an empty title when it
				// was cleared.
				if (position == 0) {
					String headTitle;
					if (chooseKeys.equals(emptyChoose)) {
						headTitle = "";//如果选中的关键字为空，则标题为空
					} else {
						headTitle = chooseKeys;
					}
					setTitle(headTitle);
				}
				getBooths(false, null);
			}
		});

		String threeLevelKeyArray = "";
		threeLevelKeyArray = threeLevelKeyArray_1;
		List<AyfoBoothKeys> boothKeysList = AyfoBoothKeys.getBoothKeysList(threeLevelKeyArray);
		// With no key groups the header stays visible but empty, and the popup listener is still
		// registered.
		if (boothKeysList==null) {
			return;
		}
		int keySize = boothKeysList.size();
		if (keySize==0) {
			return;
		}
		
		// Tabs share the screen width equally with integer division, e.g. 1080 / 4 = 270 px each.
		int item_width = (SpotliveTabBarRootActivity.getScreenWidth()) / keySize;
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < keySize; i++) {
			final AyfoBoothKeys keys = boothKeysList.get(i);
			final LinearLayout item = (LinearLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.merchants_search_by_key_head_item"), null);
			final TextView popHeadItem_name = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_name"));
			final ImageView popHeadItem_icon = (ImageView) item.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_icon"));
			View item_line = item.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_line"));
			// The divider is hidden only on the last tab, so no line follows the final item.
			if (i == keySize - 1) {
				item_line.setVisibility(View.GONE);
			} else {
				item_line.setVisibility(View.VISIBLE);
			}
			popHeadItem_name.setTextColor(color_unSelect);
			popHeadItem_icon.setImageResource(resId_unSelect);
			item.setTag(i);

			popHeadItem_name.setText(keys.showTitle);
			headLayout.addView(item, headParams);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// All tabs are reset first so that only the tapped tab is shown as selected
					// while its popup is open.
					resetHeadLayout();
					// Groups with two levels load the first-level list, and the popup presumably
					// leads from there; other groups load their single second-level list directly.
					if (keys.has2L()) {
						cityPopWindow.setL1List(keys.l1List);
					} else {
						cityPopWindow.setL2List(keys.l2List);
					}

					cityPopWindow.showAsDropDown(item, headLayout);

					popHeadItem_name.setTextColor(color_select);
					popHeadItem_icon.setImageResource(resId_select);
				}
			});
		}
	}

	private void resetHeadLayout() {
		// Expects every child of headLayout to be a tab inflated in initHeadView, since each child
		// is cast to LinearLayout and searched for the same ids.
		int childCount = headLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout item = (LinearLayout) headLayout.getChildAt(i);
			TextView popHeadItem_name = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_name"));
			ImageView popHeadItem_icon = (ImageView) item.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_icon"));
			popHeadItem_name.setTextColor(color_unSelect);
			popHeadItem_icon.setImageResource(resId_unSelect);
		}
	}

	@Override
	protected String updateFilter() {
		return getKeyWordsStr();
	}

	@Override
	public void setAndStart(AyTransaction t) {
		// The base setup runs first, then the header and the adapter over showBooths. The divider
		// is set to screen width / 80 (13 px at 1080), and the first load comes last.
		super.setAndStart(t);

		initHeadView();

		mmMerchantAdapter = new LoveCityBoothItemAdapter(showBooths);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(SpotliveTabBarRootActivity.getScreenWidth() / 80);
		
		getBooths(false, null);
	}

}
