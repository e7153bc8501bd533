/*
 * Binds product rows in a list: a row whose inventory has exactly two attributes shows a
 * two-option price selector, and any other row shows a single price. map_hasAttr and map_select
 * are keyed by row position and rebuilt from the data in the constructor and in setProducts.
 * Tapping a selector option rewrites map_select and repaints that row. Changing the number button
 * turns the selected option into a Goods, puts it into the ShoppingPeople cart, notifies
 * catListener and syncs it through PayModule. currentAction and showEditNum, set by the three mode
 * methods, decide whether the number button shows and whether tapping a row opens the product
 * details or hands the product to LazyBossReleaseProductModule for editing.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsAttributes;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsInventory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.ShopNumPriceInterface;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossAttrProductAdapter extends BaseProductAdapter {
    // 两个Goods 规格 选择器进行切换
    Map<Integer, Integer> map_select;
    // 检查商品是否有两个规格
    Map<Integer, Boolean> map_hasAttr;
    int icon_select = ResourceIndex.getResourceId("R.drawable.lazy_icon_select");
    int icon_unSelect = ResourceIndex.getResourceId("R.drawable.lazy_icon_unselect");

    final int select_dabao = 1;
    final int select_danjia = 2;
    /**
     * select_no_attr is never stored in map_select; it is only passed to getGoods(int, int) for
     * rows without the two-option selector.
     */
    final int select_no_attr = 3;

    private final static int showDetails = 1;
    private final static int editDetails = 2;
    /**
     * Read on every bind and on every row tap, so a mode change shows up once the list is redrawn.
     */
    private int currentAction = showDetails;

    LinearLayout.LayoutParams product_icon_p, choose_icon_p;

    private boolean showEditNum = true;
    LazyBossProductFragment.LazyBossShoppingCatListener catListener;

    public LazyBossAttrProductAdapter(List<MerchantsProduct> products) {
        super(products);
        // Product images are a quarter of the screen wide and four fifths of that tall, and the
        // selector icons are a twentieth square; a 1080 px screen gives 270 x 216 and 54 x 54.
        int screenQuarter = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        product_icon_p = new LinearLayout.LayoutParams(screenQuarter,
                screenQuarter * 4 / 5);
        int screenTwentieth = SpotliveTabBarRootActivity.getScreenWidth() / 20;
        choose_icon_p = new LinearLayout.LayoutParams(screenTwentieth,
                screenTwentieth);
        map_hasAttr = new HashMap<Integer, Boolean>();
        // When data is null neither map is filled here; map_select is then still null until
        // setProducts runs.
        if (data != null) {
            initMapSelect(data);
            initMapHasAttr(data);
        }
    }

    @Override
    public void showProductDetailsAndShowEditNum() {
        currentAction = showDetails;
        showEditNum = true;
    }

    @Override
    public void showProductDetailsAndHideEditNum() {
        currentAction = showDetails;
        showEditNum = false;
    }

    @Override
    public void canEditProductDetails() {
        currentAction = editDetails;
        showEditNum = false;
    }

    /**
     * Both maps are rebuilt after the base class takes the new list, so every row's choice goes
     * back to select_dabao.
     */
    @Override
    public void setProducts(List<MerchantsProduct> products) {
        super.setProducts(products);
        initMapSelect(products);
        initMapHasAttr(products);
    }

    /**
     * Each position is first set to false and turned true only for exactly two attributes; one or
     * three attributes leave it false. The map itself is reused, so keys beyond a shorter new list
     * keep their old values.
     */
    private void initMapHasAttr(List<MerchantsProduct> products) {
        if (products != null) {
            int size = products.size();
            for (int i = 0; i < size; i++) {
                map_hasAttr.put(i, false);
                MerchantsProduct merchantsProduct = products.get(i);
                MerchantsInventory merchantsInventory = merchantsProduct
                        .getInventory();
                if (merchantsInventory != null) {
                    List<MerchantsAttributes> attrs_two = merchantsInventory
                            .getAttributesList();
                    if (attrs_two != null && attrs_two.size() == 2) {
                        map_hasAttr.put(i, true);
                    }
                }
            }
        }
    }

    /**
     * A fresh map is created on each call, discarding every earlier choice.
     */
    private void initMapSelect(List<MerchantsProduct> products) {
        map_select = new HashMap<Integer, Integer>();
        if (products != null && products.size() != 0) {
            int size = products.size();
            for (int i = 0; i < size; i++) {
                map_select.put(i, select_dabao);
            }
        }
    }

    /**
     * Switches the two icons to match the stored choice, then reads the Goods for that choice so
     * the number button shows its cart quantity and is capped at its inventory.
     */
    private void updateSelect(ViewHolder viewHolder, int position) {
        int select = map_select.get(position);
        switch (select) {
        case select_dabao:
            viewHolder.dabao_icon.setImageResource(icon_select);
            viewHolder.danjia_icon.setImageResource(icon_unSelect);

            break;
        case select_danjia:
            viewHolder.dabao_icon.setImageResource(icon_unSelect);
            viewHolder.danjia_icon.setImageResource(icon_select);
            break;
        }
        // 更新数量选择器
        Goods goods = getGoods(position);
        // getGoods(position) returns null when no attribute fits the choice, and the number button
        // then keeps its previous count and limit.
        if (goods != null) {
            viewHolder.numberButton.setCount(getNumInCat(goods));
            viewHolder.numberButton.setMaxNumber(goods.getGoodsInventory());
        }
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views and their fixed sizes and colours are set up only when a row is first inflated;
        // recycled rows get them back from the tag.
        if (null == v) {
            viewHolder = new ViewHolder();
            v = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.lazy_boss_attr_product_item"),
                    null);
            viewHolder.product_icon = (SpotliveImageView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_icon"));
            viewHolder.product_name = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_name"));
            viewHolder.product_price = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_price"));
            viewHolder.product_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.productMainInfoLayout = (LinearLayout) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_txtlayout"));

            viewHolder.attrLayout = (LinearLayout) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_layout"));
            viewHolder.dabaoLayout = (LinearLayout) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_dabao_layout"));
            viewHolder.danjiaLayout = (LinearLayout) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_danjia_layout"));

            viewHolder.dabao_icon = (SpotliveImageView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_dabao_icon"));
            viewHolder.dabao_title = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_dabao_title"));
            viewHolder.dabao_price = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_dabao_price"));
            viewHolder.dabao_danwei = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_dabao_danwei"));

            viewHolder.danjia_icon = (SpotliveImageView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_danjia_icon"));
            viewHolder.danjia_title = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_danjia_title"));
            viewHolder.danjia_price = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_danjia_price"));
            viewHolder.danjia_danwei = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_danjia_danwei"));

            viewHolder.numberButton = (ControlNumberButton) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_add"));
            viewHolder.product_desc = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_desc"));
            viewHolder.product_sales = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.lb_attr_goods_sales_volume"));
            // 更正图都尺寸
            viewHolder.product_icon.setLayoutParams(product_icon_p);
            viewHolder.dabao_icon.setLayoutParams(choose_icon_p);
            viewHolder.danjia_icon.setLayoutParams(choose_icon_p);

            viewHolder.product_name
                    .setTextColor(Color.BLACK);
            viewHolder.product_price
                    .setTextColor(ThemeColors.ShoppingPrice);

            viewHolder.dabao_title.setTextColor(ThemeColors.Desc1);
            viewHolder.dabao_price
                    .setTextColor(ThemeColors.ShoppingPrice);

            viewHolder.dabao_danwei.setTextColor(ThemeColors.Desc1);

            viewHolder.danjia_title.setTextColor(ThemeColors.Desc1);
            viewHolder.danjia_price
                    .setTextColor(ThemeColors.ShoppingPrice);
            viewHolder.danjia_danwei.setTextColor(ThemeColors.Desc1);

            viewHolder.product_desc
                    .setTextColor(ThemeColors.Desc1);
            viewHolder.product_sales
                    .setTextColor(ThemeColors.Desc1);

            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        // Applied on every bind so recycled rows follow the current action mode.
        switch (currentAction) {
        case showDetails:
            viewHolder.numberButton.setVisibility(showEditNum ? View.VISIBLE : View.GONE);
            break;
        case editDetails:
            viewHolder.numberButton.setVisibility(View.GONE);
            break;
        default:
            break;
        }

        final ViewHolder viewHolders = viewHolder;
        final MerchantsProduct product = data.get(position);
        viewHolders.product_name.setText(product.getName());
        viewHolders.product_desc.setText(product.getShortDescription());
        viewHolders.product_sales.setText("销量 "
                + product.getTotalMainSold());
        MerchantsImage.showPimgthumb(product.getFirstImg(),
                viewHolders.product_icon);
        // unit stays empty if any step of the lookup throws, for example when the product has no
        // inventory, and a literal "null" string is replaced by the fixed label.
        String unit = "";
        try {
            unit = product.getInventory().getDefaultInventory().quantityUnit;
        } catch (Exception e) {
        }
        if (unit.equals("null"))
            unit = "未定";
        // 检查是否有两个规格
        if (map_hasAttr != null && map_hasAttr.get(position)) {
            viewHolders.product_price.setVisibility(View.GONE);
            viewHolders.attrLayout.setVisibility(View.VISIBLE);
            updateSelect(viewHolders, position);
            // Listeners are set again on every bind so they capture this row's position and
            // holder, replacing those from the row's earlier position.
            viewHolders.dabaoLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            map_select.put(position, select_dabao);
                            updateSelect(viewHolders, position);
                        }
                    });
            viewHolders.danjiaLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            map_select.put(position, select_danjia);
                            updateSelect(viewHolders, position);
                        }
                    });

            // A null Goods makes the concatenation throw; the exception is logged with the product
            // id, and the price view keeps whatever text it had.
            Goods goods_dabao = getGoods(position, select_dabao);
            viewHolders.dabao_title.setText("整件:");
            try {
                viewHolders.dabao_price.setText(ShoppingPeople.RMB
                        + goods_dabao.getGoodsPrice() + "/件");
            } catch (Exception e) {
                AyLog.d("懒掌柜", "异常商品ID => " + data.get(position).getId());
            }
            Goods goods_danjia = getGoods(position, select_danjia);
            viewHolders.danjia_title.setText("零拣:");
            // A slash is added only to a non-empty unit, so "kg" becomes "/kg" and an empty unit
            // adds nothing after the price.
            if (!unit.equals(""))
                unit = "/" + unit;
            try {
                viewHolders.danjia_price.setText(ShoppingPeople.RMB
                        + goods_danjia.getGoodsPrice() + unit);
            } catch (Exception e) {
                AyLog.d("懒掌柜", "异常商品ID => " + data.get(position).getId());
            }

        } else {
            viewHolders.attrLayout.setVisibility(View.GONE);
            viewHolders.product_price.setVisibility(View.VISIBLE);

            // A row without two attributes is priced from the Goods built with no attribute, and
            // its number button is set here because updateSelect is not called.
            Goods goods_danjia = getGoods(position, select_no_attr);
            viewHolders.numberButton.setCount(getNumInCat(goods_danjia));
            viewHolders.numberButton.setMaxNumber(goods_danjia.getGoodsInventory());
            if (!unit.equals(""))
                unit = "/" + unit;
            viewHolders.product_price
                    .setText(ShoppingPeople.RMB + goods_danjia.getGoodsPrice()
                            + unit);
        }

        // Set on every bind; getGoods(position) reads map_select, so the quantity goes to
        // whichever option the row currently has selected.
        viewHolders.numberButton
                .setPriceListener(new ShopNumPriceInterface() {
                    @Override
                    public void setItemTotalPrice() {
                        Goods goods = getGoods(position);
                        if (null != goods) {
                            // The button's count becomes the Goods quantity before it is added to
                            // the cart, then the listener is told and the single item is synced.
                            goods.setGoodsNum(viewHolders.numberButton
                                    .getCount());
                            ShoppingPeople.shoppingPeople
                                    .addFastGoodsToShoppingCart(goods);
                            if (catListener != null) {
                                catListener.onUpdateCate();
                            }
                            PayModule.syncSingleGoods(
                                    parent.getContext(), goods);
                        }
                    }

                    @Override
                    public void setAllTotalPrice() {
                    }
                });

        viewHolders.productMainInfoLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // AvoidDoubleClick.clickAble gates the tap so that rapid repeats do not
                        // open the next screen twice.
                        if (AvoidDoubleClick.clickAble()) {
                            switch (currentAction) {
                            case showDetails:
                                MerchantsProduct.showProductDetails(
                                        parent.getContext(), product);
                                break;
                            case editDetails:
                                // The product is stored in the static field before displayNextUi
                                // is called, so it is in place when the next screen opens.
                                LazyBossReleaseProductModule.editProduct = data
                                        .get(position);
                                MousekeTools.displayNextUi(
                                        null,
                                        null,
                                        10107,
                                        "", null, SpotLiveEngine.userInfo,
                                        parent.getContext());
                                break;
                            }

                        }
                    }
                });

        return v;
    }

    /**
     * Scans the cart for the first Goods with the same pid and valueSetId and returns its quantity
     * cast to int; null entries are logged and skipped, and 0 is returned when nothing matches or
     * the cart is empty.
     */
    private int getNumInCat(Goods goods) {
        List<Goods> items = ShoppingPeople.shoppingPeople.getShops();
        if (items.size() != 0) {
            for (Goods temp : items) {
                if (null != temp) {
                    if (temp.getPid() == goods.getPid()
                            && temp.getValueSetId() == goods.getValueSetId())
                        return (int) temp.getGoodsNum();
                } else {
                    AyLog.d("懒掌柜", "temp 为空");
                }
            }
        }
        return 0;
    }

    class ViewHolder {
        SpotliveImageView product_icon;// 商品图片

        LinearLayout productMainInfoLayout;

        LinearLayout attrLayout;// 单价？整件 selector

        LinearLayout dabaoLayout;
        LinearLayout danjiaLayout;

        SpotliveImageView dabao_icon;
        TextView dabao_title;
        TextView dabao_price;
        TextView dabao_danwei;

        SpotliveImageView danjia_icon;
        TextView danjia_title;
        TextView danjia_price;
        TextView danjia_danwei;

        TextView product_name;// 商品名称
        ControlNumberButton numberButton;// 数量加减

        TextView product_desc;// 商品简介
        TextView product_sales;// 销量
        TextView product_price;
    }

    /**
     * Uses the row's stored choice. Both attributes are checked and each one that fits overwrites
     * goods, so the last fit wins; for example, if neither attribute passes isLingshou and
     * select_dabao is chosen, the second is used. With two attributes and no fit the result is
     * null, and a product without exactly two attributes gets the Goods built with a null
     * attribute.
     */
    private Goods getGoods(int position) {
        Goods goods = null;
        boolean hasTwo = false;

        int select = map_select.get(position);
        MerchantsProduct product = data.get(position);
        MerchantsInventory inventory = product.getInventory();
        if (inventory != null) {
            List<MerchantsAttributes> attrView = inventory
                    .getAttributesList();
            if (attrView != null) {
                int size = attrView.size();
                if (size == 2) {
                    hasTwo = true;
                    for (int i = 0; i < size; i++) {
                        MerchantsAttributes merchantsAttributes = attrView
                                .get(i);
                        switch (select) {
                        case select_dabao:
                            if (!LazyBossReleaseProductModule
                                    .isLingshou(merchantsAttributes)) {
                                goods = MerchantsGoodsDetailsModule
                                        .getGoodsFromMerchantsGoods(product,
                                                merchantsAttributes);
                            }
                            break;
                        case select_danjia:
                            if (LazyBossReleaseProductModule
                                    .isLingshou(merchantsAttributes)) {
                                goods = MerchantsGoodsDetailsModule
                                        .getGoodsFromMerchantsGoods(product,
                                                merchantsAttributes);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
            }
        }
        if (!hasTwo) {
            goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
                    product, null);
        }
        return goods;
    }

    /**
     * Same search, but the choice comes from the caller. For select_no_attr the loop matches no
     * case and the Goods is built with a null attribute at the end; for the other two choices, a
     * product without exactly two attributes yields null.
     */
    private Goods getGoods(int position, int select) {
        Goods goods = null;
        MerchantsProduct product = data.get(position);
        MerchantsInventory inventory = product.getInventory();
        if (inventory != null) {

            List<MerchantsAttributes> attrView = inventory
                    .getAttributesList();
            if (attrView != null) {

                int size = attrView.size();
                if (size == 2) {
                    for (int i = 0; i < size; i++) {
                        MerchantsAttributes merchantsAttributes = attrView
                                .get(i);
                        AyLog.d("懒掌柜", merchantsAttributes.toString());
                        switch (select) {
                        case select_dabao:
                            if (!LazyBossReleaseProductModule
                                    .isLingshou(merchantsAttributes)) {
                                goods = MerchantsGoodsDetailsModule
                                        .getGoodsFromMerchantsGoods(product,
                                                merchantsAttributes);
                            }
                            break;
                        case select_danjia:
                            if (LazyBossReleaseProductModule
                                    .isLingshou(merchantsAttributes)) {
                                goods = MerchantsGoodsDetailsModule
                                        .getGoodsFromMerchantsGoods(product,
                                                merchantsAttributes);
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (select == select_no_attr) {
            goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
                    product, null);
        }
        return goods;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes the ListView treat no row as clickable, so taps act only through
        // the inner views' own listeners.
        return false;
    }

    @Override
    public void notifyDatas(View view) {
        // Empty or missing data is refreshed too, so rows of a cleared list go away.
        notifyDataSetChanged();
    }

    @Override
    public void setShoppingCatListener(
            LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
        // A null listener is allowed; setItemTotalPrice checks it before calling.
        this.catListener = catListener;
    }
}
