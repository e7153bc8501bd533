/*
 * Binds Weixin items into the same row layout the Toutiao list uses, showing the thumbnail, title
 * and source, with the date view hidden. getView inflates and styles a row only when no recycled
 * view is passed, keeps its child views in a ViewHolder stored as the tag, and rebinds the current
 * item on every call. Tapping the row or its button builds a ShareBody from the item's url, title,
 * first image and source. It then opens the share web frame through MousekeTools.displayNextUi.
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
import com.dalrator.sdk.juhe.entity.Weixin;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONObject;

public class WeixinAdapter extends ListAdapter<Weixin> {

	int pad = 0;

	public WeixinAdapter(List<Weixin> list) {
		super(list);
		// One fiftieth of the screen width by integer division, so 720 gives 14; it is applied to
		// all four sides of the button.
		pad = SpotliveTabBarRootActivity.getScreenWidth() / 50;
	}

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
			// Hidden once at inflation; recycled rows stay hidden because no bind step makes the
			// date visible again.
			holder.date.setVisibility(View.GONE);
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

		// It is final so the click listeners can capture it.
		final Weixin weixin = getItem(position);

		LoadImage.displayImage(weixin.firstImg, holder.image);
		holder.title.setText(weixin.title);

		// The label shows the source only, with no fallback field, so a null or empty source hides
		// it.
		String typeStr = weixin.source;

		// Visibility is reset on every bind because a recycled row may carry the state of an
		// earlier item.
		if (typeStr == null || "".equals(typeStr)) {
			holder.type.setVisibility(View.GONE);
		} else {
			holder.type.setVisibility(View.VISIBLE);
		}
		holder.type.setText(typeStr);

		// Listeners are replaced on each bind and capture this call's item, so a recycled row
		// opens the item it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When clickAble returns false the tap is ignored and nothing is opened.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				ShareBody body = new ShareBody();
				body.shareUrl = weixin.url;
				body.oldShareUrl = weixin.url;
				body.badgeTitle = weixin.title;
				body.title = weixin.title;
				body.badgeDescription = weixin.source;
				body.imageUrl = weixin.firstImg;
				body.message = weixin.source;

				JSONObject params = body.toJsonObject();
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share_web,
						parent.getContext(), params);
			}
		});

		// Same action as the row click: the title fields come from the item's title, and the
		// description and message come from its source.
		holder.enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				ShareBody body = new ShareBody();
				body.shareUrl = weixin.url;
				body.oldShareUrl = weixin.url;
				body.title = weixin.title;
				body.badgeTitle = weixin.title;
				body.badgeDescription = weixin.source;
				body.imageUrl = weixin.firstImg;
				body.message = weixin.source;

				JSONObject params = body.toJsonObject();
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_share_web,
						parent.getContext(), params);
			}
		});

		return view;
	}

}
