/*
 * Shows the detail page for one laundry item: the first type "27" item of the current transaction.
 * The page can buy the item at once, add it to the basket, share it or toggle it as a favorite.
 * setAndStart builds the views in initLayout, then loads the item in sendUpdateUiMsg. That hands
 * off to updateUiHander, whose listener runs updateUiView to fill the text and description.
 * updateUiWithCurrentShop then turns the item into a Goods and posts message 1 to the updateUi
 * handler, which sets the prices and the quantity limits. The two purchase buttons read
 * goods_current and the quantity control, so they act only after that handler step has run.
 */
package com.dalrator.sdk.ui.module.clean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayTextView;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopDetailForCleanModule extends SpotliveModule implements
        FavoriteListener {
    private static final String TAG = "ShopDetailsSimpleModule";

    /**
     * Item loaded for the transaction by id and parent id in sendUpdateUiMsg; the rest of this
     * class does not read it.
     */
    Item favoriteAndRatingItem;
    LinearLayout yuanjiaLayout;
    LinearLayout bottomLayout;
    ImageView share;
    ImageView favorite;
    AyButton paySoon;
    AyButton save2ShoppingCat;
    PayTextView share_name;
    PayTextView favorite_name;
    PayTextView price_yuanjia;
    PayTextView price_yuanjia_title;
    PayTextView price_current_title;
    PayTextView price_current;
    PayTextView price_jiesheng;
    PayTextView title_context;
    PayTextView sell_info_context;
    PayTextView subtitle;
    PayTextView shopNumber;
    PayTextView shopNumber_title;
    LinearLayout descLayout;
    ShoppingCatButton shoppingCatButton;
    ControlNumberButton numberButton;
    ProgressWebView descWeb;
    /**
     * Goods built from currentItem by getGoodsWithAttr; null until the first update, or when
     * allGoods has entries, and every purchase action returns early while it is null.
     */
    Goods goods_current;
    private UpdateUiHander updateUiHander;
    /**
     * Original-price marker that the handler treats like an empty original price, hiding both the
     * strike-through price row and the savings line.
     */
    String price_weiding = "未定";
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the module. Messages posted from updateUiWithCurrentShop are therefore
     * handled in a later turn of that looper.
     */
    Handler updateUi = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // With no goods, the price is hidden and the quantity control is pinned to 0,
                    // so both purchase buttons stop at their zero-count toast or their null check.
                    if (goods_current == null) {
                        price_current.setVisibility(View.GONE);
                        numberButton.setCount(0);
                        numberButton.setMaxNumber(0);
                        sell_info_context.setVisibility(View.GONE);
                        // INVISIBLE, unlike the GONE used below, keeps the savings line's space in
                        // the layout.
                        price_jiesheng.setVisibility(View.INVISIBLE);
                        return;
                    }
                    price_current.setVisibility(View.VISIBLE);
                    String currentGoodsPrice_origial = goods_current
                            .getOriginalPrice();
                    // The savings line is shown only when there is a real original price, so a
                    // current price with no original price shows no savings and no strike-through.
                    if (currentGoodsPrice_origial.equals("")
                            || currentGoodsPrice_origial
                                    .equals(price_weiding)) {
                        // 折扣不存在或者未定
                        yuanjiaLayout.setVisibility(View.GONE);
                        price_jiesheng.setVisibility(View.GONE);
                    } else {
                        yuanjiaLayout.setVisibility(View.VISIBLE);
                        price_jiesheng.setVisibility(View.VISIBLE);
                        // Both prices are converted from strings, and the difference is formatted
                        // by checkDouble; for example, an original price of "30" and a current
                        // price of "25" give 30.0 - 25.0 = 5.0 after the savings prefix and
                        // currency sign.
                        double yuanjia_double = MousekeTools
                                .atod(goods_current.getOriginalPrice());
                        double xianjia = MousekeTools.atod(goods_current
                                .getGoodsPrice());
                        price_jiesheng.setText("立省"
                                + ShoppingPeople.RMB
                                + MousekeTools
                                        .checkDouble(yuanjia_double
                                                - xianjia));
                        price_yuanjia.setText(ShoppingPeople.RMB
                                + goods_current.getOriginalPrice());
                    }
                    price_current.setText(ShoppingPeople.RMB
                            + goods_current.getGoodsPrice());
                    int goodsStock = goods_current.getGoodsInventory();
                    // For example, a stock of 5 sets the count to 1 and the maximum to 5. A stock
                    // of 0, or an unparsable stock that getGoodsWithAttr turned into 0, is
                    // replaced by 999999 and leaves the count as it was.
                    if (goodsStock <= 0) {
                        // 库存为0 ：表示商品的库存不限制
                        goods_current.setGoodsInventory(999999);
                    } else {
                        // A capped stock starts the quantity at 1 so the buttons can be used
                        // without first raising the count.
                        numberButton.setCount(1);
                    }
                    // The upper limit is the stock, or 999999 when the stock is not capped.
                    numberButton.setMaxNumber(goods_current.getGoodsInventory());
                    break;

                // Message 0 is accepted and ignored.
                case 0:
                    break;

            }
        }
    };
    boolean hasInitGridView = false;
    private List<Goods> allGoods;
    int colorRed = 0;
    int titleColor = 0;
    private RelativeLayout layout;
    /**
     * Mirrors the local favorite store; set by setFavorite and spotliveOnResume, and cleared at
     * once when a delete request is sent.
     */
    boolean currentShopHasBeFavorite = false;
    /**
     * Blocks further favorite taps while a request is in flight; only setFavorite clears it, so
     * the icon ignores taps until that callback runs.
     */
    boolean isFavoriteRequesting = false;
    /**
     * First type "27" item for the transaction; set only by sendUpdateUiMsg and read by
     * getGoodsWithAttr, updateUiView and the description click.
     */
    private Item currentItem;

    public ShopDetailForCleanModule(Context context) {
        super(context);

        slideViewModule = new SlideViewModule(context);
        slideViewModule.setPadding(0, 0, 0, 0);
        allGoods = new ArrayList<Goods>();

    }

    @Override
    public void addSuccess() {
    }

    @Override
    public void cancelSuccess() {
    }

    /**
     * True when the local favorite store holds an entry for this transaction's id.
     */
    private boolean checkIsFavorite() {
        if (FavoriteTools
                .getFavoriteItemFromItemId(transaction.getTransactionId()) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers this module's views in the inherited allViewsInLayout list, empties allGoods and
     * recycles the UI handler if setAndStart created it. It then clears the web view cache and,
     * when one was created, the description web view inside descLayout.
     */
    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(title_context);
        allViewsInLayout.add(sell_info_context);
        allViewsInLayout.add(subtitle);
        allViewsInLayout.add(price_current_title);
        allViewsInLayout.add(price_current);
        allViewsInLayout.add(price_yuanjia_title);
        allViewsInLayout.add(price_yuanjia);
        allViewsInLayout.add(price_jiesheng);
        allViewsInLayout.add(shopNumber);
        allViewsInLayout.add(numberButton);
        allViewsInLayout.add(shoppingCatButton);
        allViewsInLayout.add(descLayout);
        allViewsInLayout.add(share);
        allViewsInLayout.add(favorite);
        allViewsInLayout.add(paySoon);
        allViewsInLayout.add(save2ShoppingCat);
        allViewsInLayout.add(bottomLayout);
        allViewsInLayout.add(layout);
        clearList();
        // Null when setAndStart never ran, so recycling is skipped.
        if (updateUiHander != null) {
            updateUiHander.recycle();
        }
        MousekeTools.clearWebViewCache(context);
        if (descWeb != null)
            MousekeTools.clearWebView(descWeb, descLayout);
    }

    private void clearList() {
        if (allGoods != null) {
            allGoods.clear();
        }
    }

    /**
     * Returns a fresh Goods only when allGoods is empty, and otherwise returns null, which the
     * handler treats as no goods. Fields are mapped from the item's numbered options: option4
     * rate, option8 sku, option6 original price, option9 current price and option7 stock. Postage
     * and the start and end times come from MousekeTools.
     */
    private Goods getGoodsWithAttr() {
        Goods cloneGoods = null;
        if (allGoods.size() == 0) {
            cloneGoods = new Goods();
            cloneGoods.setRate(currentItem.getOption4());
            cloneGoods.setSku(currentItem.getOption8());
            cloneGoods.setGoodsName(currentItem.getTitle());
            cloneGoods.setGoodsSerialnumber(currentItem.getItemId() + "");
            cloneGoods.setGoodsImageId(currentItem.getItemId() + "");
            cloneGoods.setModifyTime(currentItem.getTime());
            cloneGoods.setHasImage(currentItem.getImage());
            cloneGoods.setOriginalPrice(currentItem.getOption6());
            cloneGoods.setGoodsShippingFee(MousekeTools
                    .getThePostage(currentItem));
            cloneGoods.setStartTime(MousekeTools.getStartTime(currentItem));
            cloneGoods.setEndTime(MousekeTools.getEndTime(currentItem));
            cloneGoods.setParentId(currentItem.getParentId());
            // Attributes start as an empty JSON object.
            cloneGoods.setAttrJsonStr(new JSONObject());
            cloneGoods.setGoodsPrice(currentItem.getOption9());
            int goodsInventory = 0;
            // A missing or non-numeric option7 throws here and leaves the stock at 0; for example,
            // "abc" gives 0, which the handler turns into a maximum of 999999.
            try {
                goodsInventory = Integer.parseInt(currentItem.getOption7());
            } catch (Exception e) {
                e.printStackTrace();
            }
            cloneGoods.setGoodsInventory(goodsInventory);
        }
        return cloneGoods;
    }

    /**
     * 初始化主要的控件
     */
    private void initLayout() {
        // Looks up colors, inflates the main and bottom layouts, sizes the icons from the screen
        // size and wires every click listener. It must run before any update, because updateUiView
        // and the handler write into the views found here.
        colorRed = context.getResources().getColor(
                ResourceIndex.getResourceId("R.color.red_dalrator_color"));
        titleColor = context.getResources().getColor(
                ResourceIndex.getResourceId("R.color.screen_title"));

        // Bottom bar with the basket, buy-now and add-to-basket buttons; it is attached to this
        // module itself, not to the scrolling content.
        bottomLayout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.shop_details_simple_bottom"),
                null);

        // Base text size for this page; titles use it as is, the price is 2 larger and the
        // secondary labels are 2 smaller.
        final int textSize = AppHelper.defaultSpacing - 3;
        layout = (RelativeLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.shop_clean"), null);
        hasSlideCurrentLayout.addView(slideViewModule, params);
        hasSlideCurrentLayout.addView(layout, params);

        // For example, a 1920-pixel screen height gives a 192-pixel bottom bar and 128-pixel
        // icons.
        int bottomLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 10;
        int subLayoutIconSize = bottomLayoutHeight * 2 / 3;

        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, bottomLayoutHeight);
        // Pins the bar to the bottom; the padding below reserves the same height so the scrolling
        // content ends above the bar rather than under it.
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        addView(bottomLayout, bottomLayoutParams);
        hasSlideLayout.setPadding(0, 0, 0, bottomLayoutHeight);

        LinearLayout.LayoutParams basePrams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, bottomLayoutHeight);
        int leftDistance = ((int) MousekeTools.getRightSize(12f, 0, 0));
        basePrams.leftMargin = leftDistance;

        descLayout = (LinearLayout) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_desc_layout"));
        Drawable desLeftIcon = getResources()
                .getDrawable(
                        ResourceIndex.getResourceId("R.drawable.shop_details_simple_desc"));
        desLeftIcon.setBounds(0, 0, subLayoutIconSize, subLayoutIconSize);
        // Created with the application context rather than the module's context.
        descWeb = new ProgressWebView(context.getApplicationContext(), null);
        MousekeTools.initWebView(descWeb, context, false);
        descLayout.addView(descWeb);
        descLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the next screen for the current item with code 10045; it does nothing
                // until an item has loaded.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (currentItem == null) {
                    return;
                }
                MousekeTools.displayNextUi(currentItem.getItemId(),
                        currentItem.getParentId(), 10045, "", null,
                        SpotLiveEngine.userInfo, context);
            }
        });

        share_name = (PayTextView) findViewById(layout,
                ResourceIndex.getResourceId("R.id.shop_clean_share_des"));
        share_name.setTextSize(textSize - 2);
        favorite_name = (PayTextView) findViewById(layout,
                ResourceIndex.getResourceId("R.id.shop_clean_favorite_des"));
        favorite_name.setTextSize(textSize - 2);

        int width = SpotliveTabBarRootActivity.getScreenWidth();
        // Share and favorite icons are squares of one thirteenth of the screen width, for example
        // 83 pixels on a 1080-pixel screen, and they share one LayoutParams instance.
        int iconWidth = width / 13;
        LinearLayout.LayoutParams subIconParams = new LinearLayout.LayoutParams(
                iconWidth, iconWidth);
        share = (ImageView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.shop_clean_share"));
        share.setLayoutParams(subIconParams);

        share.setImageResource(ResourceIndex.getResourceId("R.drawable.shop_simple_share"));
        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (transaction != null) {
                    SpotLiveEngine.startShareActivity(
                            context,
                            transaction.getTransactionId() + "",
                            transaction.getParentId() + "");
                }
            }
        });
        favorite = (ImageView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.shop_clean_favorite"));
        favorite.setLayoutParams(subIconParams);
        favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
        favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Taps are ignored if a double-click guard trips, if login is required or if a
                // request is already pending.
                if (LoginUiActivity.needLoginFromLoginActivity(context)) {
                    return;
                }
                if (isFavoriteRequesting) {
                    return;
                }
                isFavoriteRequesting = true;
                // Removal flips the local flag right away, while adding waits for setFavorite to
                // set it from the favorite store.
                if (currentShopHasBeFavorite) {
                    FavoriteTools
                            .sendFavoriteDeleteRequest(
                                    FavoriteTools
                                            .getFavoriteItemFromItemId(transaction
                                                    .getTransactionId()),
                                    context, ShopDetailForCleanModule.this,
                                    "goods");
                    currentShopHasBeFavorite = false;
                } else {
                    // Stores the item in the inherited item field before sending the add request
                    // with code 10012.
                    item = FavoriteTools.getItemFromItemId(transaction
                            .getTransactionId());
                    FavoriteTools.sendFavoriteAddRequest(item, context, 10012,
                            ShopDetailForCleanModule.this, "goods");
                }
            }
        });

        int redColor = ThemeColors.scarletRed;
        price_current = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_price_current"));
        price_current.setTextSize(textSize + 2);
        price_current.setTextColor(redColor);
        price_current_title = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_price_current_title"));
        price_current_title.setTextColor(Color.GRAY);
        price_current_title.setTextSize(textSize - 2);

        yuanjiaLayout = (LinearLayout) findViewById(layout, ResourceIndex.getResourceId("R.id.pay_clean_price_yuanjia_layout"));
        price_yuanjia_title = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_price_yuanjia_title"));
        price_yuanjia_title.setTextColor(Color.GRAY);
        price_yuanjia_title.setTextSize(textSize - 2);
        price_yuanjia = (PayTextView) layout.findViewById(ResourceIndex.getResourceId("R.id.pay_clean_price_yuanjia"));
        price_yuanjia.setTextSize(textSize - 2);
        price_yuanjia.setTextColor(Color.GRAY);
        // setFlags replaces the paint's flags, so anti-aliasing is passed again together with the
        // strike-through.
        price_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        price_jiesheng = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_price_sheng"));
        price_jiesheng.setTextColor(titleColor);
        price_jiesheng.setTextSize(textSize - 2);

        title_context = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_title_context"));
        title_context.setTextSize(textSize);
        title_context.setTextColor(titleColor);
        sell_info_context = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_info_context"));
        sell_info_context.setTextColor(Color.rgb(255, 19, 0));
        subtitle = (PayTextView) layout.findViewById(ResourceIndex.getResourceId("R.id.pay_clean_subtitle"));
        subtitle.setTextColor(titleColor);
        subtitle.setTextSize(textSize - 2);

        Drawable leftDrawable4Num = getResources()
                .getDrawable(
                        ResourceIndex.getResourceId("R.drawable.shop_simple_time"));
        leftDrawable4Num.setBounds(0, 0, subLayoutIconSize, subLayoutIconSize);

        shopNumber = (PayTextView) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_shop_number"));
        shopNumber_title = (PayTextView) findViewById(layout,
                ResourceIndex.getResourceId("R.id.pay_clean_shop_number"));
        shopNumber_title.setTextSize(textSize - 2);
        shopNumber_title.setTextColor(titleColor);
        numberButton = (ControlNumberButton) layout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_clean_control_num"));
        shoppingCatButton = (ShoppingCatButton) bottomLayout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_details_simple_bottom_cat"));
        shoppingCatButton.setShoppingCatImage(ResourceIndex
                .getResourceId("R.drawable.shopping_cat_icon"));
        shoppingCatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Opens the basket screen, code 10032, with no item.
                displayNextLevel(null, null, 10032 + "", "", null);
            }
        });
        paySoon = (AyButton) bottomLayout
                .findViewById(ResourceIndex
                        .getResourceId("R.id.pay_details_simple_bottom_paysoon"));
        paySoon.setText("立即下单");
        paySoon.setSpecialBtn(context, Color.rgb(215, 75, 55),
                ThemeColors.lightGray, ThemeColors.white);
        save2ShoppingCat = (AyButton) bottomLayout
                .findViewById(ResourceIndex.getResourceId("R.id.pay_details_simple_bottom_add"));
        save2ShoppingCat.setText("加入洗衣篮");
        save2ShoppingCat.setSpecialBtn(context, Color.rgb(248, 158, 28),
                ThemeColors.lightGray, ThemeColors.white);
        paySoon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                payForShopSoon();
            }
        });
        save2ShoppingCat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToShoppintCat();
            }
        });
    }

    /**
     * Requires loaded goods and a non-zero quantity. It writes the chosen count into
     * goods_current, registers it as the single purchase and opens the order screen with code
     * 10033.
     */
    private void payForShopSoon() {
        // 立即付款
        if (goods_current == null) {
            return;
        }
        int goodsNum = numberButton.getCount();

        // A zero count happens when no goods loaded or when an unlimited-stock item kept a count
        // of 0, and it only shows a toast.
        if (goodsNum == 0) {
            Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
        } else {
            goods_current.setGoodsNum(goodsNum);
            ShoppingPeople.shoppingPeople
                    .addSingleShopToBuyShops(goods_current);
            displayNextLevel(null, null, "10033", "", null);
        }
    }

    private void removeGoodsFromCat() {
        if (goods_current == null) {
            return;
        }
        ShoppingPeople.shoppingPeople.removeCurrentGoodsFromCart(goods_current);
        shoppingCatButton.updateShoppingCatNum();
    }

    /**
     * Same checks as buy-now; on success it adds goods_current.clone() to the cart and refreshes
     * the basket badge, and it stays on this page.
     */
    private void saveToShoppintCat() {
        // 加入洗衣篮
        if (goods_current == null) {
            return;
        }
        int goodsNum = numberButton.getCount();
        if (goodsNum == 0) {
            Toast.makeText(context, "请选择商品数量", Toast.LENGTH_SHORT).show();
        } else {
            goods_current.setGoodsNum(goodsNum);
            AyLog.d("saveToShoppintCat", goods_current.toString());
            ShoppingPeople.shoppingPeople
                    .addGoodsToShoppingCart(goods_current.clone());
            shoppingCatButton.updateShoppingCatNum();
        }
    }

    /**
     * When the transaction has no type "27" item it returns and keeps the previous currentItem. It
     * must run after setAndStart, because that method creates updateUiHander.
     */
    private void sendUpdateUiMsg() {
        List<Item> items = MousekeTools.getItemsFromType(
                transaction.getTransactionId(), "27", 0);
        if (items.size() == 0) {
            return;
        }
        currentItem = items.get(0);
        AyLog.d(TAG, currentItem.toString());
        favoriteAndRatingItem = MousekeTools.getItemFromItemId(
                transaction.getTransactionId(), transaction.getParentId());
        // The view update itself happens in the listener set in setAndStart, which calls
        // updateUiView.
        updateUiHander.sendUpdateUiMsg();
    }

    /**
     * Runs the superclass first because the code below reads the inherited transaction.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        showSlide();

        // Views must exist before the update listener can fill them.
        initLayout();
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

            @Override
            public void onUpdateUi() {
                updateUiView();
            }
        });
        // With no type "27" item the content area is hidden and no update is sent; updateUiView
        // makes it visible again later.
        if (MousekeTools
                .getItemsFromType(transaction.getTransactionId(),
                        "27", 0).size() == 0) {
            hasSlideCurrentLayout.setVisibility(View.GONE);
        } else {
            sendUpdateUiMsg();
        }
    }

    /**
     * Favorite callback: ends the in-flight state and sets the icon and flag from the local
     * favorite store.
     */
    @Override
    public void setFavorite() {
        isFavoriteRequesting = false;
        if (checkIsFavorite()) {
            favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_success"));
            currentShopHasBeFavorite = true;
        } else {
            currentShopHasBeFavorite = false;
            favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (descWeb != null) {
            descWeb.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnResume() {
        // The description web view is paused and resumed with the module.
        super.spotliveOnResume();
        if (descWeb != null) {
            descWeb.onResume();
        }
        // Resuming refreshes the basket badge and favorite icon, since either may have changed on
        // another screen.
        if (shoppingCatButton != null) {
            shoppingCatButton.updateShoppingCatNum();
        }
        if (checkIsFavorite()) {
            favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_success"));
            currentShopHasBeFavorite = true;
        } else {
            currentShopHasBeFavorite = false;
            favorite.setImageResource(ResourceIndex.getResourceId("R.drawable.favorite_flyer_icon"));
        }

    }

    /**
     * Reloads the item and redraws the page through the same path as setAndStart.
     */
    @Override
    public void updateList() {
        super.updateList();
        sendUpdateUiMsg();
    }

    /**
     * Shows the content area and fills the title and subtitle; the subtitle is hidden when null or
     * empty, and the sales info line is always hidden here.
     */
    private void updateUiView() {
        hasSlideCurrentLayout.setVisibility(View.VISIBLE);
        title_context.setText(currentItem.getTitle());

        sell_info_context.setVisibility(View.GONE);
        String currentSubtitle = currentItem.getSubtitle();
        if (currentSubtitle == null || "".equals(currentSubtitle)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(currentItem.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
        }

        // The width-0 URL only tests whether a description exists; when it does, the URL is
        // rebuilt with the screen width and loaded.
        String descUrl = MousekeTools.makeDescWebViewUrl(currentItem, 0);
        if (descUrl == null || "".equals(descUrl)) {
            descWeb.setVisibility(View.GONE);
        } else {
            descWeb.setVisibility(View.VISIBLE);
            int width = SpotliveTabBarRootActivity.getScreenWidth();
            descUrl = MousekeTools.makeDescWebViewUrl(currentItem, width);
            descWeb.loadUrl(descUrl);
        }

        updateUiWithCurrentShop();
    }

    /**
     * Rebuilds goods_current from currentItem, then asks the updateUi handler to show prices and
     * limits.
     */
    private void updateUiWithCurrentShop() {
        goods_current = getGoodsWithAttr();
        Message msg = new Message();
        msg.what = 1;
        updateUi.sendMessage(msg);
    }

}
