/*
 * Two-column picker that returns a province and optionally a city to the calling screen. Data
 * comes from the static MM_Kind.LZRegionData list, replaced by an empty list when null, so
 * initWLSJCitys must run before initOtherUi reads it. The left list shows provinces and the right
 * list shows the MM_Tree entries of the province at currentPosition; tapping a province highlights
 * it and either reloads the right list or, if it has no entries, returns at once. Each return puts
 * a JSON string under WLSJ_chooseAddress in the Intent this activity was started with and finishes
 * with RESULT_OK.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Wlsj_ChooseCityActivity extends DalratorActivity {
	/**
	 * Extra key of the returned JSON; it always holds a province key and, depending on the choice,
	 * a city key.
	 */
	public static final String WLSJ_chooseAddress = "WLSJ_chooseAddress";
	TextView login_title;
	ImageView login_back;
	RelativeLayout login_title_layout;
	RelativeLayout.LayoutParams params_title_icon_left;
	BaseListView provinceListView;
	BaseListView cityListView;
	List<MM_Kind> wlsj_Cities;
	ProvinceAdapter provinceAdapter;
	CityAdapter cityAdapter;
	/**
	 * Index of the province whose entries fill the right list; shared by both click listeners and
	 * starts at the first province.
	 */
	int currentPosition = 0;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResourceId("R.layout.wlsj_choose_city"));
		initWLSJCitys();
		initTitleLayout();
		initOtherUi();
		// Fetched after the listeners are wired, which works because they only read it on a later
		// click.
		intent = getIntent();
	}

	private void initTitleLayout() {
		// Icon side is 70% of the title bar height with integer division, e.g. a 95 px bar gives
		// 95 * 7 / 10 = 66 px.
		int length = AppHelper.titleBarHeight * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(length, length);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		login_title = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(AppHelper.themeColor);
		login_title.setTextColor(AppHelper.textColor);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				AppHelper.titleBarHeight);
		login_back = (ImageView) login_title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(linearLayoutParams);
		login_title.setTextSize(AppHelper.defaultSpacing);
		login_title.setText("设置");
		login_title.setSingleLine();
	}

	private void editLeftIcon(ImageView back_btn) {
		back_btn.setEnabled(true);
		back_btn.setClickable(true);
		// In special mode the back button is hidden and its click does nothing; otherwise it
		// finishes without setting a result.
		if (AppHelper.specialModeFlag) {
			back_btn.setVisibility(View.GONE);
		} else {
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setImageResource(AppHelper.backIconRes);
		}

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppHelper.specialModeFlag) {
					finish();
				}
			}
		});
	}

	private void initOtherUi() {
		provinceListView = (BaseListView) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_choose_province"));
		// The province column takes a third of the screen width, e.g. 1080 px gives 360 px.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 3;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.FILL_PARENT);
		provinceListView.setLayoutParams(layoutParams);
		cityListView = (BaseListView) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_choose_city"));

		provinceAdapter = new ProvinceAdapter(this);
		// The adapter keeps this list by reference, so it shows the same objects the listeners
		// index into.
		provinceAdapter.setCitys(wlsj_Cities);
		provinceListView.setAdapter(provinceAdapter);

		cityAdapter = new CityAdapter(this);
		// With no provinces the city list gets no adapter; when the first province's entries are
		// null the adapter keeps its own empty list.
		if (wlsj_Cities.size() > 0) {
			if (wlsj_Cities.get(currentPosition).trees != null) {
				cityAdapter.setCitys(wlsj_Cities.get(currentPosition).trees);
			}
			cityListView.setAdapter(cityAdapter);
		}

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position indexes the entries of the province at currentPosition, the same list
				// the city adapter was last given.
				String provinceKind = wlsj_Cities.get(currentPosition).kindName;
				String cityKind = wlsj_Cities.get(currentPosition).trees
						.get(position).name;
				JSONObject jsonObject = new JSONObject();
				try {
					// The literal entry 全境 yields only the province, so the JSON has no city key;
					// any other entry, e.g. province P and city C, yields province:P and city:C.
					if (cityKind.equals("全境")) {
						jsonObject.put("province", provinceKind);
					} else {
						jsonObject.put("province", provinceKind);
						jsonObject.put("city", cityKind);
					}
				} catch (Exception e) {
				}
				// A JSON failure above is swallowed and whatever was put so far is still returned.
				intent.putExtra(WLSJ_chooseAddress, jsonObject.toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				currentPosition = position;
				// selectIndex drives the highlight in getView, so the adapter is refreshed to
				// redraw both the old and the new selected row.
				provinceAdapter.selectIndex = position;
				provinceAdapter.notifyDataSetChanged();
				MM_Kind chooseLeftCity = wlsj_Cities.get(position);
				List<MM_Tree> trees = chooseLeftCity.trees;
				// A province with no entries returns directly with an empty city string instead of
				// showing an empty right column.
				if (trees == null || trees.size() == 0) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("province", chooseLeftCity.kindName);
						jsonObject.put("city", "");
					} catch (Exception e) {
					}
					intent.putExtra(WLSJ_chooseAddress, jsonObject.toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					cityAdapter.setCitys(trees);
					cityAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initWLSJCitys() {
		if (MM_Kind.LZRegionData == null) {
			wlsj_Cities = new ArrayList<MM_Kind>();
		} else {
			wlsj_Cities = MM_Kind.LZRegionData;
		}
	}

	/**
	 * Left column adapter whose positions match indexes in wlsj_Cities; the listeners work from
	 * the position alone, not from getItem or getItemId.
	 */
	class ProvinceAdapter extends BaseAdapter {
		Context context;
		List<MM_Kind> citys;
		int selectIndex = 0;

		public ProvinceAdapter(Context context) {
			this.context = context;
			citys = new ArrayList<MM_Kind>();
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// TextView is cached in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.wlsj_choosecity_item"), null);
				holder.name = (TextView) view.findViewById(ResourceIndex
						.getResourceId("R.id.wlsj_choosecity_item_txt"));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.name.setText(citys.get(position).kindName);
			// Both branches set colors because a recycled row may still carry the highlight of an
			// earlier position.
			if (selectIndex == position) {
				view.setBackgroundColor(ThemeColors.vermilion);
				holder.name.setTextColor(ThemeColors.white);
			} else {
				view.setBackgroundColor(ThemeColors.white);
				holder.name.setTextColor(Color.BLACK);
			}
			return view;
		}

		public void setCitys(List<MM_Kind> citys) {
			this.citys = citys;
		}
	}

	/**
	 * Right column adapter for the current province's entries, without a selection highlight;
	 * setCitys stores the list by reference and needs notifyDataSetChanged afterwards.
	 */
	class CityAdapter extends BaseAdapter {
		Context context;
		List<MM_Tree> citys;

		public CityAdapter(Context context) {
			this.context = context;
			citys = new ArrayList<MM_Tree>();
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.wlsj_choosecity_item"), null);
				holder.name = (TextView) view.findViewById(ResourceIndex
						.getResourceId("R.id.wlsj_choosecity_item_txt"));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(citys.get(position).name);

			return view;
		}

		public void setCitys(List<MM_Tree> citys) {
			this.citys = citys;
		}
	}

	/**
	 * Row holder shared by both adapters, since they inflate the same item layout.
	 */
	class ViewHolder {
		TextView name;
	}
}
