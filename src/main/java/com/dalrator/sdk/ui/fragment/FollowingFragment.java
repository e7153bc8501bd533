/*
 * Lists followed items; each row shows a title, an app name and an image drawn by the item itself.
 * onCreate creates an empty list and passes this fragment to
 * DalratorFollowAdapter.getFollowingList as its UserInfoInterface callback. updateAdapter then
 * replaces items and notifies FragmentFollowingAdapter, which builds rows in code and reads the
 * fragment's items on every call. No click listener is set, so the rows only display data.
 */
package com.dalrator.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists followed items. The fetch is started once, in onCreate, through DalratorFollowAdapter.
 */
public class FollowingFragment extends Fragment implements UserInfoInterface{
	
	/**
	 * Empty from onCreate until updateAdapter swaps in the parsed list. getCount and getView read
	 * it through the outer fragment on each call, so the swap is seen without rebuilding the
	 * adapter.
	 */
	private List<Item> items;
	/**
	 * Per instance and set through newInstance; a fragment recreated by the system without
	 * newInstance takes its host activity in onCreate.
	 */
	private Context context;
	FragmentFollowingAdapter adapter;
	
	public static FollowingFragment newInstance(Context context) {
		FollowingFragment f = new FollowingFragment();
		f.context = context;
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        // The list is created before the fetch starts, so the adapter has a list to count even if
        // the view appears before any data.
        items = new ArrayList<Item>();
        DalratorFollowAdapter.getFollowingList(context, this);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIndex.getResourceId("R.layout.lay1"), container, false);
		// Without a context, no adapter is created, and updateAdapter then only stores the list.
		if (context != null) {
			// The list view is kept only as a local. The fragment keeps just the adapter, which is
			// all updateAdapter needs.
			RefreshListView listView = (RefreshListView) v.findViewById(ResourceIndex.getResourceId("R.id.fragment_favorite"));
			adapter = new FragmentFollowingAdapter(context);
			listView.setAdapter(adapter);
			
		}
		return v;
	}
	
	class FragmentFollowingAdapter extends BaseAdapter {
		LinearLayout layout;
		LinearLayout reLayout;
		Context context;
		int imageSize;
		BitmapDisplaySize displaySize;

		public FragmentFollowingAdapter(Context context) {
			this.context = context;
			// The image side is one eighth of the screen height. For example, 960 / 8 = 120 px,
			// with two 60 px text rows beside it.
			imageSize = SpotliveTabBarRootActivity.getScreenHeight() / 8;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(imageSize);
			displaySize.setWidth(imageSize);

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			SingleItemModuleViewHolder holder = null;
			// A row is built only when no recycled view is given. The holder is kept in the tag so
			// recycled rows reuse their views.
			if (v == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);

				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(imageSize, imageSize));

				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);

				// The title is one size unit larger than the subtitle; both sizes derive from
				// AppHelper.retryCount.
				holder.txt_title.setTextSize(AppHelper.retryCount - 5);
				holder.txt_title.setPadding(3, 8, 0, 5);
				holder.txt_subTitle.setTextSize(AppHelper.retryCount - 6);
				holder.txt_subTitle.setPadding(3, 5, 0, 8);

				reLayout.addView(holder.txt_title, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, imageSize / 2));
				reLayout.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, imageSize / 2));
				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				reLayout.setPadding(8, 0, 0, 0);
				layout.addView(reLayout);
				layout.setPadding(5, 5, 5, 5);
				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				v = layout;
				v.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) v.getTag();
			}
			Item item = items.get(position);
			// Truncation is set on every bind, so new and recycled rows both cut text after two
			// lines with an end ellipsis.
			holder.txt_title.setLines(2);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(item.getTitle());
			holder.txt_subTitle.setText(item.getAppName());
			// The item loads its own image into the possibly recycled view, passing "explorer" and
			// a null third argument.
			item.showImg(holder.spotliveImageView, "explorer", null);
			return v;
		}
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
	 * Replaces the whole list with the parsed data. If onCreateView has not yet created adapter,
	 * the list shows the data once it does.
	 */
	@Override
	public void updateAdapter(String data) {
		items = JsonParser.getNoteList(data, Item.completeModify);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
