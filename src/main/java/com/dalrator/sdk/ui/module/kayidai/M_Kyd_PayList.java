/*
 * Lists payment options, and each row shows an item's image sized to the screen width along with
 * its title and subtitle. A row tap first checks login, then opens the item's next module.
 * initPayFromHomePage reads an optional boolean from the transmitted JSON, and every row tap
 * copies it into the item's payModuleFromHomePage. Taps are handled by each row's own listener;
 * the list's item-click listener is empty.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemAdapter;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面 
 * 
 */
public class M_Kyd_PayList extends BaseSyncItemListModule {

	public M_Kyd_PayList(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initPayFromHomePage();
		setListAdapter(new StreamlineAdapter(context));
		// Left pulling is turned off for this list.
		pullableListView.canPullLeft(false);

		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	@Override
	protected void initSelectItems() {

	}

	class StreamlineAdapter extends BaseSyncItemAdapter {

		public StreamlineAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			final Item note = (Item) getItem(position);
			// Views are inflated and cached in the holder only for a new row; recycled rows reuse
			// the holder from their tag.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(
						context,
						ResourceIndex
								.getResourceId("R.layout.streamline_listview_item"),
								null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.stream_listview_item_img"));
				holder.txt_title = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.stream_listview_item_title"));
				holder.txt_subTitle = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.stream_listview_item_subtitle"));
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			int containerWidth = SpotliveTabBarRootActivity.getScreenWidth();
			// Size is set on every bind, because a recycled row may still carry the previous
			// item's dimensions.
			BitmapDisplaySize size = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(containerWidth, note);
			holder.spotliveImageView.setLayoutParams(new LinearLayout.LayoutParams(
					size.getWidth(), size.getHeight()));

			if (MousekeTools.hideTitle(note)) {
				holder.txt_title.setVisibility(View.GONE);
			} else {
				holder.txt_title.setVisibility(View.VISIBLE);
				holder.txt_title.setText(note.getTitle());
			}
			// An empty subtitle hides its view, so the row does not keep an earlier item's text.
			if (note.getSubtitle().equals("")) {
				holder.txt_subTitle.setVisibility(View.GONE);
			} else {
				holder.txt_subTitle.setVisibility(View.VISIBLE);
				holder.txt_subTitle.setText(note.getSubtitle());
			}
			note.showImg(holder.spotliveImageView, "streamline", parentItem);
			// A new listener is attached on each bind so it captures the note of this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					if (LoginUiActivity.needLoginFromLoginActivity(context)) {
						return;
					}

					note.payModuleFromHomePage = payFromHomePage;
					note.displayNextModule(context);
				}
			});

			return convertView;
		}

	}
	
	/**
	 * Stays true when there is no transmit, no key or a parse error.
	 */
	boolean payFromHomePage = true;
	public static final String tag_payFromHomePage = "tag_kayidai_payFromHomePage";
	private void initPayFromHomePage(){
		Transmit transmit = getTransmit();
		if (transmit == null) {
			return;
		}
		// JSON is parsed only when the transmit string is not empty; a JSONException is logged and
		// the default is kept.
		if (!TextUtils.isEmpty(transmit.jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(transmit.jsonString);
				if (jsonObject.has(tag_payFromHomePage)) {
					payFromHomePage = jsonObject.getBoolean(tag_payFromHomePage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
