/*
 * Fills a grid with user-info function entries, one cell per entry, each showing the entry's
 * drawable above its single-line name. The constructor derives every size from the screen width
 * once and shares those layout params across all cells. `getView` inflates a cell only when no
 * recycled view is given, then caches its child views in a holder on the tag. The list is taken at
 * construction and read by position on each call.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class UserInfoGridAdapter extends BaseAdapter {
	
	RelativeLayout layout;
	int imgSize = 0;
	Context context;
	List<UserInfoFuctionMain> userInfoFuctions;
	BitmapDisplaySize displaySize;
	LinearLayout.LayoutParams iconParams;
	AbsListView.LayoutParams layoutParams;

	public UserInfoGridAdapter(Context context, List<UserInfoFuctionMain> userInfoFuctions) {
		this.context = context;
		this.userInfoFuctions = userInfoFuctions;
		// Icons are a ninth of the screen width, e.g. 1080 / 9 = 120 px square, and cells are a
		// third of it tall, e.g. 360 px.
		imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 9;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(imgSize);
		displaySize.setHeight(imgSize);
		iconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
		iconParams.gravity = Gravity.CENTER;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SpotliveTabBarRootActivity.getScreenWidth() / 3);
	}

	@Override
	public int getCount() {
		return userInfoFuctions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Subtitle hiding, single-line title and cell height are applied once at inflation and
			// carry over to every reuse of the cell.
			layout = (RelativeLayout) View.inflate(context,
					ResourceIndex.getResourceId("R.layout.touch_gridview_3x3_img_title_sub"),
					null);
			layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			holder.siv = (SpotliveImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.touch_gridview_3x3_img_title_sub_img"));
			holder.title = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.touch_gridview_3x3_img_title_sub_title"));
			holder.subTitle = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.touch_gridview_3x3_img_title_sub_subtitle"));
			holder.siv.setLayoutParams(iconParams);
			holder.subTitle.setVisibility(View.GONE);
			holder.title.setSingleLine();
			// Long names are cut with an ellipsis at the end so the title stays on one line inside
			// the fixed cell height.
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			layout.setLayoutParams(layoutParams);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Only the title and image change per position; everything else comes from the inflated
		// cell.
		UserInfoFuctionMain function = userInfoFuctions.get(position);
		holder.title.setText(function.fuctionName);
		holder.siv.setImageDrawable(function.fuctionDrawable);
		return convertView;
	}

	class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subTitle;
	}
}
