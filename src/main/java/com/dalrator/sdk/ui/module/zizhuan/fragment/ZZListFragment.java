/*
 * Shows one list of Mission items, chosen by the tag set through setTag. onCreate fetches the
 * first page at once, and onCreateView picks the MissionAdapter show type from the same tag. Both
 * first and later loads go through getAds. getAds posts a JSON body built from the tag and the
 * current page to ServerConfig.forumMyStoriesUrl, then passes the parsed list, or the failure, to
 * the base class's notify methods. setTag has to be called before the fragment is created;
 * otherwise the body is empty and no show type is set.
 */
package com.dalrator.sdk.ui.module.zizhuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.MissionAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZListFragment extends BaseListFragment<Mission>{
	
	/**
	 * The default of -1 matches no case, so an untagged fragment sends an empty body and keeps the
	 * adapter's default show type.
	 */
	private int tag_current =  -1;
	public static final int tag_shenhe =  1;
	public static final int tag_jinxing =  2;
	public static final int tag_wancheng =  3;
	
	/**
	 * Left empty, so showList is displayed exactly as it was loaded.
	 */
	@Override
	protected void filterShowList() {
	}
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		// The first load shows the progress dialog (false) and has no pull-to-refresh layout to
		// stop (null).
		firstGetData(false, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter wraps the base class's showList, so notifyDataSetChanged in notifyFragment
		// redraws whatever the loads put there.
		MissionAdapter missionAdapter = new MissionAdapter(showList);
		switch (tag_current) {
		case tag_shenhe:
			missionAdapter.setShowType(MissionAdapter.type_showInUserInfo_checking);
			break;
		case tag_jinxing:
			missionAdapter.setShowType(MissionAdapter.type_showInUserInfo_running);
			break;
		case tag_wancheng:
			missionAdapter.setShowType(MissionAdapter.type_showInUserInfo_complete);
			break;

		default:
			break;
		}
		// The adapter is set before the base class builds the view.
		setListAdapter(missionAdapter);
		final View result = super.onCreateView(inflater, container, savedInstanceState);
		return result;
	}

	public void notifyFragment() {
		// Does nothing until a list adapter exists.
		if (listViewAdapter != null) {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	
    @Override
    public void firstGetData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        getAds(hideDialog, pullToRefreshLayout);
    }
    
    @Override
    public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
        // Later loads use the same request as the first one; the page number comes from
        // getCurrentPage.
        getAds(hideDialog, pullToRefreshLayout);
    }
    
    private void getAds(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(getActivity());
        final JSONObject requestJson = getRequestJson();
        task_Body_JsonEntity.setRequestUrl(ServerConfig.forumMyStoriesUrl, requestJson);
        // The progress dialog is hidden for pull refresh and load more, which pass true.
        task_Body_JsonEntity.hideDialog(hideDialog);
        task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

    		@Override
    		public void onSuccess(String result) {
    			// Mission.getMyAds parses the response text into the list handed to the base
    			// class.
    			List<Mission> myMissions = Mission.getMyAds(result);
    			notifySuccessResult(myMissions, pullToRefreshLayout);
        	}

    		@Override
    		public void onFailed(String message) {
    			notifyFailedResult(pullToRefreshLayout);
            }
        });
		// The request runs only after its URL, body, dialog flag and listener are all set.
		task_Body_JsonEntity.execute();
    }
    
    public void setTag(int tag) {
    	this.tag_current = tag;
	}
    
    private JSONObject getRequestJson() {
        final JSONObject result = new JSONObject();
		// The body depends on the tag. tag_shenhe sends page, hasSocialAd 1 and isReleased 0.
		// tag_jinxing adds isPaused 0 with isReleased 1, and tag_wancheng sends isPaused 1 with
		// isReleased 1.
		switch (tag_current) {
		case tag_shenhe:
			try {
				result.put("page", getCurrentPage());
				result.put("hasSocialAd", 1);
				result.put("isReleased", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case tag_jinxing:

			try {
				result.put("isPaused", 0);
				result.put("page", getCurrentPage());
				result.put("hasSocialAd", 1);
				result.put("isReleased", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case tag_wancheng:
			try {
				result.put("isPaused", 1);
				result.put("page", getCurrentPage());
				result.put("hasSocialAd", 1);
				result.put("isReleased", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
        return result;
    }

}
