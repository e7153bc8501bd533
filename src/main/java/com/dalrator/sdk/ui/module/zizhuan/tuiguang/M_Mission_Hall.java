/*
 * Shows a paged, pull-to-refresh list of Mission items, with a slide view as the first list
 * header. The list is fetched once the user is logged in, whether at start, on resume or after
 * login. hasSync stops those paths from fetching again once a request has been sent. On resume it
 * also copies the platforms of a mission edited on the details screen, passed through the static
 * M_Mission_Details.mission_modify_local, onto the matching row.
 */
package com.dalrator.sdk.ui.module.zizhuan.tuiguang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.MissionAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

public class M_Mission_Hall extends ListViewModule<Mission> {
	/**
	 * Set to true as soon as a fetch is sent, not when it succeeds, so a failed request is not
	 * retried by resume or login.
	 */
	boolean hasSync=false;
	public M_Mission_Hall(Context context) {
		super(context);
		slideViewModule=new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
	}
	
	@Override
	protected void filterShowList() {
		
	}
	
	private void addSilde() {
		LinearLayout ll = new LinearLayout(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ll.addView(slideViewModule,layoutParams);
		pullableListView.addHeaderView(ll, null, false);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		showSlide(true);
		super.setAndStart(transaction);
		// The header is added before setListAdapter, since older ListView versions reject headers
		// added after an adapter is set.
		addSilde();
		MissionAdapter missionAdapter = new MissionAdapter(showList);
		missionAdapter.setShowType(MissionAdapter.type_showInMissionHall);
		setListAdapter(missionAdapter);
		// The divider height scales with screen width; for example, 1080 px wide gives 1080 / 60 =
		// 18 px.
		setListViewDividerHeight(SpotliveTabBarRootActivity
				.getScreenWidth() / 60);
		if (DalratorLoginAdapter.hasLogin()) {
			getData(false, null);
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (DalratorLoginAdapter.hasLogin()&&!hasSync) {
			getData(false, null);
		}
		// Rows are matched by scode and the loop stops at the first hit. The static is cleared
		// only on a match, so an edit with no matching row is checked again on the next resume.
		if (M_Mission_Details.mission_modify_local!=null) {
			for (Mission mission:showList) {
				if (mission.scode.equals(M_Mission_Details.mission_modify_local.scode)) {
					mission.platforms=M_Mission_Details.mission_modify_local.platforms;
					notifyAdapter();
					M_Mission_Details.mission_modify_local=null;
					break;
				}
			}
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		if (!hasSync) {
			getData(false, null);
		}
	}

	private void getMission(boolean hidedialog,final PullToRefreshLayout pullToRefreshLayout) {
        hasSync = true;
        Task_Body_JsonEntity task_body_JsonEntity = new Task_Body_JsonEntity(
                context);
        task_body_JsonEntity.hideDialog(hidedialog);
        // The page number comes from getCurrentPage. Results and failures go to
        // notifySuccessResult and notifyFailedResult, together with the refresh layout that
        // started the request.
        task_body_JsonEntity.setRequestUrl(ServerConfig.adMissionUrl
                + "?page=" + this.getCurrentPage(), null);
        task_body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String responseString) {

                List<Mission> train_Series = Mission
                        .getMissions(responseString);
                notifySuccessResult(train_Series,pullToRefreshLayout);

            }

            @Override
            public void onFailed(String errorString) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        task_body_JsonEntity.execute();
    }

	@Override
	public void getData(boolean hidedialog,final PullToRefreshLayout pullToRefreshLayout) {
		getMission(hidedialog,pullToRefreshLayout);
	}
}
