/*
 * Keeps the user's favorite booths as one comma-separated id string in a cloud collection and
 * toggles the current booth in it. getCollections loads the stored string for a logged-in user and
 * sets the favorite icon through the two abstract view hooks. favoriteProduct flips tempBooth's
 * membership locally, updates the icon at once, and writes the whole string back with the "write"
 * operation without acting on the reply. favoriteBoothIds is the state the two paths share; it
 * starts empty, so before getCollections answers the booth counts as not favorite.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseBoothGridProductFavoriteModule extends
		BoothDetailsWithGridProductModule {
	public BaseBoothGridProductFavoriteModule(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		operator.hideDialog(true);
		// Icons are held as resource-name strings; themes other than white use the white
		// unselected icon.
		if (AppConfig.themeColor != ThemeColors.white)
			unselectIcon = unselectIcon_white;
	}

	private String currentOperation = "write";

	/**
	 * Comma-joined booth ids; "" means no favorites.
	 */
	private String favoriteBoothIds = "";

	private String unselectIcon_white = "R.drawable.favorite_white";

	protected String unselectIcon = "R.drawable.favorite_flyer_icon";
	protected String selectIcon = "R.drawable.favorite_success";

	/**
	 * Appends with no duplicate check, e.g. "" plus "12" gives "12" and "3,5" plus "12" gives
	 * "3,5,12".
	 */
	private String aftreAddCurrentId(String currentId) {
		List<String> boothIdsList = new ArrayList<String>();
		if (favoriteBoothIds.equals("")) {
			boothIdsList.add(currentId);
		} else {
			String[] favoriteBoothIdsArray = favoriteBoothIds.split(",");
			for (String boothId : favoriteBoothIdsArray) {
				boothIdsList.add(boothId);
			}
			boothIdsList.add(currentId);
		}
		int size = boothIdsList.size();
		StringBuffer boothIdsString = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				boothIdsString.append(boothIdsList.get(i));
			} else {
				boothIdsString.append("," + boothIdsList.get(i));
			}
		}
		return boothIdsString.toString();
	}

	/**
	 * List.remove drops only the first equal entry, e.g. "3,12,5" minus "12" gives "3,5" and "12"
	 * gives "". An id not in the list leaves it unchanged.
	 */
	private String aftreRemoveCurrentId(String currentId) {
		String[] favoriteBoothIdsArray = favoriteBoothIds.split(",");
		List<String> boothIdsList = new ArrayList<String>();
		for (String boothId : favoriteBoothIdsArray) {
			boothIdsList.add(boothId);
		}
		boothIdsList.remove(currentId);
		int size = boothIdsList.size();
		String boothIdsString = "";
		if (size == 0) {
			boothIdsString = "";
		} else {
			StringBuffer boothIdsStr = new StringBuffer();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					boothIdsStr.append(boothIdsList.get(i));
				} else {
					boothIdsStr.append("," + boothIdsList.get(i));
				}
			}
			boothIdsString = boothIdsStr.toString();
		}
		return boothIdsString;
	}

	/**
	 * Exact string match of tempBooth's id against the split entries; false for an empty list or
	 * no booth.
	 */
	private boolean currentHasBeFavorite() {
		if (favoriteBoothIds.equals(""))
			return false;
		if (tempBooth == null)
			return false;
		String tempBoothId = "" + tempBooth.getId();
		String[] favoriteBoothIdsArray = favoriteBoothIds.split(",");
		List<String> favoriteBoothIdsArrayList = Arrays
				.asList(favoriteBoothIdsArray);
		if (favoriteBoothIdsArrayList.contains(tempBoothId)) {
			return true;
		}
		return false;
	}

	/**
	 * Calls tempBooth.getId, so it needs a loaded booth. The icon changes before the request is
	 * sent, and both callbacks are empty, so a failed write does not revert the local list or the
	 * icon.
	 */
	protected void favoriteProduct() {
		// add or remove booth from cloud collection
		if (currentHasBeFavorite()) {
			favoriteBoothIds = aftreRemoveCurrentId("" + tempBooth.getId());
			favoriteViewResetView();
		} else {
			favoriteBoothIds = aftreAddCurrentId("" + tempBooth.getId());
			favoriteViewSetSuccessView();
		}

		ShunfengcheCollection sCollection = ShunfengcheCollection
				.getLazyBossBoothFavoriteCollection(favoriteBoothIds,
						currentOperation);
		// Cleared so that only this one collection is sent.
		requestCollections.clear();
		requestCollections.add(sCollection);
		String postStr = ShunfengcheCollection.getEntity(requestCollections);
		if (operator != null) {
			operator.sendRequest(postStr, currentOperation,
					new CollectionOperator.CollectionResultListener() {

						@Override
						public void onSuccess(String result) {
						}

						@Override
						public void onFailed(String result) {
						}
					});
		}
	}

	protected abstract void favoriteViewResetView();

	protected abstract void favoriteViewSetSuccessView();

	/**
	 * Set to true when a collections response arrives.
	 */
	protected boolean favoriteRequestComeBack = false;

	protected void getCollections() {
		if (operator != null) {
			// Without a login no request is made, and the icon stays in its initial state.
			if (!DalratorLoginAdapter.hasLogin())
				return;
			operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

				@Override
				public void onSuccess(String result) {
					favoriteRequestComeBack = true;

					responseCollections.clear();
					responseCollections = ShunfengcheCollection
							.getShunfengcheCollections(result);
					// An empty response leaves favoriteBoothIds and the icon unchanged.
					if (responseCollections.size() == 0) {

						return;
					}
					// Takes the value of the first favorite-booth collection. If there is none,
					// the earlier list is kept, but the icon is still refreshed below.
					for (ShunfengcheCollection shunfengcheCollection : responseCollections) {
						if (shunfengcheCollection.isLazyBossBoothFavoriteCollection()) {
							favoriteBoothIds = shunfengcheCollection.getValue();
							break;
						}
					}
					if (currentHasBeFavorite()) {
						favoriteViewSetSuccessView();
					} else {
						favoriteViewResetView();
					}
				}

				@Override
				public void onFailed(String result) {
				}
			});
		}
	}

	private List<ShunfengcheCollection> requestCollections = new ArrayList<ShunfengcheCollection>();
	private List<ShunfengcheCollection> responseCollections = new ArrayList<ShunfengcheCollection>();
	private CollectionOperator operator;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);

	}

}
