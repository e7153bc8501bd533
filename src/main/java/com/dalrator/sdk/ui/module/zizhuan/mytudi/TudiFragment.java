/*
 * Shows a paged list of users for one level, fetched from AppHelper.tudiUrl, under a custom title
 * bar with a back icon and a column header row. onCreate starts the first request and then adds
 * the header row. Both firstGetData and getData go through getTributes, which posts the current
 * page, the level and userStatOnly. On success the response is parsed into a MyTudi, its counts
 * are stored, the title gets the level's user count, and the user list is handed to
 * notifySuccessResult. After each reply, controlHead shows the header only when showList has
 * entries.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.TributeAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TudiFragment extends BaseListFragment<UserInfo> {
	
	/**
	 * Column header row (avatar, nickname, binding time) added above the list; controlHead shows
	 * it only while showList has entries.
	 */
	View head;
	
	/**
	 * Parsed body of the last successful response, replaced on each reply; it is null when parsing
	 * yields nothing.
	 */
	MyTudi tudi;
	RelativeLayout window_title;
	ImageView login_back;
	TextView login_title;
	RelativeLayout login_title_layout;
	RelativeLayout.LayoutParams params_title_icon_left;
	
	/**
	 * One-based level sent with each request and read as texts[level - 1] for the title, so level
	 * 1 reads texts[0]; setLevel must keep it between 1 and texts.length or the lookup throws.
	 */
	private int level = 1;
	/**
	 * Sent unchanged as the third request parameter.
	 */
	protected int userStatOnly = 1;
	protected int allLevelUsers; // 所有层级推广的人数
	protected int levelUsers; // 当前层级推广的人数
	
	@Override
	protected void filterShowList() {
		
	}

	@Override
	public View initCustomHeadView() {
		window_title = (RelativeLayout)View.inflate(getActivity(),
				ResourceIndex
						.getResourceId("R.layout.window_title"),
						null);
		initTitleLayout(window_title);
		return window_title;
	}
	
	
	private void controlHead(){
		if(showList != null && showList.size() > 0){
			head.setVisibility(View.VISIBLE);
		}else{
			head.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContralVisibleHint(false);
		firstGetData(false, null);
		// login_title is assigned in initTitleLayout through initCustomHeadView, so that must have
		// run before this line or it throws NullPointerException.
		login_title.setText(M_ZZ_MyTudi.texts[level - 1]);
		// The header row is created after the request has been started, and controlHead in the
		// response callback reads head.
		head = initListHeadView();
		// Passing false makes the header row unselectable, so it never takes item clicks.
		pullableListView.addHeaderView(head, null, false);
		pullableListView.canPullLeft(false);
		controlHead();
	}
	
	private View initListHeadView(){
		LinearLayout llayout = (LinearLayout) View.inflate(getActivity(),
				ResourceIndex
				.getResourceId("R.layout.zz_tudi_head"), null);
		TextView textview1 = (TextView) llayout.findViewById(ResourceIndex.getResourceId("R.id.zz_tudi_head_1"));
		TextView textview2 = (TextView) llayout.findViewById(ResourceIndex.getResourceId("R.id.zz_tudi_head_2"));
		TextView textview3 = (TextView) llayout.findViewById(ResourceIndex.getResourceId("R.id.zz_tudi_head_3"));
		textview1.setText("头像");
		textview2.setText("昵称");
		textview3.setText("绑定时间");
		// Weights of 1, 1 and 2 split the spare row width, so the time column gets twice the share
		// of each of the other two; it is also right-aligned.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) textview1.getLayoutParams();
		params1.gravity = Gravity.LEFT;
		params1.weight = 1;
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) textview2.getLayoutParams();
		params2.gravity = Gravity.LEFT;
		params2.weight = 1;

		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) textview3.getLayoutParams();
		params3.gravity = Gravity.RIGHT;
		params3.weight = 2;
		
		textview1.setLayoutParams(params1);
		textview2.setLayoutParams(params2);
		textview3.setLayoutParams(params3);
		return llayout;
	}
	
	private void initTitleLayout(View currentlayout) {
		// The icon side is 70% of the title height with integer division: titleHeight 100 gives a
		// 70 by 70 icon, and 95 gives 66.
		int width = AppHelper.titleHeight * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(width, width);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		login_title = (TextView) currentlayout.findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) currentlayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(AppHelper.themeColor);
		login_title.setTextColor(AppHelper.textColor);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppHelper.titleHeight);
		login_back = (ImageView) login_title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(params);
		login_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppHelper.defaultSpacing));
		login_title.setSingleLine();

	}

	// 关于左边按钮的编辑
	private void editLeftIcon(ImageView img) {
		img.setEnabled(true);
		img.setClickable(true);

		// In special mode the back icon is hidden and its click does nothing; otherwise a click
		// finishes the hosting activity.
		if (AppHelper.specialModeFlag) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(AppHelper.backIconRes);
		}

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppHelper.specialModeFlag)
					getActivity().finish();
			}
		});
	}

	@Override
	public void firstGetData(boolean hideDialog, PullToRefreshLayout pullableView) {
		getData(hideDialog, pullableView);
	}
	
	@Override
	public void getData(boolean hideDialog, final PullToRefreshLayout pullableView) {
		getTributes( hideDialog, pullableView);
	}
	
	private void getTributes(boolean hideDialog, final PullToRefreshLayout pullableView) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		// The request carries the base list's current page, the level and userStatOnly; hideDialog
		// is passed through to the task.
		JSONObject jsonObject = TaskJsonBody.json_getTributeOfTudi(getCurrentPage(),level,userStatOnly);
		task.hideDialog(hideDialog);
		task.setRequestUrl(AppHelper.tudiUrl, jsonObject);
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				tudi = MyTudi.getMytudi(response);
				// The count suffix is added only for a positive count; for example, level 2 with 5
				// users gives texts[1] + "(5人)".
				if(tudi != null && tudi.levelUsers > 0){
					login_title.setText(M_ZZ_MyTudi.texts[level - 1] + "(" + tudi.levelUsers + "人)");
				}
				// Starts empty so that a failed parse still reports an empty page to the base
				// list.
				List<UserInfo> userList = new ArrayList<UserInfo>();
				if(tudi != null){
					allLevelUsers = tudi.allLevelUsers;
					levelUsers = tudi.levelUsers;
					try {
						userList = tudi.userList;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				notifySuccessResult(userList, pullableView);
				// Header visibility is checked again after notifySuccessResult has handled the
				// page, since showList may have changed.
				controlHead();
			}
			
			@Override
			public void onFailed(String reason) {
				
			}
		});
		task.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter wraps showList and is given to the base class before super.onCreateView
		// builds the list view.
		TributeAdapter adapter = new TributeAdapter(showList);
		adapter.setType(1);
		setListAdapter(adapter);
		View createView = super.onCreateView(inflater, container, savedInstanceState);
		return createView;
	}
	
	protected void setLevel(int level) {
		this.level = level;
	}
	
}
