/*
 * Shows a bottom panel with one wheel, filled from a JSON array string in the date_from_parent
 * extra, and returns the selected item. onCreate parses the items, wires the wheel and buttons,
 * then slides the panel in from the bottom. OK puts the wheel's selected text into the
 * choose_single_bottom extra with RESULT_OK, while Cancel, Back and outer taps only dismiss.
 * hasDisMiss makes the slide-out and finish happen once.
 */
package com.dalrator.sdk.ui.view.pickview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseSingleBottomActivity extends DalratorActivity {

	public static final String choose_single_bottom = "choose_single_bottom";
	public static final String date_from_parent = "date_from_parent";
	/**
	 * Once true, further cancel calls are ignored, so double taps or Back during the slide-out do
	 * not start it again.
	 */
	private boolean hasDisMiss = false;

	private void cancel() {
		if (!hasDisMiss) {
			dismissMainLayout();
		}
	}

	private void dismissMainLayout() {
		hasDisMiss = true;
		Animation animation = AnimationTools.outToBottomAnimation();
		// Keeps the panel off-screen until the end callback hides the outer layout and schedules
		// finish 20 ms later.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				chooseMainLayout.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 20L);
			}
		});
		choose_time_main.startAnimation(animation);
	}

	private void init2Btn() {
		cancel = (AyButton) findViewById(ResourceIndex.getResId("R.id.choose_single_arr_cancel"));
		ok = (AyButton) findViewById(ResourceIndex.getResId("R.id.choose_single_arr_ok"));
		// Only the variant reported by cAisJixie gets light gray and near-black colours; every
		// other variant uses the colour-less overload.
		if (CurrentApp.cAisJixie()) {
			cancel.setTranBgBtn(getApplicationContext(), ThemeColors.lightGray,
					ThemeColors.nearBlack);
			ok.setTranBgBtn(getApplicationContext(), ThemeColors.lightGray,
					ThemeColors.nearBlack);
		} else {
			cancel.setTranBgBtn(getApplicationContext());
			ok.setTranBgBtn(getApplicationContext());
		}
		cancel.setText("取消");
		ok.setText("确定");
		cancel.setTextSize(16);
		ok.setTextSize(16);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected text is returned exactly as the wheel shows it, i.e. as read from
				// the JSON array.
				String select = pv.getSelectResult();
				mIntent.putExtra(choose_single_bottom, select);
				setResult(Activity.RESULT_OK, mIntent);
				cancel();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void init3Picker() {
		pv = (PickerView) findViewById(ResourceIndex.getResId("R.id.pv_single_arr"));
		// dayList must already be filled, which holds because onCreate calls initDayList before
		// initMain.
		pv.setData(dayList);
		pv.setOnSelectListener(new PickerView.onSelectListener() {
			// The listener does nothing; the selection is read only when OK is pressed.
			@Override
			public void onSelect(String text) {
			}
		});
	}

	private void initDayList() {
		dayList = new ArrayList<String>();

		String dateStr = mIntent.getStringExtra(date_from_parent);
		// If parsing throws, the exception is only printed and the wheel shows whatever items were
		// added before the failure, possibly none.
		try {
			JSONArray dataArr = new JSONArray(dateStr);
			int length = dataArr.length();
			// Items keep the array's order, so ["a","b"] gives a two-item wheel with "a" first.
			for (int i = 0; i < length; i++) {
				dayList.add(dataArr.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initMain() {
		chooseMainLayout = (RelativeLayout) findViewById(ResourceIndex.getResId("R.id.choose_single_arr_mainlayout"));
		choose_time_main = (LinearLayout) findViewById(ResourceIndex.getResId("R.id.choose_single_arr_main"));

		chooseMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap dismisses only when clickAble allows it and the view id matches none of
				// the listed panel ids.
				if (AvoidDoubleClick.clickAble()) {
					int id = v.getId();
					if (id == ResourceIndex.getResId("R.id.choose_single_arr_cancel")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.choose_single_arr_ok")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.choose_single_arr_btnlayout")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.pv_single_arr")) {
						return;
					}
					cancel();
				}
			}
		});

		init3Picker();
		init2Btn();
	}

	private void showMainLayout() {
		choose_time_main.startAnimation(AnimationTools.inFromBottomAnimation());
	}

	RelativeLayout chooseMainLayout;
	LinearLayout choose_time_main;
	PickerView pv;
	AyButton cancel;
	AyButton ok;

	List<String> dayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initMain looks up its views by id.
		setContentView(ResourceIndex.getResId("R.layout.picker_view_array"));

		// initDayList runs first because init3Picker hands dayList to the wheel.
		initDayList();
		initMain();
		showMainLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through cancel, so the panel slides out instead of the
		// activity closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
