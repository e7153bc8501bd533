/*
 * Binds merchant products to rows that show an image, name, two-line description, price, unit and
 * a quantity field. Three mode methods set whether the quantity field is shown and what a tap on
 * the row does: open the product details, or open edit screen 10107. Typed quantities are saved in
 * editorValue by list position, so a recycled row shows its own value again. Each non-empty
 * quantity is turned into a Goods, added to the shopping cart, and reported to the cart listener.
 * The position of the last touched quantity field is kept in index, so focus returns to that field
 * when rows are bound again.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsBasePrice;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsPricing;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossProductAdapter extends BaseProductAdapter {

    /**
     * Read when a row is clicked, not when it is bound, so a mode change also applies to rows
     * already on screen.
     */
    private int currentAction = showDetails;
    private static final int showDetails = 1;
    private static final int editDetails = 2;
    /**
     * -1 means no quantity field has been touched yet. Otherwise it is the list position last set
     * by the touch listener.
     */
    private Integer index = -1;
    /**
     * Keys are list positions, not product ids, so saved values stay with the right product only
     * while the order of data does not change. Only init(), run from the constructor, clears the
     * map.
     */
    public Map<Integer, String> editorValue = new HashMap<Integer, String>();// 保存编辑内容
    private LazyBossProductFragment.LazyBossShoppingCatListener catListener ;

    private boolean showEditNum = true;

    LinearLayout.LayoutParams numP;

    private int iconWidth;
    private int minHeight;
    private LinearLayout.LayoutParams minIconP;
    private int layoutPad;
    // Name size; the other row texts are a little smaller.
    private int txtSize = AppHelper.defaultSpacing - 3;

    public LazyBossProductAdapter(List<MerchantsProduct> data) {
        super(data);

        // The sizes come from the screen width. On a 1080 px wide screen the icon is 270 px wide
        // and 216 px high (4/5 of the width), the row padding is 18 px, and the quantity field is
        // 135 px wide.
        iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        minHeight = iconWidth * 4 / 5;
        minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
        minIconP.gravity = Gravity.CENTER;
        layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        numP = new LinearLayout.LayoutParams(iconWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        init();
    }

    private void init() {
        editorValue.clear();
    }

    @Override
    public void showProductDetailsAndHideEditNum() {
        currentAction = showDetails;
        showEditNum = false;
    }

    @Override
    public void showProductDetailsAndShowEditNum() {
        currentAction = showDetails;
        showEditNum = true;
    }

    @Override
    public void canEditProductDetails() {
        currentAction = editDetails;
        showEditNum = false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.lazy_boss_product_item"), null);
            convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);

            holder.goodsIcon = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.lb_goods_icon"));
            holder.goodsIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.goodsName = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.lb_goods_name"));
            holder.goodsDesc = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.lb_goods_desc"));
            holder.goodsPrice = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.lb_goods_price"));
            holder.goodsDanwei = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.lb_goods_danwei"));
            holder.goodsNum = (EditText) convertView.findViewById(ResourceIndex.getResourceId("R.id.lb_goods_num"));
            holder.goodsNum.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.edit_cat_num_bg"));
            holder.goodsNum.setGravity(Gravity.CENTER);

            holder.goodsName.setSingleLine();
            holder.goodsName.setEllipsize(TextUtils.TruncateAt.END);
            holder.goodsDesc.setLines(2);
            holder.goodsDesc.setEllipsize(TextUtils.TruncateAt.END);

            holder.goodsIcon.setLayoutParams(minIconP);
            holder.goodsNum.setLayoutParams(numP);

            holder.goodsName.setTextSize(txtSize);
            holder.goodsDesc.setTextSize(txtSize - 2);
            holder.goodsPrice.setTextSize(txtSize - 1);
            holder.goodsDanwei.setTextSize(txtSize - 2);
            holder.goodsNum.setTextSize(txtSize - 2);

            holder.goodsPrice.setTextColor(ThemeColors.pureRed);
            holder.goodsDesc.setTextColor(0xff888888);

            // The position is stored in the EditText's tag and rewritten on every reuse (see the
            // else branch). The touch listener and the text watcher read the tag when the event
            // happens, so they always act on the row currently shown.
            holder.goodsNum.setTag(position);
            // Records the touched row when the finger lifts. Returning false lets the EditText
            // still get focus and the keyboard.
            holder.goodsNum.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        index = (Integer) v.getTag();
                    }
                    return false;
                }
            });

            // One watcher is attached per inflated row and kept for the life of that view. It
            // finds its product through the tag, not through a captured position.
            class _1MyTextWatcher implements TextWatcher {
                private ViewHolder mHolder;

                public _1MyTextWatcher(ViewHolder holder) {
                    super();
                    mHolder = holder;
                }

                @Override
                public void afterTextChanged(Editable s) {

                    String str;
                    if (s == null) {
                        str = "";
                    } else {
                        str = s.toString();
                        if (str == null || "".equals(str)) {
                            str = "";
                        }
                    }
                    // setText during binding also reaches this watcher. A rebound row therefore
                    // writes its stored text back under its new position, and a non-empty value
                    // calls addFastGoodsToShoppingCart again with the same number.
                    Integer in = (Integer) (mHolder.goodsNum.getTag());
                    editorValue.put(in, str);

                    if (!str.equals("")) {
                        // 加入购物车
                        int i = 0;
                        // If the text cannot be parsed, i stays 0 and the goods are still added
                        // with a count of 0.
                        try {
                            i = Integer.parseInt(str);
                        } catch (Exception e) {
                        }
                        // Builds a cart Goods from the product at the tag position, then sets the
                        // typed count on it.
                        Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(data.get(in), null);

                        goods.setGoodsNum(i);
                        ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
                        if(catListener !=null){
                        	catListener.onUpdateCate();
                        }

                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            }
            holder.goodsNum.addTextChangedListener(new _1MyTextWatcher(holder));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.goodsNum.setTag(position);
        }
        final MerchantsProduct note = data.get(position);
        // Shows the saved quantity for this position, or clears the field so a recycled view does
        // not show another row's number.
        String currentGoodsNum = editorValue.get(position);
        if (currentGoodsNum != null) {
            holder.goodsNum.setText(currentGoodsNum);
            // Moves the cursor to the end of the restored text.
            holder.goodsNum.setSelection(holder.goodsNum.getText().length());// 把光标置后
        } else {
            holder.goodsNum.setText("");
        }
        if (showEditNum) {
            holder.goodsDanwei.setVisibility(View.VISIBLE);
            holder.goodsNum.setVisibility(View.VISIBLE);
        } else {
            holder.goodsDanwei.setVisibility(View.GONE);
            holder.goodsNum.setVisibility(View.GONE);
        }

        String unit = "";
        // A failure anywhere along the inventory chain, such as a missing default inventory,
        // leaves the unit as "". The literal text "null" is also treated as empty.
        try {
            unit = note.getInventory().getDefaultInventory().quantityUnit;
        } catch (Exception e) {
        }
        if (unit == null || unit.equals("null")) {
            unit = "";
        }

        // When a unit exists, its visibility follows showEditNum. Otherwise a placeholder is set
        // and made INVISIBLE, so the row keeps its layout width.
        if (unit != null & !"".equals(unit)) {
            if (showEditNum) {
                holder.goodsDanwei.setVisibility(View.VISIBLE);
            } else {
                holder.goodsDanwei.setVisibility(View.GONE);
            }
            holder.goodsDanwei.setText(unit);
        } else {
            holder.goodsDanwei.setText("无");
            holder.goodsDanwei.setVisibility(View.INVISIBLE);
        }

        holder.goodsDesc.setText(note.getShortDescription());

        String nm = note.getName();
        holder.goodsName.setText(nm);
        MerchantsBasePrice mbp = null;
        MerchantsPricing pricing = note.getPricing();
        if (pricing != null) {
            mbp = pricing.getDefaultPrice();
        }

        String price = "";
        // A product without pricing or a default price shows the not-set label instead of an
        // amount.
        if (mbp != null) {
            price = ShoppingPeople.RMB + mbp.price;
        } else {
            price = "未设置";
        }

        if (!price.equals("")) {
            holder.goodsPrice.setVisibility(View.VISIBLE);
            holder.goodsPrice.setText(price);
        }

        MerchantsImage.showPimgthumb(note.getFirstImg(), holder.goodsIcon);

        // Focus is cleared on every bind and requested again only for the row in index, so focus
        // stays with the touched field when views are recycled.
        holder.goodsNum.clearFocus();
        if (index != -1 && index == position) {
            holder.goodsNum.requestFocus();
        }

        // The listener captures this row's product. The switch on currentAction has no default
        // case, so any other value makes a click do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (AvoidDoubleClick.clickAble()) {
                    switch (currentAction) {
                        case showDetails:
                            MerchantsProduct.showProductDetails(parent.getContext(), note);
                            break;
                        case editDetails:
                            // The product is stored in the release module's static editProduct
                            // before screen 10107 opens, because the editor reads it from there.
                            LazyBossReleaseProductModule.editProduct = note;
                            MousekeTools.displayNextUi(null, null, 10107, "",
                                    null, SpotLiveEngine.userInfo, parent.getContext());
                            break;
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView goodsDesc, goodsName, goodsPrice, goodsDanwei;
        EditText goodsNum;
        SpotliveImageView goodsIcon;
    }

    /**
     * Shows the no-data view when the list is empty.
     */
    @Override
    public void notifyDatas(View nodataView) {
        // 首先判断商品个数,再进行刷新页面
        if (data != null && data.size() != 0) {
            // With data present, the no-data view is hidden; with a null or empty list it is
            // shown. Either way the list is refreshed afterwards.
            if (nodataView != null) {
                nodataView.setVisibility(View.GONE);
            }
        } else if (nodataView != null) {
            nodataView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

	/**
	 * The listener may be null: the watcher checks for null before calling onUpdateCate.
	 */
	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}
}
