/*
 * Shows a promotion web page for the first item of type "12" in this transaction, with a comment
 * button in the title bar and a "more" link. setAndStart inflates the layout and sets up the
 * title. updateList and spotliveOnResume both call updateMore, which sets visibility from login
 * and membership. updateList also resolves the item, creates the web view once and loads its URL.
 * For non-members the "more" link is shown and drag moves on the web view are consumed, so the
 * page cannot scroll.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

/**
 * 宣传页
 * 
 */
public class M_Kyd_Flyer extends SpotliveModule {
	private LinearLayout webLayout;
	protected ProgressWebView webView;
	/**
	 * Filled in by showWebView; while it is null the title is empty and no page loads.
	 */
	private Item webViewItem;
	private TextView more;

	public M_Kyd_Flyer(Context context) {
		super(context);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainlayout();
		setFlyerTitle();
		editQrcode2Rating();
	}

	private void setFlyerTitle() {
		if (webViewItem != null) {
			setTitle(webViewItem.getScreentitle());
		} else {
			setTitle("");
		}
	}

	private void displayCustomHtml() {
		// The page URL is built from the item together with the screen width.
		int containerWidth = SpotliveTabBarRootActivity.getScreenWidth();
		String url = MousekeTools.makeDescWebViewUrl(webViewItem,
				containerWidth);
		webView.loadUrl(url);
	}
	
	private void editQrcode2Rating() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("评论");
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// When this reports that login is needed, the tap does nothing more.
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				MousekeTools.displayNextUi(
						transaction.getTransactionId(), transaction.getParentId(), 10019,
						"", null, context);
			}
		});
	}
	
	private void initMainlayout() {
		LinearLayout mainLayout = (LinearLayout) View
				.inflate(
						context,
						ResourceIndex
								.getResourceId("R.layout.kayidai_flyer"), null);
		currentLayout.addView(mainLayout, params);
		webLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.kayidai_flyer"));
		more = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.kayidai_flyer_more"));
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Item item = new Item();
				// If the special data or its member service entry is missing, the tap is ignored.
				if (ZZT.specialDataDict == null || ZZT.specialDataDict.memberServiceList == null) {
					return;
				}
				item.setParentId(ZZT.specialDataDict.memberServiceList.parentId);
				item.setItemId(ZZT.specialDataDict.memberServiceList.itemId);
				item.setSpotLayout(ZZT.specialDataDict.memberServiceList.spotLayout);
				// spotLayout is also copied into option1 as a string, in addition to
				// setSpotLayout.
				item.setOption1(String.valueOf(ZZT.specialDataDict.memberServiceList.spotLayout));
				item.setTitle(ZZT.specialDataDict.memberServiceList.title);
				item.setType(ZZT.specialDataDict.memberServiceList.type);
				item.payModuleFromHomePage = false;
				item.displayNextModule(context);
			}
		});
	}

	/**
	 * When this is true, the comment button shows and the member view applies even for a user who
	 * is not logged in.
	 */
	private boolean showRatBtnAlways() {
		return CurrentApp.cAisDuolacaiquan();
	}
	
	private void updateMore() {
		boolean isKydHuiyuan = false;
		if (DalratorLoginAdapter.hasLogin() || showRatBtnAlways()) {
			title_right_btn.setVisibility(View.VISIBLE);
		}else {
			title_right_btn.setVisibility(View.GONE);
		}
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		// && binds tighter than ||, so this reads as (userInfo exists and is a member) or the
		// always-show flag.
		if (userInfo != null && userInfo.isKayidaiHuiyuan() || showRatBtnAlways()) {
			isKydHuiyuan = true;
		}
		if (isKydHuiyuan) {
			more.setVisibility(View.GONE);
			if (webView != null) {
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves touches to the web view, so members can scroll
						// freely.
						return false;
					}
				});
			}
		} else {
			more.setVisibility(View.VISIBLE);
			if (webView != null) {
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {// 滑动时拦截触摸
							// Only moves are consumed; taps still reach the page.
							return true;
						}
						return false;
					}
				});
			}
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		showWebView();
		setFlyerTitle();
		updateMore();
	}
	
	protected void showWebView() {
		List<Item> items = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), String.valueOf(12),
				0);
		// If no item matches, a webViewItem found earlier is kept.
		if (items != null && items.size() > 0) {
			webViewItem = items.get(0);
		}
		if (webViewItem == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
			return;
		}
		// The view is created and the URL loaded only once; later updateList calls do not reload
		// the page.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webLayout.addView(webView);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			// The web view pauses and resumes with the module.
			webView.onPause();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
		// This runs again on each resume so the button and link follow the current login and
		// membership.
		updateMore();
	}
}
