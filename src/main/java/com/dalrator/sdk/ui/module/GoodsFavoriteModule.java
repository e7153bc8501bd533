/*
 * Loads the goods favorites from FavoriteTools into a list held by the module and shared by
 * reference with an inner BaseAdapter, which builds the price rows. setAndStart wires that list
 * and the tap and long-press handlers. A long press opens a confirm dialog whose delete button
 * sends the removal request and drops the row at once. The list is read again on resume and on
 * setFavorite, and the new list replaces the old one in both module and adapter.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods the user marked as favorite (db type "goods"), with their prices; a tap opens the
 * goods, a long press offers to remove it from the favorites.
 */
public class GoodsFavoriteModule extends SpotliveModule implements FavoriteListener {

	GoodsFavoriteAdapter favoriteAdapter;
	/**
	 * This is the same list object the adapter holds after setItems. The empty list made in the
	 * constructor lets the size check in spotliveOnResume run before setAndStart has loaded
	 * anything.
	 */
	List<Item> items;

	/**
	 * Cached child views of one row, kept in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class GoodsViewHolder {
		SpotliveImageView siv;
		TextView name, desc, yuanjia, currentPrice;
		View priceLayout;
	}

	public GoodsFavoriteModule(Context context) {
		super(context);
		this.listView = new RefreshListView(context);
		this.items = new ArrayList<Item>();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		hideTitle();
		setNodataDesc(MousekeTools.getTextFromResId(context,
				ResourceIndex.getResourceId("R.string._go_to_the_collection_")));
		currentLayout.addView(listView, params);
		favoriteAdapter = new GoodsFavoriteAdapter(context);
		items = FavoriteTools.getAllMyFavoriteItems(FavoriteTools.FAVORITE_TYPE_Goods);
		// setItems must run before setAdapter, because the adapter's list starts null and getCount
		// reads its size.
		favoriteAdapter.setItems(items);
		listView.setAdapter(favoriteAdapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (AvoidDoubleClick.clickAble()) {
					// Positions include the list's header views, so those are taken off; an index
					// outside the list, such as a header tap, is ignored.
					int index = position - listView.getHeaderViewsCount();
					if (index < 0 || index >= items.size())
						return;
					item = items.get(index);
					item.displayNextModule(context);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < items.size())
					showDeleteDialog(index);
				// Returning true consumes the long press, so no ordinary click fires after it.
				return true;
			}
		});
	}

	private void showDeleteDialog(final int position) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				(Context) (ActivityStack.lastReference().get()));
		builder.setTitle(getResources().getString(ResourceIndex.getResourceId(
				"R.string.historical_delete")) + " " + items.get(position).getTitle() + " ?");
		// The button set through setNegativeButton, labelled with R.string.positive, is the one
		// that deletes; the other button only closes the dialog.
		builder.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
							// The request is built from items.get(position) before the row is
							// removed; removing first would make that index point at the next
							// favorite, or past the end for the last row.
							FavoriteTools.sendFavoriteDeleteRequest(
									FavoriteTools.getFavoriteItemFromItemId(items.get(position).getItemId()),
									context, GoodsFavoriteModule.this, FavoriteTools.FAVORITE_TYPE_Goods);
							// The row goes at once; the list is read again on resume and on
							// setFavorite.
							items.remove(position);
							favoriteAdapter.notifyItems(items);
						}
					}
				});
		builder.setPositiveButton(ResourceIndex.getResourceId("R.string.cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	@Override
	public void setFavorite() {
		if (favoriteAdapter != null) {
			items = FavoriteTools.getAllMyFavoriteItems(FavoriteTools.FAVORITE_TYPE_Goods);
			favoriteAdapter.notifyItems(items);
		}
	}

	@Override
	public void addSuccess() {
	}

	@Override
	public void cancelSuccess() {
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Favorites changed on other screens show up on every return here.
		if (favoriteAdapter != null) {
			items = FavoriteTools.getAllMyFavoriteItems(FavoriteTools.FAVORITE_TYPE_Goods);
			favoriteAdapter.notifyItems(items);
		}
		// This check runs on every resume, so the empty view follows deletions made here and
		// changes made elsewhere.
		if (items.size() == 0)
			showNodataLayout();
		else
			hideNodataLayout();
	}

	class GoodsFavoriteAdapter extends BaseAdapter {
		List<Item> items;
		Context context;
		LinearLayout.LayoutParams minIconP;
		/**
		 * Text sizes derive from AppHelper.defaultSpacing: with txtSize = defaultSpacing - 3, the
		 * description and original price use defaultSpacing - 6 and the current price uses
		 * defaultSpacing - 5.
		 */
		int minHeight, iconWidth, txtSize = AppHelper.defaultSpacing - 3, layoutPad;

		public GoodsFavoriteAdapter(Context context) {
			this.context = context;
			// A quarter of the screen wide, at least three quarters of that tall.
			iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
			// On a 1080 px wide screen, iconWidth is 270, minHeight is 270 * 3 / 4 = 202 after
			// integer division, and layoutPad is 1080 / 80 = 13.
			minHeight = iconWidth * 3 / 4;
			minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
			minIconP.gravity = Gravity.CENTER;
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder holder;
			// Rows are inflated and styled only once; reused rows take their holder from the tag
			// and only get new data below.
			if (convertView == null) {
				holder = new GoodsViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.choose_tirekind_goods_item"),
						null);
				convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
				holder.siv = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_icon"));
				holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_name"));
				holder.desc = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_desc"));
				holder.currentPrice = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_price"));
				holder.yuanjia = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_price_yuanjia"));
				holder.priceLayout = convertView.findViewById(ResourceIndex.getResourceId("R.id.goods_item_price_layout"));
				// setFlags replaces the whole flag set, so anti-alias is passed together with
				// strike-through.
				holder.yuanjia.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.desc.setTextSize(txtSize - 3);
				holder.currentPrice.setTextSize(txtSize - 2);
				holder.yuanjia.setTextSize(txtSize - 3);
				holder.name.setLines(1);
				holder.name.setEllipsize(TextUtils.TruncateAt.END);
				holder.desc.setLines(2);
				holder.desc.setEllipsize(TextUtils.TruncateAt.END);
				holder.name.setTextColor(ThemeColors.mediumGray);
				holder.desc.setTextColor(ThemeColors.mediumGray);
				holder.currentPrice.setTextColor(ThemeColors.scarletRed);
				holder.yuanjia.setTextColor(Color.GRAY);
				convertView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(holder);
			} else
				holder = (GoodsViewHolder) convertView.getTag();
			Item item = items.get(position);
			// This is the image's display height at iconWidth. With iconWidth 270 and minHeight
			// 202, a height of 150 gets the shared 270 x 202 params, while a height of 400 gets
			// new 270 x 400 params.
			int height = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(iconWidth, item).getHeight();
			if (height < minHeight) {
				holder.siv.setLayoutParams(minIconP);
			} else {
				holder.siv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, height));
			}
			holder.name.setText(item.getTitle());
			String subtitle = item.getSubtitle();
			// A subtitle that is empty or the literal text "null" hides the description line.
			if (TextUtils.isEmpty(subtitle) || "null".equals(subtitle)) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(subtitle);
			}
			// The shown price is the struck-through original one, the sell price the current one.
			String priceYuanjia = item.getShowPrice();
			String priceCurrent = item.getSellPrice();
			boolean noYuanjia = TextUtils.isEmpty(priceYuanjia);
			boolean noCurrent = TextUtils.isEmpty(priceCurrent);
			// Each visibility is set both ways because a recycled row keeps whatever the previous
			// item left.
			holder.yuanjia.setVisibility(noYuanjia ? View.GONE : View.VISIBLE);
			if (!noYuanjia)
				holder.yuanjia.setText(ShoppingPeople.RMB + priceYuanjia);
			holder.currentPrice.setVisibility(noCurrent ? View.GONE : View.VISIBLE);
			if (!noCurrent)
				holder.currentPrice.setText(ShoppingPeople.RMB + priceCurrent);
			// The price block is hidden only when both prices are empty; with only a sell price of
			// 99, just the current price shows, prefixed by ShoppingPeople.RMB.
			holder.priceLayout.setVisibility(noYuanjia && noCurrent ? View.GONE : View.VISIBLE);
			item.showImg(holder.siv, "explorer", parentItem);
			return convertView;
		}

		public void notifyItems(List<Item> items) {
			// Replaces the list and redraws. The module passes its own list here, so module and
			// adapter keep pointing at the same object.
			setItems(items);
			notifyDataSetChanged();
		}

		public void setItems(List<Item> items) {
			this.items = items;
		}
	}
}
