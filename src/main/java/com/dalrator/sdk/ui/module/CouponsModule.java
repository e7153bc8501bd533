/*
 * Shows one coupon item from the current transaction with claim counts, a live countdown and a
 * claim button, and turns the title bar's right button into a link to the user's coupons.
 * setAndStart builds the views. updateList reads the system clock, starts the one-second timer
 * when isUpdate() allows, and has uiHander run updateMainUi, which loads the item and its start
 * and end seconds. Each tick adds one to currentTime on the timer thread and posts to handler,
 * whose setTime enables claiming only inside the window and stops the timer once it has passed.
 * Pausing cancels the timer, and resuming reads the clock again.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.system.TimerManager;
import com.dalrator.sdk.beans.EventTextAndColor;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetYouhuiquanTask;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;
import java.util.TimerTask;

/**
 * 优惠券模块:显示优惠券信息和倒计时,并可领取优惠券.
 */
public class CouponsModule extends SpotliveModule {
	TextView title;
	TextView subtitle;
	TextView desc;
	TextView num;
	TextView date;
	SpotliveImageView num_img;
	SpotliveImageView date_img;
	LinearLayout mainLayout;
	AyButton getYouhuiquan, myCouponsBtn;
	GetYouhuiquanTask getYouhuiquanTask;
	UpdateUiHander uiHander;
	Item currentItem;
	/**
	 * All three are whole seconds since the epoch; between clock reads currentTime moves forward
	 * by one per tick.
	 */
	long startTime, endTime, currentTime;
	float titleSize;
	TimerManager synchroTimer;
	TimerTask timerTask;
	/**
	 * Message code the handler dispatches to setTime; updateEveryTime below is the tick period in
	 * seconds.
	 */
	final int updateTime = 1;
	boolean isStarted = false;
	boolean eventIsOver = false;
	final int updateEveryTime = 1;
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the module;
	 * timer ticks are posted here so that setTime changes the views on that thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case updateTime:
				setTime();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Unit sizes in seconds (1, 60, 3600, 86400) used by getTimingString.
	 */
	int seconds = 1, minutes = 60 * seconds, hour = 60 * minutes, day = 24 * hour;

	public CouponsModule(Context context) {
		super(context);
		// Created here so that initMainUi can add it to hasSlideCurrentLayout ahead of mainLayout.
		slideViewModule = new SlideViewModule(context);
	}

	/**
	 * Set by checkTime; true only while currentTime is after startTime and not past endTime.
	 */
	boolean couponStart = false;

	/**
	 * Picks one of three states. With startTime 1000 and endTime 2000, currentTime 900 gives
	 * "离开始:" plus 100 seconds, 1995 gives the remaining time in red because 5 seconds are left,
	 * and 2001 gives gray expired text; currentTime equal to startTime still counts as not
	 * started.
	 */
	private EventTextAndColor checkTime() {
		EventTextAndColor tc = new EventTextAndColor();
		tc.setColor(Color.BLACK);
		String text = "";
		if (currentTime > startTime) {
			//活动开始了
			if (currentTime <= endTime) {
				//获取活动剩余时间
				text = getResources().getString(ResourceIndex.getResourceId("R.string.event_shengxia")) + getTimingString(endTime - currentTime);
				if (endTime - currentTime <= 5) {
					tc.setColor(Color.RED);
				}
				couponStart = true;
			} else {
				couponStart = false;
				eventIsOver = true;
				// eventIsOver is set first, so later calls to startTimer return at once.
				stopTimer();
				text = "优惠券已过期";
				tc.setColor(Color.GRAY);
			}
		} else {
			//离活动开始还有时间
			if (startTime - currentTime <= 5)
				tc.setColor(Color.RED);
			text = "离开始:" + getTimingString(startTime - currentTime);
			couponStart = false;
		}
		
		tc.setText(text);
		
		return tc;
	}

	private void editRightBtnToCouponsBtn() {

		// Reuses the title bar's right button, so this must run after super.setAndStart has set up
		// title_layout.
		myCouponsBtn = (AyButton) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
		myCouponsBtn.setDefaultView(context);
		myCouponsBtn.setVisibility(View.VISIBLE);
		myCouponsBtn.setText("我的优惠券");
		myCouponsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(AvoidDoubleClick.clickAble()){
					displayNextLevel(null, null, "10038", "", null);
				}
				
				
			}
		});

	}

	private long getCurrentTime() {
		long timeResult = 0;

		AyLog.d("活动时间", "timeResult:" + timeResult);
		// Integer division drops the milliseconds, e.g. 5999 ms becomes 5 s.
		currentTime = System.currentTimeMillis() / 1000l;
		return currentTime;
	}

	/**
	 * Splits a count of seconds into days, hours, minutes and seconds. For 90061 that is 1, 1, 1
	 * and 1, giving "1天01时01分01秒". Only parts from 1 to 9 get a leading zero, so a zero part shows
	 * as "0", and days are never padded.
	 */
	private String getTimingString(long Timing) {
		String showTiming = "";
		int temp = (int) (Timing / day);
		String d = temp + "";
		temp = (int) (Timing % day / hour);
		String h = "";
		if (temp < 10 && temp > 0) {
			h = "0" + temp;
		} else {
			h += temp;
		}
		temp = (int) (Timing % hour / minutes);
		String m = "";
		if (temp < 10 && temp > 0) {
			m = "0" + temp;
		} else {
			m += temp;
		}
		temp = (int) (Timing % minutes / seconds);
		String s = "";
		if (temp < 10 && temp > 0) {
			s = "0" + temp;
		} else {
			s += temp;
		}

		// A negative Timing makes at least one part negative, e.g. -5 gives s = -5, and then the
		// expired text replaces the countdown.
		if (!(Integer.valueOf(d) >= 0 && Integer.valueOf(h) >= 0 && Integer.valueOf(m) >= 0 && Integer.valueOf(s) >= 0)) {
			showTiming = "优惠券已过期";
		} else {
			showTiming = d + "天" + h + "时" + m + "分" + s + "秒";
		}

		return showTiming;
	}

	private void initMainUi() {
		// Size picked by MousekeTools from these three values; subtitle and desc use two less.
		titleSize = MousekeTools.getRightSize(14, 12, 16);
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.coupons_contact"), null);
		hasSlideCurrentLayout.addView(slideViewModule);
		hasSlideCurrentLayout.addView(mainLayout, params);
		// 标题
		title = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_title"));
		title.setTextSize(titleSize);
		// 副标题
		subtitle = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_subtitle"));
		subtitle.setTextSize(titleSize - 2);
		subtitle.setTextColor(Color.GRAY);
		// 描述
		desc = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_desc"));
		desc.setTextSize(titleSize - 2);

		// 数目字标识图片
		num_img = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_num_img"));

		// 数目字
		num = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_num"));
		num.setSingleLine();

		// 时间标识图片
		date_img = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_date_img"));

		// 时间字
		date = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_date"));
		date.setSingleLine();

		// 立即领取按钮
		getYouhuiquan = (AyButton) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.coupons_contact_get"));
		getYouhuiquan.setDefaultView(context);
		getYouhuiquan.setText("      " + "立即领取" + "      ");
		getYouhuiquan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a GetYouhuiquanTask for the item id when there is no earlier task or the
				// earlier one reports it is no longer fetching; otherwise a toast is shown
				// instead.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// currentItem stays null until updateMainUi has loaded an item, so clicks before
				// then do nothing.
				if (currentItem == null)
					return;
				if (getYouhuiquanTask == null) {
					getYouhuiquanTask = new GetYouhuiquanTask(currentItem.getItemId() + "", context);
					getYouhuiquanTask.execute();
				} else if (getYouhuiquanTask != null) {
					if (getYouhuiquanTask.isGetting()) {

						Toast.makeText(context, "正在领取...", Toast.LENGTH_SHORT).show();
					} else {
						getYouhuiquanTask = new GetYouhuiquanTask(currentItem.getItemId() + "", context);
						getYouhuiquanTask.execute();
					}
				}

			}
		});
	}

	private void initStartAndEndTime() {
		//获取优惠券开始和结束时间
		AyLog.d("活动时间", "startTime -->" + currentItem.getOption4());
		AyLog.d("活动时间", "endTime -->" + currentItem.getOption3());
		// option4 is read as the end and option3 as the start, both in seconds; a missing or
		// non-numeric value makes that bound 0.
		try {
			endTime = Long.parseLong(currentItem.getOption4());
		} catch (Exception e) {
			endTime = 0;
		}
		try {
			startTime = Long.parseLong(currentItem.getOption3());
		} catch (Exception e) {
			startTime = 0;
		}
		AyLog.d("活动时间", "startTime:" + startTime);
		AyLog.d("活动时间", "endTime:" + endTime);
	}

	private void initUiHander() {
		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateMainUi();
			}
		});
	}

	private void sendUpdateTime() {
		// Moves the local clock forward instead of reading the system clock; getCurrentTime brings
		// it back in line on resume and updateList.
		currentTime++;
		Message msg = new Message();
		msg.what = updateTime;
		handler.sendMessage(msg);
	}

	private void sendUpdateUiMsg() {
		uiHander.sendUpdateUiMsg();
	}

	private void setTime() {
		EventTextAndColor tc = checkTime();
		// The claim button is clickable only while the coupon window is open.
		if (couponStart) {
			getYouhuiquan.setEnabled(true);
		} else {
			getYouhuiquan.setEnabled(false);
		}
		date.setText(tc.getText());
	}

	/**
	 * Does nothing once the event has ended. It also needs isStarted false, which it sets to true
	 * once scheduled, as updateList also does after its own call.
	 */
	private void startTimer() {
		if (eventIsOver)
			return;
		if (isUpdate() && !isStarted) {
			// A new TimerManager on each start; the first tick fires at once, then every 1000 ms.
			synchroTimer = new TimerManager();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					sendUpdateTime();
				}
			};
			synchroTimer.scheduleRepeating(timerTask, 0, 1000 * updateEveryTime);
			isStarted = true;
		}
	}

	private void stopTimer() {
		if (synchroTimer != null) {
			TimerManager.cancelTimerTask(synchroTimer, timerTask);
			// Reset only when a timer exists, which lets the next startTimer schedule again.
			isStarted = false;
		}
	}

	private void updateMainUi() {

		// Takes the first item of type "31" for this transaction; with an empty list, any earlier
		// item stays shown.
		List<Item> items = MousekeTools.getItemsFromType(transaction.getTransactionId(), "31", 0);
		if (items.size() > 0)
			currentItem = items.get(0);
		if (currentItem != null) {

			// 标题
			title.setText(currentItem.getTitle());
			// 副标题
			subtitle.setText(currentItem.getSubtitle());

			desc.setText(Html.fromHtml(currentItem.getDescription()));

			// 数目字图片
			num_img.setImageResource(ResourceIndex.getResourceId("R.drawable.coupon_icon"));

			// 数目字
			String claim = currentItem.getOption0();// 已领
			// An empty claimed count shows as 0; the remaining count from option6 is shown as it
			// is.
			if (claim.equals("")) {
				claim = "0";
			}
			int textSize = (int) MousekeTools.getRightSize(12, 11, 13);
			num.setTextSize(textSize);
			num.setText("已领:" + claim + "张" + "  " + "剩余:" + currentItem.getOption6() + "张");

			// 时间图片
			date_img.setImageResource(ResourceIndex.getResourceId("R.drawable.clock_icon"));

			// Bounds and clock are refreshed first. The text below always shows the time to
			// endTime, even before the start, until the next tick's setTime replaces it with
			// checkTime's text.
			initStartAndEndTime();
			getCurrentTime();

			// 时间字
			date.setText(getTimingString(endTime - currentTime));
			date.setTextSize(textSize);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(myCouponsBtn);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(desc);
		allViewsInLayout.add(num);
		allViewsInLayout.add(date);
		allViewsInLayout.add(num_img);
		allViewsInLayout.add(date_img);
		allViewsInLayout.add(getYouhuiquan);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);

		// initMainUi creates the views that updateMainUi fills, and uiHander must exist before
		// updateList calls sendUpdateUiMsg.
		showSlide();
		initMainUi();
		initUiHander();
		editRightBtnToCouponsBtn();
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// No ticks while paused; spotliveOnResume reads the clock again, so the countdown catches
		// up.
		stopTimer();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		getCurrentTime();

		if (isUpdate()) {
			startTimer();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		getCurrentTime();

		if (isUpdate()) {
			startTimer();
		}
		isStarted = true;
		// Queues a reload; uiHander then calls updateMainUi.
		sendUpdateUiMsg();
	}

}
