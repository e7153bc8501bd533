/*
 * Shows a list of apps the user has switched to, with the number of times each one appears in the
 * history. onCreate starts a GetUserInfoTask for the "switch" request and passes this fragment to
 * it as its UserInfoInterface. updateAdapter parses the JSON array it receives into parallel
 * collections keyed by appKey, then refreshes the adapter if the list view exists. The inner
 * adapter builds each row in code and reads those shared collections by position. Tapping a row
 * looks up that entry's appKey and starts a GetAppInfoTask for AppHelper.ayfoUrl plus the key.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.SwitchAppHistory;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchFragment extends Fragment implements UserInfoInterface {

	/**
	 * Set in onCreateView only when context is non-null; otherwise it stays null.
	 */
	private RefreshListView listView;
	FragmentSwitchAdapter adapter;
	/**
	 * Holds one single-entry map per distinct appKey, in order of first appearance; index i here
	 * matches index i in appKeyList, and that map's only key is appKeyList.get(i).
	 */
	private List<Map<String, SwitchAppHistory>> switchHistoryItemList;
	/**
	 * Counts the history items seen per appKey; each key in appKeyList gets an entry of 1 when it
	 * is first added.
	 */
	private Map<String, Integer> switchHistoryCountMaps;
	/**
	 * Distinct appKeys in first-seen order; it grows in step with switchHistoryItemList, so both
	 * always have the same size.
	 */
	private List<String> appKeyList;
	/**
	 * Per instance and set through newInstance; a fragment recreated by the system without
	 * newInstance takes its host activity in onCreate.
	 */
	private Context context;

	public static SwitchFragment newInstance(Context c) {
		SwitchFragment fragment = new SwitchFragment();
		fragment.context = c;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// The collections exist before the task starts, so updateAdapter always has lists to fill.
		switchHistoryItemList = new ArrayList<Map<String, SwitchAppHistory>>();
		switchHistoryCountMaps = new HashMap<String, Integer>();
		appKeyList = new ArrayList<String>();

		Req_UserInfo_all req_UserInfo_all = new Req_UserInfo_all("switch", 0, 1);
		GetUserInfoTask switchTask = new GetUserInfoTask(req_UserInfo_all,
				context, this);
		// Runs the request through execute; the task receives this fragment as its
		// UserInfoInterface, whose updateAdapter fills the lists.
		switchTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				ResourceIndex.getResourceId("R.layout.lay1"), container, false);

		// Without a context, no list, adapter or click handler is set up, and the inflated layout
		// is returned as is.
		if (context != null) {
			listView = (RefreshListView) rootView
					.findViewById(ResourceIndex
							.getResourceId("R.id.fragment_favorite"));
			adapter = new FragmentSwitchAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (AvoidDoubleClick.clickAble()) {
						// List positions run one ahead of the data lists, so position 1 selects
						// entry 0.
						int index = position - 1;
						SwitchAppHistory switchAppHistory = switchHistoryItemList
								.get(index).get(appKeyList.get(index));
						String appkey = switchAppHistory.getAppKey();
						// The app info URL is AppHelper.ayfoUrl with the appKey appended; the same
						// URL also goes to execute.
						String addurl = AppHelper.ayfoUrl + appkey;
						GetAppInfoTask getAppInfoTask = new GetAppInfoTask(
								addurl, context, false);
						getAppInfoTask.execute(addurl);
					}
				}
			});
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Rows are built in code; all data comes from the outer fragment's lists, so changes there
	 * appear after notifyDataSetChanged.
	 */
	class FragmentSwitchAdapter extends BaseAdapter {

		public FragmentSwitchAdapter(Context context) {
			this.context = context;
			// The icon side is one eighth of the screen height, e.g. 1920 px gives 240 px; the
			// text column splits that into 60, 120 and 60 px for title, description and count.
			imageSize = SpotliveTabBarRootActivity.getScreenHeight() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(imageSize);
			displaySize.setWidth(imageSize);
		}

		/**
		 * Shadows the fragment's own context field inside the adapter.
		 */
		Context context;
		LinearLayout layout;
		LinearLayout reLayout;
		int imageSize;
		BitmapDisplaySize displaySize;

		@Override
		public int getCount() {
			return switchHistoryItemList.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position itself rather than the history entry, and getItemId is always
			// 0.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final SingleItemModuleViewHolder holder;
			// A row is built only when there is no view to recycle; the holder stored in the tag
			// lets recycled rows reuse their child views.
			if (convertView == null) {
				layout = new LinearLayout(this.context);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);

				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				layout.addView(
						holder.spotliveImageView,
						new FrameLayout.LayoutParams(imageSize, imageSize));

				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_data = new TextView(context);

				// The text sizes are AppHelper.retryCount minus 5 for the title and minus 6 for
				// the other two lines.
				holder.txt_title.setTextSize(AppHelper.retryCount - 5);
				holder.txt_title.setPadding(3, 3, 3, 1);
				holder.txt_subTitle.setTextSize(AppHelper.retryCount - 6);
				holder.txt_subTitle.setPadding(3, 3, 0, 3);
				holder.txt_data.setTextSize(AppHelper.retryCount - 6);
				holder.txt_data.setPadding(3, 3, 0, 3);

				reLayout.addView(holder.txt_title,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								imageSize / 4));
				reLayout.addView(holder.txt_subTitle,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								imageSize / 2));
				reLayout.addView(holder.txt_data,
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								imageSize / 4));
				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_data.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);

				reLayout.setPadding(8, 0, 0, 0);
				layout.addView(reLayout);

				layout.setPadding(5, 5, 5, 5);
				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}

			// Here the position indexes both parallel lists directly, without the offset used in
			// the click handler.
			SwitchAppHistory switchAppHistory = switchHistoryItemList.get(
					position).get(appKeyList.get(position));
			// Unboxing never meets null, because each appKey receives a count when it is added to
			// appKeyList.
			int switchHistoryCount = switchHistoryCountMaps.get(appKeyList
					.get(position));
			holder.txt_title.setLines(1);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_data.setLines(1);
			holder.txt_data.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);

			holder.txt_title.setText(switchAppHistory.getName());
			// Shows the localized count label followed by the number, e.g. the label then 3 for an
			// appKey seen three times.
			holder.txt_data
					.setText(getResources().getString(
							ResourceIndex
									.getResourceId("R.string.login_switch_count"))
							+ switchHistoryCount);
			holder.txt_subTitle.setText(Html.fromHtml(switchAppHistory
					.getDescription()));
			// The image descriptor is built from the app id as a string, a literal "0", the screen
			// size key and "transitionicon"; the URL is then made from that descriptor alone.
			holder.pis = MousekeTools.getImagePis(switchAppHistory.getAppId()
					+ "", "0", AppHelper.screenSizeKey,
					"transitionicon");
			String bBoolean = "true";
			String pic_url = MousekeTools.makeImageUrl(null, null, holder.pis);
			// Loads the icon at displaySize, with AppHelper.noImageResId passed as the no-image
			// resource.
			holder.spotliveImageView.setImageUrl(bBoolean, pic_url, holder.pis,
					displaySize,
					Integer.valueOf(AppHelper.noImageResId), true);

			return convertView;
		}

	}

	@Override
	public void updateAdapter(String historyData) {
		getSwitchAppHistoryList(historyData);
		// adapter is only created when context was set; before onCreateView the rows show once it runs.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the existing lists, so entries and counts carry over between calls; an array
	 * whose items have appKeys a, b, a gives appKeyList [a, b] and counts a=2, b=1.
	 */
	private void getSwitchAppHistoryList(String historyData) {
		if (historyData != null) {
			try {
				JSONArray switchAppHistoryList = new JSONArray(historyData);
				int switchAppHistoryLength = switchAppHistoryList.length();
				for (int j = 0; j < switchAppHistoryLength; j++) {
					SwitchAppHistory switchAppHistory = new SwitchAppHistory();
					JSONObject switchHistoryItemJSON = (JSONObject) switchAppHistoryList
							.opt(j);
					// Items without an appKey are parsed but stored nowhere.
					if (switchHistoryItemJSON.has("appKey")) {
						String appKey = switchHistoryItemJSON
								.getString("appKey");
						// A repeated appKey only raises the count; the new SwitchAppHistory built
						// for it is filled and then dropped, so the row keeps the first item's
						// name, description and id.
						if (switchHistoryCountMaps.containsKey(appKey)) {
							Integer currentSwitch = switchHistoryCountMaps
									.get(appKey);
							int currentSwitchNew = currentSwitch.intValue() + 1;
							switchHistoryCountMaps.put(appKey,
									currentSwitchNew);
						} else {
							// The object is stored before its fields are set; the setters below
							// still reach it, because the map holds the same reference.
							Map<String, SwitchAppHistory> switchHistoryItem = new HashMap<String, SwitchAppHistory>();
							switchHistoryItem.put(appKey, switchAppHistory);
							appKeyList.add(appKey);
							switchHistoryItemList.add(switchHistoryItem);
							switchHistoryCountMaps.put(appKey, 1);
						}
						switchAppHistory.setAppKey(appKey);
					}
					if (switchHistoryItemJSON.has("name")) {
						String appName = switchHistoryItemJSON
								.getString("name");
						switchAppHistory.setName(appName);
					}
					if (switchHistoryItemJSON.has("description")) {
						String appDescription = switchHistoryItemJSON
								.getString("description");
						// A JSON null read with getString comes back as the text "null", which is
						// replaced by an empty string.
						if (appDescription.equals("null")) {
							appDescription = "";
						}
						switchAppHistory.setDescription(appDescription);
					}
					if (switchHistoryItemJSON.has("appId")) {
						String appId = switchHistoryItemJSON.getString("appId");
						switchAppHistory.setAppId(appId);
					}
				}
			} catch (JSONException e) {
				// A parse error ends the loop, and the entries added before it remain.
				e.printStackTrace();
			}
		}

	}

}
