/*
 * Shows the signed-in user's favorite booths in a refreshable list. setAndStart either shows the
 * login screen or fetches the user's collections; loginSuccess fetches them later in the first
 * case. The collections response yields a booth id string, which is wrapped as "boothIds=[...]"
 * and passed to MerchantsTask. The task's JSON "options" array replaces showProducts and refreshes
 * the adapter. The success handler uses productAdapter, which exists only once initMainLayout has
 * run; setAndStart calls initMainLayout just after it starts getCollections.
 */
package com.dalrator.sdk.ui.module.merchants;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBoothModule extends SpotliveModule {
	private CollectionOperator operator;
	private List<ShunfengcheCollection> responseCollections;
	private String favoriteProductIds;
	private MMMerchantAdapter productAdapter;
	private List<Merchants> showProducts;

	public FavoriteBoothModule(Context context) {
		super(context);
		this.operator = new CollectionOperator(context);
		this.responseCollections = new ArrayList<ShunfengcheCollection>();
		listView = new RefreshListView(context);
		showProducts = new ArrayList<Merchants>();
		operator.hideDialog(false);
	}

	/**
	 * When the list is null or empty, shows the no-data layout with the text "暂无收藏"; otherwise
	 * hides that layout.
	 */
	private void chekData() {
		if (showProducts == null || showProducts.size() <= 0) {
			showNodataLayout();
			setNodataDesc("暂无收藏");
		} else {
			hideNodataLayout();
		}
	}

	private void getAllFavoriteProducts(String productIds) {
		// getCollections always passes a built string, so this check never stops that call path;
		// if no matching collection was found the string is "boothIds=[null]", because
		// StringBuffer appends a null String as "null".
		if (productIds != null) {
			MerchantsTask task = new MerchantsTask(context, "22",
					4, productIds, -1);
			task.hideDialog(false);
			task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Without an "options" key the current list stays as it was, and a JSON
						// error is printed; in both cases chekData below still decides whether the
						// empty view is shown.
						if (jsonObject.has("options")) {
							showProducts = Merchants
									.getMerchants(jsonObject
											.getString("options"));
							productAdapter.setProducts(showProducts);
							productAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					chekData();
				}

				@Override
				public void onFailed() {
					chekData();
				}

			});
			task.execute();
		}
	}

	private void getCollections() {
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
			@Override
			public void onSuccess(String response) {
				responseCollections.clear();
				// The list is replaced by the parsed result, so the clear() above only empties the
				// old list object.
				responseCollections = ShunfengcheCollection
						.getShunfengcheCollections(response);

				if (responseCollections.size() == 0) {
					chekData();
					return;
				}

				String value;
				// Only the first matching collection counts, and favoriteProductIds keeps its
				// earlier value if none matches.
				for (ShunfengcheCollection c : responseCollections) {
					if (c.isLazyBossBoothFavoriteCollection()) {
						value = c.getValue();
						favoriteProductIds = value;
						break;
					}
				}
				StringBuffer favoriteProductIdsBuffer = new StringBuffer();
				favoriteProductIdsBuffer.append("boothIds=[");
				favoriteProductIdsBuffer.append(favoriteProductIds);
				favoriteProductIdsBuffer.append("]");

				getAllFavoriteProducts(favoriteProductIdsBuffer.toString());
			}

			@Override
			public void onFailed(String response) {
			}
		});
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		productAdapter = new MMMerchantAdapter(showProducts);
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!AvoidDoubleClick.clickAble())
					return;

				if (showProducts == null) {
					return;
				}
				// Subtracts the header count, since positions from the list view include its
				// header rows while showProducts does not.
				int index = position - listView.getHeaderViewsCount();
				Merchants m = showProducts.get(index);
				m.showBoothDetailsBySpotlayout(context);
			}
		});

	}

	@Override
	public void setAndStart(AyTransaction t) {
		this.transaction = t;
		setTitle("我的收藏");
		// When login is needed, the collections are not fetched here; loginSuccess fetches them
		// after the user signs in.
		if (DalratorLoginAdapter.needLogin(t, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}else {
			getCollections();
		}
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// On resume only the login overlay is toggled; the data is not fetched again.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}
	
	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getCollections();
	}
}
