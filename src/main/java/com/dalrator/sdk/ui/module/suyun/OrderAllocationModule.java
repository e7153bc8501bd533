/*
 * Shows the confirmation screen that follows a submitted order. The constructor sizes the icon and
 * notice block from the screen dimensions and picks the headline and hint text for the running app
 * variant. setAndStart then sets the title and inflates the layout that uses those prepared
 * values. For some variants the title bar's right button becomes a cancel control, which asks for
 * confirmation and sends a cancel request for the static lastOrderNumber. The confirm button
 * closes one activity, or two for one variant.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

public class OrderAllocationModule extends SpotliveModule {
	LinearLayout mainLayout;
	LinearLayout notifyLayout;
	ImageView success;
	AyButton service;
	TextView notify;
	TextView tishi;
	String notifyStr = "订单提交成功";
	String tishiStr = "顺风车将为您安排最近的车辆,并以短信的形式提醒您.您也可以在订单管理界面查看订单状态.";
	/**
	 * Static, so every instance shares it; cancelOrder sends nothing while it is null.
	 */
	public static String lastOrderNumber;// 取消订单时使用的订单号
	LinearLayout.LayoutParams iconP, notifyP;
	AyButton cancel;

	public OrderAllocationModule(Context c) {
		super(c);
		// Block height is a third of the screen height and the icon side a seventh of the width;
		// on a 1080x1920 screen that gives 640 and 154 px (integer division), and the icon becomes
		// 308 px square for the doubled variant.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 3;
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 7;
		if (CurrentApp.currentAppIsWuliushijie()) {
			width = width * 2;
		}
		iconP = new LinearLayout.LayoutParams(width, width);
		// The notice block fills the row width.
		notifyP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		// 8 sp is converted to pixels once and used as the same margin on all four sides.
		int l = DensityUtil.sp2px(c, 8);
		notifyP.setMargins(l, l, l, l);
		// 文本提示
		if (CurrentApp.currentAppIsWuliushijie()) {
			// These overrides must stay in the constructor, because initMainLayout reads notifyStr
			// and tishiStr when it fills the text views.
			tishiStr = "您的订单提交成功, 请在订单管理中查看竞价信息";
		} else if (CurrentApp.cAisLvkuangcz() || CurrentApp.cAisLvkuang()) {
			tishiStr = "示例物流将为您安排最近的车辆，您可以在订单管理界面查看订单状态。";
		}else if(CurrentApp.cAisZizhuan()){
			// Only this variant replaces the headline as well as the hint.
			notifyStr = "订单支付成功";
			tishiStr = "1. 您发布的付费广告已提交到任务大厅，我们将尽快审核您的内容！\n2. 您可以在“我的”->“付费广告”查看该广告的进行状态。";
		}
	}

	@Override
	public void setAndStart(AyTransaction t) {
		if (CurrentApp.cAisZizhuan()) {
			setTitle("订单提示");
		}else {
			setTitle("正在派单");
		}
		initMainLayout();
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.suyun_order_allocation"), null);
		// The inflated layout is attached to the base module's container before any child views
		// are looked up in it.
		currentLayout.addView(mainLayout, params);
		// Only these two variants get a cancel button, and editRightBtn2Cancel skips one more
		// variant itself.
		if (CurrentApp.currentAppIsShunfengche() || CurrentApp.cAisLvkuang()) {
			editRightBtn2Cancel();
		}
		// 尺寸控件
		notifyLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.suyun_order_allocation_notify_layout"));
		notifyLayout.setLayoutParams(notifyP);
		// 图片控件
		success = (ImageView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.suyun_order_allocation_notify_icon"));
		// For this variant no image is set, so the icon keeps what the layout declares, though it
		// is still resized below.
		if (!CurrentApp.currentAppIsWuliushijie()) {
			if (CurrentApp.cAisZizhuan()) {
				success.setImageResource(ResourceIndex
						.getResourceId("R.drawable.zz_order_success"));
			}else {
				success.setImageResource(ResourceIndex
						.getResourceId("R.drawable.suyun_order_success"));
			}
		}
		success.setLayoutParams(iconP);
		// 返回按钮
		service = (AyButton) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.suyun_order_allocation_servicephone"));
		service.setText("确认");
		service.setSpecialBtnByTitleLayoutColor(context, ThemeColors.green,
				ThemeColors.lightGray, ThemeColors.white);
		service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning early when clickAble() reports false stops a quick second tap from
				// closing a further activity.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				ActivityStack.popAndFinish();
				if (CurrentApp.currentAppIsWuliushijie()) {
					// 此应用需要多关闭一个界面
					ActivityStack.popAndFinish();
				}
			}
		});
		// 文本提示
		notify = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.suyun_order_allocation_notify"));
		tishi = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.suyun_order_allocation_tishi"));

		notify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The single-argument setTextSize also uses sp units, so both texts scale with the user's
		// font setting.
		tishi.setTextSize(13);
		if (CurrentApp.cAisZizhuan()) {
			notify.setTextColor(ThemeColors.resolveThemeColor());
		}else {
			notify.setTextColor(ThemeColors.mediumGray);
		}
		tishi.setTextColor(ThemeColors.mediumGray);

		notify.setText(notifyStr);
		tishi.setText(tishiStr);
	}

	private void editRightBtn2Cancel() {
		if (!CurrentApp.cAisZizhuan()) {
			cancel = (AyButton) findViewById(this, ResourceIndex
					.getResourceId("R.id.title_right"));
			// The title bar's right button is reused as the cancel button.
			cancel.setVisibility(View.VISIBLE);
			cancel.setText("取消订单");
			cancel.setDefaultView(context);
			cancel.setTranBgBtn(context, ThemeColors.lightGray,
					ThemeColors.resolveThemeColor());
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					// The order is cancelled only from the dialog's afterClick callback, not by
					// the tap itself.
					AyDialog.showSimpleMsg(context,
							"确定取消订单?", new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									cancelOrder();
								}
							});
				}
			});
		}
	}

	private void cancelOrder() {
		if (lastOrderNumber != null) {
			SubsidyUpdateOrderStateTask cancelTask = new SubsidyUpdateOrderStateTask(
					context, "cancel", lastOrderNumber, -1, null, null);
			cancelTask.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					// A response counts as success only when AyResponseTool finds no error in it;
					// otherwise the screen stays open.
					if (!AyResponseTool.hasError(result)) {
						ActivityStack.popAndFinish();
					}
				}

				@Override
				public void onFailed(String content) {
				}
			});
			// The request runs through the task, and its result comes back through the listener
			// set above.
			cancelTask.execute();
		}
	}
}
