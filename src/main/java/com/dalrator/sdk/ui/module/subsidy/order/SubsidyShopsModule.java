/*
 * Lists installation shops for the current cart and lets the user pick one. setAndStart adds a
 * refreshable list and, when both static idSet and tagSet are filled in, starts SearchAsyncTask.
 * That task posts a proximity search in the background and hands the response body to initShops on
 * the UI thread. initShops turns each returned Merchants into a SubsidyShop with its address,
 * per-tag prices and cart total, then refreshes the adapter. Tapping a complete row stores the
 * shop and its merchant in the static selectShop and selectMerchants and pops the activity, while
 * ayRecycle clears idSet and tagSet.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_MerchantsSearch;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class SubsidyShopsModule extends SpotliveModule {
    /**
     * Static so that code outside this instance can read the choice after popAndFinish; it is set
     * only by a row click, together with selectShop.
     */
    public static Merchants selectMerchants = null;
    public static SubsidyShop selectShop = null;
    /**
     * Search inputs that must be set from outside before setAndStart; while either is still the
     * empty literal, getShops sends no request, and ayRecycle resets both to it.
     */
    public static String idSet = "";
    public static String tagSet = "";
    SearchAsyncTask asyncTask;
    /**
     * Base text size for rows: the shop name uses txtSize - 1 and all other row text uses txtSize
     * - 3.
     */
    int txtSize = AppHelper.defaultSpacing - 2;
    /**
     * Rows shown by SubsidyShopsAdapter, in step with nearShops: initShops appends one entry per
     * merchant in nearShops order, so row i maps back to nearShops.get(i) on click.
     */
    List<SubsidyShop> shops;
    SubsidyShopsAdapter shopsAdapter;
    List<Merchants> nearShops;

    public SubsidyShopsModule(Context context) {
        super(context);
        // The list is only created here; initMainLayout adds it to the layout and gives it an
        // adapter.
        listView = new RefreshListView(context);
        if (shops == null) shops = new ArrayList<SubsidyShop>();
        else shops.clear();
    }

    /**
     * Switches the empty-state layout on or off by the shop count, and is called after each batch
     * of search results.
     */
    private void checkHasShops() {
        if (shops.size() > 0) hideNodataLayout();
        else {
            showNodataLayout();
            setNodataDesc("没有合适的安装门店");
        }
    }

    /**
     * Sums price times quantity over every cart item. For example, two items at 50.0 and one at
     * 30.0 give 130.0. A cart tag that is missing from the map adds nothing to the sum.
     */
    private double getAllMoney(Merchants merchants, Map<String, Double> map) {
        double money = 0;
        List<Goods> goods = ShoppingPeople.shoppingPeople.getBuyShops();
        for (Goods good : goods) {
            double num = good.getGoodsNum();
            Double price = map.get(good.getServiceTag());
            if (price == null) continue;
            money += price * num;
        }
        return money;
    }

    /**
     * Straight-line distance in kilometres from the last known device location, whose coordinates
     * are parsed from strings. calculateLineDistance returns metres, so a shop 2500 m away gives
     * 2.5 before checkDouble formats it and "km" is appended.
     */
    private String getDistanceToSaleAddress(double dstLatitude, double dstLontitude) {
        GpsLocation gpsLocation = SpotLiveEngine.instance.readLastKnownLocation();
        double srcLontitude = Double.parseDouble(gpsLocation.getLongitude());
        double srcLatitude = Double.parseDouble(gpsLocation.getLatitude());
        float dis = AMapUtils.calculateLineDistance(new LatLng(srcLatitude, srcLontitude), new LatLng(dstLatitude, dstLontitude)) / 1000;
        return MousekeTools.checkDouble(Double.valueOf(dis)) + "km";
    }

    /**
     * Starts a search with the static inputs and the search type "proximity"; the task is kept in
     * asyncTask.
     */
    private void getShops() {
        if (idSet == "" || tagSet == "") return;
        asyncTask = new SearchAsyncTask(context, idSet, tagSet, "proximity");
        asyncTask.execute();
    }

    /**
     * Maps each tagged product's tag to its default price; products that share a tag collapse to
     * one entry, and the later product's price replaces the earlier one.
     */
    private Map<String, Double> getTagMoneyMap(Merchants merchants) {
        List<MerchantsProduct> products = merchants.getTaggedProducts();
        HashMap<String, Double> map = new HashMap<String, Double>();
        for (MerchantsProduct product : products) {
            map.put(product.getTag(), product.getPricing().getDefaultPrice().price);
        }
        return map;
    }

    /**
     * Must run before any results arrive, because initShops calls notifyDataSetChanged on the
     * adapter created here.
     */
    private void initMainLayout() {
        currentLayout.addView(listView, params);
        shopsAdapter = new SubsidyShopsAdapter();
        listView.setAdapter(shopsAdapter);
    }

    /**
     * Runs on the UI thread from onPostExecute with the response body; an exception thrown here is
     * caught and logged there.
     */
    private void initShops(String js) {
        nearShops = Merchants.getMerchantsFromJsonArray(js);
        // Rows are built in the order returned by getMerchantsByOrder, not in the parsed order.
        nearShops = Merchants.getMerchantsByOrder(nearShops);
        int size = nearShops.size();
        for (int i = 0; i < size; i++) {
            SubsidyShop subsidyShop = new SubsidyShop();
            Merchants merchants = nearShops.get(i);
            // Only the first address of each merchant supplies the address, phone and coordinates.
            MerchantsAddress address = merchants.getAddressesList().get(0);
            subsidyShop.shopName = merchants.getName();
            subsidyShop.id = merchants.getId();
            // When the first address is null, address, tel, lat and lon are not assigned here.
            if (address != null) {
                subsidyShop.address = address.streetAddress;
                subsidyShop.tel = address.contactTelephone;
                double latitude = 0;
                double longitude = 0;
                // an unparsable latitude leaves the longitude at zero as well
                try {
                    latitude = Double.parseDouble(address.latitude);
                    longitude = Double.parseDouble(address.longitude);
                } catch (Exception e) {
                }
                subsidyShop.lat = latitude;
                subsidyShop.lon = longitude;
            }
            // Builds one name and price pair per distinct tag for the row's nested price list, in
            // HashMap iteration order rather than product order.
            Map<String, Double> map = getTagMoneyMap(merchants);
            Iterator<String> keys = map.keySet().iterator();
            List<ServiceNamePrice> namePrices = new ArrayList<ServiceNamePrice>();
            while (keys.hasNext()) {
                String name = keys.next();
                ServiceNamePrice namePrice = new ServiceNamePrice();
                namePrice.name = name;
                namePrice.price = map.get(name);
                namePrices.add(namePrice);
            }
            subsidyShop.setNamePrices(namePrices);
            // The cart total at this shop's prices; cart items whose tag this shop does not price
            // add nothing.
            subsidyShop.price = getAllMoney(merchants, map);
            // The row's tag is taken from the merchant's first tagged product.
            subsidyShop.tag = merchants.getTaggedProducts().get(0).getTag();
            List<MerchantsImage> images = merchants.getImages();
            // Only the first image supplies the thumbnail id and its timestamp; with no images
            // imgId is not assigned here.
            if (images.size() > 0) {
                subsidyShop.imgId = images.get(0).id;
                subsidyShop.modifyTime = images.get(0).ts;
            }
            shops.add(subsidyShop);
        }
        AyLog.d("安装门店", "shops => " + shops.size());
        // Refresh the list first, then set the empty-state view from the new count.
        shopsAdapter.notifyDataSetChanged();
        checkHasShops();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        idSet = "";
        tagSet = "";
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("安装门店");
        initMainLayout();
        getShops();
    }

    /**
     * Shared by both adapters; the price rows use only address, which holds the service name, and
     * price.
     */
    class ViewHolder {
        SpotliveImageView icon;
        TextView shopName;
        TextView address;
        TextView tel;
        TextView price;
        TextView distance;
        AyListView priceList;
        PriceListAdapter listAdapter;
        PostImageState pis;
    }

    /**
     * Shows one shop's service name and price pairs inside its row; getItem returns the position
     * and getItemId is always 0.
     */
    class PriceListAdapter extends BaseAdapter {
        List<ServiceNamePrice> namePrices;

        public PriceListAdapter(List<ServiceNamePrice> namePrices) {
            this.namePrices = namePrices;
        }

        @Override
        public int getCount() {
            return namePrices.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(context, ResourceIndex.getResourceId("R.layout.subsidy_shop_item_price"), null);
                holder = new ViewHolder();
                holder.address = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_pirce_name"));
                holder.price = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_pirce_value"));
                holder.address.setTextSize(txtSize - 3);
                holder.price.setTextSize(txtSize - 3);
                holder.address.setTextColor(ThemeColors.mediumGray);
                holder.price.setTextColor(ThemeColors.scarletRed);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ServiceNamePrice namePrice = namePrices.get(i);
            String name = namePrice.name;
            holder.address.setText(name);
            // Price text is the currency prefix followed by the double as Java prints it, for
            // example 50.0.
            holder.price.setText(ShoppingPeople.RMB + namePrice.price);
            return view;
        }
    }

    /**
     * Main list adapter over shops; each row icon is a square a quarter of the screen width wide,
     * so a 1080 px screen gives 270 by 270.
     */
    class SubsidyShopsAdapter extends BaseAdapter {
        LinearLayout.LayoutParams iconP;

        public SubsidyShopsAdapter() {
            int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
            int w = screenWidth / 4;
            iconP = new LinearLayout.LayoutParams(w, w);
        }

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int i) {
            return shops.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, ResourceIndex.getResourceId("R.layout.subsidy_shop_item"), null);
                holder.icon = (SpotliveImageView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_icon"));
                holder.address = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_address"));
                holder.tel = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_tel"));
                // The total service fee text is shown in the view looked up by the
                // subsidy_shop_item_phone id.
                holder.price = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_phone"));
                holder.priceList = (AyListView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_service_pricelist"));
                holder.shopName = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_name"));
                holder.distance = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.subsidy_shop_item_distance"));
                holder.priceList.setEnabled(false);
                holder.icon.setLayoutParams(iconP);
                holder.address.setTextColor(ThemeColors.mediumGray);
                holder.tel.setTextColor(ThemeColors.mediumGray);
                holder.price.setTextColor(ThemeColors.scarletRed);
                holder.shopName.setTextColor(ThemeColors.mediumGray);
                holder.distance.setTextColor(ThemeColors.mediumGray);
                holder.shopName.setTextSize(txtSize - 1);
                holder.address.setTextSize(txtSize - 3);
                holder.tel.setTextSize(txtSize - 3);
                holder.price.setTextSize(txtSize - 3);
                holder.distance.setTextSize(txtSize - 3);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final SubsidyShop shop = shops.get(i);
            double lat = shop.lat;
            double lon = shop.lon;
            // Distance is worked out again on every bind from the last known location.
            holder.distance.setText(getDistanceToSaleAddress(lat, lon));
            String shopName = shop.shopName;
            // An empty name or the literal string "null" hides the name view; the VISIBLE branch
            // restores it on a recycled view.
            if (shopName.equals("") || shopName.equals("null")) holder.shopName.setVisibility(View.GONE);
            else {
                holder.shopName.setVisibility(View.VISIBLE);
                holder.shopName.setText(shopName);
            }
            String address = shop.address;
            // address and tel remain null when a merchant's first address entry is null, so they
            // are treated as missing.
            address = address == null || address.equals("") || address.equals("null") ? "商家暂未设置地址" : "地址 : " + address;
            holder.address.setText(address);
            String tel = shop.tel;
            tel = tel == null || tel.equals("") || tel.equals("null") ? "商家暂未设置联系电话" : "电话 : " + tel;
            holder.tel.setText(tel);
            holder.price.setText("总服务费 : " + ShoppingPeople.RMB + shop.price);
            // With an image id, a thumbnail URL is built from its PostImageState; otherwise the
            // placeholder resource is set, which also replaces any image left from a recycled row.
            if (shop.imgId != null) {
                holder.pis = MousekeTools.getImagePis(shop.imgId + "", "0", AppHelper.screenSizeKey, "pimgthumb");
                String url = MousekeTools.makeMerchantsImageUrl("", holder.pis);
                holder.icon.setImageUrl("true", url, holder.pis, null, AppHelper.noImageResId);
            } else holder.icon.setImageResource(AppHelper.noImageResId);
            // The listener captures this row's shop and position and replaces any listener from a
            // recycled row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a null or empty address or tel blocks selection; the literal "null",
                    // which is shown as missing, still passes this check.
                    if (shop.address == null || "".equals(shop.address) || shop.tel == null || "".equals(shop.tel)) {
                        Toast.makeText(context, "当前门店信息不完整,建议不选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectShop = shop;
                    // Depends on shops and nearShops being in step, so position i names the same
                    // merchant in both.
                    selectMerchants = nearShops.get(i);
                    ActivityStack.popAndFinish();
                }
            });
            // A new price adapter is set on every bind so that the nested list shows this shop's
            // pairs.
            holder.listAdapter = new PriceListAdapter(shop.getNamePrices());
            holder.priceList.setAdapter(holder.listAdapter);
            return view;
        }
    }

    /**
     * Shows a progress dialog in onPreExecute, sends the search in doInBackground off the UI
     * thread, then dismisses the dialog and parses results in onPostExecute.
     */
    class SearchAsyncTask extends AsyncTask<String, Integer, AyResponse> {

        Context context;
        String idSet;
        String tagSet;
        String type;
        String keyWords;
        Req_MerchantsSearch req_Search;

        CustomProgressDialog progressDialog;

        public SearchAsyncTask(Context context, String idSet, String tagSet, String type) {
            this.context = context;
            this.type = type;
            this.idSet = idSet;
            this.tagSet = tagSet;
        }

        @Override
        protected AyResponse doInBackground(String... strings) {
            HttpPost httpPost = new HttpPost(AppHelper.searchUrl);
            req_Search = new Req_MerchantsSearch(idSet, tagSet, type);
            req_Search.processHttpParams(httpPost, null);
            return MousekeTools.sendRequest(httpPost, context);
        }

        @Override
        protected void onPostExecute(AyResponse ayResponse) {
            super.onPostExecute(ayResponse);
            // The dialog is dismissed before parsing, so it closes even when parsing fails.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // A null response or unparsable content is only logged; the list and the empty-state
            // layout are then left as they were.
            try {
                String content = ayResponse.getContent();
                initShops(content);
            } catch (Exception e) {
                AyLog.d("安装门店", "e => " + e.getMessage());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(context, 0);
            progressDialog.show();
        }
    }

    /**
     * One entry of a shop's price list: a product tag and its default price.
     */
    class ServiceNamePrice {
        public String name;
        public double price;
    }
}
