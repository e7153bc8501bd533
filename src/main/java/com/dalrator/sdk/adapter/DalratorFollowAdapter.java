/*
 * Keeps a local table of followed item ids through SpotLiveEngine.followingDao and starts the
 * request that fetches the following list from the server. Rows are inserted with the status
 * followed, looked up by item id and deleted one at a time.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.ormdb.entities.CoreData.Following;
import com.dalrator.sdk.ormdb.entities.CoreData.FollowingDao;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;

import java.util.List;

/**
 * 功能： this class is for supporting follow business for user objects.
 */
public class DalratorFollowAdapter {

	public final static String following_status_yes = "followed";
	public final static String following_status_no = "unfollowed";
	
	public final static int action_cancel_follow = 0;
	public final static int action_follow = 1;

	public static void saveFollowingToDb(List<Long> ids, boolean forced) {

		// A null or empty list returns before anything happens, so even a forced call leaves the
		// table untouched.
		if (ids == null) {
			return;
		}

		int size = ids.size();
		if (size == 0) {
			return;
		}

		// Forced replaces the whole table with the given ids; otherwise rows are only appended,
		// without looking at existing ones.
		if (forced) {
			SpotLiveEngine.followingDao.deleteAll();
		}

		for (int i = 0; i < size; i++) {
			Following following = new Following();
			following.setItemId(ids.get(i));
			following.setStatus(following_status_yes);
			SpotLiveEngine.followingDao.insert(following);
		}
	}

	public static void deleteFollowingFromItemId(Long id) {
		// Only the first matching row is removed, and an unknown id changes nothing.
		Following following = getFollowingFromItemId(id);

		if (following != null) {
			SpotLiveEngine.followingDao.delete(following);
		}
	}

	public static void getFollowingList(Context mActivity, UserInfoInterface userInfo) {
		Req_UserInfo_all req = new Req_UserInfo_all("following",0,1);
		GetUserInfoTask task = new GetUserInfoTask(req,mActivity, userInfo);
		task.execute();
	}
	
	/**
	 * Returns the first row whose item id equals id, or null when none matches.
	 */
	public static Following getFollowingFromItemId(Long id) {
		List<Following> followingList = SpotLiveEngine.followingDao.queryBuilder()
				.where(FollowingDao.Properties.ItemId.eq(id), FollowingDao.Properties.ItemId.eq(id)).build().list();
		if (followingList.size() > 0) {
			return followingList.get(0);
		} else {
			return null;
		}
	}
}
