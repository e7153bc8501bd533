/*
 * Shows an electronic flyer as a web page and offers share and favorite actions for it from the
 * title bar. setAndStart builds the popup of two functions, sets up the right title button,
 * inflates the layout that holds the web view container and progress bar, and then sets the title.
 * updateList later finds the first item of type 12 under the transaction, creates the web view
 * once and loads it. The favorite icon in the popup, currentFlyerHasBeFavorite and
 * isFavoriteRequesting together track the favorite state. Favorite requests change that state, and
 * the setFavorite callback and spotliveOnResume read it again from FavoriteTools.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;
import com.dalrator.sdk.ui.view.popwindow.Function;
import com.dalrator.sdk.ui.view.popwindow.FunctionPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * spot电子传单模块
 * 
 */
public class SpotliveFlyerModule extends SpotliveModule implements
		UserInfoInterface, FavoriteListener {

	private LinearLayout webViewLayout;
	private ProgressBar bar;

	private FunctionPopWindow popWindow;
	private Function share;
	private Function favorite;

	private Item webViewItem;
	private ProgressWebView webView;

	private List<Function> functions;

	private boolean currentFlyerHasBeFavorite = false;

	public SpotliveFlyerModule(Context context) {
		super(context);
		functions = new ArrayList<Function>();
	}

	/**
	 * The order matters: initPopWindow must create popWindow before the right button's listener
	 * can open it. editQrcode2Rating sets the button for the one app that editQrcodeToPopWindow
	 * skips. initMainlayout must run before any showWebView call, because showWebView uses
	 * webViewLayout and bar.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initPopWindow();
		editQrcodeToPopWindow();
		if (CurrentApp.cAisKayidai()) {
			editQrcode2Rating();
		}
		initMainlayout();
		setFlyerTitle();
		updateRightPop();
	}

	private void setFlyerTitle() {
		if (webViewItem != null) {
			setTitle(webViewItem.getScreentitle());
		} else {
			setTitle("");
		}
	}

	/**
	 * While webViewItem is null the right button is hidden, which overrides the VISIBLE set
	 * earlier in setAndStart.
	 */
	private void updateRightPop() {
		if (webViewItem != null) {
			title_right_btn.setVisibility(View.VISIBLE);
		} else {
			title_right_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the first item of type 12 for this transaction. A null or empty result leaves
	 * webViewItem as it was, so an item found earlier stays. The web view is created, attached and
	 * loaded only on the first call that has an item; later calls reuse it without loading it
	 * again.
	 */
	protected void showWebView() {
		List<Item> itemsFromType = MousekeTools.getItemsFromType(this.transaction.getTransactionId(), String
				.valueOf(12), 0);
		if (itemsFromType != null && itemsFromType.size() > 0)
			webViewItem = itemsFromType.get(0);

		if (webViewItem == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
			return;
		}
		if (webView == null) {
			// Needs initWebviewLayout to have run, since bar and webViewLayout come from its
			// inflated layout.
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);
			webViewLayout.addView(webView);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml();
		}
	}

	private void initMainlayout() {
		initWebviewLayout();
	}

	private void initWebviewLayout() {
		View layout = View.inflate(context, ResourceIndex
				.getResourceId("R.layout.webview"), null);
		// currentLayout and params are inherited; the inflated layout supplies the container that
		// later holds the web view and the progress bar it reports to.
		currentLayout.addView(layout, params);
		webViewLayout = (LinearLayout) layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.zizhuan_share_webview"));
		bar = (ProgressBar) layout.findViewById(ResourceIndex
				.getResourceId("R.id.zizhuan_share_webview_bar"));
	}

	private void displayCustomHtml() {
		// The screen width is passed so the generated page can be sized to it, and the result is
		// loaded as a URL.
		int viewWidth = SpotliveTabBarRootActivity.getScreenWidth();
		String htmlText = MousekeTools.makeDescWebViewUrl(webViewItem,
				viewWidth);
		webView.loadUrl(htmlText);
	}

	@Override
	public void updateAdapter(String categoryId) {
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Lifecycle calls reach the web view only after showWebView has created it.
		if (webView != null)
			webView.onResume();
		// Reads the favorite state again in case it changed while paused; this needs favorite and
		// popWindow from initPopWindow.
		updateFavoriteIcon();
	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();
	}

	/**
	 * 刷新电子传单的webView和标题
	 */
	public void updateList() {
		super.updateList();
		showWebView();
		setFlyerTitle();
		updateRightPop();
	}

	public void clearChildMemery() {
		super.clearChildMemery();
		// webView is still null here if showWebView never found an item.
		MousekeTools.clearWebView(webView, webViewLayout);
	}

	/**
	 * Share is added before favorite, so list positions 0 and 1 match actions 0 and 1 in next.
	 */
	private void initPopWindow() {
		popWindow = new FunctionPopWindow(context);

		share = new Function();
		share.action = 0;
		share.imgRes = ResourceIndex.getResourceId("R.drawable.shop_simple_share");
		share.name = "分享";
		functions.add(share);

		favorite = new Function();
		// The starting icon and currentFlyerHasBeFavorite come from the stored favorite for this
		// transaction.
		if (checkIsFavorite()) {
			favorite.imgRes = favoriteRes;
			currentFlyerHasBeFavorite = true;
		} else {
			favorite.imgRes = unFavoriteRes;
			currentFlyerHasBeFavorite = false;
		}
		favorite.action = 1;
		favorite.name = "收藏";

		functions.add(favorite);

		popWindow.setFunctions(functions);

		popWindow.setOnPopItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes functions directly, giving share at 0 and favorite at 1.
				Function title = functions.get(position);
				next(title);
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Field initializers run during construction, so both ids are ready before setAndStart builds
	 * the popup.
	 */
	private int favoriteRes = ResourceIndex.getResourceId("R.drawable.favorite_success");
	private int unFavoriteRes = ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon");

	private boolean checkIsFavorite() {
		// A flyer counts as a favorite when FavoriteTools holds a favorite for the transaction id,
		// not for the id of webViewItem.
		return FavoriteTools
				.getFavoriteItemFromItemId(transaction.getTransactionId()) != null;
	}

	private void next(Function function) {
		switch (function.action) {
		case 0:
			// 分享
			if (webViewItem == null)
				break;
			// Both share URLs are the item's URL, and the image URL is looked up in the web image
			// cache by item id.
			ShareBody shareBody = new ShareBody();
			shareBody.copyUrl = true;
			shareBody.shareUrl = MousekeTools.getUrl(webViewItem);
			shareBody.oldShareUrl = MousekeTools.getUrl(webViewItem);
			shareBody.badgeTitle = webViewItem.getTitle();
			shareBody.badgeDescription = webViewItem.getSubtitle();
			shareBody.imageUrl = SpotliveBitmap.webImageCache
					.getUrlWithItemId(webViewItem.getItemId());
			SpotLiveEngine.startShareActivity(context, shareBody);
			break;

		case 1:
			// 收藏
			if (webViewItem == null) {
				break;
			}
			if (LoginUiActivity.needLoginFromLoginActivity(context)) {
				break;
			}
			// isFavoriteRequesting blocks repeat taps until setFavorite clears it on the request's
			// callback.
			if (isFavoriteRequesting) {
				break;
			}
			isFavoriteRequesting = true;

			// Removing sets currentFlyerHasBeFavorite to false right away; adding leaves it false
			// until setFavorite reads the stored state again.
			if (currentFlyerHasBeFavorite) {
				FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools
						.getFavoriteItemFromItemId(transaction
								.getTransactionId()), context, this, "flyer");
				currentFlyerHasBeFavorite = false;
			} else {
				// The inherited item field is replaced with the transaction's item before the add
				// request is sent.
				item = FavoriteTools.getItemFromItemId(transaction
						.getTransactionId());
				FavoriteTools.sendFavoriteAddRequest(item, context, 10012,
						this, "flyer");
			}
			break;

		}
	}

	private void editQrcode2Rating() {
		// rating
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("评论");
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(transaction.getTransactionId(),
							transaction.getParentId(),
							10019, "", null, context);
				}
			}
		});
	}

	private void editQrcodeToPopWindow() {
		// These apps keep the default right button; for the last one, editQrcode2Rating sets the
		// button up instead.
		if (CurrentApp.cAisWELLFAR() || CurrentApp.cAisYipinju() || CurrentApp.cAisKayidai()) {
			return;
		}
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("·\t·\t·");
		title_right_btn.setTextSize(30, true);
		title_right_btn.setTextColor(ThemeColors.skyAzure);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				if (AvoidDoubleClick.clickAble()) {
					// Apps for which onlyShare is true go straight to sharing by item id and
					// parent id; all others open the share/favorite popup below the title bar.
					if (onlyShare()) {
						if (webViewItem == null) {
							return;
						}
						SpotLiveEngine.startShareActivity(context,
								String.valueOf(webViewItem.getItemId()),
								String.valueOf(webViewItem.getParentId()));
					} else {
						popWindow.showAsDropDown(title_layout);
					}
				}
			}
		});
	}

	// 部分应用只显示分享,其他显示分享和收藏
	private boolean onlyShare() {
		if (CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()
				|| CurrentApp.currentAppIsQipei()) {
			return true;
		}
		return false;
	}

	@Override
	public void setFavorite() {
		// Runs as the callback of a favorite request: clearing the flag allows the next request,
		// and then the icon and state are read again.
		isFavoriteRequesting = false;
		updateFavoriteIcon();
	}

	private void updateFavoriteIcon() {
		if (checkIsFavorite()) {
			favorite.imgRes = favoriteRes;
			currentFlyerHasBeFavorite = true;
		} else {
			favorite.imgRes = unFavoriteRes;
			currentFlyerHasBeFavorite = false;
		}
		// The same list is passed again after favorite.imgRes has changed.
		popWindow.setFunctions(functions);
	}

	private boolean isFavoriteRequesting = false;

	public void addSuccess() {
		MousekeTools.showToast("收藏成功", context);
	}

	public void cancelSuccess() {
		MousekeTools.showToast("取消收藏", context);
	}

}
