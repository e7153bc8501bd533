/*
 * Shows a title bar and a list of names taken from AppHelper.spareNames, and returns the tapped
 * name to the caller. onCreate inflates the layout, styles the title bar, then builds the list. A
 * row tap puts the name under the key "chooseSingleCity" into the inherited mIntent, sets
 * RESULT_OK and finishes. The activity and CityAdapter share the citys list by reference, so a
 * tapped position indexes the same strings the rows show. The back icon and the right-hand button
 * can also end the screen, depending on AppHelper.specialModeFlag and on the button's visibility.
 */
package com.dalrator.sdk.ui.stage.choose;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseSingleCityActivity extends DalratorActivity {
	RelativeLayout login_title_layout;
	TextView login_title;
	ImageView login_back;
	AyButton title_right_btn;
	RelativeLayout.LayoutParams params_title_icon_left;

	BaseListView listView;
	List<String> citys;

	/**
	 * In special mode the icon is hidden and its click does nothing. Otherwise it shows
	 * AppHelper.backIconRes and closes the activity without setting a result.
	 */
	private void editLeftIcon(final ImageView v) {
		v.setEnabled(true);
		v.setClickable(true);
		if (AppHelper.specialModeFlag) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			v.setImageResource(AppHelper.backIconRes);
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppHelper.specialModeFlag) {
				} else {
					ChooseSingleCityActivity.this.finish();
				}
			}
		});
	}

	/**
	 * initListData must fill citys before setCitys is called. The adapter keeps that same list
	 * object, so citys.get(position) in the click handler returns the name drawn in the tapped
	 * row.
	 */
	private void initList() {
		listView = (BaseListView) findViewById(ResourceIndex
				.getResourceId("R.id.choose_single_city"));
		CityAdapter cityAdapter = new CityAdapter(this);
		citys = new ArrayList<String>();
		initListData();
		cityAdapter.setCitys(citys);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				mIntent.putExtra("chooseSingleCity",
						citys.get(position));
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

	}

	private void initListData() {
		// A null spareNames leaves citys empty, so the list shows no rows. Entries are copied in
		// array order, duplicates included.
		if (!(AppHelper.spareNames == null)) {
			int num = AppHelper.spareNames.length;
			for (int i = 0; i < num; i++) {
				citys.add(AppHelper.spareNames[i]);
			}
		}
	}

	private void initTitleLayout() {
		// The back icon is a square whose side is 70% of the title bar height, computed with
		// integer math: a maxListSize of 99 gives 99*7/10 = 69.
		int iconLeftLength = AppHelper.maxListSize * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(iconLeftLength,
				iconLeftLength);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		params_title_icon_left
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		login_title = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(AppHelper.themeColor);
		login_title.setTextColor(AppHelper.textColor);
		LinearLayout.LayoutParams TLparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				AppHelper.maxListSize);
		login_back = (ImageView) login_title_layout.findViewById(ResourceIndex
				.getResourceId("R.id.title_share"));
		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(TLparams);
		login_title.setTextSize(AppHelper.defaultSpacing);
		login_title.setSingleLine();

		title_right_btn = (AyButton) login_title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");
		title_right_btn.setTranBgBtn(ChooseSingleCityActivity.this);
		// This button returns an empty string as the choice. AvoidDoubleClick keeps quick repeat
		// taps from setting the result and finishing twice.
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()) {
					mIntent.putExtra("chooseSingleCity",
							"");
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		});
		// The button ends up hidden, so its click handler runs only if the view is made visible
		// again.
		title_right_btn.setVisibility(View.GONE);
	}

	class ViewHolder {
		TextView name;
		ImageView chooseIcon;
	}

	class CityAdapter extends BaseAdapter {
		Context context;
		List<String> citys;

		public CityAdapter(Context context) {
			this.context = context;
			citys = new ArrayList<String>();
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the name; the click handler reads names from citys
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.wlsj_choosecity_item"), null);
				holder.name = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_choosecity_item_txt"));
				holder.chooseIcon = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_choosecity_item_img"));
				holder.chooseIcon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.sf_select_red"));
				// The selection icon is hidden when a row is first built and is never shown, so
				// recycled rows need no reset beyond their text.
				holder.chooseIcon.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String city = citys.get(position);
			holder.name.setText(city);

			return convertView;
		}

		public void setCitys(List<String> citys) {
			this.citys = citys;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before either init method runs, since both look up views by id.
		setContentView(ResourceIndex
				.getResourceId("R.layout.choose_single_city"));

		initTitleLayout();
		initList();
	}

	/**
	 * Extra key under which a row tap returns the chosen name.
	 */
	public static final String chooseSingleCity = "chooseSingleCity";
}
