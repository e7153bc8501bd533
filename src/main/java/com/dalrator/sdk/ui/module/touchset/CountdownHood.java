/*
 * Shows an image with a live countdown label on top of it, driven by the first child item of the
 * module's item. getView inflates the layout once. initView then parses that child's option7 JSON
 * into alert text, colour, label position and end time, sizes the image to the screen width and
 * starts a one-second timer. Each tick is posted to the handler, so the label is rebuilt on the
 * handler's thread. Once the end time passes, the alert text is shown and the timer is taken out
 * of the shared list.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 倒计时模块
 */
public class CountdownHood extends TouchParent implements
		TouchSetItemInterface {

	/**
	 * Text shown once the end time has passed; countdown.countdownEndAlert replaces it when
	 * present.
	 */
	private String countdownEndAlert = "活动结束";
	/**
	 * Label offset as fractions of the image size. initView multiplies it by the image width and
	 * height, so x 0.5 on a 1080-pixel-wide image gives a left padding of 540.
	 */
	private double coordinatePoint_x = 0d;
	private double coordinatePoint_y = 0d;
	private int countDownColor = ThemeColors.white;

	private SpotliveImageView img;
	private TextView time;
	private RelativeLayout mainLayout;
	private Item currentItem;
	private TouchSetTimer setTimer;

	public CountdownHood(Context context) {
		super(context);
		// The shared list is created here so that startTimer can always add to it.
		if (ThemeTouchSetModule.touchSetTimers == null) {
			ThemeTouchSetModule.touchSetTimers = new ArrayList<TouchSetTimer>();
		}
	}

	/**
	 * Only kept for logging; the countdown itself uses countDownEndTime.
	 */
	private String countdownEnd = "1970-01-01 00:00:00";

	/**
	 * Builds the label for an end time given in epoch seconds. Once that time has passed, it shows
	 * countdownEndAlert and stops this module's timer.
	 */
	private SpannableStringBuilder getTimingString(long xxx) {
		SpannableStringBuilder ssb;
		// Seconds left. The argument is compared with the current time in seconds, so it must be
		// in epoch seconds. An end time of 0, the default when no countdownEnd was parsed, makes
		// this negative at once.
		long zero = xxx - System.currentTimeMillis() / 1000;
		if (zero <= 0) {
			ssb = new SpannableStringBuilder(countdownEndAlert);
			ssb.setSpan(new ForegroundColorSpan(countDownColor), 0,
					countdownEndAlert.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Runs on every tick after the end time. Once this module's timer is stopped, later
			// calls do nothing.
			stopTimer();
		} else {

			String retu = "";
			String dayStr = "";
			int day;
			long time;
			// With 90061 seconds left: day = 1; 90061 % 86400 = 3661 gives hour 1; 90061 % 3600 =
			// 61 gives minute 1; 61 % 60 gives second 1. Each part is padded to 01. Days are
			// padded only below 10, so 100 or more days print three digits.
			day = (int) (zero / (24 * 3600));
			dayStr += day;
			if (day < 10) {
				dayStr = "0" + dayStr;
			}
			retu = "还剩" + dayStr;
			// 前缀与天数部分的长度
			int dayPartLength = retu.length();
			time = zero % (24 * 3600);
			int hour = (int) (time / 3600);
			String hourStr = "";
			hourStr += hour;
			if (hour < 10)
				hourStr = "0" + hourStr;
			time = zero % (60 * 60);
			int min = (int) (time / 60);
			String minStr = "";
			minStr += min;
			if (min < 10)
				minStr = "0" + minStr;
			time = zero % 60;
			int sec = (int) (time);
			String secStr = "";
			secStr += sec;
			if (sec < 10)
				secStr = "0" + secStr;
			retu += "天";
			retu += hourStr;
			retu += ":";
			retu += minStr;
			retu += ":";
			retu += secStr;
			ssb = new SpannableStringBuilder(retu);
			// The three spans cover the prefix with the day count, the one day-marker character at
			// index dayPartLength, and the clock part. With 1 day left, dayPartLength is 4.
			ssb.setSpan(new ForegroundColorSpan(countDownColor), 0,
					dayPartLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(countDownColor),
					dayPartLength, dayPartLength + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(countDownColor),
					dayPartLength + 1, retu.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return ssb;
	}

	/**
	 * End time in epoch seconds. It stays 0 if countdownEnd is missing or parsing stops before it,
	 * so the alert appears on the first tick.
	 */
	private long countDownEndTime = 0l;

	private void initCountDownInfo(Item item) {
		String options7Str = item.getOption7();
		AyLog.d("秒杀专场", "options7Str => " + options7Str);
		JSONObject jsonObject;
		try {
			// Any exception ends parsing, but fields already set keep their values. Keys are read
			// in the order alert, coordinatePoint, countdownColor, countdownEnd, so a bad colour
			// object leaves the end time at 0.
			jsonObject = new JSONObject(options7Str);
			if (jsonObject.has("countdown")) {
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("countdown"));
				if (jsonObject2.has("countdownEndAlert")) {
					countdownEndAlert = jsonObject2
							.getString("countdownEndAlert");
				}
				if (jsonObject2.has("coordinatePoint")) {
					JSONObject jsonObject3 = new JSONObject(
							jsonObject2.getString("coordinatePoint"));
					if (jsonObject3.has("x")) {
						coordinatePoint_x = jsonObject3.getDouble("x");
					}
					if (jsonObject3.has("y")) {
						coordinatePoint_y = jsonObject3.getDouble("y");
					}
				}
				if (jsonObject2.has("countdownColor")) {
					JSONObject jsonObject3 = new JSONObject(
							jsonObject2.getString("countdownColor"));
					// Missing channels default to 0, so {"r":255} gives pure red.
					int r = 0, g = 0, b = 0;
					if (jsonObject3.has("r")) {
						r = jsonObject3.getInt("r");
					}
					if (jsonObject3.has("g")) {
						g = jsonObject3.getInt("g");
					}
					if (jsonObject3.has("b")) {
						b = jsonObject3.getInt("b");
					}
					countDownColor = Color.rgb(r, g, b);
				}
				if (jsonObject2.has("countdownEnd")) {
					countdownEnd = jsonObject2.getString("countdownEnd");
					countDownEndTime = MousekeTools.getTime_long(countdownEnd);
					AyLog.d("秒杀专场", "countdownEnd => " + countdownEnd);
					AyLog.d("秒杀专场", "countDownEndTime => "
							+ countDownEndTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the timer in the static shared list so other code can clear it. stopTimer removes
	 * this module's own entry.
	 */
	private void startTimer() {

		// Each call makes a new TouchSetTimer and replaces setTimer.
		setTimer = new TouchSetTimer();
		ThemeTouchSetModule.touchSetTimers.add(setTimer);

		setTimer.timer = new Timer();
		setTimer.timerTask = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so it only posts a message; the
				// view is touched in handleMessage.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		// The first tick runs with no delay, then one follows every 1000 ms.
		setTimer.timer.schedule(setTimer.timerTask, 0, 1000);
	}

	private void stopTimer() {
		// Works on this module's own timer. It does nothing once that timer is stopped, so extra
		// calls are harmless.
		if (setTimer != null) {
			setTimer.clear();
			ThemeTouchSetModule.touchSetTimers.remove(setTimer);
			setTimer = null;
		}
	}

	/**
	 * Created with the no-argument constructor while the object is built, so it uses the Looper of
	 * the constructing thread; updateTime and stopTimer run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateTime();
				break;
			}
		}
	};

	private void updateTime() {
		time.setText(getTimingString(countDownEndTime));
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	@Override
	public View getView(Item i) {
		// item is refreshed on every call. The views are inflated once and reused, and initView
		// needs the img and time views found here.
		item = i;
		if (mainLayout == null) {
			mainLayout = (RelativeLayout) View.inflate(mContext,
					ResourceIndex.getResourceId("R.layout.hood_countdown"),
					null);
			mainLayout.setPadding(0, pad_total_layout, 0, pad_total_layout);
			img = (SpotliveImageView) mainLayout
					.findViewById(ResourceIndex.getResourceId("R.id.countdown_img"));
			time = (TextView) mainLayout.findViewById(ResourceIndex
					.getResourceId("R.id.countdown_time"));
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		// Only the first child item drives the module. With no children, nothing is set up and no
		// timer starts.
		List<Item> itemsByParentId = MousekeTools.getAllItems(item.getItemId());
		if (itemsByParentId != null && itemsByParentId.size() > 0) {
			currentItem = itemsByParentId.get(0);
		}
		if (currentItem != null) {

			initCountDownInfo(currentItem);

			int imgWidth = SpotliveTabBarRootActivity.getScreenWidth();
			// The height is what getBitmapDisplaySizeFromItemAndWidth reports for a screen-wide
			// image. The label offsets are scaled from this same width and height.
			int imgHeight = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					imgWidth, currentItem).getHeight();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					imgWidth, imgHeight);
			img.setLayoutParams(layoutParams);
			currentItem.showImg(img, "slide", item);

			int timeX = (int) (imgWidth * coordinatePoint_x);
			int timeY = (int) (imgHeight * coordinatePoint_y);

			time.setPadding(timeX, timeY, 0, 0);

			// The timer starts after parsing, so the first tick already uses the parsed end time
			// and colour.
			startTimer();
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentItem.displayNextModule(mContext);
				}
			});
		}
	}
}
