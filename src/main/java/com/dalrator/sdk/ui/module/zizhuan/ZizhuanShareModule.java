/*
 * Turns a shared web page into a shareable story with an optional user ad, a chosen thumbnail, a
 * preview step and balance-gated paid sharing, shown as four pager pages: page view, ad settings,
 * thumbnail choice and preview. In this code only move2partx selects pager pages, and it records
 * forward moves so controlBack can unwind them. On load the page HTML is posted to a check-in
 * service whose reply starts either article-image downloads or a goto-URL and check-out chain.
 * These set hasVideo and initComplete, which hold back sharing until done, failed or timed out.
 * Posting the story returns a sid and URL that become the share URL before showNextModule
 * continues.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BaseNetBean;
import com.dalrator.sdk.beans.NoNetWebViewClient;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.thread.AyGetRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.thread.UploadRunnable;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.WebViewImageAdapter;
import com.dalrator.sdk.ui.module.zizhuan.entity.CheckInResult;
import com.dalrator.sdk.ui.module.zizhuan.entity.CheckoutResult;
import com.dalrator.sdk.ui.module.zizhuan.entity.EditHistory;
import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.entity.Taocan;
import com.dalrator.sdk.ui.module.zizhuan.popwindow.EditHistoryPopWindow;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.ProgressWebView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts both as the screen module and as the ActionSheet listener for picking an ad image; most
 * state lives in fields shared between the UI callbacks, network listeners and image-loader
 * callbacks below.
 */
public class ZizhuanShareModule extends SpotliveModule {
	/**
	 * Clear buttons on the ad settings page; each one empties only its matching field.
	 */
	ImageView deleteLink;
	ImageView deleteTitle;
	ImageView deleteDesc;

	AyButton btn_view;
	AyButton btn_share;
	AyButton btn_tuiguang;
	/**
	 * Index of the visible pager page, 0 to 3; share pricing and the title bar layout both branch
	 * on it.
	 */
	private int viewPagerPosition = 0;
	/**
	 * Null until initShareBody parses the transmitted JSON or initShareBodyByWebPage builds one
	 * from the transaction's item, so most callers test it first.
	 */
	private ShareBody shareBody;
	private ProgressWebView webView;
	private LinearLayout layout;
	private ProgressBar progressBar;
	CheckInResult checkInResult;
	WebViewImageAdapter imageAdapter;
	/**
	 * Thumbnail candidates backing the chooser pager; parseDoc appends scraped URLs while the
	 * check-out and article loaders insert their main image at index 0, so the order shifts as
	 * results arrive.
	 */
	List<String> imgsInWebView = new ArrayList<String>();
	/**
	 * Boolean keys read by initMyTag from a JSONObject passed to this module.
	 */
	public static final String tag_Video = "tag_Video";
	public static final String tag_WebViewVc = "tag_webview_vc";
	/**
	 * False while the page analysis runs; share and edit entry points then only show the loading
	 * toast. Set true by analysis completion, by the failure paths, or by the setTimeOut timer.
	 */
	private boolean initComplete = false;
	/**
	 * True once a check-in reply accepted the page as a video page; clickShareSoon and the title
	 * share icon wait on initComplete only in that case.
	 */
	private boolean hasVideo = false;
	AyButton part3Ok;

	/**
	 * Remembers that the payment list was opened from here, so spotliveOnResume moves on to ad
	 * settings only for a top-up this module asked for.
	 */
	boolean showChongzhiModule = false;

	EditText adTitle;
	EditText adDesc;
	EditText linkUrl;
	RelativeLayout imgLayout;
	private LinearLayout part1Layout;
	private ScrollView part2Layout;
	private ScrollView part3Layout;
	private LinearLayout part4Layout;
	private IndexViewPager viewPager;
	/**
	 * When this or isWebViewVc is set, setAndStart builds no layout and updateList builds it once
	 * the item data arrives.
	 */
	private boolean isMySelfVideoLink = false;
	CheckoutResult checkoutResult;
	private boolean isWebViewVc = false;
	private LoginViewPagerAdapter loginViewPagerAdapter;

	/**
	 * Keeps the ad-settings ScrollView from taking vertical drags while a finger is down on the
	 * description field, so the multi-line EditText can scroll its own text; returning false lets
	 * the EditText still handle the event.
	 */
	View.OnTouchListener part2EditListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Down and move claim the gesture and up releases it, so the ScrollView scrolls
				// again after the finger lifts; other actions keep the last state.
				part2Layout.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				part2Layout.requestDisallowInterceptTouchEvent(false);
				break;

			case MotionEvent.ACTION_MOVE:
				part2Layout.requestDisallowInterceptTouchEvent(true);
				break;

			}
			return false;
		}
	};
	/**
	 * userHasOperation turns true on any move off page 0 or a tap on the title share icon.
	 */
	EditHistoryPopWindow historyPopWindow;
	boolean userHasOperation = false;
	private String part2EditImgUrl;
	private EditHistory chooseEditHis;
	/**
	 * When false, the promote button posts straight away because the user re-picked the same saved
	 * history; true forces the preview prompt first.
	 */
	boolean chooseAgain = true;
	int currentIndex = 0;
	private ProgressWebView yulanWebView;

	String part3ChooseImgUrl = "";
	/**
	 * Keeps the thumbnail choice in step with the pager: the selected index picks an entry from
	 * imgsInWebView, which becomes shareBody.imageUrl and the large preview icon.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			part3ViewPager.setCurrentItem(currentIndex);
			part3ChooseImgUrl = imgsInWebView.get(currentIndex);
			shareBody.imageUrl = part3ChooseImgUrl;
			LoadImage.displayImage(part3ChooseImgUrl, part3Icon);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	IndexViewPager part3ViewPager;
	TextView part3Desc;
	TextView part3Title;
	SpotliveImageView part3Icon;
	/**
	 * Action tags shared by shareNew, showNextModule and part3Tag, which records the action the
	 * chooser's OK button must finish.
	 */
	private static final int tag_yulan = 1;
	private static final int tag_share = 2;
	private static final int tag_tuiguang = 3;
	int part3Tag = tag_yulan;

	public ZizhuanShareModule(Context context) {
		super(context);
	}

	/**
	 * initMyTag runs before syncDate and the base start so the two mode flags are known; in either
	 * mode the pager is built later by updateList instead of here.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		initMyTag();
		syncDate(isMySelfVideoLink || isWebViewVc);
		super.setAndStart(transaction);
		if (!isMySelfVideoLink && !isWebViewVc) {
			initMainLayout();
			editLeftIcon(title_back);
		}
	}


	/**
	 * Pops the pager back stack. Example: going 0, 1, 2 stores 0 and 1; back from 2 pops 1 with
	 * animation since the gap is 1. Going 1 to 3 through the preview stores 1; back from 3 has a
	 * gap of 2 and jumps without animation. On page 0 the module closes, or in special mode opens
	 * a screen picked by the current app type.
	 */
	private void controlBack() {
		int lastPosition = 0;
		int size = pagerPositionArray.size();
		int currentPosition = viewPagerPosition;
		if (size > 0) {
			lastPosition = pagerPositionArray.get(size - 1);
		}
		if (currentPosition > 0) {
			int interval = currentPosition - lastPosition;
			if (interval > 1) {
				move2partx(lastPosition, false);
			} else {
				move2partx(lastPosition, true);
			}
			// The entry is removed after moving, so the next back step reads the one stored before
			// it.
			pagerPositionArray.remove(size - 1);
		} else {
			// In special mode there is nothing to pop to, so the app-type checks decide where back
			// leads; other app types do nothing here.
			if (!AppConfig.specialModeFlag) {
				ActivityStack.popAndFinish();
			} else {
				// 如果是快购模式就跳到快购主界面
				if (CurrentApp.currentAppIsKuaigou()) {
					MousekeTools.displayNextUi(null, null,
							10064, "", null,
							SpotLiveEngine.userInfo, context);
				} else if (CurrentApp.currentAppIsQrcode()) {
					MousekeTools.displayNextUi(null, null,
							10016, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		}
	}

	/**
	 * Turns the title's right button into a history picker. Histories are reloaded on each tap so
	 * entries saved since the last open show up; the button hides while the popup is open and the
	 * popup's dismiss listener restores it.
	 */
	private void editQrcode2CheckHis() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("记录");
		title_right_btn.setTextColor(ThemeColors.white);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					List<EditHistory> functions = EditHistory
							.getHistories(context);
					historyPopWindow.setFunctions(functions);
					historyPopWindow.showAsDropDown(title_layout);
					setTitle("我的广告");
					title_right_btn.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Handles share-now from page 0 or the title icon. With no image chosen yet: on page 0 a video
	 * page waits for analysis while other pages go to the thumbnail chooser; off page 0 the share
	 * is charged. With an image, only page 3, the preview, charges.
	 */
	private void clickShareSoon() {
		if (shareBody != null) {
			if (shareBody.imageUrl == null) {
				// 还未选择图片
				if (viewPagerPosition == 0) {
					if (hasVideo) {
						if (!initComplete) {
							showLoading();
						}
					} else {
						move2partx(2, true);
					}
				} else {
					shareNew(tag_share, true);
				}
			} else {
				// Example: sharing from page 2 with an image already chosen is free here, while
				// the same share from page 3 is charged.
				boolean needMoney = false;// 只有预览页分享时需要扣费
				if (viewPagerPosition == 0) {
					needMoney = false;
				} else if (viewPagerPosition == 3) {
					needMoney = true;
				} else {
					needMoney = false;
				}
				shareNew(tag_share, needMoney);
			}
		}
	}

	/**
	 * Page 0 ignores tag and needMoney: it posts the original link as operation 3 and reuses
	 * oldShareUrl_edit when one exists. On other pages preview posts as operation 1, while share
	 * either opens the share screen directly for edited bodies and free shares, or for charged
	 * shares posts as operation 2 when the sid was already shared or the balance covers it,
	 * otherwise opens the payment list.
	 */
	private void shareNew(int tag, boolean needMoney) {
		if (!initComplete) {
			showLoading();
		} else if (shareBody != null) {
			if (viewPagerPosition == 0) {
				shareBody.operation = 3;
				getShareUrlFromService(shareBody, tag, true);
			} else {
				AyLog.d("分享链接", "needMondy => " + needMoney);
				AyLog.d("分享链接", shareBody.shareUrl);
				switch (tag) {
				case tag_yulan:
					shareBody.operation = 1;
					getShareUrlFromService(shareBody, tag, false);
					break;
				case tag_share:
					// Bodies opened for editing are shared as they are, without posting a story
					// first.
					if (shareBody.fromEdit) {
						setWebViewTitleByBadge();
						shareBody.badgeDescription = webViewDesc;
						SpotLiveEngine.startShareActivity(context, shareBody);
						break;
					}
					if (needMoney) {
						// A sid recorded by ZZT skips the local balance test; the post reply still
						// re-checks balance for operation 2.
						if (shareTheSameStory()) {
							setWebViewTitleByBadge();
							shareBody.badgeDescription = webViewDesc;
							shareBody.operation = 2;
							getShareUrlFromService(shareBody, tag, false);
							break;
						}
						if (moneyIsEnough(context)) {
							setWebViewTitleByBadge();
							shareBody.badgeDescription = webViewDesc;
							shareBody.operation = 2;
							getShareUrlFromService(shareBody, tag, false);
							break;
						}
						showChongzhiModule();
						break;
					}
					setWebViewTitleByBadge();
					shareBody.badgeDescription = webViewDesc;
					SpotLiveEngine.startShareActivity(context, shareBody);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Only fills a missing share body, so one built by initShareBodyByWebPage is kept; a parse
	 * failure leaves it null and the pages fall back to their null checks.
	 */
	private void initShareBody() {
		if (shareBody == null) {
			Transmit transmit = (Transmit) getObject();
			if (transmit != null && transmit.jsonString != null) {
				try {
					shareBody = ShareBody.jsonToShareBody(new JSONObject(
							transmit.jsonString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds page 0: the web view uses the application context and is attached to the container
	 * that ayRecycle later clears. Tapping the ad image opens ad settings only after analysis,
	 * login and a balance check, else the payment list.
	 */
	private void initPart1Layout() {
		initShareBody();
		editQrcode2Share();
		if (shareBody != null) {
			if (shareBody.title != null) {
				setTitle(shareBody.title);
			}
		}
		
		part1Layout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.zizhuan_share_module"),
				null);
		layout = (LinearLayout) part1Layout
				.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_share_webview"));
		webView = new ProgressWebView(context.getApplicationContext(), null);
		layout.addView(webView, params);

		progressBar = (ProgressBar) part1Layout.findViewById(ResourceIndex
				.getResourceId("R.id.zizhuan_share_webview_bar"));

		webView.setProgressbar(progressBar);

		image = (LinearLayout) part1Layout.findViewById(ResourceIndex
				.getResourceId("R.id.zizhuan_share_img"));
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if(!initComplete){
						showLoading();
					}else{
						// 点击后进入广告设置
						if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
							// With no usable plan or credit the user must top up first;
							// spotliveOnResume continues to page 1 afterwards.
							if (!moneyIsEnough(context)) {// 充值模块
								showChongzhiModule();
							} else {
								move2partx(1, true);
							}
						}
					}
				}
			}
		});

		isHideEditLayout();

		String url = null;
		if (shareBody != null) {
			url = shareBody.shareUrl;
			AyLog.d("网页图片链接", "shareBody url => " + url);
		}
		MousekeTools.initWebView(webView, context, false,
				new NoNetWebViewClient.LoadWebViewListener() {

					@Override
					public void loadSuccess(String url) {
					}

					@Override
					public void checkUrl(String _url) {
						// When navigation inside the page first reaches an article-host URL while
						// the original link was not one, that URL replaces oldShareUrl and the
						// analysis restarts for it; edited bodies are not re-analysed.
						if (shareBody != null && !shareBody.fromEdit) {
							if (!shareBody.oldShareUrl
									.contains("/mp.weixin.qq.com/")) {
								if (_url.contains("/mp.weixin.qq.com/")) {
									shareBody.oldShareUrl = _url;
									getWebViewH5(_url, true);
								}
							}
						}

					}
				});
		webView.setFocusable(false);
		// Edited bodies load plainly with no analysis. Others either show the copied value or load
		// with login headers, then start the check-in analysis on the same URL.
		if (shareBody != null && shareBody.fromEdit) {
			webView.loadUrl(url);
		} else {
			if (shareBody != null && shareBody.copyUrl) {
				displayCopyUrl(url);
			} else {
				// Cookies are cleared and synced before loading so the page request carries only
				// the headers supplied here.
				CookieManager.getInstance().removeAllCookie();
				CookieSyncManager.createInstance(context).sync();
				webView.loadUrl(url, DalratorLoginAdapter.getWebViewHeaders());
			}
			getWebViewH5(url, true);
		}
	}

	boolean displayLocalH5 = false;

	/**
	 * A copied value that is not a recognised or http(s) URL is treated as text: the item's
	 * description page is shown and displayLocalH5 marks the page as local content.
	 */
	private void displayCopyUrl(String url) {
		if (MousekeTools.checkUrl(url) || url.startsWith("http://")
				|| url.startsWith("https://")) {
			webView.loadUrl(url, null);
		} else {
			displayLocalH5 = true;
			displayCustomHtml();
		}
	}

	/**
	 * The description page is built from the transaction's item at screen width; the share icon
	 * and ad entry are hidden for it.
	 */
	private void displayCustomHtml() {
		item = MousekeTools.getItemWithTransaction(transaction);
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		hideRightShare();
		hideEditImg();
		String webviewUrl = MousekeTools.makeDescWebViewUrl(item, screenWidth);
		webView.loadUrl(webviewUrl);
	}

	String webViewTitle;
	String webViewDesc;

	/**
	 * Builds page 1, the ad form. Preview, share and promote each validate with checkPart2, save
	 * the form as a new selected history when it differs from the selected one, and clear
	 * hasUserAd so the next post uploads the new ad instead of reusing editShareUrl.
	 */
	private void initPart2Layout() {
		part2Layout = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.zizhuan_share_part2"), null);
		imgLayout = (RelativeLayout) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_imglayout"));
		part2_img = (SpotliveImageView) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_img"));
		linkUrl = (EditText) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_url"));
		adTitle = (EditText) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_title"));
		adDesc = (EditText) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_desc"));
		btn_view = (AyButton) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_view"));
		btn_share = (AyButton) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_share"));
		btn_tuiguang = (AyButton) findViewById(part2Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part2_tuiguang"));
		btn_tuiguang.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray, ThemeColors.white);
		btn_tuiguang.setText("付费推广");
		btn_view.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray, ThemeColors.white);
		btn_view.setText("预\t览");
		btn_share.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray, ThemeColors.white);
		btn_share.setText("分\t享");

		deleteLink = (ImageView) findViewById(part2Layout, ResourceIndex
				.getResourceId("R.id.zizhuan_share_part2_deletelink"));
		deleteTitle = (ImageView) findViewById(part2Layout, ResourceIndex
				.getResourceId("R.id.zizhuan_share_part2_deletetitle"));
		deleteDesc = (ImageView) findViewById(part2Layout, ResourceIndex
				.getResourceId("R.id.zizhuan_share_part2_deletedesc"));
		adDesc.setOnTouchListener(part2EditListener);

		deleteLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linkUrl.setText("");
			}
		});
		deleteTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adTitle.setText("");
			}
		});
		deleteDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adDesc.setText("");
			}
		});

		imgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showActionSheet();
				}
			}
		});

		btn_tuiguang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 推广
				if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
					if (checkPart2()) {
						// Unchanged fields plus a deliberate reselection of the same history mean
						// the ad was already previewed, so promotion posts at once.
						if (!hisHasChange() && !chooseAgain) {// 数据没改变
							if (shareBody != null) {
								getShareUrlFromService(shareBody, tag_tuiguang,
										false);
							}
						} else {// 数据改变，提示用户预览
							// The dialog's confirm button means preview and its cancel button
							// means promote; both first save the current fields as the selected
							// history.
							AyDialog
									.showSimpleMsg(
											context,
											"建议您先预览效果,确认无误后再进行下一步",
											"预览",
											"推广",
											new AyDialog.AyDialogLastListener() {

												@Override
												public void clickCancel() {// 推广
													EditHistory editHistory = new EditHistory();
													editHistory.subTitle = adDesc
															.getText()
															.toString()
															.trim();
													editHistory.title = adTitle
															.getText()
															.toString()
															.trim();
													// Either the cropped local file or the path restored
													// from a saved history.
													editHistory.imgPath = part2EditImgUrl;
													editHistory.isSelect = true;
													editHistory.linkUrl = linkUrl
															.getText()
															.toString().trim();
													addNewHis(editHistory);
													chooseEditHis = editHistory;
													updatePart2ByChooseEditHis();
													if (shareBody != null) {
														// Clearing hasUserAd makes getShareUrlFromService
														// upload the new fields instead of reusing the
														// earlier ad URL.
														shareBody.hasUserAd = false;
													}
													if (shareBody != null) {
														getShareUrlFromService(
																shareBody,
																tag_tuiguang,
																false);
													}
												}

												@Override
												public void clickOk() {// 预览
													EditHistory editHistory = new EditHistory();
													editHistory.subTitle = adDesc
															.getText()
															.toString()
															.trim();
													editHistory.title = adTitle
															.getText()
															.toString()
															.trim();
													editHistory.imgPath = part2EditImgUrl;
													editHistory.isSelect = true;
													editHistory.linkUrl = linkUrl
															.getText()
															.toString().trim();
													addNewHis(editHistory);
													chooseEditHis = editHistory;
													updatePart2ByChooseEditHis();
													if (shareBody != null) {
														shareBody.hasUserAd = false;
													}
													if (shareBody != null) {
														// Without a server thumbnail and with scraped images
														// on hand, the user picks one on page 2 first and
														// part3Tag remembers that preview follows; otherwise
														// the preview is posted directly.
														if (needChooseIconImg()
																&& imgsInWebView
																		.size() > 0) {
															move2partx(2, true);
															part3Tag = tag_yulan;
														} else {
															shareNew(tag_yulan,
																	false);
														}
													}

												}
											});
						}
					}
				}
			}
		});

		btn_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 预览
				if (AvoidDoubleClick.clickAble()) {
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						if (checkPart2()) {
							MousekeTools.hideSoftInputWindow(context);
							// Only a changed form creates a history entry, so previewing the same
							// ad twice stores it once.
							if (hisHasChange()) {// 数据已经改变
								EditHistory editHistory = new EditHistory();
								editHistory.subTitle = adDesc.getText()
										.toString().trim();
								editHistory.title = adTitle.getText()
										.toString().trim();
								editHistory.imgPath = part2EditImgUrl;
								editHistory.isSelect = true;
								editHistory.linkUrl = linkUrl.getText()
										.toString().trim();
								addNewHis(editHistory);
								chooseEditHis = editHistory;
								updatePart2ByChooseEditHis();
								if (shareBody != null) {
									shareBody.hasUserAd = false;
								}
							}
							if (shareBody != null) {
								if (needChooseIconImg()
										&& imgsInWebView.size() > 0) {
									move2partx(2, true);
									part3Tag = tag_yulan;
								} else {
									shareNew(tag_yulan, false);
								}
							}
						}
					}
				}
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
					if (checkPart2()) {
						if (hisHasChange()) {// 数据已经改变
							EditHistory editHistory = new EditHistory();
							editHistory.subTitle = adDesc.getText().toString()
									.trim();
							editHistory.title = adTitle.getText().toString()
									.trim();
							editHistory.imgPath = part2EditImgUrl;
							editHistory.isSelect = true;
							editHistory.linkUrl = linkUrl.getText().toString()
									.trim();
							addNewHis(editHistory);
							chooseEditHis = editHistory;
							updatePart2ByChooseEditHis();
							if (shareBody != null) {
								shareBody.hasUserAd = false;
							}
						}
						if (shareBody != null) {
							// Same routing as preview, but the chooser's OK then runs a charged
							// share.
							if (needChooseIconImg() && imgsInWebView.size() > 0) {
								move2partx(2, true);
								part3Tag = tag_share;
							} else {
								shareNew(tag_share, true);
							}
						}
					}
				}
			}
		});
		initPopWindow();
	}

	/**
	 * Persists one entry through EditHistory; the popup list is re-read from storage on its next
	 * opening.
	 */
	private void addNewHis(EditHistory editHistory) {
		EditHistory.saveOneEditHistory(context, editHistory);
	}

	private LinearLayout image;
	CheckoutResult checkoutResult_weixin;

	/**
	 * Requires an image, a non-blank title and a non-blank description, showing the first one
	 * missing; the link may stay empty.
	 */
	private boolean checkPart2() {
		if (part2EditImgUrl == null) {
			AyDialog.showSimpleMsgOnlyOk(context, "请编辑图片");
			return false;
		} else if (adTitle.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请编辑广告标题");
			return false;
		} else if (adDesc.getText().toString().trim().equals("")) {
			AyDialog.showSimpleMsgOnlyOk(context, "请编辑广告描述");
			return false;
		}
		return true;
	}

	/**
	 * True only when neither the video check-out result nor the article result supplies a small
	 * image. Example: no check-out result and an article result whose small image is empty gives
	 * true.
	 */
	private boolean needChooseIconImg() {
		return (checkoutResult == null || TextUtils
				.isEmpty(checkoutResult.img.small))
				&& (checkoutResult_weixin == null || TextUtils
						.isEmpty(checkoutResult_weixin.img.small)); // 没有缩略图时需要手动选择
	}

	/**
	 * With no selected history and a non-empty title the form counts as changed; callers reach
	 * this after checkPart2 required a title. Otherwise the trimmed link, title and description
	 * and the image path are compared with the selection, and any difference, including a null
	 * image path, returns true.
	 */
	private boolean hisHasChange() {
		String title = adTitle.getText().toString();
		if (chooseEditHis == null && !title.equals("")) {
			return true;
		}
		boolean sameImg = false;
		if (part2EditImgUrl != null
				&& part2EditImgUrl.equals(chooseEditHis.imgPath)) {
			sameImg = true;
		}
		boolean sameUrl = linkUrl.getText().toString().trim()
				.equals(chooseEditHis.linkUrl);
		boolean sameHisTitle = adTitle.getText().toString().trim()
				.equals(chooseEditHis.title);
		boolean sameHisDesc = adDesc.getText().toString().trim()
				.equals(chooseEditHis.subTitle);
		return !(sameImg && sameUrl && sameHisTitle && sameHisDesc);
	}

	SpotliveImageView part2_img;

	boolean hasShow = false;

	private void showShareDialog() {
		if (shareBody != null && !shareBody.fromEdit) {
			if (!hasShow) {
				if (viewPagerPosition == 0) {
					if (!userHasOperation&&!displayLocalH5) {
						ZizhuanDialog.showSimpleMsg(context,
								new ZizhuanDialog.ZizhuanListener() {

									@Override
									public void insertAd() {
										if (AvoidDoubleClick.clickAble()) {
											move2partx(1, true);
										}
									}

									@Override
									public void shareSoon() {
										if (AvoidDoubleClick.clickAble()) {
											if (!LoginUiActivity
													.needLoginFromLoginActivity(context)) {
												clickShareSoon();
											}
										}
									}
								});
						hasShow = true;
					}
				}
			}
		}
	}

	/**
	 * Builds page 2, the thumbnail chooser. Page images are fetched in the background once a share
	 * URL exists and the chooser refreshes when they arrive.
	 */
	private void initPart3Layout() {

		part3Layout = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.zizhuan_share_part3"), null);
		part3ViewPager = (IndexViewPager) findViewById(part3Layout,
				ResourceIndex.getResourceId("R.id.zizhuan_share_part3_imgs"));
		part3ViewPager.setScanScroll(true);
		part3Icon = (SpotliveImageView) findViewById(part3Layout,
				ResourceIndex
						.getResourceId("R.id.zizhuan_share_part3_chooseimg"));
		part3Title = (TextView) findViewById(part3Layout, ResourceIndex
				.getResourceId("R.id.zizhuan_share_part3_title"));
		part3Desc = (TextView) findViewById(part3Layout, ResourceIndex
				.getResourceId("R.id.zizhuan_share_part3_desc"));
		part3Ok = (AyButton) findViewById(part3Layout, ResourceIndex
				.getResourceId("R.id.zizhuan_share_part3_ok"));
		part3Ok.setSpecialBtn(context, ThemeColors.resolveThemeColor(),
				ThemeColors.lightGray, ThemeColors.white);
		part3Ok.setText("确\t\t定");

		part3Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean hasClick = false;
				// Only the share action is charged from the chooser; preview and promotion pass
				// false.
				if (part3Tag == tag_share) {
					hasClick = true;
				}
				shareNew(part3Tag, hasClick);
			}
		});
		// Without a share URL the chooser stays empty until the check-out or article loaders add
		// images.
		if (shareBody != null && shareBody.shareUrl != null) {
			getImgUrlsFromHtml(shareBody.shareUrl, new GetWebViewInfoListener() {
				@Override
				public void getOver() {
					updatePart3Layout();
				}
			});
		}
	}

	// 在主线程刷新图片选择页
	private void updatePart3Layout() {
		// Posted to the main looper because callers include worker-thread and loader callbacks.
		// The adapter is made once and later only re-fed, so the pager keeps currentIndex; the
		// share image is set from the list only when none is chosen, which keeps a server-picked
		// image.
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (imageAdapter == null) {
					imageAdapter = new WebViewImageAdapter(
							((FragmentActivity) context)
									.getSupportFragmentManager());
					imageAdapter.setItems(imgsInWebView);
					part3ViewPager.setAdapter(imageAdapter);
					part3ViewPager.setOnPageChangeListener(pageListener);
				} else {
					imageAdapter.setItems(imgsInWebView);
					imageAdapter.notifyDataSetChanged();
				}
				if (imgsInWebView.size() > 0) {
					// currentIndex is the last page the user selected, so a refresh keeps the same
					// position even after entries are inserted at the front.
					part3ChooseImgUrl = imgsInWebView.get(currentIndex);
					if (shareBody.imageUrl == null) {
						shareBody.imageUrl = part3ChooseImgUrl;
					}
					LoadImage.displayImage(part3ChooseImgUrl, part3Icon);
				}
				if (webViewTitle != null) {
					part3Title.setText(webViewTitle);
					setWebViewTitleByBadge();
				}
				if (webViewDesc != null) {
					part3Desc.setText(webViewDesc);
					shareBody.badgeDescription = webViewDesc;
				}
			}
		});
	}

	/**
	 * Builds page 3, whose web view is loaded only by showYulanModule with the posted share URL.
	 */
	private void initPart4Layout() {
		part4Layout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.zizhuan_part4_yulan"), null);

		yulanWebView = new ProgressWebView(context.getApplicationContext(),
				null);
		part4Layout.addView(yulanWebView, params);
		MousekeTools.initWebView(yulanWebView, context, false);
	}

	/**
	 * Restores the history flagged as selected into the form. chooseAgain is set back to true
	 * after the restore so the first promotion still prompts for preview. Item clicks select
	 * exactly one entry, persist the list, and leave chooseAgain false only when the same entry as
	 * before is picked.
	 */
	private void initPopWindow() {
		historyPopWindow = new EditHistoryPopWindow(context);
		List<EditHistory> functions = EditHistory.getHistories(context);
		historyPopWindow.setFunctions(functions);
		for (EditHistory editHistory : functions) {
			if (editHistory.isSelect) {
				chooseEditHis = editHistory;
				updatePart2ByChooseEditHis();
				chooseAgain = true;
				break;
			}
		}
		historyPopWindow.setOnPopItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<EditHistory> mFunctions = historyPopWindow.getFunctions();

				EditHistory chooiseHis = null; // 本次点击选中的一项

				int lastSize = mFunctions.size();
				for (int i = 0; i < lastSize; i++) {
					EditHistory mFunc = mFunctions.get(i);
					if (i == position) {
						mFunc.isSelect = true;
						chooiseHis = mFunc;
					} else {
						mFunc.isSelect = false;
					}
				}
				// Selection flags are saved before the form refresh, so the chosen entry is
				// restored the next time the screen opens.
				EditHistory.saveEditHistories(context, mFunctions);

				// Compared against the previous selection before chooseEditHis is replaced below.
				boolean chooseSame = EditHistory.isTheSame(chooiseHis,
						chooseEditHis);
				chooseEditHis = historyPopWindow.getFunctions().get(position);
				updatePart2ByChooseEditHis();
				if (chooseSame) {
					chooseAgain = false;
				} else {
					chooseAgain = true;
				}
				historyPopWindow.dismiss();
			}
		});
		historyPopWindow.setOnDismisslistener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTitle("广告设置");
				title_right_btn.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Copies the selected history into the form and into the share body's title, message,
	 * read-more URL and upload image, then clears chooseAgain; a null selection changes nothing.
	 */
	private void updatePart2ByChooseEditHis() {
		if (chooseEditHis != null) {
			part2EditImgUrl = chooseEditHis.imgPath;
			adTitle.setText(chooseEditHis.title);
			adDesc.setText(chooseEditHis.subTitle);
			linkUrl.setText(chooseEditHis.linkUrl);
			// The preview bitmap is read from the local image path.
			part2_img.setImageBitmap(WebImageCache.readBitMap(part2EditImgUrl));
			if (shareBody != null) {
				shareBody.refreshUploadImg(part2EditImgUrl);
				shareBody.title = chooseEditHis.title;
				shareBody.message = chooseEditHis.subTitle;
				shareBody.readMoreUrl = chooseEditHis.linkUrl;
			}
			chooseAgain = false;
		}
	}

	/**
	 * The sheet lists AppConfig.pickOptions; onOtherButtonClick treats index 0 as the camera and 1
	 * as the gallery, and the host must be a FragmentActivity.
	 */
	private void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(AppConfig.pickOptions)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Both choices return through the host activity's result codes; the chosen file then reaches
	 * sendInitImageMessage and goes on to cropping.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent = null;
		switch (index) {
		case 0:
			intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent,
					DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(intent,
					DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		}
	}

	/**
	 * An empty path means nothing was picked, so cropping is skipped.
	 */
	@Override
	public void sendInitImageMessage(String imgUrl) {
		super.sendInitImageMessage(imgUrl);
		if (!TextUtils.isEmpty(imgUrl)) {
			editImage(imgUrl);
		}
	}

	/**
	 * 剪裁图片
	 */
	private void editImage(String imgUrl) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imgUrl);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * The cropped file becomes both the form image and the upload image; the selected history is
	 * left unchanged, so hisHasChange reports the new image as a change.
	 */
	@Override
	public void sendCropImageMessage(String url) {
		super.sendCropImageMessage(url);
		shareBody.refreshUploadImg(url);
		part2EditImgUrl = url;
		part2_img.setImageBitmap(WebImageCache.readBitMap(url));
	}

	/**
	 * Back is consumed here and routed through the pager back stack.
	 */
	@Override
	public boolean goBack() {
		controlBack();
		return true;
	}

	/**
	 * Back stack of pages left by forward moves; controlBack pops one entry per back step.
	 */
	private List<Integer> pagerPositionArray = new ArrayList<Integer>();

	/**
	 * Only forward moves push, so going back never grows the stack. Example: at page 1, moving to
	 * 3 pushes 1 and sets the title for page 3, while moving from 2 to 1 pushes nothing. Any move
	 * to a page other than 0 counts as user activity.
	 */
	private void move2partx(int pager, boolean isAnimal) {
		int position = viewPagerPosition;
		if (pager > position) {
			pagerPositionArray.add(position);
		}

		viewPagerPosition = pager;
		viewPager.setCurrentItem(viewPagerPosition, isAnimal);
		setCurrentTitle();
		if (pager != 0) {
			userHasOperation = true;
		}

	}

	/**
	 * Configures the title bar per page: share icon on the page view and preview, history button
	 * only on ad settings.
	 */
	private void setCurrentTitle() {
		switch (viewPagerPosition) {
		case 0:
			showRightShare();
			hideRightBtn();
			if (shareBody != null && shareBody.badgeTitle != null) {
				setTitle(shareBody.badgeTitle);
			} else {
				setTitle("");
			}
			editQrcode2Share();
			break;
		case 1:
			hideRightShare();
			showRightBtn();
			setTitle("广告设置");
			editQrcode2CheckHis();
			break;
		case 2:
			hideRightShare();
			hideRightBtn();
			setTitle("分享设置");
			break;
		case 3:
			showRightShare();
			hideRightBtn();
			setTitle("预览广告");
			break;
		default:
			setTitle("");
			break;
		}
	}

	private void hideRightBtn() {
		title_right_btn.setVisibility(View.GONE);
	}

	private void showRightBtn() {
		title_right_btn.setVisibility(View.VISIBLE);
	}

	private void hideRightShare() {
		title_qrcode.setVisibility(View.GONE);
	}

	private void showRightShare() {
		title_qrcode.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the step that follows a successful post: preview, the share screen with badge title and
	 * description filled in, or paid promotion.
	 */
	private void showNextModule(ShareBody shareBody, int tag) {
		switch (tag) {
		case 1:
			showYulanModule();
			break;
		case tag_share:
			setWebViewTitleByBadge();
			shareBody.badgeDescription = webViewDesc;
			SpotLiveEngine.startShareActivity(context, shareBody);
			break;
		case tag_tuiguang:
			Mission mission = new Mission();
			// The sid comes from the last story post reply.
			mission.sid = shareBody.sid;
			mission.operation = 2;
			JSONObject jsonObject = mission.toJsonObject();
			MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_tg_pay, context,jsonObject);
			break;

		default:
			break;
		}
	}

	/**
	 * Moves to the preview page first, then loads the share URL that the post has just set.
	 */
	private void showYulanModule() {
		move2partx(3, true);
		yulanWebView.loadUrl(shareBody.shareUrl);
	}

	private void hideEditImg() {
		image.setVisibility(View.GONE);
	}

	/**
	 * Ends the wait on analysis after timeOut milliseconds whatever its state, treating the page
	 * as not a video; the Handler binds to the calling thread's looper.
	 */
	private void setTimeOut(int timeOut) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hasVideo = false;
				initComplete = true;
			}
		}, timeOut);
	}

	/**
	 * Called on the main looper once the page images have been parsed.
	 */
	public interface GetWebViewInfoListener {
		public void getOver();
	}

	/**
	 * 获取图片链接
	 */
	private void getImgUrlsFromHtml(final String finalUrl,
			final GetWebViewInfoListener getWebViewInfoListener) {
		// Only URLs accepted by MousekeTools.checkUrl or starting with http(s) are fetched; for
		// anything else the list stays as is and the listener is not called.
		boolean checkUrl = MousekeTools.checkUrl(finalUrl)
				|| finalUrl.startsWith("http://")
				|| finalUrl.startsWith("https://");
		if (checkUrl) {
			// jsoup fetching runs on a worker thread. Parsing and the listener run on the main
			// looper, where the image list is also changed by load callbacks.
			new Thread() {
				@Override
				public void run() {
					try {
						final Document doc = org.jsoup.Jsoup
								.connect(finalUrl).get();
						new Handler(context.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									parseDoc(doc);
									if (getWebViewInfoListener != null) {
										getWebViewInfoListener.getOver();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * The left icon follows the app mode, and its click goes through the same back stack as the
	 * system back key.
	 */
	private void editLeftIcon(ImageView imageView) {
		imageView.setEnabled(true); // 设置是否可用
		imageView.setClickable(true);// 设置是否可以点击
		if (!AppConfig.specialModeFlag) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(AppConfig.backIconRes);
		} else if (CurrentApp.currentAppIsKuaigou()||CurrentApp.currentAppIsQrcode()) {
			imageView.setImageResource(AppConfig.menuIconRes);
		} else {
			imageView.setVisibility(View.GONE);
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					controlBack();
				}
			}
		});
	}

	private void parseDoc(Document doc) {
		if (shareBody != null && shareBody.imageUrl != null) {
			// The current share image goes first so the chooser opens on it.
			imgsInWebView.add(shareBody.imageUrl);// 将分享代表图片作为第一个元素
		}
		Elements elements = doc.select("img");
		// One typed image on the page switches the whole scan to data-src, so untyped images are
		// skipped then.
		boolean hasDataType = false;
		for (Element e : elements) {
			if (e.hasAttr("data-type")) {
				hasDataType = true;
				break;
			}
		}
		for (Element e : elements) {

			boolean e1 = e.hasAttr("data-type");
			if (e1) {
				String dataType = e.attr("data-type");
				if (dataType != null) {
					dataType = dataType.trim();
					if (dataType.equals("jpg") || dataType.equals("png")
							|| dataType.equals("PNG")
							|| dataType.equals("jpeg")
							|| dataType.equals("JPG")
							|| dataType.equals("JPEG")) {
						String imgUrl = e.attr("data-src");
						if (imgUrl != null && !imgUrl.equals("")
								&& imgUrl.trim().startsWith("http://")) {
							imgsInWebView.add(imgUrl);
							AyLog.d("网页图片链接", "img data-src imgUrl => "
									+ imgUrl);
						}
					}
				}
			} else {
				if (!hasDataType) {
					String imgUrl = e.attr("src");
					AyLog.d("网页图片链接", "img src imgUrl => " + imgUrl);
					if (imgUrl != null && !imgUrl.equals("")
							&& imgUrl.trim().startsWith("http://")) {
						imgsInWebView.add(imgUrl);
					} else {
						imgUrl = e.attr("data-ke-src");
						if (imgUrl != null && !imgUrl.equals("")
								&& imgUrl.trim().startsWith("http://")) {
							imgsInWebView.add(imgUrl);
						}
					}
				}
			}
		}
		Elements elementsScript = doc.select("script");
		for (Element e : elementsScript) {
			String content = e.data();
			// Example: "var xissJsonData = {...};" splits on "var" into a piece holding "
			// xissJsonData = {...};", which loses the name and every semicolon to leave the JSON
			// text; a parse failure only skips these images.
			if (content.contains("var xissJsonData =")) {
				String[] split = content.split("var");
				if (split.length > 1) {
					String result = split[1].replaceAll(" xissJsonData = ", "")
							.trim().replaceAll(";", "");
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("images")) {
							JSONArray imagesArray = jsonObject
									.getJSONArray("images");
							int size = imagesArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject2 = imagesArray
										.getJSONObject(i);
								if (jsonObject2.has("url")) {
									String url = jsonObject2.getString("url");
									if (url != null && !url.equals("")
											&& url.trim().startsWith("http://")) {
										imgsInWebView.add(url);
									}
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		webViewTitle = doc.title();
		setWebViewTitleByBadge();// 根据Badge来设置
		AyLog.d("网页图片链接", "webViewTitle => " + webViewTitle);
		for (Element e : doc.getElementsByTag("meta")) {
			String elementStr = e.attr("name");
			if (elementStr.equals("description")) {
				webViewDesc = e.attr("content");
				// Example: a 150-character description is capped at maxLength 100 and substring
				// keeps 99 characters; a 40-character one keeps 39; an empty one stays empty and
				// is not copied to the share body.
				int maxLength = webViewDesc.length();
				if (maxLength > 100) {
					maxLength = 100;
				}
				if (maxLength > 0) {
					webViewDesc = webViewDesc.substring(0, maxLength - 1);
					AyLog.d("网页图片链接", "webViewDesc => " + webViewDesc);
					shareBody.badgeDescription = webViewDesc;
				}
				break;
			}
		}
	}

	/**
	 * Fills the badge title from the page title only when it is an empty string; a null badge
	 * title is left untouched.
	 */
	private void setWebViewTitleByBadge() {
		if (shareBody != null && shareBody.badgeTitle != null
				&& shareBody.badgeTitle.equals("")) {
			shareBody.badgeTitle = webViewTitle;
		}
	}

	/**
	 * Flags the request so spotliveOnResume can continue to ad settings after a top-up.
	 */
	private void showChongzhiModule() {
		showChongzhiModule = true;
		MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_payList, context);
	}

	/**
	 * Reads the locally saved plan: a plan that canUse or an RMB credit of at least 1.0 is enough.
	 * Example: no plan and credit 0.5 gives false; no saved data at all also gives false.
	 */
	private boolean moneyIsEnough(Context context) {
		boolean noLimit = false;
		boolean hasCredit = false;
		Taocan taocanFromLocal = ZZT.getTaocanFromLocal(context);
		if (taocanFromLocal != null) {
			MyPlan myPlan = taocanFromLocal.getMyPlan();
			if (myPlan != null) {
				noLimit = myPlan.canUse();
			}

			if (taocanFromLocal.balance != null
					&& taocanFromLocal.balance.RMB != null) {
				hasCredit = taocanFromLocal.balance.RMB.credit >= 1.0;
			}
		}
		if (noLimit || hasCredit) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when ZZT already holds this share body's sid; ayRecycle clears those sids.
	 */
	private boolean shareTheSameStory() {
		return shareBody != null && ZZT.hasThisSid(shareBody.sid);
	}

	/**
	 * The title share icon waits on analysis only for video pages; for other pages clickShareSoon
	 * decides. Each tap counts as user activity.
	 */
	private void editQrcode2Share() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceIndex
				.getResourceId("R.drawable.zizhuan_share_right"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						userHasOperation = true;
						if (hasVideo) {
							if (!initComplete) {
								showLoading();
							} else {
								clickShareSoon();
							}
						} else {
							clickShareSoon();
						}
					}
				}
			}
		});
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("static-access")
	public void spotliveOnResume() {
		// When the payment module reports a top-up, the balance is sufficient and this module
		// asked for it, the page view moves straight on to ad settings without animation.
		super.spotliveOnResume();
		if (M_Zizhuan_chongzhi.userChongzhiJustNow) {
			if (moneyIsEnough(context)) {
				if (showChongzhiModule) {
					showChongzhiModule = false;
					if (viewPagerPosition == 0) {
						move2partx(1, false);
					}
				}
			}
		}
		if (webView != null) {
			webView.onResume();
		}
		if (yulanWebView != null) {
			yulanWebView.onResume();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
		if (yulanWebView != null) {
			yulanWebView.onPause();
		}
	}

	@Override
	public void ayRecycle() {
		// Both web views are detached from their containers and cleared, and the stored sids are
		// dropped.
		super.ayRecycle();
		if (webView != null) {
			MousekeTools.clearWebView(webView, layout);
		}
		if (yulanWebView != null) {
			MousekeTools.clearWebView(yulanWebView, part4Layout);
		}
		ZZT.clearSids();
	}

	/**
	 * Pager page indexes follow the order the views are added, 0 to 3, which move2partx and
	 * setCurrentTitle rely on. Page 0 is built first because it creates the share body that pages
	 * 1 and 2 read. The 20-second timer starts last.
	 */
	private void initMainLayout() {
		LinearLayout page1Layout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.quanmin_chexian"), null);
		viewPager = (IndexViewPager) findViewById(page1Layout, ResourceIndex
				.getResourceId("R.id.quanmin_chexian_pager"));
		// currentLayout and params come from the base module.
		currentLayout.addView(page1Layout, params);
		viewPager.setScanScroll(false);
		List views = new ArrayList();
		initPart1Layout();
		views.add(part1Layout);

		initPart2Layout();
		views.add(part2Layout);
		initPart3Layout();
		views.add(part3Layout);
		initPart4Layout();
		views.add(part4Layout);
		loginViewPagerAdapter = new LoginViewPagerAdapter(views);
		viewPager.setAdapter(loginViewPagerAdapter);
		setTimeOut(20000);
	}

	private void showLoading() {
		MousekeTools.showToast("网页加载中,请等待", context);
	}

	/**
	 * Reuses a URL already obtained when possible: a posted ad's editShareUrl for
	 * non-original-link requests, or oldShareUrl_edit for original-link requests. Otherwise
	 * uploads images with getBoothPostMap's JSON to the story endpoint. The reply's data.sid and
	 * data.url are stored, the url prefixed with a fixed host, then showNextModule runs; onFailed
	 * does nothing, so the user stays where they are.
	 */
	private void getShareUrlFromService(final ShareBody shareBodyParam,
			final int tag, final boolean shareOldLink) {
		if (shareBodyParam.hasUserAd && !shareOldLink) {
			shareBodyParam.shareUrl = shareBodyParam.editShareUrl;
			showNextModule(shareBodyParam, tag);
		} else if (shareOldLink) {
			if (shareBodyParam.oldShareUrl_edit != null
					&& !shareBodyParam.oldShareUrl_edit.equals("")) {
				shareBodyParam.shareUrl = shareBodyParam.oldShareUrl_edit;
				showNextModule(shareBodyParam, tag);
			} else {
				// shareOldLink is true in this branch, so includeFiles is false and only the share
				// image is listed.
				boolean includeFiles = false;
				if (!shareOldLink) {
					includeFiles = true;
				} else {
					includeFiles = false;
				}

				List<UploadFile> uploadImgs = UploadFile
						.getUploadFiles(getImageUrls(shareBodyParam,
								includeFiles));
				List<UploadFile> files = getFiles();

				// When article images were downloaded they replace the listed images, and the
				// edited ad image is put back in front only when files are included.
				if (files.size() > 0) {
					uploadImgs.clear();
					if (!TextUtils.isEmpty(part2EditImgUrl)) {
						if (includeFiles) {
							UploadFile uploadFile = new UploadFile();
							uploadFile.filePath = part2EditImgUrl;
							uploadFile.fileName = "zz_xuanchuan";
							uploadImgs.add(uploadFile);

						}
					}
				}
				for (UploadFile uploadFile : files) {
					uploadImgs.add(uploadFile);
				}
				UploadRunnable uploadRunnable = new UploadRunnable(context,
						ServerConfig.forumPostStoryUrl, uploadImgs,
						getBoothPostMap(shareBodyParam, includeFiles));
				uploadRunnable.hideDialog(false);
				uploadRunnable
						.setResponseListener(new BaseTask.ResponseListener() {
							@Override
							public void onSuccess(String resultStr) {
								boolean hasError = AyResponseTool
										.hasError(resultStr);
								if (!hasError) {
									try {
										JSONObject jsonObject = new JSONObject(
												resultStr);
										if (jsonObject.has("data")) {
											// {"data":{"sid":"1042329","url":"\/s\/8nid"},
											// "reload":0,"msg":null}
											JSONObject dataObj = jsonObject
													.getJSONObject("data");
											if (dataObj.has("sid")) {
												String sid = dataObj
														.getString("sid");
												if (dataObj.has("url")) {
													String url = dataObj
															.getString("url");
													// A new-ad post marks hasUserAd so later
													// non-original-link requests reuse editShareUrl
													// without another upload; an original-link post
													// fills oldShareUrl_edit instead.
													if (!shareOldLink) {
														shareBodyParam.hasUserAd = true;
														shareBodyParam.editShareUrl = "http://my.sharehost.example"
																+ url;
														shareBodyParam.shareUrl = shareBodyParam.editShareUrl;
													} else {
														shareBodyParam.oldShareUrl_edit = "http://my.sharehost.example"
																+ url;
														shareBodyParam.shareUrl = shareBodyParam.oldShareUrl_edit;
													}
												}
												shareBodyParam.sid = sid;
												// Operation 2 is the charged share; with too little
												// balance the payment list opens and the next module
												// is not shown.
												if (shareBodyParam.operation == 2) {// 付费分享需要检查余额
													boolean moneyIsEnough = moneyIsEnough(context);
													if (!moneyIsEnough) {
														showChongzhiModule();
														return;
													}
												}
												showNextModule(shareBodyParam,
														tag);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailed(String errorString) {
							}
						});
				ThreadEngine.getTe().postRunnable(uploadRunnable);
			}
		} else {
			// Reached only with shareOldLink false and hasUserAd false, so files are included and
			// the ad title, message and link are sent.
			boolean includeFiles = false;
			if (!shareOldLink) {
				includeFiles = true;
			} else {
				includeFiles = false;
			}

			List<UploadFile> uploadImgs = UploadFile
					.getUploadFiles(getImageUrls(shareBodyParam, includeFiles));
			List<UploadFile> files = getFiles();

			if (files.size() > 0) {
				uploadImgs.clear();
				if (!TextUtils.isEmpty(part2EditImgUrl)) {
					if (includeFiles) {
						UploadFile uploadFile = new UploadFile();
						uploadFile.filePath = part2EditImgUrl;
						uploadFile.fileName = "zz_xuanchuan";
						uploadImgs.add(uploadFile);
					}
				}
			}
			for (UploadFile uploadFile : files) {
				uploadImgs.add(uploadFile);
			}
			UploadRunnable uploadRunnable = new UploadRunnable(context,
					ServerConfig.forumPostStoryUrl, uploadImgs,
					getBoothPostMap(shareBodyParam, includeFiles));
			uploadRunnable.hideDialog(false);
			uploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String resultStr) {
					boolean hasError = AyResponseTool.hasError(resultStr);
					if (!hasError) {
						try {
							JSONObject jsonObject = new JSONObject(resultStr);
							if (jsonObject.has("data")) {
								// {"data":{"sid":"1042329","url":"\/s\/8nid"},
								// "reload":0,"msg":null}
								JSONObject dataObj = jsonObject
										.getJSONObject("data");
								if (dataObj.has("sid")) {
									String sid = dataObj.getString("sid");
									if (dataObj.has("url")) {
										String url = dataObj.getString("url");
										if (!shareOldLink) {
											shareBodyParam.hasUserAd = true;
											shareBodyParam.editShareUrl = "http://my.sharehost.example"
													+ url;
											shareBodyParam.shareUrl = shareBodyParam.editShareUrl;
										} else {
											shareBodyParam.oldShareUrl_edit = "http://my.sharehost.example"
													+ url;
											shareBodyParam.shareUrl = shareBodyParam.oldShareUrl_edit;
										}
									}
									shareBodyParam.sid = sid;
									if (shareBodyParam.operation == 2) {// 付费分享需要检查余额
										boolean moneyIsEnough = moneyIsEnough(context);
										if (!moneyIsEnough) {
											showChongzhiModule();
											return;
										}
									}
									showNextModule(shareBodyParam, tag);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailed(String arg0) {

				}
			});
			ThreadEngine.getTe().postRunnable(uploadRunnable);
		}
	}

	/**
	 * The first entry is the share image path from DalratorShare after initImageUrlByImgInWebView
	 * has settled which image that is; the ad's upload images follow only when includeFiles is
	 * set.
	 */
	private List<String> getImageUrls(ShareBody shareBody, boolean includeFiles) {
		List<String> uploadImgs = new ArrayList<String>();
		initImageUrlByImgInWebView();
		uploadImgs.add(DalratorShare.getShareImgPath(shareBody, context));
		if (includeFiles) {
			if (shareBody.uploadImgUrlList != null) {
				for (String uploadImg : shareBody.uploadImgUrlList) {
					uploadImgs.add(uploadImg);
				}
			}
		}
		return uploadImgs;
	}

	/**
	 * 分享图片为空或未缓存时，从网页中已缓存的图片里选取一张做为分享图片
	 */
	private void initImageUrlByImgInWebView() {
		// Each cached candidate with a non-zero size overwrites the choice, so the last one in the
		// list wins. Example: candidates a, b, c with a and c cached give c. This runs when no
		// share image is set or the set one is in no cache.
		if (shareBody.imageUrl == null || "".equals(shareBody.imageUrl)) {
			int size = imgsInWebView.size();
			for (int i = 0; i < size; i++) {
				Bitmap bitmap = LoadImage.getImageFromAllCache(imgsInWebView
						.get(i));
				if (bitmap != null) {
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					int realSize = bitmapWidth * bitmapHeight;
					if (realSize > 0) {
						shareBody.imageUrl = imgsInWebView.get(i);
					}
				}
			}
		} else {
			Bitmap imageFromAllCache = LoadImage
					.getImageFromAllCache(shareBody.imageUrl);
			if (imageFromAllCache == null) {
				int size = imgsInWebView.size();
				for (int i = 0; i < size; i++) {
					Bitmap bitmap = LoadImage.getImageFromAllCache(imgsInWebView
							.get(i));
					if (bitmap != null) {
						int bitmapWidth = bitmap.getWidth();
						int bitmapHeight = bitmap.getHeight();
						int realSize = bitmapWidth * bitmapHeight;
						if (realSize > 0) {
							shareBody.imageUrl = imgsInWebView.get(i);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the requestData JSON for a story post. Ad title, message and link go in only when
	 * files are included and non-empty. The icon name comes from the article images, the share
	 * body or a saved logo. Page content is the article reply when present, otherwise the video
	 * check-in and check-out results.
	 */
	private Map<String, String> getBoothPostMap(ShareBody shareBody,
			boolean includeFiles) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject requestJson = new JSONObject();

		try {
			if (includeFiles) {
				String shareBodyTitle = shareBody.title;
				if (shareBodyTitle != null && !"".equals(shareBodyTitle)) {
					requestJson.put("title", shareBody.title);
				}
				String shareBodyMessage = shareBody.message;
				if (shareBodyMessage != null && !"".equals(shareBodyMessage)) {
					requestJson.put("message", shareBodyMessage);
				}
				String shareBodyReadMoreUrl = shareBody.readMoreUrl;
				if (shareBodyReadMoreUrl != null && !shareBodyReadMoreUrl.equals("")) {
					requestJson.put("readMoreUrl", shareBodyReadMoreUrl);
				}
			}

			// An article result with an image names the largest cached article image; without one,
			// the locally saved logo file is named.
			if (checkoutResult_weixin != null) {
				if (checkoutResult_weixin.img != null) {
					requestJson.put("iconName", getWeixinIconName());
				} else {
					requestJson.put("iconName",
							new File(DalratorShare.saveLogo2Local(context))
									.getName());
				}
			} else {
				String iconName = shareBody.getIconName();
				if (iconName != null) {
					requestJson.put("iconName", iconName);
				} else {
					requestJson.put("iconName",
							new File(DalratorShare.saveLogo2Local(context))
									.getName());
				}
			}

			String badgeTitle = shareBody.badgeTitle;
			// Empty badge fields are sent as a single space rather than left out.
			badgeTitle = TextUtils.isEmpty(badgeTitle) ? " " : badgeTitle;
			requestJson.put("badgeTitle", badgeTitle);
			String badgeDescription = shareBody.badgeDescription;
			badgeDescription = TextUtils.isEmpty(badgeDescription) ? " "
					: badgeDescription;
			requestJson.put("badgeDescription", badgeDescription);
			// newsUrl is oldShareUrl, which the web view listener may have replaced with an
			// article URL reached by navigation.
			requestJson.put("newsUrl", shareBody.oldShareUrl);
			requestJson.put("newsType", "news");

			JSONObject htmlInfo = null;
			if (checkoutResult_weixin != null
					&& checkoutResult_weixin.infoStr != null) {
				htmlInfo = new JSONObject();
				htmlInfo.put("kind", checkoutResult_weixin.kind);
				htmlInfo.put("gotoUrl", shareBody.oldShareUrl);
				htmlInfo.put("info", checkoutResult_weixin.infoStr);
				requestJson.put("htmlContent", htmlInfo);
			} else {// 普通网页
				// Ordinary pages send an empty myHtml; htmlContent is added only when a check-in
				// result exists, with the check-out reply as info when available.
				requestJson.put("myHtml", "");
				if (checkInResult != null) {
					htmlInfo = new JSONObject();
					htmlInfo.put("kind", checkInResult.kind);
					htmlInfo.put("gotoUrl", checkInResult.gotoUrl);
					htmlInfo.put("videoUrl", checkInResult.videoUrl);
				}
				if (htmlInfo != null && checkoutResult != null
						&& checkoutResult.info != null) {
					htmlInfo.put("info", checkoutResult.info);
				}
				if (htmlInfo != null) {
					requestJson.put("htmlContent", htmlInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String requestData = requestJson.toString();
		AyLog.d("requestData", requestData);
		postMap.put("requestData", requestData);
		return postMap;
	}

	/**
	 * Among downloaded article images, picks the one whose cached bitmap has the largest area and
	 * returns its local file name. Ties keep the first one met, and HashMap order decides which
	 * that is. With no cached match the file name of img.small is used; with no article image the
	 * result is empty.
	 */
	private String getWeixinIconName() {// 微信图标
		String iconName = "";
		if (checkoutResult_weixin != null && checkoutResult_weixin.img != null) {
			Iterator<String> iterator2 = weixinImgPath.keySet().iterator();
			String iconUrl = checkoutResult_weixin.img.small;
			int maxImgSize = 0;
			while (iterator2.hasNext()) {// 说明已经下载
				String hash = iterator2.next();
				String imgUrl = weixinImgPath.get(hash);
				String key = "";
				int size = checkoutResult_weixin.folderHash.length();
				for (int i = 0; i < size; i++) {
					try {
						key = checkoutResult_weixin.folderHash.getString(i);
						if (hash.equals(key)) {
							Bitmap imageBitmap = LoadImage
									.getImageFromCache(checkoutResult_weixin.folder
											.getString(i));
							if (imageBitmap != null) {
								int width = imageBitmap.getWidth();
								int height = imageBitmap.getHeight();
								int size1 = width * height;
								if (size1 > maxImgSize) {
									maxImgSize = size1;
									iconUrl = imgUrl;
								}
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (!TextUtils.isEmpty(iconUrl)) {
				iconName = new File(iconUrl).getName();
			}
		}
		return iconName;
	}

	/**
	 * Sends the goto replies to the check-out service; only a JSON reply without error reaches
	 * uploadIconImg. A network failure ends the wait on analysis and clears hasVideo.
	 */
	private void checkOutRequest(Object jsonContentObjt,
			final CheckInResult checkInResult2, final boolean hideDialog) {
		UploadRunnable oneUploadRunnable = new UploadRunnable(context,
				ServerConfig.checkOutUrl, null, getCheckOutPostMap(
						jsonContentObjt, shareBody.oldShareUrl, checkInResult2));
		oneUploadRunnable.hideDialog(hideDialog);
		oneUploadRunnable.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultStr) {
				AyLog.d("check-result", "check-out-result => " + resultStr);
				if (MousekeTools.isJsonString(resultStr)) {
					if (!AyResponseTool.hasError(resultStr)) {
						uploadIconImg(resultStr);
					}
				}
			}

			@Override
			public void onFailed(String errorString) {
				hasVideo = false;
				initComplete = true;
			}
		});
		ThreadEngine.getTe().postRunnable(oneUploadRunnable);
	}

	/**
	 * data holds a JSON string, parsed a second time. A stop status keeps the success toast and
	 * initComplete from being set here. The info block becomes checkoutResult, with the whole
	 * reply kept as its info, and sets the badge title and share image. Missing data or bad JSON
	 * ends the wait.
	 */
	private void uploadIconImg(String resultStr) {
		try {
			JSONObject object = new JSONObject(resultStr);
			if (object.has("data")) {
				JSONObject jsonObject = new JSONObject(object.getString("data"));
				final boolean stopCheckOut = stopCheckOut(jsonObject);
				if (jsonObject.has("info")) {
					checkoutResult = CheckoutResult
							.getReadContentResult(jsonObject.getString("info"));
					checkoutResult.info = object;
					if (shareBody != null) {
						shareBody.badgeTitle = checkoutResult.title;
						shareBody.imageUrl = checkoutResult.img.small;
						LoadImage.loadImage(shareBody.imageUrl, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Inserted at the front so the server's image shows first in the
								// chooser.
								imgsInWebView.add(0, checkoutResult.img.small);
								updatePart3Layout();
								if (!stopCheckOut) {
									MousekeTools.showToast(MousekeTools
											.getTextFromResId(context,
													"_load_video_success_"),
											context);
									initComplete = true;
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
					}
				}
			} else {
				hasVideo = false;
				initComplete = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			hasVideo = false;
			initComplete = true;
		}
	}

	/**
	 * Marks analysis as pending before the thread starts, then fetches the page body and sends the
	 * check-in request from the worker thread; a fetch failure ends the wait.
	 */
	private void getWebViewH5(final String finalUrl, final boolean hideDialog) {
		initComplete = false;
		new Thread() {
			@Override
			public void run() {
				try {
					String bodyHtml = org.jsoup.Jsoup
							.connect(finalUrl).execute().body();
					sendCheckInRequest(bodyHtml, hideDialog);
				} catch (Exception e) {
					e.printStackTrace();
					initComplete = true;
				}
			}
		}.start();
	}

	/**
	 * gotoArray holds the URLs of a multi-URL check-in and resultArray collects their JSON replies
	 * for check-out.
	 */
	JSONArray gotoArray;
	JSONArray resultArray;

	/**
	 * failedLength counts goto requests that failed; has_down_weixin_img_count counts finished
	 * article image loads of any outcome.
	 */
	int failedLength = 0;
	int has_down_weixin_img_count = 0;
	/**
	 * Maps an article image hash to the path of its cached file copied under that hash; getFiles
	 * and getWeixinIconName read it.
	 */
	Map<String, String> weixinImgPath = new HashMap<String, String>();

	/**
	 * Queues every article image, adding each URL to the candidates before its load starts.
	 * Cancelled, completed and failed loads all advance the counter, and when it reaches the
	 * folder size the wait on analysis ends. With an empty folder no callback runs and only the
	 * timer ends the wait.
	 */
	private void downLoadWeixinImg(CheckoutResult result) {
		has_down_weixin_img_count = 0;
		if (result != null) {
			if (result.folder != null) {
				final int shouldDownCount = result.folder.length();
				for (int i = 0; i < shouldDownCount; i++) {
					try {
						String imgUrl = result.folder.getString(i);
						imgsInWebView.add(imgUrl);
						LoadImage.loadImage(imgUrl, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								has_down_weixin_img_count++;
								AyLog.d("下载微信图片",
										"onLoadingCancelled = "
												+ has_down_weixin_img_count);
								if (shouldDownCount == has_down_weixin_img_count) {
									initComplete = true;
									MousekeTools.showToast(MousekeTools
											.getTextFromResId(context,
													"_load_imgs_success_"),
											context);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								has_down_weixin_img_count++;
								AyLog.d("下载微信图片", "onLoadingComplete = "
										+ imageUri);
								String imgCacheUrl = LoadImage
										.getImageCacheUrl(imageUri); // 某张图片的保存地址
								File file1 = new File(imgCacheUrl);
								// This is the full path of the cached file; swapping its file name
								// for the hash copies the file beside the cache entry, so a cache
								// file named abc123 gets a sibling named by the image's hash.
								String parentFolderPath = file1.getPath();
								int size1 = checkoutResult_weixin.folderHash
										.length();

								for (int j = 0; j < size1; j++) {
									try {

										String url = checkoutResult_weixin.folder
												.getString(j);
										if (imageUri.equals(url)) {
											String hash_id = checkoutResult_weixin.folderHash
													.getString(j);
											String fileName1 = file1.getName();
											File newFile = new File(
													parentFolderPath
															.replaceAll(
																	fileName1,
																	hash_id));
											try {
												copy(file1, newFile);
											} catch (IOException e) {
												e.printStackTrace();
											}
											weixinImgPath.put(
													checkoutResult_weixin.folderHash
															.getString(j),
													newFile.getPath());
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Completion is counted per callback, so an image whose copy
								// failed still counts as done.
								if (shouldDownCount == has_down_weixin_img_count) {
									initComplete = true;
									MousekeTools.showToast(MousekeTools
											.getTextFromResId(context,
													"_load_imgs_success_"),
											context);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								has_down_weixin_img_count++;
								AyLog.d("下载微信图片", "onLoadingFailed = "
										+ imageUri);
								if (shouldDownCount == has_down_weixin_img_count) {
									initComplete = true;
									MousekeTools.showToast(MousekeTools
											.getTextFromResId(context,
													"_load_imgs_success_"),
											context);
								}
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}
						});
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Lists one upload per downloaded article image in folder order. The form field is images[]
	 * when the folder has more than one entry, else images. Example: three entries with two
	 * downloaded give two files named images[].
	 */
	private List<UploadFile> getFiles() {
		List<UploadFile> uploadImgs = new ArrayList<UploadFile>();
		if (checkoutResult_weixin != null) {
			int size = checkoutResult_weixin.folder.length();
			String fileName = "";
			if (size > 1) {
				fileName = "images[]";
			} else {
				fileName = "images";
			}
			for (int i = 0; i < size; i++) {
				try {
					String hash = checkoutResult_weixin.folderHash.getString(i);
					if (weixinImgPath.containsKey(hash)) {
						UploadFile uploadFile = new UploadFile();
						uploadFile.fileName = fileName;
						uploadFile.filePath = weixinImgPath.get(hash);
						uploadImgs.add(uploadFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uploadImgs;
	}

	/**
	 * Copies in 1 KB chunks and creates or overwrites the target.
	 */
	public void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * The ad entry on page 0 is hidden for edited bodies and for the user's own video links.
	 */
	private void isHideEditLayout() {
		if (shareBody != null && shareBody.fromEdit) {
			image.setVisibility(View.GONE);
		}
		if (isMySelfVideoLink) {
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the reply's status is exactly stop; a missing or unreadable status gives
	 * false.
	 */
	private boolean stopCheckOut(JSONObject jsonObject) {
		if (jsonObject.has("status")) {
			try {
				String status = jsonObject.getString("status");
				if (status.equals("stop")) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Posts the page HTML and the original link to the check-in service with a mobile browser
	 * User-Agent. A stop reply marks an article: its info becomes checkoutResult_weixin, the share
	 * image is resolved and loaded, then all article images are downloaded. Other JSON replies are
	 * video check-ins. Non-JSON ends the wait only for non-article links.
	 */
	private void sendCheckInRequest(String bodyHtml, final boolean hideDialog) {
		byte[] bytes = bodyHtml.getBytes();
		// Flag 0 is Base64.DEFAULT, so the encoded text is line-wrapped; the bytes use the
		// platform default charset.
		String encodeStr = new String(Base64.encode(bytes, 0));

		UploadRunnable oneUploadRunnable = new UploadRunnable(context,
				ServerConfig.checkInUrl, null, getCheckInPostMap(encodeStr,
						shareBody.oldShareUrl));
		oneUploadRunnable
				.setHeader(
						"User-Agent",
						"Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_2 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13F69 Safari/601.1");
		oneUploadRunnable.hideDialog(hideDialog);
		oneUploadRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				AyLog.d("check-result", "check-in-result => " + response);
				if (!MousekeTools.isJsonString(response)) {
					if (!isWeixinLink(shareBody.shareUrl)) {// 普通网页
						initComplete = true;
						hasVideo = false;
					}
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response.trim());
					if (jsonObject.has("status")) {
						String string = jsonObject.getString("status");
						if (string != null && string.equals("stop")) {// 微信H5
							BaseNetBean netBean = JSON.parseObject(
									response, BaseNetBean.class);
							JSONObject infoObject = new JSONObject(netBean.data);
							if (infoObject.has("info")) {
								checkoutResult_weixin = CheckoutResult
										.getReadContentResult(infoObject
												.getString("info"));
								// The whole reply is kept so getBoothPostMap can send it as the
								// article info.
								checkoutResult_weixin.infoStr = new JSONObject(
										response);
								checkoutResult_weixin.kind = netBean.kind;

								if (shareBody != null) {
									shareBody.badgeTitle = checkoutResult_weixin.title;
									shareBody.imageUrl = checkoutResult_weixin.img.small;
									int size = checkoutResult_weixin.folderHash
											.length();
									// When img.small equals one of the folder hashes, the image
									// URL at that index is used instead of the hash.
									for (int i = 0; i < size; i++) {
										String hash = checkoutResult_weixin.folderHash
												.getString(i);
										if (checkoutResult_weixin.img.small
												.equals(hash)) {
											shareBody.imageUrl = checkoutResult_weixin.folder
													.getString(i);
											break;
										}
									}
									LoadImage.loadImage(shareBody.imageUrl,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
													// Each load outcome runs the same steps, so the
													// article images are downloaded even when the main
													// image fails.
													imgsInWebView.add(0,
															shareBody.imageUrl);
													updatePart3Layout();
													downLoadWeixinImg(checkoutResult_weixin);
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													imgsInWebView.add(0,
															shareBody.imageUrl);
													updatePart3Layout();
													downLoadWeixinImg(checkoutResult_weixin);
												}

												@Override
												public void onLoadingCancelled(
														String imageUri,
														View view) {
													imgsInWebView.add(0,
															shareBody.imageUrl);
													updatePart3Layout();
													downLoadWeixinImg(checkoutResult_weixin);
												}
											});
								}
							}
						} else { // 视频网页
							checkInResult = CheckInResult
									.getCheckContent(response);
							// err 0 starts the goto chain and marks the page as video; any other
							// result ends the wait as a plain page.
							if (checkInResult != null && checkInResult.err == 0) {
								sendGotoUrlRequest(checkInResult, hideDialog);
								hasVideo = true;
							} else {
								hasVideo = false;
								initComplete = true;
							}
						}
					} else {// 视频网页
						// A reply without status is treated as a video check-in in the same way.
						if (MousekeTools.isJsonString(response)) {
							checkInResult = CheckInResult.getCheckContent(response);
							if (checkInResult != null && checkInResult.err == 0) {
								sendGotoUrlRequest(checkInResult, hideDialog);
								hasVideo = true;
							} else {
								hasVideo = false;
								initComplete = true;
							}
						}
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					initComplete = true;
					hasVideo = false;
					AyLog.d("check-result", "check-in-result-JSONException=> " + e1.getMessage());
				}
			}

			@Override
			public void onFailed(String errorString) {
				initComplete = true;
				hasVideo = false;
			}
		});
		ThreadEngine.getTe().postRunnable(oneUploadRunnable);
	}

	/**
	 * A JSON array of goto URLs sends one GET per URL and gathers JSON replies; check-out fires
	 * from the success that makes successes plus recorded failures equal the URL count, for
	 * example three URLs with one earlier failure fire on the second success. A single URL is
	 * requested once and its reply, normalised when it is JSON, goes to check-out.
	 */
	private void sendGotoUrlRequest(final CheckInResult checkInResult2,
			final boolean hideDialog) {
		String gotoUrl = checkInResult2.gotoUrl;
		if (MousekeTools.isJsonArrayString(gotoUrl)) {
			try {
				gotoArray = new JSONArray(gotoUrl);
				resultArray = new JSONArray();
				int gotoLen = gotoArray.length();
				AyLog.d("搜狐视频", "gotoUrl = " + gotoUrl);
				for (int i = 0; i < gotoLen; i++) {
					String tempUrl = gotoArray.getString(i);
					AyLog.d("搜狐视频", "tempUrl = " + tempUrl);
					sendSingleGotoUrl(true, checkInResult2, tempUrl, hideDialog,
							new BaseTask.ResponseListener() {
								@Override
								public void onSuccess(String rsultStr) {
									AyLog.d("check-result", "gotourl-request => " + rsultStr);
									try {
										JSONObject jsonObject = new JSONObject(rsultStr);
										resultArray.put(jsonObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									int resultLen = resultArray.length();
									int gotoLen = gotoArray.length();
									AyLog.d("搜狐视频", "result success = " + rsultStr);
									AyLog.d("搜狐视频", "resultLen = " + resultLen);
									AyLog.d("搜狐视频", "failedLength = " + failedLength);
									AyLog.d("搜狐视频", "gotoLen = " + gotoLen);
									if ((resultLen + failedLength) == gotoLen) {
										// 说明都已经检测完
										checkOutRequest(resultArray.toString(),
												checkInResult2, hideDialog);
									}
								}

								@Override
								public void onFailed(
										String errorString) {
									AyLog.d("搜狐视频", "result failed = " + errorString);
									failedLength++;
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			sendSingleGotoUrl(false, checkInResult2, gotoUrl, hideDialog,
					new BaseTask.ResponseListener() {
						@Override
						public void onSuccess(String resultStr) {
							AyLog.d("check-result", "sendSingleGotoUrl => " + resultStr);
							try {
								if (MousekeTools.isJsonString(resultStr)) {
									JSONObject jsonObject = new JSONObject(resultStr);
									checkOutRequest(jsonObject.toString(),
											checkInResult2, hideDialog);
								} else {
									checkOutRequest(resultStr, checkInResult2, hideDialog);
								}
							} catch (Exception e) {
								e.printStackTrace();
								checkOutRequest(resultStr, checkInResult2, hideDialog);
							}

						}

						@Override
						public void onFailed(String errorString) {
							AyLog.d("check-result", "gotourl-onFailed-request => " + errorString);
						}

					});
		}
	}

	/**
	 * GET requests are queued on ThreadEngine; the other kind runs through
	 * Task_Body_JsonEntity.execute. Both carry the headers from the check-in result and the given
	 * listener.
	 */
	private void sendSingleGotoUrl(boolean useGet, CheckInResult checkInResult2,
			String url, boolean hideDialog,
			final BaseTask.ResponseListener responseListener) {
		if (useGet) {
			AyGetRunnable oneUploadRunnable = new AyGetRunnable(context, url, null);
			oneUploadRunnable.setCustomHeaders(checkInResult2.headers);
			oneUploadRunnable.hideDialog(hideDialog);
			oneUploadRunnable.setResponseListener(responseListener);
			ThreadEngine.getTe().postRunnable(oneUploadRunnable);
		} else {
			Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
					context);
			task_Body_JsonEntity.setRequestUrl(url, null);
			task_Body_JsonEntity.hideDialog(hideDialog);
			task_Body_JsonEntity.setCustomHeaders(checkInResult2.headers);
			task_Body_JsonEntity.setResponseListener(responseListener);
			task_Body_JsonEntity.execute();
		}
	}

	/**
	 * Wraps version, key, encoded HTML and page URL as a JSON string under the single requestData
	 * field.
	 */
	private Map<String, String> getCheckInPostMap(String encodeStr,
			String htmlUrl) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("version", 1);
			requestJson.put("key", "YOUR_CHECK_KEY");
			requestJson.put("htmlContent", encodeStr);
			requestJson.put("htmlUrl", htmlUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String requestData = requestJson.toString();
		postMap.put("requestData", requestData);
		AyLog.d("check-result", "check-in-request-body => " + requestData);
		return postMap;
	}

	/**
	 * kind is sent only when non-empty, and jsonUrl prefers the parsed URL array over the raw
	 * gotoUrl string.
	 */
	private Map<String, String> getCheckOutPostMap(Object jsonContentObjt,
			String oldShareUrl, CheckInResult checkInResult2) {
		Map<String, String> postMap = new HashMap<String, String>();
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("key", "YOUR_CHECK_KEY");
			requestJson.put("jsonContent", jsonContentObjt);
			if (checkInResult2.kind != null && !"".equals(checkInResult2.kind)) {
				requestJson.put("kind", checkInResult2.kind);
			}
			requestJson.put("htmlUrl", oldShareUrl);
			if (checkInResult2.gotoUrlArray != null) {
				requestJson.put("jsonUrl", checkInResult2.gotoUrlArray);
			} else {
				requestJson.put("jsonUrl", checkInResult2.gotoUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String requestData = requestJson.toString();
		AyLog.d("check-result", "gotoUrl content = " + requestData);
		postMap.put("requestData", requestData);
		return postMap;
	}

	/**
	 * True for URLs containing both weixin and wid=wechat, or the article-host path; null gives
	 * false.
	 */
	private boolean isWeixinLink(String shareUrl) {
		if (shareUrl == null) {
			return false;
		}
		if ((shareUrl.contains("weixin") && shareUrl
				.contains("wid=wechat"))
				|| shareUrl.contains("/mp.weixin.qq.com/")) {
			return true;
		}
		return false;
	}

	/**
	 * The flags are read only when the passed object is a JSONObject; a Transmit object, as read
	 * by initShareBody, leaves both false. A read error is logged and stops further reading.
	 */
	private void initMyTag() {
		try {
			Object object = getObject();
			if (object instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) object;
				if (jsonObject.has(tag_Video)) {
					isMySelfVideoLink = jsonObject.getBoolean(tag_Video);
				}
				if (jsonObject.has(tag_WebViewVc)) {
					isWebViewVc = jsonObject.getBoolean(tag_WebViewVc);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refreshes the saved plan after login so moneyIsEnough reads current balance data.
	 */
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		ZZT.getMyTaocanAndSaveLocal(context, false);
	}

	/**
	 * When the transaction has an item, a new share body replaces any earlier one and the whole
	 * pager is built, then the back icon and page title are set.
	 */
	@Override
	public void updateList() {
		super.updateList();
		initShareBodyByWebPage();
		if (shareBody != null) {
			initMainLayout();
			editLeftIcon(title_back);
			setCurrentTitle();
		}
	}

	/**
	 * Uses the first item of type "2"; with no items the share body is left as is. The item's URL,
	 * or its description page when that URL is empty, serves as both share and original link. The
	 * image is preloaded so cache lookups in initImageUrlByImgInWebView can find it.
	 */
	private void initShareBodyByWebPage() {
		List<Item> items = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), "2", 0);
		if(items.size()!=0){
			Item item = items.get(0);
			shareBody = new ShareBody();
			// Own video links count as edited, so page 0 loads them without analysis and sharing
			// skips the post.
			if(isMySelfVideoLink){
				shareBody.fromEdit = true;
			}
			String url = MousekeTools.getUrl(item);
			if(TextUtils.isEmpty(url)){
				int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
				url = MousekeTools.makeDescWebViewUrl(item, screenWidth);
			}
			shareBody.shareUrl = url;
			shareBody.oldShareUrl = url;
			shareBody.badgeTitle = item.getTitle();
			shareBody.badgeDescription = item.getDescription();

			PostImageState pis = MousekeTools.getImagePis(item.getItemSid(), "0",
					AppConfig.screenSizeKey, "explorer");
			String imageUrl = MousekeTools.makeImageUrl(null,
					item.getTime(), pis);
			shareBody.imageUrl = imageUrl;
			LoadImage.loadImage(imageUrl, new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	@Override
	public void getBroadCastMessage(Object object) {
		super.getBroadCastMessage(object);
		if (object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			if (jsonObject.has("weixinShareCodeTag")) {
				try {
					int index = jsonObject.getInt("weixinShareCodeTag");
					switch (index) {
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
