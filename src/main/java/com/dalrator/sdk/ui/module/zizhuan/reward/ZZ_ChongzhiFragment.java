/*
 * Shows a refresh-only list of payment records for one fixed operation type. Both firstGetData and
 * getData call getAds, which requests the current page by URL query. getAds parses the reply with
 * PayMentDetails.getPayMentList and passes the result to the base list fragment. Load-more is
 * switched off, so only pull-to-refresh and the first load in onCreate start requests.
 */
package com.dalrator.sdk.ui.module.zizhuan.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wallet.adapter.PaymentDetailsAdapter;
import com.dalrator.sdk.ui.module.wallet.entity.PayMentDetails;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class ZZ_ChongzhiFragment extends BaseListFragment<PayMentDetails> {

	private void getAds(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {

		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(getActivity());
		String operation = "SPONSORSHIP_AWARD";// 打赏
		// Page and operation travel in the query string with a null body; page 2, for example,
		// gives "?page=2&op=SPONSORSHIP_AWARD" after the base URL.
		String url = AppHelper.cloudOperationLogUrl + "?page=" + getCurrentPage() + "&op=" + operation;
		task_Body_JsonEntity.hideDialog(hideDialog);
		task_Body_JsonEntity.setRequestUrl(url, null);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String error) {
				notifyFailedResult(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String response) {
				// The parsed records go to notifySuccessResult, which fills showList for the
				// adapter.
				List<PayMentDetails> ads = PayMentDetails.getPayMentList(response);
				notifySuccessResult(ads, pullToRefreshLayout);
			}
		});
		task_Body_JsonEntity.execute();
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public void firstGetData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getAds(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		getAds(hideDialog, pullToRefreshLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refresh is enabled and load-more is disabled, so getData is reached only through
		// refresh, with the page taken from getCurrentPage.
		setCanRefresh(true);
		setCanLoadMore(false);
		setContralVisibleHint(false);
		// Fetching starts in onCreate with the dialog shown and no refresh layout, ahead of view
		// creation.
		firstGetData(false, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter wraps showList and must be in place before super.onCreateView builds the
		// list view.
		setListAdapter(new PaymentDetailsAdapter(showList));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting hasSync after the view is destroyed tells the base class the data is no longer
		// synced.
		hasSync = false;
	}

}
