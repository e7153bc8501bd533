/*
 * Shows a paged list of Mission share statistics. Both firstGetData and getData call getAds, which
 * posts the current page number to the affiliate-stat URL and returns the parsed list, or the
 * failure, to the base list fragment. The first load starts in onCreate, before any view exists.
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
import com.dalrator.sdk.ui.module.zizhuan.adapter.StoryStatAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZReward_Share_ListFragment extends BaseListFragment<Mission> {

	/**
	 * The pull-to-refresh layout is passed through unchanged so the notify callbacks can act on
	 * whichever layout started the load. It is null for the first load from onCreate.
	 */
	private void getAds(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(getActivity());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", getCurrentPage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = AppHelper.adAffiliateStatUrl;
		task_Body_JsonEntity.setRequestUrl(url, jsonObject);
		task_Body_JsonEntity.hideDialog(hideDialog);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onFailed(String error) {
				notifyFailedResult(pullToRefreshLayout);
			}

			@Override
			public void onSuccess(String response) {
				// Mission.getStoryStats turns the raw response into this page's items, and
				// notifySuccessResult hands them to the base list.
				List<Mission> missions = Mission.getStoryStats(response);
				notifySuccessResult(missions, pullToRefreshLayout);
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
		setContralVisibleHint(false);
		// hideDialog false lets the task show its dialog on this first load. A null layout is
		// passed because no pull gesture started it.
		firstGetData(false, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is set before super.onCreateView builds the view. It wraps showList, the
		// list the base fills from notifySuccessResult.
		setListAdapter(new StoryStatAdapter(showList));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing hasSync after the view goes marks the list as not synced for the base class.
		hasSync = false;
	}
}
