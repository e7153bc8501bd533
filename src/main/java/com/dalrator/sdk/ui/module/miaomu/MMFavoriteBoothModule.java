/*
 * Lists the user's favorite booths with pull-to-refresh. setAndStart builds the list and adapter,
 * then getCollections fetches collections through CollectionOperator. It takes the value of the
 * first favorite-booth collection and passes it as "boothIds=[...]" to a MerchantsTask, whose
 * "options" array replaces showBooths. Each success and failure path ends in chekData, which
 * toggles the no-data view and ends the refresh. The first load shows the waiting dialogs, and
 * pull-to-refresh hides them.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMFavoriteBoothModule extends SpotliveModule{

	private List<Merchants> showBooths;
	private CollectionOperator operator;
	private List<ShunfengcheCollection> responseCollections;

	private MMMerchantAdapter mmMerchantAdapter;
	private String favoriteBoothtIds = "";

	private int layoutPad;
	private int iconWidth;

	public MMFavoriteBoothModule(Context c) {
		super(c);
		
		operator = new CollectionOperator(c);
		responseCollections = new ArrayList<ShunfengcheCollection>();
		listView = new RefreshListView(c);

		showBooths = new ArrayList<Merchants>();

		operator.hideDialog(false);

		// These are a quarter and an eightieth of the screen width; e.g. 1080 px gives 270 and 13.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("我的收藏");

		initMainLayout();
		getCollections(false);
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);

		mmMerchantAdapter = new MMMerchantAdapter(showBooths);

		// Outside the Miaomu app both the address and the right icon are hidden. The adapter may
		// still force the address off on its own.
		boolean hideAddress = false;
		boolean hideRightIcon = false;
		if (CurrentApp.currentAppIsMiaomu()) {
			hideAddress = false;
		} else {
			hideAddress = true;
			hideRightIcon = true;
		}
		
		mmMerchantAdapter.hideAddress(hideAddress);
		mmMerchantAdapter.hideRightIcon(hideRightIcon);

		mmMerchantAdapter.setProducts(showBooths);
		listView.setAdapter(mmMerchantAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item,
					long id) {
				// Taps are ignored while a refresh is running or when no booths are loaded.
				if (listView.isRefreshing()) {
					return;
				}
				if (showBooths.size() == 0) {
					return;
				}
				// List positions include header rows; e.g. with one header, tapped position 3 maps
				// to booth index 2. showBooths is read at tap time, so the lookup follows the list
				// that getAllFavoriteBooths last assigned.
				int headers = listView.getHeaderViewsCount();
				int itemIndex = item - headers;

				Merchants booth = showBooths.get(itemIndex);

				booth.showBoothDetailsBySpotlayout(context);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getCollections(true);
			}
		});
	}

	/**
	 * hideWaiting hides the collection request's dialog and is also forwarded to the booth task,
	 * so one flag covers both requests.
	 */
	private void getCollections(final boolean hideWaiting) {
		operator.hideDialog(hideWaiting);
		operator.getResponse(context,
				new CollectionOperator.CollectionResultListener() {
					@Override
					public void onSuccess(String jsonString) {
						responseCollections.clear();

						responseCollections = ShunfengcheCollection
								.getShunfengcheCollections(jsonString);

						// With no collections any booths shown before are cleared and the refresh
						// state is settled.
						if (responseCollections.size() == 0) {
							showBooths.clear();

							mmMerchantAdapter.setProducts(showBooths);
							mmMerchantAdapter.notifyDataSetChanged();
							chekData();
							return;
						}

						// Only the first matching collection is used. Its value V is inserted
						// verbatim, giving "boothIds=[V]".
						for (ShunfengcheCollection collection : responseCollections) {
							if (collection.isLazyBossBoothFavoriteCollection()) {
								favoriteBoothtIds = collection.getValue();
								break;
							}
						}

						// A null or empty id string clears the list, as in the no-collection case,
						// instead of querying for booths.
						if (favoriteBoothtIds == null
								|| "".equals(favoriteBoothtIds)) {
							showBooths.clear();

							mmMerchantAdapter.setProducts(showBooths);
							mmMerchantAdapter.notifyDataSetChanged();
							chekData();
							return;
						}
						StringBuffer sb = new StringBuffer();
						sb.append("boothIds=[");
						sb.append(favoriteBoothtIds);
						sb.append("]");
						getAllFavoriteBooths(sb.toString(), hideWaiting);
					}

					@Override
					public void onFailed(String errorInfo) {
						// On failure the booths from an earlier load stay shown; chekData only
						// settles the no-data view and the refresh state.
						chekData();
					}
				});
	}

	private void getAllFavoriteBooths(String option3, final boolean hideDialog) {
		if (option3 == null) {
			return;
		}
		// Only option3, the booth id query, varies between calls; the other arguments are fixed.
		MerchantsTask task = new MerchantsTask(context,
				"22", 4, option3, -1);
		task.hideDialog(hideDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onSuccess(String response) {
				try {
					final JSONObject jsonObject = new JSONObject(response);

					// Without an "options" key the previous list stays. A JSON error is only
					// printed, and chekData runs in both cases.
					if (jsonObject.has("options")) {
						showBooths = Merchants.getMerchants(jsonObject
								.getString("options"));

						mmMerchantAdapter.setProducts(showBooths);
						mmMerchantAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				chekData();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
				chekData();
			}
		});
		task.execute();
	}

	private void chekData() {
		if (showBooths == null || showBooths.size() <= 0) {
			showNodataLayout();
			setNodataDesc("暂无收藏的内容");
		} else {
			hideNodataLayout();
		}
		// listView is checked before ending the refresh; the no-data layout and its message depend
		// only on whether showBooths is null or empty.
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}
}
