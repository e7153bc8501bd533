/*
 * Binds each Toutiao item into a reused list row that shows its thumbnail, title, date and a
 * label, and turns taps into navigation to a share web frame. getView inflates the row only when
 * no recycled view is passed, and keeps the child views in a ViewHolder stored as the view's tag.
 * Each call then rebinds the current item and installs fresh click listeners. The row and its
 * button both build a ShareBody and pass it as JSON to MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.juhe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.juhe.entity.Toutiao;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONObject;

public class ToutiaoAdapter extends ListAdapter<Toutiao> {

	/**
	 * Button padding is computed once per adapter as one fiftieth of the screen width, using
	 * integer division: a screen 1080 wide gives 21.
	 */
	int pad = 0;

	public ToutiaoAdapter(List<Toutiao> list) {
		super(list);
		pad = SpotliveTabBarRootActivity.getScreenWidth() / 50;
	}

	/**
	 * Caches the row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {
		SpotliveImageView image;
		TextView title;
		TextView type;
		TextView date;
		AyButton enter;
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {

		final ViewHolder holder;
		// A null view means no recycled row is available, so the layout is inflated and the button
		// is styled here once; recycled rows keep that styling.
		if (view == null) {
			inflater = LayoutInflater.from(parent.getContext());
			holder = new ViewHolder();
			view = inflater.inflate(ResourceIndex
					.getResourceId("R.layout.juhe_toutiao_item"), parent, false);
			holder.image = (SpotliveImageView) view
					.findViewById(ResourceIndex
							.getResourceId("R.id.juhe_toutiao_img"));
			holder.title = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.juhe_toutiao_title"));
			holder.date = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.juhe_toutiao_date"));
			holder.type = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.juhe_toutiao_type"));
			holder.enter = (AyButton) view.findViewById(ResourceIndex
					.getResourceId("R.id.juhe_toutiao_enter"));
			holder.enter.setSpecialBtn(parent.getContext(), ThemeColors.white,
					ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
					ThemeColors.resolveThemeColor(), 8, 5);
			holder.enter.setAyPadding(pad, pad, pad, pad);
			holder.enter.setText("插入广告");
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Toutiao toutiao = getItem(position);

		LoadImage.displayImage(toutiao.thumbnail_pic_s, holder.image);
		holder.title.setText(toutiao.title);

		holder.date.setText(toutiao.date);
		String typeStr = toutiao.type;
		// The label prefers type and falls back to category when type is null or empty: type ""
		// with category "sports" shows "sports".
		if (typeStr == null || typeStr.equals(""))
			typeStr = toutiao.category;

		// Visibility is set on every bind because a recycled row may still carry the hidden or
		// shown state of an earlier item.
		if (typeStr == null || "".equals(typeStr)) {
			holder.type.setVisibility(View.GONE);
		} else {
			holder.type.setVisibility(View.VISIBLE);
		}
		holder.type.setText(typeStr);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When clickAble returns false the tap is dropped before any ShareBody is built.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				ShareBody body = new ShareBody();
				body.shareUrl = toutiao.url;
				body.oldShareUrl = toutiao.url;
				body.title = toutiao.title;
				body.badgeTitle = toutiao.title;
				// Unlike the label, this falls back only on a null category: category "" gives an
				// empty description, and category null with type "top" gives "top".
				body.badgeDescription = toutiao.category == null ? toutiao.type
						: toutiao.category;
				body.imageUrl = toutiao.thumbnail_pic_s;
				body.message = toutiao.category == null ? toutiao.type
						: toutiao.category;

				JSONObject params = body.toJsonObject();
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share_web,
						parent.getContext(), params);
			}
		});

		// The button repeats the row's action, so both open the same share frame for the item
		// captured in this bind.
		holder.enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				ShareBody body = new ShareBody();
				body.shareUrl = toutiao.url;
				body.oldShareUrl = toutiao.url;
				body.title = toutiao.title;
				body.badgeTitle = toutiao.title;
				body.badgeDescription = toutiao.category == null ? toutiao.type
						: toutiao.category;
				body.imageUrl = toutiao.thumbnail_pic_s;
				body.message = toutiao.category == null ? toutiao.type
						: toutiao.category;

				JSONObject params = body.toJsonObject();
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share_web,
						parent.getContext(), params);
			}
		});

		return view;
	}
}
