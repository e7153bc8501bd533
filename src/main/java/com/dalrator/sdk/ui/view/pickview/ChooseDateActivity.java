/*
 * Shows a bottom panel with year, month and day wheels (year and month only when the choose_day
 * extra is true) and returns the pick as a result. onCreate reads the mode, builds the wheels and
 * buttons, then slides the panel in from the bottom. Changing the year or month rebuilds the day
 * list to that month's length and clamps the chosen day. OK puts a zero-padded "yyyy-MM" or
 * "yyyy-MM-dd" string into the choose_date extra with RESULT_OK, while Cancel, Back and outer taps
 * only dismiss. The slide-out and finish run once, guarded by hasDisMiss.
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
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChooseDateActivity extends DalratorActivity {

	public static final String choose_date = "choose_date";
	public static final String choose_day = "choose_day";
	/**
	 * Set when the slide-out starts; cancel checks it so repeated taps or Back presses do not
	 * restart the animation or finish twice.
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
		// Fill-after keeps the panel at its off-screen end position until the end callback hides
		// the outer layout, so it does not snap back first.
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
				// finish runs 20 ms after the end callback, through a Handler on the thread that
				// delivered that callback.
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

	/**
	 * Returns the day count of a 1-based month. Setting DATE to 1 and rolling it back by one wraps
	 * to that month's last day, because roll leaves the month unchanged. For example, month 2 of a
	 * leap year gives 29 and month 4 gives 30.
	 */
	private int getDaysByYearMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}

	private void init2Btn() {
		cancel = (AyButton) findViewById(ResourceIndex.getResId("R.id.choose_date_cancel"));
		ok = (AyButton) findViewById(ResourceIndex.getResId("R.id.choose_date_ok"));

		// Button colours depend on the variant CurrentApp reports; the last branch uses the
		// overload without colour arguments.
		if (CurrentApp.cAisJixie()) {
			cancel.setTranBgBtn(getApplicationContext(), ThemeColors.lightGray,
					ThemeColors.nearBlack);
			ok.setTranBgBtn(getApplicationContext(), ThemeColors.lightGray,
					ThemeColors.nearBlack);
		} else if (CurrentApp.cAisKayidai()) {
			cancel.setTranBgBtn(getApplicationContext(), ThemeColors.lightGray,
					ThemeColors.resolveThemeColor());
			ok.setTranBgBtn(getApplicationContext(), ThemeColors.lightGray,
					ThemeColors.resolveThemeColor());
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
				// Wheel labels carry a suffix (年, 月 or 日, added in init3Picker and updateDay), so
				// getNumFromString extracts the number before parsing.
				String year = String.valueOf(Integer.parseInt(MousekeTools
						.getNumFromString(year_pv.getSelectResult())));
				int monthInt = Integer.parseInt(MousekeTools
						.getNumFromString(month_pv.getSelectResult()));
				String month = null;
				// Month and day are zero-padded to two digits, so month 3 and day 7 become "03"
				// and "07".
				if (monthInt < 10) {
					month = "0" + String.valueOf(monthInt);
				} else {
					month = String.valueOf(monthInt);
				}

				int dayInt = Integer.parseInt(MousekeTools
						.getNumFromString(day_pv.getSelectResult()));
				String day = null;
				if (dayInt < 10) {
					day = "0" + String.valueOf(dayInt);
				} else {
					day = String.valueOf(dayInt);
				}
				String date = null;
				// In year-month mode the day is still parsed but left out of the result.
				if (choose_y_m)
					date = year + "-" + month;
				else
					date = year + "-" + month + "-" + day;
				mIntent.putExtra(choose_date, date);
				setResult(Activity.RESULT_OK, mIntent);
				// OK then takes the same dismissal path as Cancel; the two differ only in whether
				// a result was set first.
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

	/**
	 * Fills the year, month and day wheels and preselects today, with updateDay supplying the day
	 * list.
	 */
	private void init3Picker() {
		year_pv = (PickerView) findViewById(ResourceIndex.getResId("R.id.year_pv"));
		month_pv = (PickerView) findViewById(ResourceIndex.getResId("R.id.month_pv"));
		day_pv = (PickerView) findViewById(ResourceIndex.getResId("R.id.day_pv"));

		if (choose_y_m) {
			findViewById(ResourceIndex.getResId("R.id.day_pv_layout")).setVisibility(View.GONE);
		}

		// 存放年份
		final List<String> year = new ArrayList<String>();
		// 存放月份
		final List<String> month = new ArrayList<String>();
		// 存放天数
		dayList = new ArrayList<String>();

		// Today's date seeds year_i, month_i and day_i; the wheel listeners overwrite them as the
		// user scrolls.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		year_i = calendar.get(Calendar.YEAR);
		month_i = calendar.get(Calendar.MONTH) + 1;// 从1开始
		day_i = calendar.get(Calendar.DATE);

		// Covers 100 years, 1970 to 2069, so a year's wheel index is year minus 1970.
		for (int i = 1970; i < 2070; i++) {
			year.add(String.valueOf(i) + "年");
		}

		for (int i = 0; i < 12; i++) {
			month.add(String.valueOf(i + 1) + "月");
		}

		year_pv.setData(year);
		year_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				year_i = Integer
						.parseInt(MousekeTools.getNumFromString(text));
				updateDay();
			}
		});
		// For example, a current year of 2030 selects index 60.
		year_pv.setSelected(year_i - 1970);

		month_pv.setData(month);
		month_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				month_i = Integer.parseInt(MousekeTools.getNumFromString(text));
				updateDay();
			}
		});
		month_pv.setSelected(month_i - 1);

		// Runs after both selections are set, so the day wheel starts with the current month's
		// length.
		updateDay();
		day_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				day_i = Integer.parseInt(MousekeTools.getNumFromString(text));
			}
		});
	}

	/**
	 * Finds the outer and panel layouts, makes outer taps dismiss, then builds the wheels and
	 * buttons.
	 */
	private void initMain() {
		chooseMainLayout = (RelativeLayout) findViewById(ResourceIndex.getResId("R.id.choose_date_mainlayout"));
		choose_time_main = (LinearLayout) findViewById(ResourceIndex.getResId("R.id.choose_date_main"));

		chooseMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap dismisses only when clickAble allows it and the view id matches none of
				// the listed panel ids.
				if (AvoidDoubleClick.clickAble()) {
					int id = v.getId();
					if (id == ResourceIndex.getResId("R.id.choose_date_cancel")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.choose_date_ok")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.choose_date_btnlayout")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.year_pv")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.month_pv")) {
						return;
					} else if (id == ResourceIndex.getResId("R.id.day_pv")) {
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

	/**
	 * Rebuilds the day labels for year_i and month_i and clamps day_i so index day_i - 1 stays in
	 * range. For example, day 31 becomes 30 when the month changes to 4.
	 */
	private void updateDay() {
		int days = getDaysByYearMonth(year_i, month_i);
		// The same list object is cleared and refilled, then handed to setData again.
		dayList.clear();
		for (int i = 0; i < days; i++) {
			dayList.add(String.valueOf(i + 1) + "日");
		}

		if (day_i > days) {
			day_i = days;
		}

		day_pv.setData(dayList);
		day_pv.setSelected(day_i - 1);
	}

	RelativeLayout chooseMainLayout;
	LinearLayout choose_time_main;
	PickerView year_pv;
	PickerView month_pv;
	PickerView day_pv;
	AyButton cancel;
	AyButton ok;

	List<String> dayList;
	int year_i;
	int month_i;
	int day_i;
	boolean choose_y_m = false;// true:只需选择年月

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResId("R.layout.picker_view_date"));

		// The extra defaults to false and must be read before initMain, which hides the day wheel
		// and builds the result from this flag.
		choose_y_m = mIntent.getBooleanExtra(choose_day, false);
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
