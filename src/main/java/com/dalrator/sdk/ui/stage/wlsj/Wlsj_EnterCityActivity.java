/*
 * Search form that collects a start place, an end place and, for some apps, a date, then returns
 * them to the calling screen. Tapping start or end launches Wlsj_ChooseCityActivity with the same
 * request code, so tag_current records which field was tapped and onActivityResult writes the
 * returned province and city text into that field. The date field launches ChoosTimeActivity and
 * keeps only the date part of its answer. Submit requires both places, packs them with the date
 * into a WLSJ_SearchAddress JSON string under the commonRoute extra and finishes with RESULT_OK.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijiePostGoods;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Wlsj_EnterCityActivity extends DalratorActivity {

	TextView login_title;
	ImageView login_back;
	RelativeLayout login_title_layout;
	RelativeLayout.LayoutParams params_title_icon_left;
	TextView start, end;
	AyButton submit;
	/**
	 * Assigned only by the start and end listeners to launch the city picker; submit later reuses
	 * this same object as its result Intent.
	 */
	Intent intent;
	/**
	 * Markers for which field launched the pending request; only tag_start and tag_end are matched
	 * when a place comes back.
	 */
	private final int tag_start = 1;
	private final int tag_end = 2;
	private final int tag_time = 3;
	private int tag_current = tag_start;
	LinearLayout timeLayout;
	TextView time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResourceId("R.layout.wlsj_enter_city"));
		initTitleLayout();
		initOtherUi();
	}

	private void initTitleLayout() {
		int length = AppHelper.titleBarHeight * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(length, length);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		login_title = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		// The title colors depend on which app is running; when no branch matches, the colors from
		// the layout stay.
		if (CurrentApp.currentAppIsYangche()) {
			login_title_layout.setBackgroundColor(ThemeColors.orangeDeep);
			login_title.setTextColor(ThemeColors.white);
		} else if (CurrentApp.currentAppIsKuaigou()) {
			login_title_layout.setBackgroundColor(ThemeColors.orangeStrong);
			login_title.setTextColor(ThemeColors.white);
		} else if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_1")) {
			login_title_layout.setBackgroundColor(ThemeColors.coralRed);
			login_title.setTextColor(ThemeColors.white);
		} else if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_2")) {
			login_title_layout.setBackgroundColor(ThemeColors.vermilion);
			login_title.setTextColor(ThemeColors.white);
		}

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				AppHelper.titleBarHeight);
		login_back = (ImageView) login_title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(linearLayoutParams);
		login_title.setTextSize(AppHelper.defaultSpacing);
		login_title.setText("搜索设置");
		login_title.setSingleLine();
	}

	private void editLeftIcon(ImageView back_btn) {
		back_btn.setEnabled(true);
		back_btn.setClickable(true);
		if (AppHelper.specialModeFlag) {
			back_btn.setVisibility(View.GONE);
		} else {
			back_btn.setVisibility(View.VISIBLE);
			// These two apps use the car back icon; every other app gets the default one.
			if (CurrentApp.currentAppIsYangche()
					|| CurrentApp.currentAppIsWuliushijie()) {
				back_btn.setImageResource(ResourceIndex
						.getResourceId("R.drawable.back_icon_car"));
			} else {
				back_btn.setImageResource(ResourceIndex
						.getResourceId("R.drawable.back_icon"));
			}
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
		start = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_enter_city_start"));
		end = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_enter_city_end"));
		submit = (AyButton) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_enter_city_submit"));
		timeLayout = (LinearLayout) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_enter_city_time_layout"));
		time = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.wlsj_enter_city_time"));

		// The optional date row is shown only for the two Sanjinxing variants; elsewhere it is
		// gone and the date stays empty.
		if (CurrentApp.currentAppIsSanjinxing()
				|| CurrentApp.currentAppIsSanjinxing_Driver()) {
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		submit.setSpecialBtnByTitleLayoutColor(this, ThemeColors.cornflowerBlue,
				ThemeColors.lightGray, ThemeColors.white);
		Drawable drawable = getResources().getDrawable(
				ResourceIndex.getResourceId("R.drawable.suyun_edit_address"));
		// setCompoundDrawables draws nothing without bounds, so one drawableSize square is set and
		// the same drawable is shared by all three fields.
		drawable.setBounds(0, 0, WuliushijiePostGoods.drawableSize,
				WuliushijiePostGoods.drawableSize);
		start.setCompoundDrawables(drawable, null, null, null);
		end.setCompoundDrawables(drawable, null, null, null);
		time.setCompoundDrawables(drawable, null, null, null);
		start.setHint("请选择始发地");
		end.setHint("请选择目的地");
		time.setHint("请选择日期(选填)");
		submit.setText("搜索");

		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// The date result is matched by its own request code, so this tag only keeps the
				// next place result from being written into start or end.
				tag_current = tag_time;
				Intent intent = new Intent();
				// Local Intent, not the field, so the result Intent used by submit is not replaced
				// by this one.
				intent.putExtra("show_only_ymd", true);
				intent.setClass(Wlsj_EnterCityActivity.this,
						ChoosTimeActivity.class);
				startActivityForResult(intent,
						DazibaoModule.RESULT_Suyun_Time);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag_current = tag_start;
				intent = new Intent(Wlsj_EnterCityActivity.this,
						Wlsj_ChooseCityActivity.class);
				startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
			}
		});
		end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag_current = tag_end;
				intent = new Intent(Wlsj_EnterCityActivity.this,
						Wlsj_ChooseCityActivity.class);
				startActivityForResult(intent, DazibaoModule.RESULT_Common_Route);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String start_address = start.getText().toString();
				String end_address = end.getText().toString();
				String time_choosed = time.getText().toString();
				// Non-empty addresses come back only through the city picker flow, which has
				// assigned intent before this runs; the date may be empty since it is optional.
				if (!start_address.equals("") && !end_address.equals("")) {
					WLSJ_SearchAddress searchAddress = new WLSJ_SearchAddress();
					searchAddress.startAddress = start_address;
					searchAddress.endAddress = end_address;
					searchAddress.time = time_choosed;
					intent.putExtra("commonRoute", searchAddress.toJsonString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					AyDialog.showSimpleMsgOnlyOk(Wlsj_EnterCityActivity.this,
							"请选择地址");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both place requests share this code; tag_current, set just before launching, tells which
		// field gets the text.
		if (requestCode == DazibaoModule.RESULT_Common_Route
				&& resultCode == RESULT_OK) {
			String chooseAddressInfo = data
					.getStringExtra(Wlsj_ChooseCityActivity.WLSJ_chooseAddress);
			JSONObject jsonObject;
			// Province and city are joined with no separator, e.g. province P and city C give PC,
			// and a province-only result gives P; a parse failure keeps what was appended so far.
			StringBuffer addressContent = new StringBuffer();
			try {
				jsonObject = new JSONObject(chooseAddressInfo);
				if (jsonObject.has("province"))
					addressContent.append(jsonObject.getString("province"));
				if (jsonObject.has("city"))
					addressContent.append(jsonObject.getString("city"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only the start and end markers are handled; with tag_time the place text is not
			// written anywhere.
			switch (tag_current) {
			case tag_start:
				start.setText(addressContent.toString());
				break;
			case tag_end:
				end.setText(addressContent.toString());
				break;
			}
		} else if (requestCode == DazibaoModule.RESULT_Suyun_Time
				&& resultCode == RESULT_OK) {
			String timeString = data.getStringExtra("time_choosed");
			// Only a value split into exactly two parts updates the field, e.g. 'X Y' sets X; any
			// other shape leaves the text as it was.
			String[] times = timeString.split(" ");
			// keep only the date part of "date time"
			if (times.length == 2) {
				time.setText(times[0]);
			}
		}
	}
}
