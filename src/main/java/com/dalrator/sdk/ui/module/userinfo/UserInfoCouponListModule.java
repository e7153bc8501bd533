/*
 * Shows the signed-in user's coupons as a list under a three-tab header for usable, used and
 * expired coupons, and can also act as a picker for the current purchase. setAndStart builds the
 * header and list, installs the adapter and click handler, and then asks for user info unless a
 * login is in progress. afterGetUserInfo parses the coupon data into couponItems, the full set,
 * and keeps coupon for its per-coupon images. notifyList then copies the current tab's subset into
 * showCoupons, which the adapter renders. setAndStart must run before afterGetUserInfo, because
 * notifyList calls the adapter that setAndStart creates.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.Coupon;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;
import com.dalrator.sdk.ui.module.userinfo.coupon.ProductsBandCoupon;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoCouponListModule extends SpotliveModule implements
        GetUserInfoInterface {

    /**
     * Set only in picker mode, when a coupon on the usable tab is tapped, just before the activity
     * is popped.
     */
    public static CouponItem chooseCoupon = null;

    boolean couponCanUse = true;
    boolean overTime = false;
    /**
     * Selected tab as a state constant, not a position; it starts on the usable tab, so the header
     * underlines that tab and the first data load filters to usable coupons.
     */
    private int currentState = state_CanUse;
    private static final int state_CanUse = 1;
    private static final int state_HasUse = 2;
    private static final int state_OverTime = 3;

    /**
     * One hundredth of the screen width: 1080 px gives a 10 px gap, used both between list rows
     * and under the header.
     */
    int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 100;

    LinearLayout head_layout;
    Coupon coupon;

    /**
     * Every coupon loaded for the user, before any tab filtering; notifyList derives showCoupons
     * from it.
     */
    List<CouponItem> couponItems;

    CouponListAdapter couponListAdapter;

    /**
     * Coupons for the current tab only; the adapter's count and rows come from this list, so it
     * must be replaced before notifyDataSetChanged.
     */
    List<CouponItem> showCoupons;

    /**
     * True means browse mode, where a tap opens the coupon's HTML page; false means picker mode,
     * where afterGetUserInfo narrows coupons to those bound to goods being bought.
     */
    public static boolean showAllCouponItem = true;

    BaseListView couponListView;

    public UserInfoCouponListModule(Context context) {
        super(context);
        couponListView = new BaseListView(context);
        showCoupons = new ArrayList<CouponItem>();
        // Alpha 25 of 255 makes the slate-gray divider faint.
        Drawable d = new ColorDrawable(ThemeColors.slateGray);
        d.setAlpha(25);
        couponListView.setDivider(d);
        couponListView.setDividerHeight(dividerHeight);
        couponItems = new ArrayList<CouponItem>();
        initListViewData();
    }

    /**
     * Creates the list if absent, otherwise empties it, so couponItems is never null right after
     * construction.
     */
    private void initListViewData() {
        if (couponItems == null)
            couponItems = new ArrayList<CouponItem>();
        else
            couponItems.clear();
    }

    /**
     * state_position and position_state are inverse maps between state constants (1 to 3) and tab
     * positions (0 to 2); position_name holds each tab's label.
     */
    Map<Integer, Integer> state_position;
    Map<Integer, Integer> position_state;
    Map<Integer, String> position_name;

    /**
     * Safe to call again: it creates each map only once and rewrites the same three entries.
     */
    private void initMap() {
        if (state_position == null)
            state_position = new HashMap<Integer, Integer>();
        state_position.put(state_CanUse, 0);
        state_position.put(state_HasUse, 1);
        state_position.put(state_OverTime, 2);

        if (position_state == null)
            position_state = new HashMap<Integer, Integer>();
        position_state.put(0, state_CanUse);
        position_state.put(1, state_HasUse);
        position_state.put(2, state_OverTime);

        if (position_name == null)
            position_name = new HashMap<Integer, String>();
        position_name.put(0, "未使用");
        position_name.put(1, "已使用");
        position_name.put(2, "已过期");
    }

    /**
     * Inflates the header row, adds it and a thin strip below it to currentLayout, then inserts
     * one tab per state, underlining and selecting the tab for currentState.
     */
    private void initHeadView() {
        initMap();
        head_layout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.coupon_list_head_view"),
                null);
        LinearLayout strip_line = new LinearLayout(context);
        strip_line.setOrientation(LinearLayout.VERTICAL);
        strip_line.setBackgroundColor(ThemeColors.lightGray);
        currentLayout.addView(head_layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        currentLayout.addView(strip_line, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dividerHeight));
        // Three entries, so three tabs; each gets a third of the screen width and a twelfth of its
        // height, for example 360 by 160 on a 1080 by 1920 screen.
        int itemCount = state_position.size();
        for (int i = 0; i < itemCount; i++) {
            int tempW = SpotliveTabBarRootActivity.getScreenWidth() / itemCount;
            int tempH = SpotliveTabBarRootActivity.getScreenHeight() / 12;
            LinearLayout.LayoutParams itemP = new LinearLayout.LayoutParams(
                    tempW, tempH);

            RelativeLayout orderType = (RelativeLayout) View.inflate(context,
                    ResourceIndex.getResourceId("R.layout.user_order_list_head"),
                    null);
            View lineView = orderType
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.user_order_all_line"));
            // The underline stays hidden unless the layout shows it by default; only the current
            // tab is made visible here.
            if (i == state_position.get(currentState)) {
                lineView.setVisibility(View.VISIBLE);
            }
            TextView tv = (TextView) orderType
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.user_order_all"));
            tv.setTextAppearance(context, ResourceIndex
                    .getResourceId("R.style.top_category_scroll_view_item_text"));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            orderType.setId(i);
            tv.setText(position_name.get(i));
            tv.setTextColor(ThemeColors.buildSelectorColor(false));
            lineView.setBackgroundColor(ThemeColors.getPrimaryColor());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Measuring with size 0 (an UNSPECIFIED spec) gives the text's natural width, so the
            // underline below matches the label width. Its height is tempH / 20, for example 8 px
            // when tempH is 160.
            tv.measure(0, 0);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                    tv.getMeasuredWidth(), tempH / 20);
            lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lineView.setLayoutParams(lParams);
            if (state_position.get(currentState) == i) {
                orderType.setSelected(true);
            }
            // Each header child's index equals its tab position, because each tab is inserted at
            // index i. The loop clears selection and underline on the other tabs and marks the
            // tapped one.
            orderType.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int j = 0; j < head_layout.getChildCount(); j++) {
                        View view = head_layout.getChildAt(j);
                        if (view != v) {
                            view.setSelected(false);
                            View lineView = view
                                    .findViewById(ResourceIndex
                                            .getResourceId("R.id.user_order_all_line"));
                            lineView.setVisibility(View.INVISIBLE);
                        } else {
                            view.setSelected(true);
                            View lineView = view
                                    .findViewById(ResourceIndex
                                            .getResourceId("R.id.user_order_all_line"));
                            lineView.setVisibility(View.VISIBLE);
                            // Maps the tapped child's index back to a state, then refilters the
                            // list for that tab.
                            currentState = position_state.get(j);
                            notifyList(currentState);
                        }
                    }
                }
            });
            head_layout.addView(orderType, i, itemP);
        }
    }

    /**
     * Rows come from showCoupons; each row's image and text colors depend on the coupon's status
     * and on whether its end time has passed.
     */
    class CouponListAdapter extends BaseAdapter {

        /**
         * A fiftieth of the screen width, used as row padding on every side; on a 1080 px screen
         * that is 21 px, leaving a 1038 px wide image.
         */
        int itemLayoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 50;

        RelativeLayout.LayoutParams couponItemP;

        /**
         * Layout for the placeholder image: full row width minus both side paddings, with
         * wrap-content height.
         */
        RelativeLayout.LayoutParams couponItemWarp = new RelativeLayout.LayoutParams(
                SpotliveTabBarRootActivity.getScreenWidth() - itemLayoutPad * 2,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        @Override
        public int getCount() {
            return showCoupons.size();
        }

        /**
         * Returns the position rather than a coupon; the click handler reads showCoupons directly
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the ViewHolder stored as the row's tag when a recycled view arrives. Only new
         * views are inflated and given fixed visibility, the clock icon and the button text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View
                        .inflate(
                                context,
                                ResourceIndex
                                        .getResourceId("R.layout.coupons_list_item"),
                                null);
                convertView.setPadding(itemLayoutPad, itemLayoutPad,
                        itemLayoutPad, itemLayoutPad);
                holder.title = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.coupons_list_item_title"));
                holder.subtitle = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.coupons_list_item_subtitle"));
                holder.youxiaoTime = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.coupons_list_item_time"));
                holder.use_aybutton = (AyButton) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.coupons_list_item_use_layout"));
                holder.timeIcon = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.coupons_list_item_time_img"));
                holder.couponItemImg = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.coupons_list_item_couponimg"));
                holder.couponItemImg.setVisibility(View.VISIBLE);
                holder.couponsIcon = (SpotliveImageView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.coupons_list_item_img"));
                holder.couponsIcon.setVisibility(View.GONE);
                holder.use = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.coupons_list_item_use"));
                holder.use.setVisibility(View.GONE);
                holder.timeIcon.setImageResource(ResourceIndex
                        .getResourceId("R.drawable.clock_icon"));
                holder.use_aybutton.setDefaultView(context);
                holder.use_aybutton.setText("立即使用");
                holder.use_aybutton.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponItem coupon = showCoupons.get(position);
            long id = coupon.id;
            AyLog.d("优惠券", "id => " + id);
            // Image lists are keyed by coupon id in the parsed coupon data; a missing id gives
            // imgCount 0, which later falls back to the placeholder.
            List<MerchantsImage> imgs = UserInfoCouponListModule.this.coupon
                    .getCouponItemId_Imgs().get(id);
            int imgCount = (imgs == null ? 0 : imgs.size());
            int state = coupon.status;
            AyLog.d("优惠券", "state => " + state);
            // images per coupon: 0 = usable, 1 = used, 2 = expired
            MerchantsImage img = null;
            // Status 0 is unused and 1 is used; either one shows the expired image, index 2, once
            // the end time has passed. For example, an unused coupon that is still valid with two
            // images uses imgs.get(0).
            switch (state + 0) {
                case 0:
                    if (hasOverTime(coupon)) {
                        img = (imgCount >= 3 ? imgs.get(2) : null);
                        holder.title.setTextColor(ThemeColors.silverGray);
                        holder.subtitle.setTextColor(ThemeColors.silverGray);
                    } else {
                        img = (imgCount >= 1 ? imgs.get(0) : null);
                        holder.title.setTextColor(ThemeColors.darkGray);
                        holder.subtitle.setTextColor(ThemeColors.raspberry);
                    }
                    break;
                case 1:
                    holder.title.setTextColor(ThemeColors.silverGray);
                    holder.subtitle.setTextColor(ThemeColors.silverGray);
                    // For a used coupon, the expired check still runs first; an expired used
                    // coupon with only two images gets no image and falls back to the placeholder.
                    if (hasOverTime(coupon)) {
                        img = (imgCount >= 3 ? imgs.get(2) : null);
                    } else {
                        img = (imgCount >= 2 ? imgs.get(1) : null);
                    }
                    break;
            }
            // No matching image shows the app's no-image resource at full row width instead of a
            // sized remote image.
            if (img == null) {
                holder.couponItemImg.setImageResource(AppHelper.noImageResId);
                holder.couponItemImg.setLayoutParams(couponItemWarp);
            } else {
                // Scales the image to the row's inner width, keeping the size computed from the
                // image's own data, and fetches it by a URL built from its id and timestamp.
                BitmapDisplaySize bdp = MousekeTools
                        .getBitmapDisplaySizeFromMerchantsImageAndWidth(
                                SpotliveTabBarRootActivity.getScreenWidth()
                                        - itemLayoutPad * 2, img);
                couponItemP = new RelativeLayout.LayoutParams(bdp.getWidth(), bdp.getHeight());
                holder.couponItemImg.setLayoutParams(couponItemP);
                AyLog.d("优惠券", "当前优惠券 => " + coupon.toString());
                AyLog.d("优惠券", "对应图片 => " + img.toString());
                holder.pis = MousekeTools.getImagePis("" + img.id, "0",
                        AppHelper.screenSizeKey, "pimg");
                String imageViewUrl = MousekeTools.makeMerchantsImageUrl(img.ts,
                        holder.pis);
                AyLog.d("SearchGoodsAdapter", imageViewUrl);
                holder.couponItemImg.setImageUrl("true", imageViewUrl,
                        holder.pis, null, AppHelper.noImageResId);
            }

            holder.title.setText(coupon.name);
            holder.subtitle.setText(ShoppingPeople.RMB + coupon.value);
            // coupon.before is an end time that ShopOrder formats for display; the same string is
            // parsed elsewhere as epoch seconds.
            holder.youxiaoTime.setText("有效期至"
                    + ShopOrder.getStrTime(coupon.before));

            return convertView;
        }
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView youxiaoTime;
        PostImageState pis;
        AyButton use_aybutton;
        TextView use;
        SpotliveImageView couponItemImg;

        SpotliveImageView couponsIcon;
        SpotliveImageView timeIcon;
    }

    /**
     * Compares the current epoch seconds with coupon.before parsed as seconds. Unlike the filter
     * methods, this call does not catch the NumberFormatException from a non-numeric value.
     */
    private boolean hasOverTime(CouponItem coupon) {
        boolean hasOverTime = false;
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime > Long.parseLong(coupon.before)) {
            hasOverTime = true;
        }
        return hasOverTime;
    }

    /**
     * Usable means status 0 and now within [after, before] inclusive. A coupon whose start time is
     * still in the future is left out here and also out of the expired list.
     */
    private List<CouponItem> getCanUseCoupons(List<CouponItem> dataList) {
        List<CouponItem> returnList = new ArrayList<CouponItem>();
        if (dataList != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (CouponItem coupon : dataList) {
                try {
                    // Coupons whose times fail to parse are logged and skipped, so one bad entry
                    // does not empty the tab.
                    if (currentTime >= Long.parseLong(coupon.after)
                            && currentTime <= Long.parseLong(coupon.before)
                            && coupon.status == 0) {
                        returnList.add(coupon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnList;
    }

    /**
     * Expired means only that now is past before; status is not checked, so a used coupon past its
     * end time appears on both the used and expired tabs.
     */
    private List<CouponItem> getOverTimeCoupons(List<CouponItem> dataList) {
        List<CouponItem> returnList = new ArrayList<CouponItem>();
        if (dataList != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (CouponItem coupon : dataList) {
                try {
                    if (currentTime > Long.parseLong(coupon.before)) {
                        returnList.add(coupon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnList;
    }

    /**
     * Used means status 1, whatever the dates are.
     */
    private List<CouponItem> getHasUsedCoupons(List<CouponItem> dataList) {
        List<CouponItem> returnList = new ArrayList<CouponItem>();
        if (dataList != null) {
            for (CouponItem coupon : dataList) {
                try {
                    if (coupon.status == 1) {
                        returnList.add(coupon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnList;
    }

    /**
     * Shows the shared no-data layout with its message whenever the current tab has no coupons.
     */
    private void checkHasData() {
        if (showCoupons.size() == 0) {
            showNodataLayout();
            setNodataDesc("暂无优惠券");
        } else {
            hideNodataLayout();
        }
    }

    /**
     * Takes a state constant, not a tab position. An unknown value leaves showCoupons unchanged
     * but still refreshes the list.
     */
    private void notifyList(int dataPostion) {
        switch (dataPostion) {
            case state_CanUse:
                couponCanUse = true;
                showCoupons = getCanUseCoupons(couponItems);
                break;
            case state_HasUse:
                couponCanUse = false;
                showCoupons = getHasUsedCoupons(couponItems);
                break;
            case state_OverTime:
                couponCanUse = false;
                showCoupons = getOverTimeCoupons(couponItems);
                break;
            default:
                break;
        }
        // The adapter and the empty-state check both read the new showCoupons, so they must run
        // after the replacement above.
        couponListAdapter.notifyDataSetChanged();
        checkHasData();
    }

    /**
     * Besides the base cleanup, it registers head_layout in allViewsInLayout and drops the list
     * view and both coupon lists.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();

        allViewsInLayout.add(head_layout);

        if (couponListView != null) {
            couponListView = null;
        }
        if (couponItems != null) {
            couponItems.clear();
            couponItems = null;
        }
        if (showCoupons != null) {
            showCoupons.clear();
            showCoupons = null;
        }
    }

    /**
     * Sets one of two titles depending on CurrentApp.cAisZizhuan(), builds the header and list,
     * then requests user info.
     */
    @Override
    public void setAndStart(AyTransaction at) {
        if (CurrentApp.cAisZizhuan()) {
            setTitle("代金券");
        } else {
            setTitle("优惠券");
        }
        // The header is added before the list so it sits above it in currentLayout; the adapter
        // must exist before afterGetUserInfo calls notifyList.
        initHeadView();
        currentLayout.addView(couponListView, params);
        couponListAdapter = new CouponListAdapter();
        couponListView.setAdapter(couponListAdapter);
        couponListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // AvoidDoubleClick.clickAble() gates rapid repeat taps.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // List positions include header views, so the header count is subtracted before
                // indexing showCoupons.
                position -= couponListView.getHeaderViewsCount();
                final CouponItem clickCouponItem = showCoupons
                        .get(position);
                if (showAllCouponItem) {
                    HtmlDescModule.uid=clickCouponItem.htmlPageUID;
                    // A missing page id, whether null, empty or the literal text null, shows a
                    // notice dialog instead of opening the description screen.
                    if(null==HtmlDescModule.uid||HtmlDescModule.uid.equals("")||HtmlDescModule.uid.equals("null")) {
                        new AyDialog(context).show("温馨提示","暂无详描");
                    }else {
                        MousekeTools.displayNextUi(null, null, 10072, "", null,SpotLiveEngine.userInfo,context);
                    }
                } else {
                    // In picker mode only the usable tab accepts a choice; taps on the used or
                    // expired tabs do nothing.
                    if (currentState == state_CanUse) {
                        chooseCoupon = clickCouponItem;
                        ActivityStack.popAndFinish();
                    }
                }
            }
        });
        // Skipped while a login is in progress. Otherwise this module is handed to the save call,
        // and afterGetUserInfo below consumes the user info text that comes back.
        if (!UserInfoModule.isLogining) {
            DalratorLoginAdapter.tagEditUserInfo();
            DalratorLoginAdapter.saveUserInfo(context, this);
        }

    }

    /**
     * Returns early on empty text or unparseable user info and leaves the current list untouched.
     * Otherwise it stores the coupon data and fills couponItems before refiltering for the current
     * tab.
     */
    @Override
    public void afterGetUserInfo(String userInfoString) {
        if (userInfoString == null || "".equals(userInfoString)) {
            return;
        }
        UserInfo userInfo = UserInfo.getUserInfo(userInfoString);
        if (userInfo == null) {
            return;
        }
        coupon = userInfo.getCoupon();
        if (!showAllCouponItem && !CurrentApp.cAisZizhuan()) {
            // keep only coupons bound to a product in the current purchase
            Map<Long, List<ProductsBandCoupon>> couponIdProducts = coupon
                    .getProducts();
            List<Goods> buyShops = ShoppingPeople.shoppingPeople.getBuyShops();
            List<Long> canUseCouponId = new ArrayList<Long>();
            // Collects each coupon id with a bound product whose id equals a purchased goods pid,
            // once per id. For example, goods pids 5 and 7 with bindings {101: [5], 102: [9]} give
            // [101].
            for (Goods goods : buyShops) {
                int pid = goods.getPid();
                for (Long couponId : couponIdProducts.keySet()) {
                    List<ProductsBandCoupon> bPids = couponIdProducts
                            .get(couponId);
                    for (ProductsBandCoupon productsBandCoupon : bPids) {
                        if (pid - productsBandCoupon.id == 0
                                && !canUseCouponId.contains(couponId)) {
                            canUseCouponId.add(couponId);
                        }

                    }
                }
            }

            List<CouponItem> couponList = coupon.getList();
            // Appends matches to the existing couponItems list rather than replacing it.
            for (CouponItem couponItem : couponList) {
                if (canUseCouponId.contains(couponItem.id)) {
                    couponItems.add(couponItem);
                }
            }
        } else {
            // In browse mode, or when cAisZizhuan() is true, every coupon is kept and the parsed
            // list itself becomes couponItems.
            couponItems = coupon.getList();
        }

        // Refilters for whichever tab is selected, so a tab chosen before the data arrived still
        // shows the right subset.
        notifyList(currentState);
    }

}
