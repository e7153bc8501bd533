/*
 * Lists the clients linked to a user, loaded page by page from the server and parsed out of a
 * "downLevelFriends" object. setAndStart takes the user id from the static userId, clears it, sets
 * a title that depends on the app and on the local login, attaches the adapter over showList and
 * requests the first page. Pull-to-refresh and paging go through getData into the same request.
 * Outside the Zizhuan app, tapping a row puts that client's id into userId and opens another
 * instance of this module, which consumes the id in its own setAndStart.
 */
package com.dalrator.sdk.ui.module.yuemei;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yuemei.entity.Client;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YuemeiClientModule extends ListViewModule<Client> {

	/**
	 * The user whose clients this instance requests. It is copied from userId when the module
	 * starts and is null if no row click set one beforehand.
	 */
	private String tempUserId;

	/**
	 * One-shot handoff between instances. A row click writes it just before opening the next
	 * module, and setAndStart reads it and resets it to null.
	 */
	public static String userId = null;

	public YuemeiClientModule(Context context) {
		super(context);
	}

	@Override
	protected void filterShowList() {

	}

	/**
	 * Shows the "no recommended clients" message when showList is null or empty, and hides it
	 * otherwise.
	 */
	@Override
	protected void checkForums() {
		if (null != showList && showList.size() > 0)
			hideNodataLayout();
		else {
			showNodataLayout();
			setNodataDesc("您暂无被推荐客户");
		}
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pull) {
		getMyClients(hideDialog, pull);
	}

	/**
	 * Expects a "downLevelFriends" value that is itself a JSON object, with each member a JSON
	 * object holding the optional fields creation, tiedDate and tiedUser. The keys are ignored,
	 * and the order follows keys() iteration.
	 */
	private List<Client> getClients(String json) {
		List<Client> list = new ArrayList<Client>();
		try {
			JSONObject object = new JSONObject(json);
			if (object.has("downLevelFriends")) {
				JSONObject jsonObject = new JSONObject(object.getString("downLevelFriends"));
				Iterator<String> its = jsonObject.keys();
				while (its.hasNext()) {
					Client client = new Client();
					String str = its.next();
					String s = jsonObject.getString(str);
					JSONObject jj = new JSONObject(s);
					// Fields whose key is absent stay null on the Client.
					if (jj.has("creation")) client.creation = jj.getString("creation");
					if (jj.has("tiedDate")) client.tiedDate = jj.getString("tiedDate");
					if (jj.has("tiedUser")) client.tiedUser = UserInfo.getUserInfo(jj.getString("tiedUser"));
					list.add(client);
				}
			}
		} catch (JSONException e) {
			// A malformed member ends parsing, and the clients collected so far are still
			// returned. If the response has no "downLevelFriends", the list is empty.
			e.printStackTrace();
		}
		return list;
	}

	private void getMyClients(boolean hideDialog, final PullToRefreshLayout pull) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(hideDialog);
		// Each request sends the current page together with tempUserId, so paging stays scoped to
		// the same user.
		task.setRequestUrl(ServerConfig.sponsorshipFarmUrl, TaskJsonBody
				.makeYuemeiGetMyClients(getCurrentPage(), tempUserId));
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String arg0) {
				List<Client> list = getClients(arg0);
				// pull is null on the first load from setAndStart and is the refresh layout when
				// the load comes through getData.
				notifySuccessResult(list, pull);
			}

			@Override
			public void onFailed(String arg0) {
				notifyFailedResult(pull);
			}
		});
		task.execute();
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// Syncing with false happens before the base setup runs.
		syncDate(false);
		super.setAndStart(ayTransaction);
		// The id is copied and then reset so that opening this module later without a row click
		// does not reuse a stale id.
		tempUserId = userId;
		userId = null;

		// The Zizhuan app always shows one title. Otherwise the title depends on whether the
		// locally stored user is a Chaoshi user.
		if (CurrentApp.cAisZizhuan()) {
			setTitle("我的徒弟");
		} else {
			UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
			if (null != info && info.isChaoshi()) {
				setTitle("我的推荐人");
			} else {
				setTitle("我的客户");
			}
		}

		setListAdapter(new ClientAdapter(showList));
		// The first page is loaded with the progress dialog shown and no pull-to-refresh layout
		// to finish.
		getMyClients(false, null);
	}

	class ClientAdapter extends ListAdapter<Client> {

		public ClientAdapter(List<Client> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (null == convertView) {
				vh = new ViewHolder();
				convertView = View.inflate(YuemeiClientModule.this.context, ResourceIndex.getResourceId("R.layout.xing_nearby_item"),
						null);
				vh.icon = (SpotliveImageView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.xing_nearby_item_icon"));
				vh.name = (TextView_Login) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.xing_nearby_item_name"));
				vh.phone = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.xing_nearby_item_phone"));

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Client info = getItem(position);

			// Rows whose client has no tiedUser leave the name, phone and icon views as they
			// already are.
			if (null != info.tiedUser) {
				String showName = info.tiedUser.getShowName(CurrentApp.cAisZizhuan());
				vh.name.setText(showName);

				if (CurrentApp.cAisZizhuan()) {
					// INVISIBLE keeps the phone's space in the layout, so the rows keep the same
					// layout in both apps.
					vh.phone.setVisibility(View.VISIBLE);
				} else {
					vh.phone.setVisibility(View.INVISIBLE);
				}
				vh.phone.setText(info.tiedUser.getPhone());
				info.tiedUser.showPersonImg(vh.icon, true, true);
			}
			// Rows are only clickable outside the Zizhuan app, and isEnabled disables them there
			// as well.
			if (!CurrentApp.cAisZizhuan()) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != info.tiedUser && AvoidDoubleClick.clickAble()) {
							// The static userId is set before displayNextUi so that the opened
							// module's setAndStart can read it.
							userId = info.tiedUser.getUserId();
							MousekeTools.displayNextUi(null, null,
									SpotLiveEngine.FRAME_TYPE_Yuemei_client, "", null,
									SpotLiveEngine.userInfo, YuemeiClientModule.this.context);
						}
					}
				});
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disables every row in the Zizhuan app and enables every row otherwise.
			return CurrentApp.cAisZizhuan() ? false : true;
		}

	}

	class ViewHolder {
		SpotliveImageView icon;
		TextView_Login name;
		TextView phone;
	}
}
