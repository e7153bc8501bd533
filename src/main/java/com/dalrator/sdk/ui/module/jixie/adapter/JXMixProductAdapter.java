/*
 * Binds a mixed list of MerchantsProduct items to list rows, choosing one of six row layouts from
 * each product's spot layout number. getItemViewType maps the values 175 to 179 onto five typed
 * layouts and every other value onto a default price row. getView uses that same type to inflate a
 * new view or reuse an old one, bind the matching holder and attach a click handler. Typed rows
 * write the product into the static BaseProductDetailsModule.currentProduct and then open a
 * matching frame, while default rows hand navigation to the product itself.
 */
package com.dalrator.sdk.ui.module.jixie.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.jixie.holder.Holder_Chushou;
import com.dalrator.sdk.ui.module.jixie.holder.Holder_Chuzu;
import com.dalrator.sdk.ui.module.jixie.holder.Holder_Default;
import com.dalrator.sdk.ui.module.jixie.holder.Holder_Qiushou;
import com.dalrator.sdk.ui.module.jixie.holder.Holder_Qiuzhi;
import com.dalrator.sdk.ui.module.jixie.holder.Holder_Qiuzu;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class JXMixProductAdapter extends JXBaseProductAdapter {
    public JXMixProductAdapter(List<MerchantsProduct> data) {
        super(data);
    }

    /**
     * Row type codes returned by getItemViewType and switched on in getView; the five typed codes
     * run 0 to 4 and the fallback is -1.
     */
    final int TYPE_default = -1, TYPE_chushou = 0, TYPE_chuzu = 1,
            TYPE_qiushou = 2, TYPE_qiuzhi = 3, TYPE_qiuzu = 4;

    @Override
    public int getViewTypeCount() {
        // Six counts the five typed layouts plus the default one.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem(position) must return a non-null product here, since getSpotLayout is called on
        // it directly.
        MerchantsProduct product = getItem(position);
        int spotLayout = product.getSpotLayout();
        int type = -1;
        // Each switch fires only when spotLayout equals its constant: 178 gives TYPE_chushou, 177
        // TYPE_chuzu, 176 TYPE_qiushou, 175 TYPE_qiuzhi and 179 TYPE_qiuzu. For example, 176 makes
        // only the third switch see 0, so 2 is returned. Because the five constants differ, at
        // most one switch assigns, and any other value keeps the starting -1, which equals
        // TYPE_default.
        switch (spotLayout - 178) {
        case 0:
            type = TYPE_chushou;
            break;
        default:
            break;
        }
        switch (spotLayout - 177) {
        case 0:
            type = TYPE_chuzu;
            break;
        default:
            break;
        }
        switch (spotLayout - 176) {
        case 0:
            type = TYPE_qiushou;
            break;
        default:
            break;
        }
        switch (spotLayout - 175) {
        case 0:
            type = TYPE_qiuzhi;
            break;
        default:
            break;
        }
        switch (spotLayout - 179) {
        case 0:
            type = TYPE_qiuzu;
            break;
        default:
            break;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // All six holder locals start null, and only the one matching the row type gets filled, so
        // each switch below must branch on the same type to touch a non-null holder.
        Holder_Default holder = null;
        Holder_Chushou holder_chushou = null;
        Holder_Chuzu holder_chuzu = null;
        Holder_Qiushou holder_qiushou = null;
        Holder_Qiuzhi holder_qiuzhi = null;
        Holder_Qiuzu holder_qiuzu = null;

        final MerchantsProduct product;

        // The type is computed once and reused for inflation, holder lookup and binding, so a
        // row's layout and its binding can't disagree within one call.
        int type = getItemViewType(position);
        if (convertView == null) {
            // A new inflater is taken from the parent's context whenever a fresh view has to be
            // built.
            inflater = LayoutInflater.from(parent.getContext());
            switch (type) {
            case TYPE_chushou:
                // Passing parent with attachToRoot false applies the parent's layout params
                // without adding the view; the ListView attaches the returned view itself.
                convertView = inflater.inflate(
                        ResourceIndex.getResourceId("R.layout.jx_chushou_item"),
                        parent, false);
                holder_chushou = new Holder_Chushou();
                holder_chushou.img = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chushou_item_img"));
                holder_chushou.name = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chushou_item_name"));
                holder_chushou.address = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chushou_item_address"));
                holder_chushou.price = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chushou_item_price"));
                holder_chushou.time = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chushou_item_time"));
                holder_chushou.editMain = (LinearLayout) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_main"));
                holder_chushou.modify = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_modify"));
                holder_chushou.delete = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_delete"));
                // The edit bar is hidden and the time shown once, at creation, and no bind path in
                // this class changes either, so reused views keep this non-edit state.
                holder_chushou.editMain.setVisibility(View.GONE);
                holder_chushou.time.setVisibility(View.VISIBLE);
                // The holder is stored as the view's tag so that the reuse branch below can get it
                // back when this view returns as convertView.
                convertView.setTag(holder_chushou);
                break;
            // Same build steps as the chushou row, with the chuzu layout and its own view ids; the
            // edit bar ids are shared by all typed layouts.
            case TYPE_chuzu:
                convertView = inflater.inflate(
                        ResourceIndex.getResourceId("R.layout.jx_chuzu_item"),
                        parent, false);
                holder_chuzu = new Holder_Chuzu();
                holder_chuzu.img = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chuzu_item_img"));
                holder_chuzu.name = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chuzu_item_name"));
                holder_chuzu.address = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chuzu_item_address"));
                holder_chuzu.price = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chuzu_item_price"));
                holder_chuzu.time = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_chuzu_item_time"));
                holder_chuzu.editMain = (LinearLayout) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_main"));
                holder_chuzu.modify = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_modify"));
                holder_chuzu.delete = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_delete"));
                holder_chuzu.editMain.setVisibility(View.GONE);
                holder_chuzu.time.setVisibility(View.VISIBLE);
                convertView.setTag(holder_chuzu);
                break;
            // Qiushou rows use the same fields as chushou and chuzu, from the jx_qiushou_item
            // layout.
            case TYPE_qiushou:
                convertView = inflater.inflate(
                        ResourceIndex.getResourceId("R.layout.jx_qiushou_item"),
                        parent, false);
                holder_qiushou = new Holder_Qiushou();
                holder_qiushou.img = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiushou_item_img"));
                holder_qiushou.name = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiushou_item_name"));
                holder_qiushou.address = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiushou_item_address"));
                holder_qiushou.price = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiushou_item_price"));
                holder_qiushou.time = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiushou_item_time"));
                holder_qiushou.editMain = (LinearLayout) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_main"));
                holder_qiushou.modify = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_modify"));
                holder_qiushou.delete = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_delete"));
                holder_qiushou.editMain.setVisibility(View.GONE);
                holder_qiushou.time.setVisibility(View.VISIBLE);
                convertView.setTag(holder_qiushou);
                break;
            case TYPE_qiuzhi:
                convertView = inflater.inflate(
                        ResourceIndex.getResourceId("R.layout.jx_qiuzhi_item"),
                        parent, false);
                holder_qiuzhi = new Holder_Qiuzhi();
                // This holder names its picture field image, and it is later filled with a
                // person's picture rather than the product thumbnail.
                holder_qiuzhi.image = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzhi_item_img"));
                holder_qiuzhi.name = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzhi_item_name"));
                holder_qiuzhi.price = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzhi_item_price"));
                holder_qiuzhi.time = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzhi_item_time"));
                holder_qiuzhi.address = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzhi_item_address"));
                holder_qiuzhi.editMain = (LinearLayout) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_main"));
                holder_qiuzhi.modify = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_modify"));
                holder_qiuzhi.delete = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_delete"));
                holder_qiuzhi.editMain.setVisibility(View.GONE);
                holder_qiuzhi.time.setVisibility(View.VISIBLE);
                convertView.setTag(holder_qiuzhi);
                break;
            case TYPE_qiuzu:
                convertView = inflater.inflate(
                        ResourceIndex.getResourceId("R.layout.jx_qiuzu_item"),
                        parent, false);
                holder_qiuzu = new Holder_Qiuzu();
                holder_qiuzu.img = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzu_item_img"));
                holder_qiuzu.name = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzu_item_name"));
                holder_qiuzu.address = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzu_item_address"));
                // Only the qiuzu holder has a type field, and it is bound to the P_TYPE attribute
                // below.
                holder_qiuzu.type = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzu_item_type"));
                holder_qiuzu.time = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_qiuzu_item_time"));
                holder_qiuzu.editMain = (LinearLayout) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_main"));
                holder_qiuzu.modify = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_modify"));
                holder_qiuzu.delete = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_edit_child_delete"));
                holder_qiuzu.editMain.setVisibility(View.GONE);
                holder_qiuzu.time.setVisibility(View.VISIBLE);
                convertView.setTag(holder_qiuzu);
                break;
            default:
                // Any type outside 0 to 4 falls through to the default layout, which shows a name,
                // a thumbnail and two prices instead of attribute fields.
                convertView = inflater.inflate(ResourceIndex
                        .getResourceId("R.layout.jx_normal_item"), parent,
                        false);

                holder = new Holder_Default();
                holder.siv = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_normal_icon"));
                holder.name = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_normal_name"));
                holder.showPrice = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_normal_yuanjia"));
                holder.sellPrice = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.jx_normal_sellprice"));
                // The sell price is drawn in bright red; setFlags replaces every paint flag, so
                // strike-through and anti-aliasing are the only flags left on the list price text.
                holder.sellPrice.setTextColor(ThemeColors.brightRed);
                holder.showPrice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG
                                | Paint.ANTI_ALIAS_FLAG);
                convertView.setTag(holder);
                break;
            }
        } else {
            // Each cast relies on convertView having been built by this method for the same type,
            // so that its tag holds that holder class.
            switch (type) {
            case TYPE_chushou:
                holder_chushou = (Holder_Chushou) convertView.getTag();
                break;
            case TYPE_chuzu:
                holder_chuzu = (Holder_Chuzu) convertView.getTag();
                break;
            case TYPE_qiushou:
                holder_qiushou = (Holder_Qiushou) convertView.getTag();
                break;
            case TYPE_qiuzhi:
                holder_qiuzhi = (Holder_Qiuzhi) convertView.getTag();
                break;
            case TYPE_qiuzu:
                holder_qiuzu = (Holder_Qiuzu) convertView.getTag();
                break;
            default:
                holder = (Holder_Default) convertView.getTag();
                break;
            }
        }

        // The product is read from data by position, the same position getItemViewType used to
        // choose the type.
        product = data.get(position);

        switch (type) {
        // chushou
        case TYPE_chushou:
            holder_chushou.name.setText(product.getName());
            holder_chushou.price.setText(product
                    .getValueOtherAttr("P_JIA_GE"));
            // The P_REGION attribute is shown after a location label with a tab, a colon and a
            // tab; the same prefix is built again in each typed case.
            String add = "所在地\t:\t"
                    + product.getValueOtherAttr("P_REGION");
            holder_chushou.address.setText(add);
            holder_chushou.time.setText(MousekeTools.getStandardDate(product
                    .getNewFrom()));
            // The first product image is loaded as a thumbnail into the row's image view.
            MerchantsImage.showPimgthumb(product.getFirstImg(),
                    holder_chushou.img);
            // Setting a new listener on each bind replaces the one from a previous row, so a
            // reused view opens the product it currently shows.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The product reaches the next screen through this static field rather than as
                    // an argument, so it is assigned before displayNextUi is called.
                    BaseProductDetailsModule.currentProduct = product;
                    // By how the type was chosen, only 178 can reach this listener, so
                    // FRAME_TYPE_Jixie_Chushou is the screen it opens.
                    switch (product.getSpotLayout()) {
                    case 177:
                        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Chuzu, parent.getContext());
                        break;
                    case 178:
                        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Chushou, parent.getContext());
                        break;
                    default:
                        break;
                    }
                }
            });
            break;
        // chuzu
        case TYPE_chuzu:
            holder_chuzu.name.setText(product.getName());
            holder_chuzu.price.setText(product
                    .getValueOtherAttr("P_JIA_GE"));
            String address = "所在地\t:\t"
                    + product.getValueOtherAttr("P_REGION");
            holder_chuzu.address.setText(address);
            holder_chuzu.time.setText(MousekeTools.getStandardDate(product
                    .getNewFrom()));
            MerchantsImage.showPimgthumb(product.getFirstImg(),
                    holder_chuzu.img);
            // The chuzu listener follows the same pattern as chushou: it stores currentProduct and
            // then chooses the frame by spot layout.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseProductDetailsModule.currentProduct = product;
                    // By how the type was chosen, only 177 can reach this listener, so
                    // FRAME_TYPE_Jixie_Chuzu is the screen it opens.
                    switch (product.getSpotLayout()) {
                    case 177:
                        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Chuzu, parent.getContext());
                        break;
                    case 178:
                        MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Chushou, parent.getContext());
                        break;
                    default:
                        break;
                    }
                }
            });
            break;
        // qiushou
        case TYPE_qiushou:
            holder_qiushou.name.setText(product.getName());
            // Qiushou loads its thumbnail before the text fields; each call sets a different view,
            // so the order doesn't change the result.
            MerchantsImage.showPimgthumb(product.getFirstImg(),
                    holder_qiushou.img);
            holder_qiushou.price.setText(product
                    .getValueOtherAttr("P_JIA_GE"));
            String address_qiushou = "所在地\t:\t"
                    + product.getValueOtherAttr("P_REGION");
            holder_qiushou.address.setText(address_qiushou);
            holder_qiushou.time.setText(MousekeTools.getStandardDate(product
                    .getNewFrom()));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseProductDetailsModule.currentProduct = product;
                    // Qiushou, qiuzhi and qiuzu listeners open their frame directly, with no
                    // second check of the spot layout.
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Qiushou, parent.getContext());
                }
            });
            break;
        // qiuzhi
        case TYPE_qiuzhi:
            holder_qiuzhi.name.setText(product.getName());
            String address_qiuzhi = "所在地\t:\t"
                    + product.getValueOtherAttr("P_REGION");
            holder_qiuzhi.address.setText(address_qiuzhi);
            holder_qiuzhi.price.setText(product
                    .getValueOtherAttr("P_JIA_GE"));
            holder_qiuzhi.time.setText(MousekeTools.getStandardDate(product
                    .getNewFrom()));
            // The picture comes from releaseInfo when it is set, otherwise from the cloud author;
            // if both are null, showPersonImg isn't called and the image view is left untouched.
            if (product.releaseInfo == null) {
                UserInfo cloudAuthor = product.getCloudAuthor();
                if (cloudAuthor != null)
                    cloudAuthor.showPersonImg(holder_qiuzhi.image);
            } else {
                product.releaseInfo.showPersonImg( holder_qiuzhi.image);
            }
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseProductDetailsModule.currentProduct = product;
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Qiuzhi, parent.getContext());
                }
            });
            break;
        // qiuzu
        case TYPE_qiuzu:
            holder_qiuzu.name.setText(product.getName());
            // The P_TYPE attribute is shown after a machine-type label with the same tab, colon,
            // tab separator as the location.
            String typeText = "机型\t:\t"
                    + product.getValueOtherAttr("P_TYPE");
            holder_qiuzu.type.setText(typeText);
            MerchantsImage.showPimgthumb(product.getFirstImg(),
                    holder_qiuzu.img);
            String address_qiuzu = "所在地\t:\t"
                    + product.getValueOtherAttr("P_REGION");
            holder_qiuzu.address.setText(address_qiuzu);
            holder_qiuzu.time.setText(MousekeTools.getStandardDate(product
                    .getNewFrom()));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseProductDetailsModule.currentProduct = product;
                    // As in the other typed cases, currentProduct is set first, then the qiuzu
                    // frame is opened with the parent's context.
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Jixie_Qiuzu, parent.getContext());
                }
            });
            break;
        default:
            String name = product.getName();
            holder.name.setText(name);
            // For the SAPE and SAPE booth apps, getSellPrice is replaced by getPrice, so those
            // apps show a different field in the red price.
            double sellPrice = product.getSellPrice();
            if (CurrentApp.currentAppIsSAPE_booth()
                    || CurrentApp.currentAppIsSAPE()) {
                sellPrice = product.getPrice();
            }
            double showPrice = product.getShowPrice();
            // The text is the ShoppingPeople.RMB prefix followed by getShowDouble of the chosen
            // price.
            holder.sellPrice.setText(ShoppingPeople.RMB
                    + MousekeTools.getShowDouble(sellPrice));
            // The list price shows only when it is positive and the app isn't Miaomu; for example,
            // 0 hides it, and 120.0 shows RMB plus getShowDouble(120.0). In the Miaomu case the
            // text is still set while the view stays hidden. Every path sets visibility, so a
            // reused view never keeps the previous row's state.
            if (showPrice > 0) {
                if (CurrentApp.currentAppIsMiaomu()) {
                    holder.showPrice.setVisibility(View.GONE);
                } else {
                    holder.showPrice.setVisibility(View.VISIBLE);
                }
                holder.showPrice.setText(ShoppingPeople.RMB
                        + MousekeTools.getShowDouble(showPrice));
            } else
                holder.showPrice.setVisibility(View.GONE);
            MerchantsImage.showPimgthumb(product.getFirstImg(),
                    holder.siv);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default rows pass navigation to the product with the parent's context, and
                    // currentProduct is not set here as it is in the typed cases.
                    product.showProductDetailsBySpotlayout(parent
                            .getContext());
                }
            });
            break;
        }
        return convertView;
    }

}
