/*
 * Lists contact items as rows of icon, title and phone number, and dials the number of a tapped
 * row. setAndStart adds the list view, loads the phone icon, builds the phones list with
 * setPhones, and wires the adapter and the click handler. updateList rebuilds the phones before
 * the base refresh and then redraws the adapter. The adapter reads showPhoneItems and phones at
 * the same position, so both lists must stay the same length.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.IsNumeric;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotliveContactModule extends SpotliveModule {

	private ListViewContactAdapter contactAdapter;

	private List<String> phones;

	private Bitmap before;

	private Bitmap after;

	private int phone_list_icon_size;

	private List<Item> showPhoneItems ;

	public SpotliveContactModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		// Row icons are a ninth of the screen height, for example 213 px on a 1920 px screen.
		phone_list_icon_size = SpotliveTabBarRootActivity.getScreenHeight() / 9;
		showPhoneItems = new ArrayList<Item>();
	}

	public SpotliveContactModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds each row as a horizontal layout: a square icon, then a column with the title above
	 * the phone, then the phone icon on the right. The column is the screen width minus two icon
	 * sizes wide, for example 1080 − 2×213 = 654 px. The layout fields hold only the row built
	 * last; recycled rows are reached through their holder tag.
	 */
	class ListViewContactAdapter extends BaseAdapter {

		LinearLayout layout;

		LinearLayout layout_o;

		LinearLayout layout_right;

		int pad = 0;

		int layout_o_W;

		FrameLayout.LayoutParams layout_o_p;

		public ListViewContactAdapter() {
			pad = (int) MousekeTools.getRightSize(5, 0, 0);

			layout_o_W = SpotliveTabBarRootActivity.getScreenWidth() - phone_list_icon_size * 2;
			layout_o_p = new FrameLayout.LayoutParams(layout_o_W, FrameLayout.LayoutParams.FILL_PARENT);

		}

		@Override
		public int getCount() {
			// Counts items, while getView also reads phones at the same index, which setPhones
			// keeps aligned.
			return showPhoneItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = showPhoneItems.get(position);
			// 重用convertView
			SingleItemModuleViewHolder holder;
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

				layout_o = new LinearLayout(context);
				layout_o.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				layout_o.setLayoutParams(layout_o_p);
				layout_o.setOrientation(LinearLayout.VERTICAL);
				layout_o.setPadding(pad, pad, pad, pad);

				holder = new SingleItemModuleViewHolder();

				holder.spotliveImageView = new SpotliveImageView(context);
				
				holder.spotliveImageView.setPadding(pad,pad,pad,pad);

				layout.addView(holder.spotliveImageView, new FrameLayout.LayoutParams(phone_list_icon_size,
						phone_list_icon_size));

				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);

				holder.txt_title.setTextSize(AppHelper.textSize);
				holder.txt_title.setPadding(pad, 0, pad, (2 * pad));

				holder.txt_subTitle.setTextSize(AppHelper.textSize - 3);
				holder.txt_subTitle.setPadding(pad, (2 * pad), pad, 0);

				layout_right = new LinearLayout(context);
				layout_right.setOrientation(LinearLayout.VERTICAL);

				holder.imageView = new ImageView(context);
				holder.imageView.setClickable(true);
				holder.imageView.setEnabled(true);

				// Shows the before bitmap, so setAndStart must load it before the list draws rows.
				holder.imageView.setImageBitmap(before);

				layout_right.addView(holder.imageView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				layout_right.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

				// Title and phone each take half the icon height; the title sits at the bottom and
				// the phone at the top, so they meet in the middle.
				layout_o.addView(holder.txt_title, new FrameLayout.LayoutParams(layout_o_W, phone_list_icon_size / 2));
				layout_o.addView(holder.txt_subTitle, new FrameLayout.LayoutParams(layout_o_W, phone_list_icon_size / 2));

				layout_o.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.TOP);

				layout.addView(layout_o, layout_o_p);
				layout.addView(layout_right, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));

				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				holder.pis = new PostImageState();
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			item.showImg(holder.spotliveImageView, "phone", parentItem);
			holder.txt_title.setSingleLine();
			holder.txt_title.setText(item.getTitle());
			holder.txt_subTitle.setSingleLine();
			holder.txt_subTitle.setText(phones.get(position));
			return convertView;
		}
	}

	/**
	 * Reloads the shown items and takes each one's phone from its options JSON, trimmed. A missing
	 * key, bad JSON or blank value becomes a single space, so phones gets exactly one entry per
	 * item.
	 */
	private void setPhones() {
		phones = new ArrayList<String>();
		showPhoneItems.clear();
		showPhoneItems = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		int size = showPhoneItems.size();
		for (int i = 0; i < size; i++) {
			Item item = showPhoneItems.get(i);
			String options = item.getOptions();
			String phone = null;
			try {
				JSONObject props = new JSONObject(options);
				phone = props.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (phone != null)
				phone = phone.trim();
			if (phone == null || phone.equals(""))
				phone = " ";
			phones.add(phone);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (phones != null) {
			phones.clear();
			phones = null;
		}
		if (before != null && !before.isRecycled()) {
			before.recycle();
			before = null;
		}
		if (after != null && !after.isRecycled()) {
			after.recycle();
			after = null;
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);

		currentLayout.addView(listView, params);

		contactAdapter = new ListViewContactAdapter();

		// Both bitmaps come from the same drawable at 0.7 of the default scale.
		before = AppHelper.loadScaledRawBitmap(context, ResourceIndex.getResourceId("R.drawable.wlsj_nearby_phone_icon"), AppHelper.defaultScale * 0.7f);
		after = AppHelper.loadScaledRawBitmap(context, ResourceIndex.getResourceId("R.drawable.wlsj_nearby_phone_icon"), AppHelper.defaultScale * 0.7f);

		setPhones();

		listView.setVerticalScrollBarEnabled(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// List positions include header views, so those are subtracted to index phones.
				position = position - listView.getHeaderViewsCount();
				String phone = phones.get(position);
				// After the number is taken from the text, its first character is left out of the
				// numeric check, so a leading + is allowed; only a number that passes is dialled.
				phone = MousekeTools.getNumFromString(phone);
				if (phone.length() > 0) {
					boolean is = IsNumeric.isNumeric(phone.substring(1, phone.length()));
					if (is)
						AppHelper.dialNumber(phone, context);
				}
			}
		});

		listView.setAdapter(contactAdapter);
	}

	@Override
	public void updateList() {
		// Phones are rebuilt before the base refresh and the adapter redraw, so both read the new
		// items.
		setPhones();
		super.updateList();
		contactAdapter.notifyDataSetChanged();
	}
}
