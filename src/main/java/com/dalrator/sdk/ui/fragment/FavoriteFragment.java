/*
 * Shows a list of favorite items fetched with a "favorite" user-info request, and opens the next
 * screen for a tapped item. onResume starts a GetUserInfoTask with this fragment as its callback.
 * updateAdapter then receives the JSON text, replaces items and refreshes FragmentFavoriteAdapter,
 * which builds each row in code from the fragment's items. The git field links the two steps: it
 * is set when a fetch starts and cleared when data arrives, so this fragment never has two
 * requests pending at once. onCreate must run before the adapter reads items, because onCreate
 * creates the list.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements UserInfoInterface{
	
	private RefreshListView listView;
	/**
	 * Starts empty in onCreate and is swapped for a new list by updateAdapter. The adapter and the
	 * click listener both read this field on each call, so they always see the latest list.
	 */
	private List<Item> items;
	/**
	 * Per instance and set through newInstance; a fragment recreated by the system without
	 * newInstance takes its host activity in onCreate.
	 */
	private Context context;
	FragmentFavoriteAdapter adapter;
	GetUserInfoTask git;
	
	public static FavoriteFragment newInstance(Context context) {
		FavoriteFragment f = new FavoriteFragment();
		f.context = context;
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        // An empty list lets getCount return 0 until the first fetch answers.
        items = new ArrayList<Item>();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceIndex.getResourceId("R.layout.lay1"), container, false);
		// Without a context, no list view or adapter is wired up. The adapter then stays null, and
		// updateAdapter only stores the data.
		if (context != null) {
			listView = (RefreshListView) v.findViewById(ResourceIndex.getResourceId("R.id.fragment_favorite"));
			adapter = new FragmentFavoriteAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (AvoidDoubleClick.clickAble()) {
						// The position is shifted down by one before indexing items, so a tap at
						// position 1 reads items.get(0).
						Item item = items.get(position - 1);
						if (item != null) {
							// The item's type string is parsed as an int here, so a non-numeric
							// type throws NumberFormatException out of the click handler.
							MousekeTools.displayNextUi(item.getItemId(), item.getParentId(),
									Integer.parseInt(item.getType()), item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo,context);
						}
					}
				}
			});
		}
		return v;
	}
	
	class FragmentFavoriteAdapter extends BaseAdapter {
		LinearLayout layout;
		LinearLayout reLayout;
		Context context;
		int imageSize;
		BitmapDisplaySize displaySize;

		public FragmentFavoriteAdapter(Context context) {
			this.context = context;
			// Thumbnails are square, with a side one eighth of the screen height. For a height of
			// 800 that is 100 px, and each of the two text rows gets 50 px.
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
			// A new row is built only when there is no recycled view. The holder is stored as the
			// tag, so a recycled row reuses its image and text views and runs only the binding
			// below.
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

				// The title is one size unit larger than the subtitle; both sizes are derived from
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
			// Line count and ellipsis are set on every bind, so new and recycled rows alike cut
			// long text to two lines ending in an ellipsis.
			holder.txt_title.setLines(2);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(item.getTitle());
			// The subtitle is the localized prefix string, a space, then the item's app name.
			holder.txt_subTitle.setText(context.getResources().getString(ResourceIndex.getResourceId("R.string.login_favorite_from")) + " " + item.getAppName());
			// The image key is built from the item's sid and the screen size key. makeImageUrl
			// then adds the item's time as a string, and the userinfo parameter is appended to the
			// resulting URL.
			holder.pis = MousekeTools.getImagePis(item.getItemSid(), "0", AppHelper.screenSizeKey,
					"explorer");
			
			String url = MousekeTools.makeImageUrl(null, "" + item.getTime(), holder.pis);
			LoadImage.displayImage(url + "&userinfo=favorite", holder.spotliveImageView);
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
		// git is non-null while a request is pending, so resuming at that point starts no second
		// request. Once updateAdapter has cleared it, the next resume fetches again.
		if (git == null) {
			Req_UserInfo_all request = new Req_UserInfo_all("favorite", 200,1);
			git = new GetUserInfoTask(request,context,this);
			git.execute();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
    }

	@Override
	public void updateAdapter(String data) {
		git = null;
		// The list is replaced, not merged. If adapter is still null, the new list is kept and
		// shown once onCreateView creates an adapter.
		items = JsonParser.getNoteList(data, Item.completeModify);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
