package com.dalrator.sdk.ui.module.base.refreshlist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Merchant list module that picks an adapter, loads the first page as soon as it starts, and opens
 * merchant details when a row is tapped. getData builds one of two JSON requests from the current
 * filter and page, parses the reply into merchants and hands them to notifySuccessResult, or calls
 * notifyFailedResult. Subclasses can supply their own adapter by setting boothListAdapter in
 * setBoothListAdapter.
 */
public class BoothListViewModule extends ListViewModule<Merchants> {
	BoothItemAdapter boothItemAdapter;

	public BoothListViewModule(Context context) {
		super(context);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	protected void filterShowList() {

	}

	protected ListAdapter<Merchants> boothListAdapter;

	/**
	 * Hook for subclasses to assign boothListAdapter; when it stays null, the default merchant
	 * adapter is used.
	 */
	protected void setBoothListAdapter() {
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		setBoothListAdapter();
		if (boothListAdapter != null) {
			setListAdapter(boothListAdapter);
		} else {
			// On a 720 px screen, the icons are 180 px wide and the row padding is 9 px.
			int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			boothItemAdapter = new BoothItemAdapter(null, iconWidth, layoutPad);
			if (CurrentApp.currentAppIsSAPE()) {
				boothItemAdapter.hideLable(true);
			}
			setListAdapter(boothItemAdapter);
		}

		// Starts the first request right away, with the dialog shown and no pull layout to finish.
		getData(false, null);

		pullableListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Repeated taps are ignored while AvoidDoubleClick reports that a click is
						// not allowed.
						if(AvoidDoubleClick.clickAble()){
							Merchants merchants = null;
							// The item is read from whichever adapter setAndStart installed.
							if (boothListAdapter != null) {
								merchants = boothListAdapter.getItem(pos);
							} else {
								merchants = boothItemAdapter.getItem(pos);
							}
	
							if (CurrentApp.currentAppIsQuanminmianfei()) {
								Merchants.showQipeiBoothDetails(context, merchants);
							} else if (CurrentApp.currentAppIsLanzhuanggui()
									|| CurrentApp.currentAppIsLanzhuanggui_booth()) {
								// In these app variants, a merchant with no categories shows a
								// notice instead of its details.
								if (merchants.getCategories().size() == 0) {
									AyDialog.showSimpleMsgOnlyOk(context, "商家未上传商品!");
								}else{
									Merchants.showBoothDetails(context, merchants);
								}
							} else {
								merchants.showBoothDetailsBySpotlayout(context);
							}
						}
					}
				});
	}

	@Override
	public void getData(boolean hideDialog,final PullToRefreshLayout pullToRefreshLayout) {
		// Without an item there is no request; only the no-data layout and pull state are updated.
		if (item == null) {
			checkForums();
			afterOperationList(null);
		} else {
			String keywords = getFilter(true);

			// The distance search posts to the search URL and parses the whole reply as merchants.
			if (searchByFilterAndDistance) {
				final Task_Body_JsonEntity task = new Task_Body_JsonEntity(
						context);
				JSONObject json_booth = TaskJsonBody
						.json_GetBoothByDisAndKeywords(distance, keywords,
								getCurrentPage());

				task.setRequestUrl(AppHelper.searchUrl, json_booth);
				task.hideDialog(hideDialog);
				task.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String result) {
						List<Merchants> boothList = Merchants.getMerchants(result);
						notifySuccessResult(boothList,pullToRefreshLayout);
					}

					@Override
					public void onFailed(String result) {
						notifyFailedResult(pullToRefreshLayout);
					}
				});
				task.executeFirst(taskTag);
			} else {
				final Task_Body_JsonEntity task = new Task_Body_JsonEntity(
						context);
				JSONObject json_booth = TaskJsonBody.json_GetBoothByFilter(
						keywords, 10, getCurrentPage());
				task.hideDialog(hideDialog);
				task.setRequestUrl(AppHelper.syncUrl, json_booth);
				task.setResponseListener(new BaseTask.ResponseListener() {

					// The filter path takes merchants from the reply's "options" field. A missing
					// field or a parse error leaves an empty list, which is still reported as a
					// success and so marks the end of the data.
					@Override
					public void onSuccess(String result) {
						List<Merchants> boothList = new ArrayList<Merchants>();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("options")) {
								String options = jsonObject.getString("options");
								boothList = Merchants.getMerchants(options);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						notifySuccessResult(boothList,pullToRefreshLayout);
					}

					@Override
					public void onFailed(String result) {
						notifyFailedResult(pullToRefreshLayout);
					}
				});
				task.execute();
			}
		}

	}
}
