/*
 * Keeps the ids of favorited booths as one comma-separated string and toggles the current booth in
 * it. getCollections loads the saved string from the server once the user is logged in.
 * favoriteProduct then adds or removes currentBooth's id, updates the view through the two
 * abstract hooks, and sends the whole string back with the write operation.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseMerchantFavoriteModule extends SpotliveModule {
	protected Merchants currentBooth;// 当前店铺
	private CollectionOperator operator;

	/**
	 * Sent with every favorite request; this class never changes it.
	 */
	private String currentOperation = "write";// 收藏操作类型

	private String favoriteBoothIds = "";// 收藏的店铺id，以逗号分隔

	private String unselectIcon_white = "R.drawable.favorite_white"; // 收藏未点击状态（白色风格）
	protected String unselectIcon = "R.drawable.favorite_flyer_icon";// 收藏未点击状态
	protected String selectIcon = "R.drawable.favorite_success"; // 收藏点击状态

	/**
	 * Set true on the first successful getCollections reply; this class never resets it.
	 */
	protected boolean favoriteRequestComeBack = false;// 标记获取收藏接口是否返回

	private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
	private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();

	protected abstract void favoriteViewSetSuccessView();

	protected abstract void favoriteViewResetView();

	public BaseMerchantFavoriteModule(Context context) {
		super(context);
		// The operator hides its dialog. Unless the theme is white, the unselected icon is swapped
		// for the white-style name; icons are held as resource-name strings.
		operator = new CollectionOperator(context);
		operator.hideDialog(true);

		if (AppHelper.themeColor != ThemeColors.white) {
			unselectIcon = unselectIcon_white;
		}
	}

	/**
	 * Matches ids exactly after splitting, not as substrings: with "12,34", an id of 3 gives
	 * false. Returns false when the string is empty or there is no booth.
	 */
	private boolean currentHasBeFavorite() {
		boolean hasBeFavorite = false;
		if (!favoriteBoothIds.equals("") && currentBooth != null) {
			String currentBoothId = currentBooth.getId() + "";
			hasBeFavorite = Arrays.asList(favoriteBoothIds.split(","))
					.contains(currentBoothId);
		}
		return hasBeFavorite;
	}

	/**
	 * Appends currentId without checking for duplicates, so callers add only an id that is absent,
	 * as favoriteProduct does. Example: "" becomes "7", and "12,34" becomes "12,34,7".
	 */
	private String aftreAddCurrentId(String currentId) {
		List<String> currentIds = new ArrayList<String>();
		String favoriteId = "";
		if (favoriteBoothIds.equals("")) {
			currentIds.add(currentId);
		} else {
			String[] favorite = favoriteBoothIds.split(",");
			for (String id : favorite) {
				currentIds.add(id);
			}
			currentIds.add(currentId);
		}
		int currentListSize = currentIds.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < currentListSize; i++) {
			if (i == 0) {
				sb.append(currentIds.get(i));
			} else {
				sb.append("," + currentIds.get(i));
			}
		}
		favoriteId = sb.toString();
		return favoriteId;
	}

	/**
	 * Removes the first entry equal to currentId and rejoins the rest with commas. Example:
	 * removing "12" from "12,34" gives "34", and removing the only id gives "".
	 */
	private String aftreRemoveCurrentId(String currentId) {
		String[] favorite = favoriteBoothIds.split(",");
		List<String> currentIds = new ArrayList<String>();
		String favoriteId = "";
		for (String id : favorite) {
			currentIds.add(id);
		}
		currentIds.remove(currentId);
		int currentListSize = currentIds.size();
		if (currentListSize == 0) {
			favoriteId = "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < currentListSize; i++) {
				if (i == 0) {
					sb.append(currentIds.get(i));
				} else {
					sb.append("," + currentIds.get(i));
				}
			}
			favoriteId = sb.toString();
		}
		return favoriteId;
	}

	/**
	 * Needs a non-null currentBooth. The id string and the view change before the request is sent,
	 * and neither callback changes any state afterwards.
	 */
	protected void favoriteProduct() {
		if (currentHasBeFavorite()) {
			favoriteBoothIds = aftreRemoveCurrentId(currentBooth.getId() + "");
			favoriteViewResetView();
		} else {
			favoriteBoothIds = aftreAddCurrentId(currentBooth.getId() + "");
			favoriteViewSetSuccessView();
		}

		ShunfengcheCollection collection = ShunfengcheCollection
				.getLazyBossBoothFavoriteCollection(favoriteBoothIds,
						currentOperation);

		requestCollections.clear();
		requestCollections.add(collection);
		// The request carries the complete id list, not just the toggled id.
		String entity = ShunfengcheCollection.getEntity(requestCollections);
		if (operator != null)
			operator.sendRequest(entity, currentOperation,
					new CollectionOperator.CollectionResultListener() {
						@Override
						public void onSuccess(String response_raw_result) {
						}

						@Override
						public void onFailed(String response_raw_result) {
						}
					});
	}

	/**
	 * 查询当前收藏状态
	 */
	protected void getCollections() {
		// Returns without making a request when there is no operator or the user is not logged in.
		if (operator == null)
			return;
		if (!DalratorLoginAdapter.hasLogin())
			return;
		operator.getResponse(context,
				new CollectionOperator.CollectionResultListener() {
					@Override
					public void onSuccess(String response_raw_result) {
						favoriteRequestComeBack = true;
						responseCollections.clear();
						responseCollections = ShunfengcheCollection
								.getShunfengcheCollections(response_raw_result);
						// An empty reply leaves favoriteBoothIds and the view unchanged. Otherwise
						// the first collection for which isLazyBossBoothFavoriteCollection is true
						// supplies the id string, and the view is set from the result either way.
						if (responseCollections.size() != 0) {
							for (ShunfengcheCollection bc : responseCollections) {
								if (bc.isLazyBossBoothFavoriteCollection()) {
									favoriteBoothIds = bc.getValue();
									break;
								}
							}

							if (currentHasBeFavorite()) {
								favoriteViewSetSuccessView();
							} else {
								favoriteViewResetView();
							}
						}
					}

					@Override
					public void onFailed(String response_raw_result) {
					}
				});
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Does not call super.setAndStart; it only sets the title and stores the transaction.
		this.setTitle("商家详情");
		this.transaction = transaction;
	}
}
