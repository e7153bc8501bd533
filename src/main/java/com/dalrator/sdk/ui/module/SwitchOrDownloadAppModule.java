/*
 * Shows one app entry with its logo, texts and share, favorite and rating icons, plus buttons to
 * switch to that app or look it up in the app market. setAndStart inflates and wires the layout,
 * then creates a UI handler; updateList later loads the transaction's items, takes the first as
 * the current entry and the parent item for the rating, and asks the handler to fill the views.
 * Two flags drive the favorite icon: isFavoriteRequesting blocks taps while a request is pending
 * until setFavorite is called back, and currentFlyerHasBeFavorite chooses between the delete and
 * add requests.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchOrDownloadAppModule extends SpotliveModule implements
		FavoriteListener {

	public SwitchOrDownloadAppModule(Context context) {
		super(context);
	}

	AyButton switchBtn;
	AyButton downloadBtn;
	/**
	 * currentFlyerHasBeFavorite mirrors whether a favorite record exists for the transaction id;
	 * isFavoriteRequesting stays true from a favorite tap until setFavorite runs.
	 */
	boolean currentFlyerHasBeFavorite = false, isFavoriteRequesting = false;
	SpotliveImageView app_logo, share_logo, favorite_logo, rating_logo;
	TextView title, subtitle, desc;
	UpdateUiHander uiHander;
	LinearLayout mainLayout;
	Item item_parent, item_current;
	/**
	 * Base size for the three text views, two below the configured default; subtitle and
	 * description are sized down from it.
	 */
	int currentTextSize = ServerConfig.defaultTextSize - 2;

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// The views are added to the inherited allViewsInLayout list after the base clean-up has
		// run.
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(switchBtn);
		allViewsInLayout.add(downloadBtn);
		allViewsInLayout.add(app_logo);
		allViewsInLayout.add(share_logo);
		allViewsInLayout.add(favorite_logo);
		allViewsInLayout.add(rating_logo);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(desc);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// The layout is built before the handler exists, and updateUi needs the handler, so
		// updateList must not run before this method.
		initMainLayout();
		uiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				// Nothing is drawn until updateUi has found at least one item.
				if (item_current != null) {
					title.setText(item_current.getTitle());
					subtitle.setText(item_current.getSubtitle());
					// The description is rendered from HTML markup.
					desc.setText(Html.fromHtml(item_current.getDescription()));
					share_logo
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.dazibao_share_before"));
					favorite_logo.setVisibility(View.VISIBLE);
					// Same favorite check as in setFavorite and spotliveOnResume, so icon and flag
					// agree each time the data is redrawn.
					if (checkIsFavorite()) {
						favorite_logo
								.setImageResource(ResourceIndex
										.getResourceId("R.drawable.favorite_success"));
						currentFlyerHasBeFavorite = true;
					} else {
						currentFlyerHasBeFavorite = false;
						favorite_logo
								.setImageResource(ResourceIndex
										.getResourceId("R.drawable.favorite_flyer_icon"));
					}
					rating_logo
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.pingjia_icon"));
					// The logo uses image state "0" and the "explorer" kind, turned into a URL
					// with the parent item and the item's time.
					PostImageState pis = MousekeTools.getImagePis(
							item_current.getItemSid(), "0",
							ServerConfig.screenSizeKey, "explorer");
					String url = MousekeTools.makeImageUrl(parentItem,
							item_current.getTime(), pis);
					AyLog.d("options", "imageUrl-->" + url);
					LoadImage.displayImage(url, app_logo);
					title_qrcode.setVisibility(View.VISIBLE);
					// item_parent is set in updateUi together with item_current; its rating string
					// picks the drawable for title_qrcode.
					String rating = item_parent.getRating();
					title_qrcode
							.setImageResource(MousekeTools.getRightRating(rating));
				}
			}
		});
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.switch_or_download_app"), null);
		// params here is the inherited field; the local params declared below applies only to the
		// logo.
		currentLayout.addView(mainLayout, params);
		title = (TextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_title"));
		subtitle = (TextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_subtitle"));
		desc = (TextView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_des"));
		// E.g. with a default of 16: title 14, subtitle 12, description 13.
		title.setTextSize(currentTextSize);
		subtitle.setTextSize(currentTextSize - 2);
		desc.setTextSize(currentTextSize - 1);
		app_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_img"));
		// The logo is a square a quarter of the screen wide, e.g. 270 px on a 1080 px screen; the
		// three icons are a third of that, 90 px, each with weight 1 so they share the row.
		int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
		params.gravity = Gravity.CENTER;
		app_logo.setLayoutParams(params);
		LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(imgSize / 3,
				imgSize / 3);
		shareParam.gravity = Gravity.CENTER;
		shareParam.weight = 1;
		share_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_share"));
		favorite_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_favorite"));
		// Hidden until the first UI update shows it with its favorite state.
		favorite_logo.setVisibility(View.GONE);
		rating_logo = (SpotliveImageView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_app_rating"));
		share_logo.setLayoutParams(shareParam);
		favorite_logo.setLayoutParams(shareParam);
		rating_logo.setLayoutParams(shareParam);

		share_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sharing needs a started transaction; its id and parent id are passed as strings.
				if (AvoidDoubleClick.clickAble()
						&& transaction != null) {
					SpotLiveEngine
							.startShareActivity(context, ""
									+ transaction.getTransactionId(), ""
									+ transaction.getParentId());
				}
			}
		});
		favorite_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap is ignored when it comes too fast, when login is still needed, or while an
				// earlier favorite request is pending.
				if (AvoidDoubleClick.clickAble()
						&& !LoginUiActivity
								.needLoginFromLoginActivity(context)
						&& !isFavoriteRequesting) {
					isFavoriteRequesting = true;
					if (currentFlyerHasBeFavorite) {
						// Deleting clears the flag at once; adding leaves it to setFavorite, which
						// reads the stored state after the request.
						FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools
								.getFavoriteItemFromItemId(transaction
										.getTransactionId()), context,
								SwitchOrDownloadAppModule.this, "zpps");
						currentFlyerHasBeFavorite = false;
					} else {
						item = FavoriteTools.getItemFromItemId(transaction.getTransactionId());
						FavoriteTools.sendFavoriteAddRequest(item, context, 10012, SwitchOrDownloadAppModule.this, "zpps");
					}
				}
			}
		});
		rating_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()
						&& !LoginUiActivity
								.needLoginFromLoginActivity(context)) {
					// Rating opens the next level for the parent item with type "10019" and an
					// empty option.
					evaluation(item_parent);
				}
			}
		});

		switchBtn = (AyButton) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_switch"));
		downloadBtn = (AyButton) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.switch_or_download_download"));
		switchBtn.setDefaultView(context);
		downloadBtn.setDefaultView(context);
		// These labels are set in code, not read from resources.
		switchBtn.setText("切换APP");
		downloadBtn.setText("下载APP");
		switchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showSwitchDialog();
				}
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble() && item_current != null) {
					String packageName = getPackageName(item_current);
					// A missing or empty package name shows a short toast and starts no market
					// search.
					if (packageName == null || packageName.equals("")) {
						Toast.makeText(context, "app还未上线", Toast.LENGTH_SHORT)
								.show();
					} else {
						MousekeTools
								.searchAppFromMarket(packageName, context);
					}
				}
			}
		});
	}

	private void showSwitchDialog() {
		// The dialog is built on the activity from the stack's last reference. The negative button
		// carries the positive label and performs the switch; the positive button carries the
		// cancel label and only dismisses.
		new CustomDialog.Builder((Context) ActivityStack.lastReference().get())
				.setTitle("确定切换吗?")
				.setNegativeButton(
						ResourceIndex.getResourceId("R.string.positive"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
									switchApp();
								}
							}
						})
				.setPositiveButton(
						ResourceIndex.getResourceId("R.string.cancle"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
								}
							}
						}).create().show();
	}

	GetAppInfoTask getAppInfo;

	private void switchApp() {
		// With no current item or no app key, the confirmation does nothing.
		if (item_current != null) {
			String appKey = getAppKey(item_current);
			if (appKey != null) {
				// A new GetAppInfoTask is created once the last one has finished, so a later
				// confirmation switches again.
				if (getAppInfo == null || getAppInfo.getStatus() == AsyncTask.Status.FINISHED) {
					// The app key is URI-encoded and appended to the configured base URL.
					getAppInfo = new GetAppInfoTask(ServerConfig.ayfoUrl
							+ android.net.Uri.encode(appKey), context, false, true);
					getAppInfo.execute();
				}
			}
		}
	}

	/**
	 * Reads zappKey from the item's JSON options, trimmed. Invalid JSON or a missing key is caught
	 * and leaves null, and the literal text "null" also gives null; any other string, including an
	 * empty one, is returned.
	 */
	private String getAppKey(Item itemCurrent) {
		String appKey = null;
		try {
			JSONObject job = new JSONObject(itemCurrent.getOptions());
			AyLog.d("options", itemCurrent.getOptions());
			appKey = job.getString("zappKey").trim();
			if (appKey.equals("null"))
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appKey;
	}

	/**
	 * Same rules as getAppKey for the androidBundlId key; the download button handles the empty
	 * case itself.
	 */
	private String getPackageName(Item itemCurrent) {
		String packageName = null;
		try {
			JSONObject job = new JSONObject(itemCurrent.getOptions());
			AyLog.d("options", itemCurrent.getOptions());
			packageName = job.getString("androidBundlId").trim();
			if (packageName.equals("null"))
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	@Override
	public void setFavorite() {
		// Clearing the pending flag first lets the next favorite tap through; the icon and flag
		// are then set from the stored favorite state.
		isFavoriteRequesting = false;
		if (checkIsFavorite()) {
			favorite_logo
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.favorite_success"));
			currentFlyerHasBeFavorite = true;
		} else {
			currentFlyerHasBeFavorite = false;
			favorite_logo
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	private boolean checkIsFavorite() {
		// A transaction counts as favorite when a favorite record exists for its id.
		return FavoriteTools
				.getFavoriteItemFromItemId(transaction.getTransactionId()) != null;
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Re-reads the stored favorite state on resume so the icon and flag match it.
		if (checkIsFavorite()) {
			favorite_logo
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.favorite_success"));
			currentFlyerHasBeFavorite = true;
		} else {
			currentFlyerHasBeFavorite = false;
			favorite_logo
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.favorite_flyer_icon"));
		}
	}

	private void evaluation(Item item) {
		displayNextLevel(item.getItemId(), item.getParentId(),
				"10019", "", null);
	}

	@Override
	public void updateList() {
		super.updateList();
		updateUi();
	}

	private void updateUi() {
		List<Item> items = MousekeTools.getAllItems(transaction
				.getTransactionId());
		item_parent = MousekeTools.getItemFromItemId(transaction
				.getTransactionId(), transaction.getParentId());
		// With no items the views keep their previous content; only a non-empty list sets
		// item_current and posts the update.
		if (items.size() > 0) {
			item_current = items.get(0);
			uiHander.sendUpdateUiMsg();
		}
	}

	@Override
	public void addSuccess() {
	}

	@Override
	public void cancelSuccess() {
	}

}
