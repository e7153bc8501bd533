/*
 * Shows the shopping cart: a list of the goods held by ShoppingPeople.shoppingPeople, each with a
 * checkbox and quantity control, above a bottom bar with select-all, delete-selected, totals and a
 * pay button. The module and its inner adapter share chooseItems, totalPrice and checkAll_flag.
 * Each selection or quantity change recomputes totalPrice from chooseItems and posts an
 * updatePrice message, and setTotalMoneyAndPostAgeTxt then redraws the bar. setAndStart must run
 * first, because it inflates the bottom layout (which also holds the list) and creates the adapter
 * used by the click handlers and resume logic. Checks on SpotLiveEngine.SecretKey and CurrentApp
 * change the titles, button texts and which price fields show.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.paymoduleitem.PayModuleItem;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartModule extends SpotliveModule {

	/** 购物车列表 */
	BaseListView shopListView;
	/** 购物车商品数据类 */
	ShoppingCartAdapter cartAdapter;
	/** 购物车商品类 */
	List<Goods> shops;

	/** 底部文字layout */
	LinearLayout layout_bottom;
	// 全选
	AyButton checkAll;
	// 删除选中商品
	AyButton deleteCheckItem;
	// 合计
	TextView totalMoneyTxt;
	// 合计金额
	TextView totalMoneyPrice;

	// 合计税费
	TextView totalTax;

	// 邮费
	TextView postAge;
	// 结算
	AyButton payBtn;
	/** 是否全选 */
	boolean checkAll_flag = false;

	public ShoppingCartModule(Context context) {
		super(context);
	}

	/**
	 * The only message code sent to handler, by sendUpdatePrice, and the only one it reacts to.
	 */
	final static int updatePrice = 0;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the module, and
	 * price redraws run there after the current callback returns, not inline.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case updatePrice:
				setTotalMoneyAndPostAgeTxt();
				break;
			}
		}
	};

	/**
	 * Sum for chooseItems as computed by getPriceForShops; reset to 0 whenever the selection is
	 * cleared, and only read when the bottom bar is redrawn.
	 */
	double totalPrice = 0;

	/**
	 * The ticked goods, kept in step with each Goods.isCheck flag by the adapter's toggles and
	 * rebuilt from those flags on adapter construction and on resume. It holds the same Goods
	 * objects as shops, which lets remove(note) find them.
	 */
	List<Goods> chooseItems = new ArrayList<Goods>();

	FrameLayout.LayoutParams params_h_warp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * An empty list does nothing. Otherwise the goods are removed from the cart store first, then
	 * the adapter clears the selection and total and refreshes the list.
	 */
	private void deleteItems(List<Goods> goods) {
		if (goods.size() != 0) {
			ShoppingPeople.shoppingPeople.deleteGoodsListFromShoppingCart(goods);
			cartAdapter.deleteCheckItems();
		}
	}

	// 初始化底部文字layout
	private void initBottomLayout() {
		// This layout also contains the cart list, so shopListView is only available once this
		// method has run.
		layout_bottom = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.shopping_cart_bottom_layout"), null);
		checkAll = (AyButton) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_bottom_checkall"));
		deleteCheckItem = (AyButton) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_bottom_delete"));
		checkAll.setSpecialBtn(context, ThemeColors.white, ThemeColors.lightGray, ThemeColors.mediumGray);
		deleteCheckItem.setSpecialBtn(context, ThemeColors.white, ThemeColors.lightGray, ThemeColors.mediumGray);
		shopListView = (BaseListView) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_list"));
		totalMoneyTxt = (TextView) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_bottom_total"));
		totalMoneyPrice = (TextView) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_bottom_total_price"));
		totalTax = (TextView) findViewById(layout_bottom, ResourceIndex.getResourceId("R.id.shopping_cart_bottom_total_tax"));
		postAge = (TextView) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_bottom_postage"));
		payBtn = (AyButton) layout_bottom.findViewById(ResourceIndex.getResourceId("R.id.shopping_cart_bottom_pay"));
		totalMoneyPrice.setTextColor(ThemeColors.scarletRed);
		totalTax.setTextColor(Color.GRAY);
		totalMoneyTxt.setText(MousekeTools.getTextFromResId(context, "shop_cat_heji"));
		// Queues the first price redraw; it runs later on the handler, after all the views above
		// are bound.
		sendUpdatePrice();

		deleteCheckItem.setText(MousekeTools.getTextFromResId(context, "shop_cat_delete_choose"));
		
		// Guarded against repeated taps; deletes the ticked goods, then empties the selection.
		deleteCheckItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(AvoidDoubleClick.clickAble()){
					deleteItems(chooseItems);
					chooseItems.clear();
				}
			}
		});

		// Three variants: the laundry key gets a fixed order label, the WELLFAR app gets a message
		// label and hides all four price views, and every other app gets the buy label.
		if(SpotLiveEngine.SecretKey.equals("LAUNDRY_APP_SECRET_KEY")){
			payBtn.setText("立即下单");
		}else if (CurrentApp.cAisWELLFAR()) {
			payBtn.setText(MousekeTools.getTextFromResId(context, "_message_"));
			totalMoneyTxt.setVisibility(View.GONE);
			totalMoneyPrice.setVisibility(View.GONE);
			totalTax.setVisibility(View.GONE);
			postAge.setVisibility(View.GONE);
		} else {
			payBtn.setText(MousekeTools.getTextFromResId(context, "pizzas_product_buy_soon"));
		}

		payBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.stoneGray, ThemeColors.white);

		// With nothing ticked it shows a toast (none in the WELLFAR app) and stops. Otherwise it
		// copies the selection into the buy list. WELLFAR then opens its message screen, and
		// without a miniPay it goes straight to level "10033". With a miniPay it only proceeds
		// when checkMoneyIsEnough returns true.
		payBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()){
				if (chooseItems.size() == 0) {
					if(SpotLiveEngine.SecretKey.equals("LAUNDRY_APP_SECRET_KEY")){
						Toast.makeText(context, "请选择您要洗的物品", Toast.LENGTH_SHORT).show();
					}else if (!CurrentApp.cAisWELLFAR()) {
						Toast.makeText(context, MousekeTools.getTextFromResId(context, "shop_cat_choose_product_tishi"), Toast.LENGTH_SHORT).show();
					}
					return;
				}

				ShoppingPeople.shoppingPeople.addShopsToBuyShops(chooseItems);
				
				if (CurrentApp.cAisWELLFAR()) {
					MousekeTools.displayNextUi(SpotLiveEngine.FR_Wellfar_Msg, context);
					return;
				}

				if (PayModuleItem.miniPay == null) {
					displayNextLevel(null, null, "10033", "", null);
					return;
				}

				// Price of the buy list that addShopsToBuyShops has just filled from chooseItems.
				double price = ShoppingPeople.shoppingPeople.getPriceForBuyShops();
				boolean moneyIsEnough = PayModuleItem.miniPay.checkMoneyIsEnough(context, price);
				if (moneyIsEnough) {
					displayNextLevel(null, null, "10033", "", null);
					return;
				}
				}
			}

		});

		final String chooseAll = MousekeTools.getTextFromResId(context, "shop_cat_choose_all");
		checkAll.setText(chooseAll);

		// Toggles between ticking and unticking every item, and does nothing on an empty cart;
		// checkAll_flag records which label is showing.
		checkAll.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (ShoppingPeople.shoppingPeople.getShops().size() != 0) {
					if (!checkAll_flag) {
						cartAdapter.checkAll();
						checkAll.setText(MousekeTools.getTextFromResId(context, "shop_cat_cancel_all"));
						checkAll_flag = true;
					} else {
						cartAdapter.noCheckAll();
						checkAll.setText(chooseAll);
						checkAll_flag = false;
					}
				}
			}
		});
	}

	/**
	 * Sends updatePrice through handler, so each call causes one deferred redraw of the bottom
	 * bar.
	 */
	private void sendUpdatePrice() {
		Message b = new Message();
		b.what = updatePrice;
		handler.sendMessage(b);
	}

	/**
	 * Uses the transaction's item title when the transaction resolves to an item; otherwise falls
	 * back to the variant-specific local title. Also stores the lookup result in item.
	 */
	private void setCartTitle() {
		if (transaction == null) {
			setLocalTitle();
		} else {
			item = MousekeTools.getItemWithTransaction(transaction);
			if (item == null) {
				setLocalTitle();
			} else {
				setTitle(item.getTitle());
			}
		}
	}

	private void setLocalTitle() {
		String secretKey = SpotLiveEngine.SecretKey;
		String title ;
		if(secretKey.equals("LAUNDRY_APP_SECRET_KEY")){
			title = "洗衣篮";
		}else if(CurrentApp.cAisWELLFAR()){
			title = MousekeTools.getTextFromResId(context, "_my_xunpan_");
		}else{
			title = MousekeTools.getTextFromResId(context, "shop_cat_screen_title");
		}
		setTitle(title);
	}

	/**
	 * 显示选中商品的总价、税费和邮费
	 */
	private void setTotalMoneyAndPostAgeTxt() {
		// The WELLFAR app skips the whole update; initBottomLayout already hid these views there.
		if (!CurrentApp.cAisWELLFAR()) {
			totalPrice = MousekeTools.checkDouble(totalPrice);
			totalMoneyPrice.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(totalPrice));

			double taxs = ShoppingPeople.shoppingPeople.getGoodsTaxNeedToPay(chooseItems);
			double notaxs = ShoppingPeople.shoppingPeople.getGoodListTax(chooseItems);

			String taxString = "";
			// Same as taxs == 0. Example: taxs 0 and notaxs 12.5 give the duty-free text ending in
			// RMB plus 12.5. A negative taxs leaves taxString empty and the visibility unchanged.
			if (taxs - 0 == 0) {
				if (notaxs > 0) {
					totalTax.setVisibility(View.VISIBLE);
					taxString = "(免税" + ShoppingPeople.RMB + notaxs + ")";
				} else {
					taxString = "";
					totalTax.setVisibility(View.GONE);
				}
			} else if (taxs - 0 > 0) {
				totalTax.setVisibility(View.VISIBLE);
				taxString = "(含税" + ShoppingPeople.RMB + taxs + ")";
			}
			totalTax.setText(taxString);

			Double priceForPostage = ShoppingPeople.shoppingPeople.getPriceForPostage(chooseItems);

			// Positive postage shows the amount in black. Zero postage with a selection shows the
			// free-shipping text in red. With nothing selected the view is hidden.
			if (priceForPostage > 0) {
				postAge.setText("邮费: " + ShoppingPeople.RMB + priceForPostage);
				postAge.setVisibility(View.VISIBLE);
				postAge.setTextColor(Color.BLACK);
			} else if (chooseItems.size() > 0) {
				postAge.setText(MousekeTools.getTextFromResId(context, "shop_cat_baoyou"));
				postAge.setTextColor(ThemeColors.scarletRed);
				postAge.setVisibility(View.VISIBLE);
			} else {
				postAge.setVisibility(View.GONE);
			}
			
			// The laundry variant always hides postage, overriding the branch above.
			if(SpotLiveEngine.SecretKey.equals("LAUNDRY_APP_SECRET_KEY")){
				postAge.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The order matters: super sets up the module layouts first, and initBottomLayout must run
		// before the adapter is attached because it binds shopListView.
		hideDialog(true);
		super.setAndStart(transaction);
		initBottomLayout();
		currentLayout.addView(layout_bottom, params);
		// The adapter's constructor also rebuilds chooseItems from the goods' isCheck flags.
		cartAdapter = new ShoppingCartAdapter(context);
		shopListView.setAdapter(cartAdapter);
	}

	/** 返回这个界面 刷新列表 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (chooseItems != null) {
			// Rebinds shops to the store's current list and rebuilds the selection from the stored
			// check flags, so cart changes made elsewhere show up when the screen returns.
			shops = ShoppingPeople.shoppingPeople.getShops();
			chooseItems.clear();
			for (Goods g : shops) {
				if (g.isCheck) {
					chooseItems.add(g);
				}
			}
			totalPrice = 0;
			totalPrice = ShoppingPeople.shoppingPeople.getPriceForShops(chooseItems);
			sendUpdatePrice();
		}
		// cartAdapter is null until setAndStart has run.
		if (cartAdapter != null) {
			cartAdapter.notifyChanged();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// The title is recomputed because the transaction or its item may have changed.
		setCartTitle();
		if (cartAdapter != null) {
			cartAdapter.notifyChanged();
		}
	}

	/**
	 * list adapter
	 */
	class ShoppingCartAdapter extends BaseAdapter {

		List<Integer> isSelected = new ArrayList<Integer>();

		Context context;

		LinearLayout.LayoutParams params_icon;

		LinearLayout.LayoutParams params_right;

		/**
		 * Marks every item ticked, saves, refills chooseItems with all goods in list order,
		 * recomputes the total and refreshes the rows.
		 */
		public void checkAll() {

			for (Goods g : shops) {
				g.isCheck = true;
			}
			ShoppingPeople.saveShoppingCatContext2SharedP();

			chooseItems.clear();

			final int size = shops.size();
			int index = 0;
			while (index < size) {
				chooseItems.add(shops.get(index++));
			}

			totalPrice = 0;
			totalPrice = ShoppingPeople.shoppingPeople.getPriceForShops(chooseItems);
			sendUpdatePrice();

			notifyChanged();
		}

		/**
		 * Called after the store deletion; clears only the module's selection and total and
		 * refreshes the list.
		 */
		public void deleteCheckItems() {

			chooseItems.clear();
			totalPrice = 0;
			sendUpdatePrice();

			notifyChanged();

		}

		public ShoppingCartAdapter(Context con) {
			super();
			context = con;

			// One fifth of the screen width. Example: 1080 px gives s = 216, so a 216×216 icon
			// with a 36 px right margin and a 216 px wide price column.
			final int s = SpotliveTabBarRootActivity.getScreenWidth() / 5;

			params_right = new LinearLayout.LayoutParams(s, LinearLayout.LayoutParams.WRAP_CONTENT);
			params_right.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			params_icon = new LinearLayout.LayoutParams(s, s);
			params_icon.gravity = Gravity.CENTER_VERTICAL;
			params_icon.rightMargin = s / 6;

			// Replaces the module's shops reference with the store's list, which getCount and
			// getView read from.
			shops = ShoppingPeople.shoppingPeople.getShops();
			chooseItems.clear();
			for (Goods g : shops) {
				if (g.isCheck) {
					chooseItems.add(g);
				}
			}
		}

		/**
		 * 全不选
		 */
		public void noCheckAll() {
			// Mirror of checkAll: unticks everything, saves, and zeroes the selection and total.
			for (Goods g : shops) {
				g.isCheck = false;
			}
			ShoppingPeople.saveShoppingCatContext2SharedP();
			chooseItems.clear();
			totalPrice = 0;
			sendUpdatePrice();
			notifyChanged();
		}

		LinearLayout layout;

		double price;
		
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Returns the position itself; rows read their goods straight from shops.
		 */
		public Object getItem(int i) {
			return i;
		}

		public int getCount() {
			return shops.size();
		}
		
		/**
		 * Recycled rows reuse their holder from the view tag; every bind rewrites the texts,
		 * listeners and image for the goods at position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				layout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.shoppingcart_item_layout"), null);
				holder.checkBox = (CheckBox) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_checkBox"));
				holder.spotliveImageView = (SpotliveImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_img"));
				holder.txt_title = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_title"));
				holder.txt_subTitle = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_attr"));
				holder.cnb = (ControlNumberButton) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_control_num"));
				holder.moneylayout = (LinearLayout) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_price_layout"));
				holder.txt_price = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_price"));
				if (CurrentApp.cAisWELLFAR()) {
					holder.txt_price.setVisibility(View.GONE);
				}
				holder.tax = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_tax"));
				holder.spotliveImageView.setLayoutParams(params_icon);
				holder.txt_subTitle.setTextColor(Color.GRAY);
				holder.tax.setTextColor(Color.GRAY);
				holder.moneylayout.setLayoutParams(params_right);
				holder.moneylayout.setGravity(Gravity.END);
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			final Goods note = shops.get(position);

			// Adapter-level field, overwritten on each bind and used only for this row's price
			// text.
			price = MousekeTools.atod(note.getGoodsPrice());

			holder.txt_title.setLines(2);
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(note.getGoodsName());
			// The Yangche app lists the attribute JSON as "key:value " pairs; keys whose value
			// can't be read as a string are logged and skipped.
			if (CurrentApp.currentAppIsYangche()) {
				StringBuffer sbBuffer = new StringBuffer();
				JSONObject attrJsonStr = note.getAttrJsonStr();
				if (attrJsonStr != null) {
					Iterator<String> keys = attrJsonStr.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						try {
							String value = attrJsonStr.getString(key);
							sbBuffer.append(key + ":" + value + " ");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					holder.txt_subTitle.setText(sbBuffer.toString());
				}
			} else {

				holder.txt_subTitle.setText(ShoppingPeople.shoppingPeople.getAttrText(note));
			}
			// The shown total uses the count the control reports after setCount. Example: a price
			// of "12.5" and a count of 3 show RMB plus the display form of 37.5.
			holder.cnb.setCount(note.getGoodsNum());
			int count = holder.cnb.getCount();
			holder.txt_price.setSingleLine();
			holder.txt_price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(count * price));

			// Per-item tax is shown only for the tax-app key.
			if (SpotLiveEngine.SecretKey.equals("TAX_APP_SECRET_KEY")) {
				holder.tax.setVisibility(View.VISIBLE);
				holder.tax.setText("税:" + ShoppingPeople.RMB + MousekeTools.getShowDouble(ShoppingPeople.shoppingPeople.getSingleGoodsTax(note)));
			} else {
				holder.tax.setVisibility(View.GONE);
			}

			final SingleItemModuleViewHolder viewHolder = holder;
			// A tap on the row flips the check state and sets the checkbox by hand. The checkbox's
			// own listener below relies on the box toggling itself. Unticking also resets the
			// select-all label to fixed text and clears checkAll_flag. Both listeners are set
			// again on each bind because note changes with position.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (note.isCheck) {
						note.isCheck = false;
						if (checkAll_flag) {
							checkAll.setText("全选");
							checkAll_flag = false;
						}
						chooseItems.remove(note);
					} else {
						note.isCheck = true;
						chooseItems.add(note);
					}

					totalPrice = ShoppingPeople.shoppingPeople.getPriceForShops(chooseItems);
					viewHolder.checkBox.setChecked(note.isCheck);
					ShoppingPeople.saveShoppingCatContext2SharedP();
					sendUpdatePrice();
				}
			});
			boolean isCheck = note.isCheck;
			holder.checkBox.setChecked(isCheck);

			holder.checkBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (note.isCheck) {
						note.isCheck = false;
						if (checkAll_flag) {
							checkAll.setText("全选");
							checkAll_flag = false;
						}
						chooseItems.remove(note);
					} else {
						note.isCheck = true;
						chooseItems.add(note);
					}

					totalPrice = ShoppingPeople.shoppingPeople.getPriceForShops(chooseItems);
					ShoppingPeople.saveShoppingCatContext2SharedP();
					sendUpdatePrice();
				}
			});
			
			// qtyAbove is passed as the control's limit and the stock count as its maximum.
			int qtyAbove = note.qtyAbove;
			holder.cnb.setLimitNumber(qtyAbove);
			int goodsInventory = note.getGoodsInventory();
			holder.cnb.setMaxNumber(goodsInventory);
			// setAllTotalPrice recomputes the cart total from chooseItems. setItemTotalPrice
			// rewrites this row's price and tax text, stores the new count in the goods and saves
			// the cart. The price is formatted through atod of the product here, not
			// getShowDouble.
			holder.cnb.setPriceListener(new ShopNumPriceInterface() {

				public void setAllTotalPrice() {
					totalPrice = 0;
					totalPrice = ShoppingPeople.shoppingPeople.getPriceForShops(chooseItems);
					sendUpdatePrice();
				}

				@Override
				public void setItemTotalPrice() {
					int count = viewHolder.cnb.getCount();
					double price = MousekeTools.atod(note.getGoodsPrice());
					viewHolder.txt_price.setText(ShoppingPeople.RMB + MousekeTools.atod("" + (price * count)));
					shops.get(position).setGoodsNum(count);
					viewHolder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(note));
					ShoppingPeople.saveShoppingCatContext2SharedP();
				}

			});

			// Box goods build their image URL from parentItem with the "explorer" type; all other
			// goods use a merchant URL with "pimgthumb".
			if (Goods.isBoxGoods(note)) {
				holder.pis = MousekeTools.getImagePis("" + note.getGoodsImageId(), "0", AppHelper.imageSizeKey, "explorer");
				String imageUrl = MousekeTools.makeImageUrl(parentItem, "" + note.getModifyTime(), holder.pis);
				holder.spotliveImageView.setImageUrl(note.getHasImage(), imageUrl, holder.pis, null, AppHelper.noImageResId, true);
			} else {

				holder.pis = MousekeTools.getImagePis("" + note.getGoodsImageId(), "0", AppHelper.imageSizeKey, "pimgthumb");
				String imageUrl = MousekeTools.makeMerchantsImageUrl(note.getModifyTime(), holder.pis);
				holder.spotliveImageView.setImageUrl(note.getHasImage(), imageUrl, holder.pis, null, AppHelper.noImageResId, true);
			}

			return convertView;
		}

		/**
		 * Besides refreshing the rows, it shows the empty-cart layout with a variant-specific
		 * message when shops is null or empty, and hides it otherwise.
		 */
		public void notifyChanged() {
			super.notifyDataSetChanged();
			if (shops == null || shops.size() == 0) {
				if (CurrentApp.cAisWELLFAR()) {
					String xunpanstring_String = MousekeTools.getTextFromResId(context, "_no_xunpan_");
					setNodataDesc(xunpanstring_String);
				} else {
					setNodataDesc(MousekeTools.getTextFromResId(context, "shop_cat_no_product"));
				}
				showNodataLayout();
			} else {
				hideNodataLayout();
			}
		}
	}

}
