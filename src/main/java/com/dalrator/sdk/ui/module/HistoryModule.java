/*
 * Reads the history table through MousekeTools into a newest-first list held by the module, which
 * the inner adapter reads directly for its count and rows. setAndStart adds the list view,
 * attaches the adapter and the tap handler, then loads the list; each resume loads it again. A tap
 * runs GetAppInfoTask on the link stored in that row.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.History;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps opened before (scanned or switched to), newest first, from the history table; a tap
 * loads that app's information again through its link, as a fresh scan would.
 */
public class HistoryModule extends SpotliveModule {

	/**
	 * Replaced, not changed in place, on every load. The adapter and the tap handler read this
	 * field each time, so they always see the latest list.
	 */
	List<History> histories;
	HistoryAdapter adapter;

	public HistoryModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		histories = new ArrayList<History>();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// No sync of its own: the history table is local.
		this.transaction = transaction;
		currentLayout.addView(listView, params);
		adapter = new HistoryAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Header views are subtracted from the position. Taps on headers or past the end,
				// and rows with an empty link, do nothing.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= histories.size())
					return;
				String link = histories.get(index).getHistoryLink();
				if (!TextUtils.isEmpty(link))
					new GetAppInfoTask(link, context).execute();
			}
		});
		// Loading comes last because loadHistories calls notifyDataSetChanged on the adapter
		// created just above.
		loadHistories();
	}

	/** Reads the table again; rows are stored oldest first. */
	private void loadHistories() {
		List<History> all = MousekeTools.getHistoryHandler().readAllHistory();
		histories = new ArrayList<History>();
		// A null read leaves the list empty, which then shows the no-data layout.
		if (all != null) {
			// Walks backwards to put the newest row first: stored rows A, B, C are shown as C, B,
			// A.
			for (int i = all.size() - 1; i >= 0; i--) {
				histories.add(all.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		if (histories.size() == 0)
			showNodataLayout();
		else
			hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Guarded because loadHistories needs the adapter, which exists only after setAndStart.
		if (adapter != null)
			loadHistories();
	}

	class HistoryViewHolder {
		TextView name;
		TextView link;
	}

	class HistoryAdapter extends BaseAdapter {
		Context context;
		int pad;

		public HistoryAdapter(Context context) {
			this.context = context;
			// Padding is a fortieth of the screen width, e.g. 27 px on a 1080 px screen.
			pad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int position) {
			return histories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryViewHolder holder;
			// Rows are built in code only once, as a vertical layout with the app name above its
			// link; reused rows get their holder from the tag.
			if (convertView == null) {
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(pad, pad, pad, pad);
				layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				holder = new HistoryViewHolder();
				holder.name = new TextView(context);
				holder.name.setTextSize(AppHelper.defaultSpacing - 2);
				holder.name.setTextColor(ThemeColors.slateGray);
				holder.name.setSingleLine();
				holder.name.setEllipsize(TextUtils.TruncateAt.END);
				holder.link = new TextView(context);
				holder.link.setTextSize(AppHelper.defaultSpacing - 5);
				holder.link.setTextColor(ThemeColors.mediumGray);
				holder.link.setSingleLine();
				// The link is shortened in the middle, so both its start and its end stay visible.
				holder.link.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				layout.addView(holder.name);
				layout.addView(holder.link);
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}
			History history = histories.get(position);
			holder.name.setText(history.getAppName());
			holder.link.setText(history.getHistoryLink());
			return convertView;
		}
	}
}
