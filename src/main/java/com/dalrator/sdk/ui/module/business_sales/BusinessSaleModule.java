/*
 * Shows one merchant's detail page: a header with icon, name, rating, business hours, address,
 * phone and description links, above a list of product categories, where each category row is a
 * nested list of its products with a pay button. setAndStart builds the list and its header,
 * starts a MerchantsTask for the static merchantsId, and then creates the handler. On success the
 * first parsed Merchants goes into currentMerchants, the title is set, and updateUi fills the
 * header and attaches BusinessMainAdapter. The click handlers later read currentMerchants and the
 * address field that updateUi picks.
 */
package com.dalrator.sdk.ui.module.business_sales;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;

import java.util.ArrayList;
import java.util.List;

public class BusinessSaleModule extends SpotliveModule {

    ListView businessListView;
    LinearLayout.LayoutParams head_icon_p;
    /**
     * Side length in pixels of the square phone and description icons, one fifteenth of the screen
     * width; for example, a 1080 px wide screen gives 72.
     */
    int drawableSize;
    BusinessMainAdapter businessMainAdapter;
    /**
     * Read only when getMerchantsData runs, so it must already hold the wanted id by the time
     * setAndStart is called.
     */
    public static String merchantsId;
    MerchantsTask mt;
    UpdateUiHander updateUiHander;
    /**
     * Stays null until a fetch returns at least one merchant; updateUi and the header click
     * handlers read it.
     */
    private Merchants currentMerchants;

    private int txtSize_title = currentTxtSize;
    /**
     * Subtitles are two sizes below titles, for example 16 and 14; the opening-state badge uses
     * one size less again.
     */
    private int txtSize_subtitle = txtSize_title - 2;

    LinearLayout headView;
    SpotliveImageView head_icon;
    TextView head_state, head_time, head_certification,
            head_address, head_navigation, head_phone, head_Introduction, head_name, head_rating_title, head_rating_value,
            head_customer;
    public BusinessSaleModule(Context context) {
        super(context);

        businessListView = new ListView(context);

        drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
        // Header icon is a square one sixth of the screen width, for example 180 px on a 1080 px
        // screen.
        int headIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        head_icon_p = new LinearLayout.LayoutParams(headIconSize, headIconSize);
    }

    private void getMerchantsData() {
        // Starts the request for the static merchantsId. Results arrive through the listener set
        // below, and execute is called only after that listener is attached.
        mt = new MerchantsTask(context, merchantsId, 4,null,-1);
        mt.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // Pulls the merchant JSON out of the raw response, then parses it into a list.
                // Only the first entry is used; an empty list leaves currentMerchants and the
                // header untouched.
                String jsonStr = MerchantsFragment.getMerchantsJsonStr(result);
                List<Merchants> data = Merchants.getMerchants(jsonStr);
                if (data.size() > 0) {
                    currentMerchants = data.get(0);
                    titleName = currentMerchants.getName();
                    setTitle(BusinessSaleModule.this.titleName);
                    // Header widgets are filled in updateUi, reached through the handler's
                    // listener rather than directly from this callback.
                    updateUiHander.sendUpdateUiMsg();
                }
            }

            @Override
            public void onFailed() {

            }
        });
        mt.execute();
    }

    private void initHeadView() {
        // Inflates the header layout standalone. It is later added to businessListView as a header
        // view, so it scrolls with the categories.
        headView = (LinearLayout) ViewGroup.inflate(context, ResourceIndex.getResourceId("R.layout.business_details_head"), null);
        head_icon = (SpotliveImageView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_icon"));
        head_name = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_name"));
        head_rating_title = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_rating_title"));
        head_rating_value = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_rating_value"));
        head_customer = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_rating_customer"));
        head_state = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_state"));
        head_time = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_time"));
        head_certification = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_certification"));
        head_address = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_address"));
        head_navigation = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_navigation"));
        head_phone = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_phone"));
        Drawable phone = getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.phone_marchants"));
        // setCompoundDrawables draws a drawable at its current bounds, so each icon gets square
        // bounds of drawableSize first; without them it would not appear at the intended size.
        phone.setBounds(0, 0, drawableSize, drawableSize);
        head_phone.setCompoundDrawables(phone, null, null, null);
        head_Introduction = (TextView) findViewById(headView, ResourceIndex.getResourceId("R.id.business_details_head_Introduction"));
        Drawable Introduction = getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.short_desc_marchants"));
        Introduction.setBounds(0, 0, drawableSize, drawableSize);
        head_Introduction.setCompoundDrawables(Introduction, null, null, null);

        // Navigation uses only the first address of the merchant and does nothing until data has
        // loaded.
        head_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation();
            }
        });

        head_state.setBackgroundColor(ThemeColors.tangerine);

        head_name.setTextColor(ThemeColors.slateGray);
        head_rating_title.setTextColor(ThemeColors.slateGray);
        head_rating_value.setTextColor(ThemeColors.slateGray);
        head_customer.setTextColor(ThemeColors.skyAzure);
        head_state.setTextColor(ThemeColors.white);
        head_time.setTextColor(ThemeColors.slateGray);
        head_certification.setTextColor(ThemeColors.tangerine);
        head_address.setTextColor(ThemeColors.slateGray);
        head_navigation.setTextColor(ThemeColors.slateGray);
        head_phone.setTextColor(ThemeColors.skyAzure);
        head_Introduction.setTextColor(ThemeColors.skyAzure);

        head_name.setTextSize(txtSize_title);
        head_rating_title.setTextSize(txtSize_subtitle);
        head_rating_value.setTextSize(txtSize_subtitle);
        head_customer.setTextSize(txtSize_title);
        head_state.setTextSize(txtSize_subtitle - 1);
        head_time.setTextSize(txtSize_subtitle);
        head_certification.setTextSize(txtSize_subtitle);
        head_address.setTextSize(txtSize_subtitle);
        head_navigation.setTextSize(txtSize_title);
        head_phone.setTextSize(txtSize_title);
        head_Introduction.setTextSize(txtSize_title);
        head_icon.setLayoutParams(head_icon_p);
        head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps. A user who is not logged in is sent to login and the rating
                // is skipped.
                if (AvoidDoubleClick.clickAble()) {
                    if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                        return;
                    }
                    //评价
                    RateTools.evaluation(context, currentMerchants);
                }
            }
        });
        head_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // address is chosen by updateUi, so it stays null until merchant data arrives and
                // a toast is shown instead of dialing.
                if (address == null || address.contactTelephone == null) {
                    toast("未设置联系电话");
                    return;
                }
                AppHelper.dialNumber(address.contactTelephone, context);
            }
        });

        head_Introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page id is passed through the static HtmlDescModule.uid. An id that is null,
                // empty or the literal text "null" counts as missing and shows a message instead.
                HtmlDescModule.uid =currentMerchants.getHtmlPageUID();
                if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("") && !HtmlDescModule.uid.equals("null"))
                    MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_MerchantsDesc, "", null, SpotLiveEngine.userInfo, context);
                else {
                    AyDialog.showSimpleMsgOnlyOk(context,"暂无详描");
                }
            }
        });

    }

    private void initMainLayout() {
        // Adds the list to the module's root layout using the inherited params.
        currentLayout.addView(businessListView, params);
        int itemDivideHeight = (int) MousekeTools.getRightSize(16, 0, 0);
        Drawable divider = new ColorDrawable(Color.GRAY);
        // Gray divider at alpha 25 out of 255, so it is only faintly visible; its height comes
        // from getRightSize(16, 0, 0).
        divider.setAlpha(25);
        businessListView.setDivider(divider);
        businessListView.setDividerHeight(itemDivideHeight);
        // A transparent selector removes the pressed highlight from list rows.
        businessListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initHeadView();
        // The header is added here, before updateUi calls setAdapter, because older Android
        // versions require header views to be added before an adapter is set.
        businessListView.addHeaderView(headView);
    }

    private void initUpdateUiHander() {
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
            @Override
            public void onUpdateUi() {
                updateUi();
            }
        });
    }

    private void navigation() {
        if (currentMerchants == null) {
            return;
        }
        // Unlike updateUi, which picks the nearest address, navigation always targets the first
        // address in the list.
        List<MerchantsAddress> addressesList = currentMerchants.getAddressesList();
        if (addressesList == null || addressesList.size() == 0) {
            return;
        }
        MerchantsAddress currentAddress = addressesList.get(0);
        String longitude = currentAddress.longitude;//经度
        String latitude = currentAddress.latitude;//纬度
        if (longitude != null && latitude != null) {
            // Both values are parsed only after the null check. An empty or non-numeric string
            // skips navigation. startNavi takes latitude before longitude, the reverse of the
            // order they are read in.
            double longitudeDouble;
            double latitudeDouble;
            try {
                longitudeDouble = Double.parseDouble(longitude);
                latitudeDouble = Double.parseDouble(latitude);
            } catch (NumberFormatException e) {
                return;
            }
            MapNaviTools.startNavi(context, latitudeDouble, longitudeDouble);
        }
    }

    /**
     * Chosen by updateUi and read later by the phone click handler. It is never cleared, so it
     * keeps the last chosen address.
     */
    MerchantsAddress address = null;

    /**
     * Runs after a successful fetch, when currentMerchants is set. It fills the header, picks an
     * address, and installs a fresh category adapter.
     */
    private void updateUi() {
        head_name.setText(currentMerchants.getName());
        List<MerchantsAddress> al = currentMerchants.getAddressesList();
        head_certification.setText(currentMerchants.getLable());
        if (al != null && al.size() > 0) {
            int count = al.size();
            if (count == 1) {
                address = al.get(0);
            } else {
                //多个地址，取最近的地址
                int distance = 0;
                for (int j = 0; j < count; j++) {
                    MerchantsAddress tempAddress = al.get(j);
                    int messureDistance = MerchantsTool.getIntDistanceToSaleAddress(tempAddress);
                    if (distance == 0 || distance > messureDistance) {
                        distance = messureDistance;
                        address = tempAddress;
                    }
                }
            }
        }
        if (address != null) {
            head_state.setVisibility(View.VISIBLE);
            head_time.setVisibility(View.VISIBLE);
            head_address.setText(address.streetAddress == null ? "暂无" : address.streetAddress);
            // The four hour slots drive both the open-state text and the hours line. Example:
            // ["08:00","12:00","-1","18:00"] gives "上午:08:00-12:00 下午:暂无".
            String[] time = MerchantsAddress.getBusinessHours(address);
            String MFstate = MerchantsFragment.getBusinessMFState(time);
            head_state.setText(MFstate);

            String morning;
            String afternoon;
            //第1个：上午开始，第2个：上午结束，第3个：下午开始，第4个：下午结束，    如果获取不到，为“-1”
            if (time[0].equals("-1") || time[1].equals("-1")) {
                morning = "暂无";
            } else {
                morning = time[0] + "-" + time[1];
            }
            if (time[2].equals("-1") || time[3].equals("-1")) {
                afternoon = "暂无";
            } else {
                afternoon = time[2] + "-" + time[3];
            }
            head_time.setText("上午:" + morning + " 下午:" + afternoon);
        } else {
            // With no address, the state badge and hours line are removed from the layout instead
            // of being left empty.
            head_state.setVisibility(View.GONE);
            head_time.setVisibility(View.GONE);
        }
        List<MerchantsImage> images = currentMerchants.getImages();
        MerchantsImage merchantsImage = null;
        // The header shows the thumbnail of the first merchant image, or the app's placeholder
        // when there are none.
        if (images.size() > 0)
            merchantsImage = images.get(0);
        if (merchantsImage != null) {
            MerchantsImage.showPimgthumb(merchantsImage, head_icon);
        } else {
            head_icon.setImageResource(AppHelper.noImageResId);
        }
        // A new adapter is built on each update so it captures the current merchant's category
        // list.
        businessMainAdapter = new BusinessMainAdapter();
        businessListView.setAdapter(businessMainAdapter);
    }

    private void payForShopSoon(Goods goods) {
        if (goods == null) {
            return;
        }
        // Buying from this list always means quantity 1 with the service tag. The goods replace
        // nothing else here and are added to the shared ShoppingPeople cart before the next UI
        // opens.
        goods.setGoodsNum((float) 1);
        goods.setServiceTag("服务类型商品");
        ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
        MousekeTools.displayNextUi(null, null, 10033, "", null, SpotLiveEngine.userInfo, context);
    }

    private void toast(String msg) {
        android.widget.Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the views of one category row. The row itself is an AyListView whose header shows the
     * category icon and name, and whose body lists products through its own itemAdapter.
     */
    static class MainViewHolder {
        AyListView listView;
        TextView head_name;
        SpotliveImageView head_icon;
        LinearLayout headView;
        BusinessItemAdapter itemAdapter;
        PostImageState pis;
    }

    static class ItemViewHolder {
        TextView title, price_current, price_old, subtitle;
        AyButton pay;
    }

    /**
     * One row per category of currentMerchants. getItemId is 0 for every row.
     */
    class BusinessMainAdapter extends BaseAdapter {
        LinearLayout.LayoutParams iconParams;
        List<MerchantsCategory> categories;

        public BusinessMainAdapter() {
            // Category icons are one fifteenth of the screen width, half a header icon's ratio,
            // for example 72 px on 1080 px.
            int headIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
            iconParams = new LinearLayout.LayoutParams(headIconSize, headIconSize);
            categories = new ArrayList<MerchantsCategory>();
            // Falls back to an empty list when no merchant is loaded, so getCount returns 0
            // instead of failing.
            if (currentMerchants != null)
                categories = currentMerchants.getCategories();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainViewHolder holder;
            // A new row builds its nested list, header and item adapter once. Recycled rows take
            // all of them from the tag and only rebind the data below.
            if (convertView == null) {
                holder = new MainViewHolder();
                holder.listView = new AyListView(context);
                holder.headView = (LinearLayout) ViewGroup.inflate(context, ResourceIndex.getResourceId("R.layout.business_details_item_head"), null);
                holder.headView.setBackgroundColor(ThemeColors.white);
                // The category header goes in before this nested list gets its adapter at the end
                // of getView.
                holder.listView.addHeaderView(holder.headView);
                holder.head_icon = (SpotliveImageView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_details_item_head_icon"));
                holder.head_icon.setLayoutParams(iconParams);
                holder.head_name = (TextView) holder.headView.findViewById(ResourceIndex.getResourceId("R.id.business_details_item_head_title"));
                holder.head_name.setSingleLine();
                holder.head_name.setEllipsize(TextUtils.TruncateAt.END);
                holder.head_name.setTextSize(txtSize_title);

                holder.itemAdapter = new BusinessItemAdapter();
                convertView = holder.listView;
                convertView.setTag(holder);
            } else {
                holder = (MainViewHolder) convertView.getTag();
            }
            MerchantsCategory category = categories.get(position);
            holder.head_name.setText(category.getName());
            MerchantsImage merchantsImage = null;
            if (category.getCategoryImgs().size() > 0)
                merchantsImage = category.getCategoryImgs().get(0);
            if (merchantsImage != null) {
                MerchantsImage.showPimgthumb(merchantsImage, holder.head_icon);
            } else {
                holder.head_icon.setImageResource(AppHelper.noImageResId);
            }
            List<MerchantsProduct> products = category.getProducts();
            // A null product list leaves the item adapter's current list in place; on a freshly
            // built row that list is empty.
            if (products != null) {
                holder.itemAdapter.setMainItem(products);
            }
            // The adapter is set again on every bind so the nested list redraws with the products
            // of the category now at this position.
            holder.listView.setAdapter(holder.itemAdapter);
            return convertView;
        }
    }

    /**
     * Lists the products of one category; each row shows name, short description, current and old
     * price, and a pay button.
     */
    class BusinessItemAdapter extends BaseAdapter {
        List<MerchantsProduct> products;

        public BusinessItemAdapter() {
            products = new ArrayList<MerchantsProduct>();

        }


        /**
         * Replaces the reference without copying, so later changes to the category's list show up
         * here.
         */
        public void setMainItem(List<MerchantsProduct> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the product.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemViewHolder holder;
            if (null == convertView) {
                holder = new ItemViewHolder();
                convertView = ViewGroup.inflate(context, ResourceIndex.getResourceId("R.layout.business_item_list_item"), null);
                holder.title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_title"));
                holder.subtitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_subtitle"));
                holder.price_current = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_price"));
                holder.price_old = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_price_old"));
                // Sets exactly these two flags on the old-price paint, giving struck-through,
                // anti-aliased text.
                holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.pay = (AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.business_item_list_item_pay"));
                holder.title.setTextSize(txtSize_title);
                holder.subtitle.setTextSize(txtSize_subtitle);
                holder.price_current.setTextSize(txtSize_title);
                holder.price_old.setTextSize(txtSize_subtitle);
                holder.price_current.setTextColor(ThemeColors.tangerine);
                holder.subtitle.setTextColor(ThemeColors.slateGray);
                holder.price_old.setTextColor(ThemeColors.slateGray);
                convertView.setBackgroundColor(ThemeColors.white);
                holder.pay.setDefaultView(context);
                holder.pay.setText("支付");
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final MerchantsProduct child = products.get(i);
            holder.title.setText(child.getName());
            holder.subtitle.setText(child.getShortDescription());
            // Any failure while reading the default price, such as a missing pricing object, shows
            // "暂无" for the current price. price_old then stays null and the old price is hidden.
            String price_current = "暂无";
            String price_old = null;
            try {
                price_current = ShoppingPeople.RMB + child.getPricing().getDefaultPrice().price;
                price_old = ShoppingPeople.RMB + child.getPricing().getDefaultPrice().manufacturerRetailPrice;
            } catch (Exception e) {
                price_current = "暂无";
            }
            holder.price_current.setText(price_current);
            if (price_old != null) {
                holder.price_old.setVisibility(View.VISIBLE);
                holder.price_old.setText(price_old);
            } else {
                holder.price_old.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind because rows are recycled; the final child ties
            // each click to the product shown now, not to the one the view first displayed.
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the product into Goods, then sends it through payForShopSoon, which
                    // ignores a null result.
                    payForShopSoon(MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(child, null));
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble()) {
                        // In one app variant a product opens its own details screen by id.
                        // Otherwise the product's HTML page id goes through HtmlDescModule.uid
                        // under the same missing-id rule as the header description.
                        if (CurrentApp.currentAppIsMeimei()) {
                            MerchantsProduct.showProductDetailsById(context, "" + child.getId());
                        } else {
                            HtmlDescModule.uid =child.getHtmlPageUID();
                            if (HtmlDescModule.uid != null && !HtmlDescModule.uid.equals("") && !HtmlDescModule.uid.equals("null"))
                                MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_MerchantsDesc, "", null, SpotLiveEngine.userInfo, context);
                            else {
                                AyDialog.showSimpleMsgOnlyOk(context,"暂无详描");
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // The order matters: the layout and header views must exist before the fetch can lead to
        // updateUi, and the fetch is started before the update handler is created.
        this.transaction = transaction;
        parentItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        initMainLayout();
        getMerchantsData();
        initUpdateUiHander();
    }
}
