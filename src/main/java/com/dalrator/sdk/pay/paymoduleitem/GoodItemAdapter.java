/*
 * Binds a list of Goods to shopping-cart rows: each row shows a checkbox, thumbnail, title,
 * attribute text, a quantity control and either the line price or a delete button. The adapter
 * keeps chooseItems, the subset of shops whose isCheck is set, in step with check toggles, deletes
 * and setItems calls, and passes it to the GoodItemListener so the host can refresh totals.
 * Quantity changes are written back into the Goods and persisted through ShoppingPeople. The
 * notifyPicture flag, set by notifyWithPicture or notifyExceptPicture before each redraw, decides
 * whether getView reloads images that rows already show.
 */
package com.dalrator.sdk.pay.paymoduleitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodItemAdapter extends BaseAdapter {

    /**
     * When true, rows show the delete button in place of the price block; changed through
     * showDeleteBtn.
     */
    private boolean showDeleteBtns = false;
    /**
     * Read by getView during the redraw that followed notifyWithPicture (true) or
     * notifyExceptPicture (false).
     */
    private boolean notifyPicture = false;
    List<Goods> shops;
    Context context;
    LayoutParams params_right;
    LayoutParams params_icon;
    /**
     * Goods from shops whose isCheck is true; getChooseItems and the listener's update receive
     * this same list object, not a copy.
     */
    List<Goods> chooseItems;

    GoodItemListener goodItemListener;

    /**
     * Sizes each thumbnail as a square one fifth of the screen width, with a right margin of a
     * sixth of that: on a 1080 px wide screen the icon is 216 x 216 with a 36 px margin, and the
     * price block is 216 px wide. The starting chooseItems is built from the goods already marked
     * isCheck.
     */
    public GoodItemAdapter(Context context, List<Goods> shops) {
        this.context = context;

        int width = SpotliveTabBarRootActivity.getScreenWidth();
        int singleIconWidth = width / 5;
        params_right = new LayoutParams(singleIconWidth, LayoutParams.WRAP_CONTENT);
        params_right.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params_icon = new LayoutParams(singleIconWidth, singleIconWidth);
        params_icon.gravity = Gravity.CENTER_VERTICAL;
        params_icon.rightMargin = singleIconWidth / 6;
        chooseItems = new ArrayList<Goods>();

        // 收集初始已选中的商品
        this.shops = shops;
        for (Goods good : shops) {
            if (good.isCheck) {
                chooseItems.add(good);
            }
        }
    }

    public List<Goods> getChooseItems() {
        // 返回选中的商品
        return chooseItems;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rebuilds one row from shops.get(position); views are looked up once per inflated row and
     * cached in a ViewHolder tag, while every listener is reattached on each bind so it captures
     * the current Goods.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Layout and view ids are resolved from their names through ResourceIndex rather than
            // from compiled R constants.
            convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.shoppingcart_item_layout"), null);
            holder.checkBox = (CheckBox) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_checkBox"));
            holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_img"));
            holder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_title"));
            holder.txt_subTitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_attr"));
            holder.cnb = (ControlNumberButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_control_num"));
            holder.moneylayout = (LinearLayout) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_price_layout"));
            holder.txt_price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_price"));
            holder.tax = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_tax"));
            holder.delete = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.shoppingcart_item_shop_delete"));
            // Styling that does not depend on the item is applied only when the row is first
            // inflated.
            holder.spotliveImageView.setLayoutParams(params_icon);
            holder.txt_subTitle.setTextColor(Color.GRAY);
            holder.tax.setTextColor(Color.GRAY);
            holder.moneylayout.setLayoutParams(params_right);
            holder.moneylayout.setGravity(Gravity.RIGHT);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Goods note = shops.get(position);
        // The listener receives the full chooseItems list on every bind, so totals are refreshed
        // whenever any row is drawn.
        if (goodItemListener != null)
            goodItemListener.update(chooseItems);// 通知刷新价格、数量

        if (showDeleteBtns) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.moneylayout.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.GONE);
            holder.moneylayout.setVisibility(View.VISIBLE);
        }

        // The unit price is parsed into the shared price field, which the line total below
        // multiplies by the count.
        price = MousekeTools.atod(note.getGoodsPrice());

        holder.txt_title.setLines(2);
        holder.txt_title.setEllipsize(TruncateAt.END);
        holder.txt_title.setText(note.getGoodsName());
        // For the app that currentAppIsYangche reports, the subtitle is built from the attribute
        // JSON as "key:value " pairs in the order keys() yields them; a key whose read throws
        // JSONException is logged and left out.
        if (CurrentApp.currentAppIsYangche()) {
            StringBuffer attrSb = new StringBuffer();
            JSONObject attrJsonObject = note.getAttrJsonStr();
            if (attrJsonObject != null) {
                Iterator<String> iterator = attrJsonObject.keys();
                String jsonKey;
                while(iterator.hasNext()){
                    jsonKey =  iterator.next();
                    try {
                        attrSb.append(jsonKey + ":" + attrJsonObject.getString(jsonKey) + " ");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                holder.txt_subTitle.setText(attrSb.toString());
            }
        } else {
            holder.txt_subTitle.setText(ShoppingPeople.shoppingPeople.getAttrText(note));
        }

        holder.cnb.setCount(note.getGoodsNum());
        // The count is read back from the control after setCount, so the line total uses the value
        // the control holds; for example a price of 12.5 and a count of 3 show RMB followed by
        // getShowDouble(37.5).
        int num = holder.cnb.getCount();// 将这个ControlNumberButton内部的count取出
        holder.txt_price.setSingleLine();
        holder.txt_price.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(num * price));
        // The tax row is shown only when SpotLiveEngine.SecretKey equals one fixed key; otherwise
        // it is hidden.
        if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
            // 特殊要求，显示税
            holder.tax.setVisibility(View.VISIBLE);
            holder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(note));
        } else {
            holder.tax.setVisibility(View.GONE);
        }

        holder.delete.setText("删除");
        holder.delete.setSpecialBtnNoYuanjiao(context, ThemeColors.salmonRed,ThemeColors.lightGray, ThemeColors.white);

        // Deletion runs only when a listener is set: the item is removed from the persisted cart,
        // from chooseItems, reported to the listener, removed from shops, and the list is redrawn
        // without reloading images, so getCount already reflects the smaller list.
        holder.delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (goodItemListener != null) {
                    List<Goods> delList = new ArrayList<Goods>();
                    delList.add(note);
                    ShoppingPeople.shoppingPeople.deleteGoodsListFromShoppingCart(delList);
                    chooseItems.remove(note);// 从已选中的里面删除
                    goodItemListener.deleteItem(note);// 仅仅删除一个
                    shops.remove(note);// 当前的删除
                    notifyExceptPicture();
                }
            }
        });

        final ViewHolder viewHolder = holder;
        // Tapping anywhere on the row toggles selection like the checkbox does, and also sets the
        // checkbox state because the tap did not pass through the box itself.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (note.isCheck) {
                    note.isCheck = false;
                    chooseItems.remove(note);// 下次进入到这个页面，利用shops循环的时候就不会被加到chooseItems了
                } else {
                    note.isCheck = true;
                    chooseItems.add(note);
                }
                viewHolder.checkBox.setChecked(note.isCheck);
                // Saving after each toggle keeps isCheck persisted, so a later constructor or
                // setItems call rebuilds the same chooseItems.
                ShoppingPeople.saveShoppingCatContext2SharedP();
                if (goodItemListener != null) {
                    goodItemListener.update(chooseItems);// 通知刷新价格、数量
                    goodItemListener.checkChoose(shops);// 通知更新商品清单checkbox状态
                }
            }
        });
        holder.checkBox.setChecked(note.isCheck);
        // The checkbox's own click has already flipped its visual state, so this handler only
        // updates the Goods, chooseItems and the listener.
        holder.checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (note.isCheck) {
                    note.isCheck = false;
                    chooseItems.remove(note);// 下次进入到这个页面，利用shops循环的时候就不会被加到chooseItems了
                } else {
                    note.isCheck = true;
                    chooseItems.add(note);
                }
                ShoppingPeople.saveShoppingCatContext2SharedP();
                if (goodItemListener != null) {
                    goodItemListener.update(chooseItems);// 通知刷新价格、数量
                    goodItemListener.checkChoose(shops);// 通知更新商品清单checkbox状态
                }
            }
        });

        // The quantity control is bounded below by qtyAbove and above by the item's inventory
        // count.
        holder.cnb.setLimitNumber(note.qtyAbove);
        holder.cnb.setMaxNumber(note.getGoodsInventory());
        holder.cnb.setPriceListener(new ShopNumPriceInterface() {
            @Override
            public void setItemTotalPrice() {
                // Called by the control when its count changes: the line total and tax are redrawn
                // from the new count, and the count is written into the Goods at the position
                // captured at bind time before the cart is saved.
                int currCount = viewHolder.cnb.getCount();

                double price = MousekeTools.atod(note.getGoodsPrice());

                // 更改数量即更改总价了
                viewHolder.txt_price.setText(ShoppingPeople.RMB + MousekeTools.atod("" + currCount * price));
                shops.get(position).setGoodsNum(currCount);
                viewHolder.tax.setText("税:" + ShoppingPeople.RMB + ShoppingPeople.shoppingPeople.getSingleGoodsTax(note));
                ShoppingPeople.saveShoppingCatContext2SharedP();

            }

            // Called by the control to refresh the overall total, which it does by forwarding
            // chooseItems to the listener.
            @Override
            public void setAllTotalPrice() {
                // 刷新总计
                if (goodItemListener != null) {
                    goodItemListener.update(chooseItems);
                }
            }

        });

        // Images are (re)loaded when a redraw was requested with pictures, or when the view does
        // not yet show this item's image. Other redraws keep the image the view already shows.
        if (notifyPicture || holder.imageGoods != note) {
            // imageGoods records which item the view's image belongs to, which the test above
            // compares by identity.
            holder.imageGoods = note;
            // Builds the thumbnail descriptor from the image id, then the URL from it and the
            // item's modification time.
            holder.pis =  MousekeTools.getImagePis(note.getGoodsImageId() + "", "0", AppHelper.thumbSizeKey, "pimgthumb");
            String imageUrl = MousekeTools.makeMerchantsImageUrl(note.getModifyTime(), holder.pis);
            holder.spotliveImageView.setImageUrl(note.getHasImage(), imageUrl, holder.pis, null, AppHelper.noImageResId, true);
        }
        
        holder.spotliveImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the product detail for the item's parent id rather than its own id.
                MerchantsProduct.showProductDetailsById(context, note.getParentId()+"");
            }
        });

        return convertView;
    }

    /**
     * Redraws all rows; images load only for rows whose view held a different item.
     */
    public void notifyExceptPicture() {
        notifyPicture = false;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows and reloads each visible thumbnail; the flag stays true until the next
     * notifyExceptPicture, so any redraw before then reloads images too.
     */
    public void notifyWithPicture() {
        notifyPicture = true;
        notifyDataSetChanged();
    }

    /**
     * Unit price of the row most recently bound; written in getView just before that row's line
     * total is computed.
     */
    double price;

    /**
     * Views of one inflated row, cached in its tag; imageGoods and pis describe the image
     * currently loaded into that row.
     */
    class ViewHolder {
        public CheckBox checkBox;
        public TextView txt_title;
        public TextView txt_subTitle;
        public ControlNumberButton cnb;
        public TextView txt_price;
        public TextView tax;
        public LinearLayout moneylayout;
        public AyButton delete;
        public RelativeLayout layout;
        public SpotliveImageView spotliveImageView;
        public ImageView imageView;
        public PostImageState pis;
        public Goods imageGoods;
        
    }

    /**
     * update receives the current chooseItems after binds, toggles and count changes; deleteItem
     * gets the one removed Goods; checkChoose gets all of shops after a toggle.
     */
    public interface GoodItemListener {
        void update(List<Goods> chooseItems);

        void deleteItem(Goods goods);//仅仅把这一个从shoppingCat....list中删除

        void checkChoose(List<Goods> shops);
    }

    public void setGoodItemListener(GoodItemListener goodItemListener) {
        this.goodItemListener = goodItemListener;
    }

    /**
     * Replaces the data set and rebuilds chooseItems from the isCheck flags; chooseItems is
     * cleared in place, so a list earlier returned by getChooseItems shows the new contents.
     */
    public void setItems(List<Goods> shops) {
        if (this.chooseItems == null)
            this.chooseItems = new ArrayList<Goods>();
        else
            this.chooseItems.clear();
        this.shops = shops;
        for (Goods good : shops) {
            if (good.isCheck) {
                this.chooseItems.add(good);
            }
        }
        notifyExceptPicture();
    }

    public void showDeleteBtn(boolean showDeleteBtns) {
        this.showDeleteBtns = showDeleteBtns;
        notifyExceptPicture();
    }
    
    /**
     * Same as the single-argument form, except that a true notifyPicture reloads every row's
     * image.
     */
    public void showDeleteBtn(boolean showDeleteBtns, boolean notifyPicture) {
        this.showDeleteBtns = showDeleteBtns;
        if(notifyPicture)
            notifyWithPicture();
        else
        notifyExceptPicture();
    }

}
