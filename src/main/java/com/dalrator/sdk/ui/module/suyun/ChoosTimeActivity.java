/*
 * Lets the user pick a day and a time from three wheels: today plus six more days, the hour from 0
 * to 23, and the minute. onCreate reads the date-only extra and sets beishu, the minute step,
 * before initLayout builds the wheels. initLayout depends on that order, because the starting
 * minute item is divided by beishu. The wheels start at the current time plus offsetMin, and a
 * scroll listener stops a time earlier than that from being chosen today. OK returns a "yyyy-MM-dd
 * HH:mm:00" string under "time_choosed" with RESULT_OK. OK, cancel, back and a tap outside all go
 * through cancel(), which slides the panel out and then finishes.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.wheel.adapters.AbstractWheelTextAdapter;
import com.dalrator.sdk.ui.view.wheel.adapters.NumericWheelAdapter;
import com.dalrator.sdk.ui.view.wheel.widget.OnWheelScrollListener;
import com.dalrator.sdk.ui.view.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChoosTimeActivity extends DalratorActivity {
	LinearLayout choose_time_main;
	RelativeLayout chooseMainLayout;
	View topLine;
	/**
	 * 取消按钮
	 */
	AyButton cancel;
	/**
	 * 确定按钮
	 */
	AyButton ok;
	/**
	 * The text size for the buttons and wheels is derived from the app's default spacing.
	 */
	int currentTxtSize = AppHelper.defaultSpacing - 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same intent is filled in later and sent back as the result.
		intent = getIntent();
		show_only_ymd = intent.getBooleanExtra(show_only_ymd_key, false);
		setContentView(ResourceIndex.getResourceId("R.layout.suyun_choose_time"));
		// In Sanjinxing apps beishu is 15, so each minute item stands for a quarter hour;
		// otherwise each item is one minute.
		if (custom()) {
			beishu = 15;
		} else {
			beishu = 1;
		}
		initLayout();
	}

	private boolean custom() {
		return CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver();
	}

	/** 小时选择器 */
	WheelView hours;
	/** 分钟选择器 */
	WheelView mins;

	WheelView day;
	Calendar calendar;
	Intent intent;
	/**
	 * 默认当前时间按照后10分钟计算，如果是三金行，当前时间按照当前时间计算
	 */
	private int offsetMin = 10;
	private int beishu = 15;
	private boolean show_only_ymd = false;

	/**
	 * Acts only while the day wheel is on today. nowMin and tempMin count in minute items, so they
	 * are divided by beishu. For example, at 14:55 with beishu 1 and offsetMin 10, tempMin is 65,
	 * which means the earliest allowed time is 15:05.
	 */
	OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {
		public void onScrollingFinished(WheelView wheel) {
			if (day.getCurrentItem() == 0) {
				calendar = Calendar.getInstance(Locale.CHINA);
				int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
				int nowMin = calendar.get(Calendar.MINUTE) / beishu;

				int hour = hours.getCurrentItem();
				int min = mins.getCurrentItem();

				int tempMin = nowMin + offsetMin;

				// Hour wheel on the next hour when the earliest time crosses the hour: at 14:55,
				// choosing 15:02 scrolls the minute wheel forward 3 items to 15:05, with a
				// duration of 3 × 50.
				if (hour > nowHour) {
					// 滚轮已经过了一个小时
					int offet = hour - nowHour;
					// 如果分钟滚动过了
					if ((offet == 1) && (tempMin >= 60)) {
						int minOffset = tempMin - min - offet * 60;
						// 如果current< now
						if (min < tempMin - 60) {
							// 让min跟上
							int wheelOffset = tempMin - 60 - min;
							mins.scroll(wheelOffset, minOffset * 50);
						}
					}
				} else if (hour == nowHour) {
					// 如果分钟超出60
					if (tempMin >= 60) {
						// 小时往下滚一档
						hours.scroll(1, 50);

						// 分钟也需要跟着跑，跑到应该滚到的位置
						mins.scroll((tempMin - 60 - min), (60 + min - tempMin) * 50);
					} else {
						// 不满足，min小tempMin
						if (min < tempMin) {
							int offset = tempMin - min;
							int clmin = tempMin - min;
							mins.scroll(offset, clmin * 50);
						}
					}
				} else {
					// 选择的时间早于当前时间，回到当前时间
					if (tempMin >= 60) {
						nowHour++;
						tempMin -= 60;
					}
					hours.setCurrentItem(nowHour);
					mins.setCurrentItem(tempMin);
				}

			}
		}

		public void onScrollingStarted(WheelView wheel) {
		}
	};

	/**
	 * cancel 可能被多次执行，如果已经 dismiss 了，就不需要再cancel了
	 */
	private boolean hasDisMiss = false;

	/**
	 * Back, OK and a tap outside can all call this, so the flag keeps the slide-out animation from
	 * starting twice.
	 */
	private void cancel() {
		if (!hasDisMiss)
			dismissMainLayout();
	}

	/**
	 * The flag is set before the animation starts, so calls made during the animation are ignored.
	 * fillAfter keeps the panel at its end position until it is hidden, and finish() runs 20 ms
	 * after the animation ends.
	 */
	private void dismissMainLayout() {
		hasDisMiss = true;
		Animation outToBottomAnimation = AnimationTools.outToBottomAnimation();
		outToBottomAnimation.setFillAfter(true);
		outToBottomAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				chooseMainLayout.setVisibility(View.GONE);

				new Handler().postDelayed(new Runnable() {
					public void run() {
						finish();
					}
				}, 20);
			}
		});
		choose_time_main.startAnimation(outToBottomAnimation);
	}

	/**
	 * The day wheel has daysCount + 1 items, today plus six days, each counted from the calendar
	 * passed in. The listener replaces the activity's calendar field, but this adapter keeps the
	 * instance it was given, so its days stay anchored to when the screen opened.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
		// Count of days to be shown
		private final int daysCount = 6;

		Calendar calendar;
		Map<Integer, String> daysMap;

		protected DayArrayAdapter(Context context, Calendar calendar) {
			super(context, ResourceIndex.getResourceId("R.layout.suyun_time2_day"), 0);
			this.calendar = calendar;

			daysMap = new HashMap<Integer, String>();

			setItemTextResource(ResourceIndex.getResourceId("R.id.time2_monthday"));
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// A clone is used so that adding days does not move the shared calendar.
			Calendar calendar_clone = (Calendar) calendar.clone();

			// add moves across the year end, so days after the new year carry the next year.
			calendar_clone.add(Calendar.DAY_OF_YEAR, index);
			View item = super.getItem(index, cachedView, parent);

			TextView tv_weekday = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.time2_weekday"));
			tv_weekday.setTextSize(currentTxtSize);
			// The weekday is left blank for today and hidden in Sanjinxing apps; other apps get a
			// short weekday name in the default locale.
			if (index == 0) {
				tv_weekday.setText("");
			} else {
				if (!custom()) {
					SimpleDateFormat sdf = new SimpleDateFormat("EEE");
					tv_weekday.setText(sdf.format(calendar_clone.getTime()));
					tv_weekday.setVisibility(View.VISIBLE);
				} else {
					tv_weekday.setVisibility(View.GONE);
				}

			}

			TextView tv_monthday = (TextView) item.findViewById(ResourceIndex.getResourceId("R.id.time2_monthday"));
			if (show_only_ymd)
				tv_monthday.setGravity(Gravity.CENTER);
			tv_monthday.setTextSize(currentTxtSize);
			SimpleDateFormat sdf = null;
			if (custom())
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			else
				sdf = new SimpleDateFormat("MM-dd");
			String dayStr = sdf.format(calendar_clone.getTime());
			tv_monthday.setTextColor(0xFF111111);
			// daysMap keeps the formatted date for each index as it is rendered; for today it
			// holds the date even though "今天" is shown. Sanjinxing uses yyyy-MM-dd and other apps
			// use MM-dd.
			daysMap.put(index, dayStr);

			tv_monthday.setText(index == 0 ? "今天" : dayStr);

			return item;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// getItem sets the text itself, so the base adapter is given empty text.
			return "";
		}

		@Override
		public int getItemsCount() {
			return daysCount + 1;
		}

		/**
		 * Returns text only for indexes that getItem has already rendered, and null for any other
		 * index.
		 */
		public String getMonthDayTxt(int index) {
			return daysMap.get(index);
		}
	}

	OnClickListener noClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Throttled by AvoidDoubleClick. Taps reported with the id of a wheel or a button are
			// ignored, and any other tap on the outer layout dismisses the picker.
			if (!AvoidDoubleClick.clickAble())
				return;
			int viewId = v.getId();
			if (viewId == ResourceIndex.getResourceId("R.id.choose_time_cancel"))
				return;
			else if (viewId == ResourceIndex.getResourceId("R.id.choose_time_ok"))
				return;
			else if (viewId == ResourceIndex.getResourceId("R.id.choose_time_day"))
				return;
			else if (viewId == ResourceIndex.getResourceId("R.id.choose_time_hour"))
				return;
			else if (viewId == ResourceIndex.getResourceId("R.id.choose_time_mins"))
				return;
			cancel();
		}
	};

	private void initLayout() {

		chooseMainLayout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.choose_time_mainlayout"));
		topLine = findViewById(ResourceIndex.getResourceId("R.id.choose_time_top_line"));
		// The colour of the top line depends on the current app.
		if (CurrentApp.currentAppIsWuliushijie()) {
			topLine.setBackgroundColor(ThemeColors.coralRed);
		} else if (CurrentApp.currentAppIsShunfengche()) {
			topLine.setBackgroundColor(ThemeColors.greenDark);
		} else {
			topLine.setBackgroundColor(ThemeColors.slateGray);
		}
		chooseMainLayout.setOnClickListener(noClickListener);

		choose_time_main = (LinearLayout) findViewById(ResourceIndex.getResourceId("R.id.choose_time_main"));
		cancel = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.choose_time_cancel"));
		ok = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.choose_time_ok"));
		cancel.setTextSize(currentTxtSize);
		cancel.setText("取消");
		ok.setTextSize(currentTxtSize);
		ok.setText("确定");

		ok.setSpecialBtn(this, 0, ThemeColors.slateGray, ThemeColors.scarletRed);
		cancel.setSpecialBtn(this, 0, ThemeColors.slateGray, ThemeColors.slateGray);

		String danwei_hour = "时";
		String danwei_mins = "分";
		hours = (WheelView) findViewById(ResourceIndex.getResourceId("R.id.choose_time_hour"));
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		hourAdapter.setDanwei(danwei_hour);
		hourAdapter.setItemResource(ResourceIndex.getResourceId("R.layout.wheel_text_item"));
		hourAdapter.setItemTextResource(ResourceIndex.getResourceId("R.id.text"));
		hourAdapter.setTextSize(currentTxtSize);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);

		mins = (WheelView) findViewById(ResourceIndex.getResourceId("R.id.choose_time_mins"));
		NumericWheelAdapter minAdapter;
		// Sanjinxing uses four minute items (0 to 3 times beishu) and no offset. Other apps use 60
		// minute items and start 10 minutes ahead.
		if (custom()) {
			offsetMin = 0;
			minAdapter = new NumericWheelAdapter(this, 0, 3, "%02d");
			minAdapter.setBeishu(beishu);
		} else {
			minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		}
		minAdapter.setDanwei(danwei_mins);
		minAdapter.setItemResource(ResourceIndex.getResourceId("R.layout.wheel_text_item"));
		minAdapter.setItemTextResource(ResourceIndex.getResourceId("R.id.text"));
		minAdapter.setTextSize(currentTxtSize);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(false);

		calendar = Calendar.getInstance(Locale.CHINA);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// The start time is now plus offsetMin, carried into the next hour; for example, 14:55
		// becomes 15:05. With beishu 15, 14:40 starts on item 2, which is 30.
		min += offsetMin;
		if (min >= 60) {
			hour++;
			min -= 60;
		}

		hours.setCurrentItem(hour);
		mins.setCurrentItem(min / beishu);

		day = (WheelView) findViewById(ResourceIndex.getResourceId("R.id.choose_time_day"));
		final DayArrayAdapter dayArrayAdapter = new DayArrayAdapter(this, calendar);
		day.setViewAdapter(dayArrayAdapter);

		hours.addScrollingListener(onWheelScrollListener);
		// In Sanjinxing apps the minute wheel has no scroll listener, so only the hour and day
		// wheels trigger the check.
		if (!custom()) {
			mins.addScrollingListener(onWheelScrollListener);
		}
		day.addScrollingListener(onWheelScrollListener);

		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				int hour = hours.getCurrentItem();
				String currentHour = null;

				if (hour > 9) {
					currentHour = hour + "";
				} else {
					currentHour = "0" + hour;
				}

				// The minute is the item times beishu; in Sanjinxing item 3 gives 45. Both parts
				// are padded to two digits.
				int min = mins.getCurrentItem() * beishu;
				String currentMin = null;
				if (min > 9) {
					currentMin = min + "";
				} else {
					currentMin = "0" + min;
				}

				String desTime;
				// Sanjinxing day text already holds the year; other apps get the year of the chosen
				// day added, giving yyyy-MM-dd HH:mm:00 either way.
				if (custom()) {
					desTime = dayArrayAdapter.getMonthDayTxt(day.getCurrentItem()) + " " + currentHour + ":" + currentMin + ":"
							+ "00";
				} else {
					Calendar chosenDay = (Calendar) dayArrayAdapter.calendar.clone();
					chosenDay.add(Calendar.DAY_OF_YEAR, day.getCurrentItem());
					desTime = new SimpleDateFormat("yyyy").format(chosenDay.getTime()) + "-"
							+ dayArrayAdapter.getMonthDayTxt(day.getCurrentItem()) + " " + currentHour + ":"
							+ currentMin + ":" + "00";
				}

				setTimeResultAndFinish(desTime);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				cancel();
			}
		});
		showMainLayout();

		// In date-only mode the hour and minute wheels are hidden, but OK still adds their current
		// values to the result.
		if (show_only_ymd) {
			hours.setVisibility(View.GONE);
			mins.setVisibility(View.GONE);
		}
	}

	private void setTimeResultAndFinish(String chooseTime) {
		// The result is set before cancel(); if a dismiss has already started, the result is still
		// set but no second animation runs.
		intent.putExtra("time_choosed", chooseTime);
		setResult(RESULT_OK, intent);
		cancel();
	}

	private void showMainLayout() {
		Animation inFromBottomAnimation = AnimationTools.inFromBottomAnimation();
		choose_time_main.startAnimation(inFromBottomAnimation);
	}

	/**
	 * Intent extra that puts the picker in date-only mode.
	 */
	public static final String show_only_ymd_key = "show_only_ymd";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the panel slides out before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
