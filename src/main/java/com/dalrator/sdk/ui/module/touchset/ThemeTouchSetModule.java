/*
 * Builds a vertically stacked page of content blocks from the hood items attached to a
 * transaction, adding one block at a time. setAndStart reads spacing settings, hooks up a touch
 * listener and starts a data sync, gated on login when the transaction requires it. Once data
 * arrives, updateList calls addAllHood, which filters the hood list and starts a 10 ms timer. Each
 * tick posts through UpdateUiHander to addNextItem, which appends the next block plus a spacer.
 * Adding pauses while a finger is down, and the timer stops when the list is used up or cleared by
 * ayRecycle.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ThemeTouchSetModule extends SpotliveModule implements NotifyMacroDataInterface
{
    /**
     * Type codes parsed from Item.getTouchSetItemType(); getTouchSetItemInterface maps each code
     * to a view builder, and any code not listed falls back to the 3x3 title grid.
     */
    private static final int caption_list_hood = 1;
    private static final int stack_hood = 2;
    private static final int for_fantastic_hood = 3;
    private static final int left_photo_hood = 4;
    private static final int right_photo_hood = 5;
    private static final int open_space_hood = 6;
    private static final int bar_hood = 7;
    private static final int notebook_hood = 8;
    private static final int trip_left_hood = 9;
    private static final int trip_right_hood = 10;
    private static final int regular_hood = 11;
    private static final int grid_right_hood = 12;
    private static final int grid_top_hood = 13;
    private static final int hyper_caption_list_hood = 14;
    private static final int forumHood = 20;
    private static final int hood_everyBody = 500;
    private static final int hood_Empty = 15;
    private static final int align_left_gridview = 16;
    private static final int wavelineView = 17;
    private static final int legsOnRightView = 18;
    private static final int legsOnRightView_ = 19;
    private static final int hood_Countdown = 21;
    /**
     * Set true on ACTION_DOWN and false on ACTION_UP by the listener in setAndStart; while true,
     * addNextItem skips its tick so blocks are not inserted during a touch gesture.
     */
    private boolean isScroll = false;
    /**
     * Index of the next hood to add; equal to the list size once every block is on screen, which
     * is what stops the timer.
     */
    private int addItemIndex = 0;
    /**
     * Maximum number of hoods kept by initShowItems; any beyond the first 20 are dropped.
     */
    private static final int hoodCount = 20;

    /**
     * Static and shared by every instance; ayRecycle calls clear() on each entry and then empties
     * the list.
     */
    public static List<TouchSetTimer> touchSetTimers;

    private UpdateUiHander updateUiHander;

    private FrameLayout.LayoutParams spaceParam;
    FrameLayout.LayoutParams params_Warp;

    List<Item> showTouchSetItems;

    Timer timer;
    TimerTask timerTask;

    /**
     * Sets the gap between blocks: 1 px for two specific secret-key values, otherwise one sixtieth
     * of the screen height, e.g. 1920 / 60 = 32 px. initSpaceHeight may later replace this.
     */
    public ThemeTouchSetModule(Context context) {
        super(context);
        spaceHeight = 1;
        if(!SpotLiveEngine.SecretKey.equals("55114374e79f9") && !SpotLiveEngine.SecretKey.equals("553c70a18326d")){
        	spaceHeight = SpotliveTabBarRootActivity.getScreenHeight() / 60;
        }
        slideViewModule = new SlideViewModule(context);
        // One app gets no bottom padding under the slide module; the others get a gap of
        // spaceHeight below it.
        if (CurrentApp.currentAppIsKongshenghuo()) {
            slideViewModule.setPadding(0, 0, 0, 0);
        } else {
            slideViewModule.setPadding(0, 0, 0, spaceHeight);
        }
        slideViewModule.hideBottomLine();
        params_Warp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.
            MATCH_PARENT , FrameLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Order matters: the hood list must be filtered before the timer starts reading it, and the
     * slide module is added first so it sits above every block.
     */
    private void addAllHood() {
        initShowItems();
        hasSlideCurrentLayout.addView(slideViewModule, params);
        addItemView2ScrollView();
    }

    private void addItemView2ScrollView() {
    	// spaceParam must exist before the first timer tick, because addNextItem uses it for every
    	// spacer.
    	spaceParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, spaceHeight);
        startTimer();
    }

    /**
     * Runs once per timer tick on the UI thread and adds at most one block. A null list means
     * ayRecycle has run, so the timer is stopped. An empty list stops the timer on the first tick.
     */
    private void addNextItem() {
        if(showTouchSetItems == null) {
            stopTimer();
            return;
        }
        int size = showTouchSetItems.size();
        if (!isScroll && addItemIndex != size) {
            Item item = showTouchSetItems.get(addItemIndex);
            // A type string that is not numeric makes parseInt throw NumberFormatException; an
            // unmatched number gets the default builder.
            TouchSetItemInterface touchSetItemInterface = getTouchSetItemInterface(Integer
                .parseInt(item.getTouchSetItemType()));
            View view = touchSetItemInterface.getView(item);
            view.setBackgroundColor(ThemeColors.white);
            touchSetItemInterface.initView();
            int childHeight = touchSetItemInterface.getChildHeight();
            // Only the one app checked here gets the builder's fixed height. All other apps, and
            // any builder that reports height_warp, get wrap-content params.
            if (childHeight != TouchParent.height_warp && CurrentApp.currentAppIsMiaocai()) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.MATCH_PARENT, childHeight);
                hasSlideCurrentLayout.addView(view, params);
            } else {
                hasSlideCurrentLayout.addView(view, params_Warp);
            }
            // A spacer goes after every block except the last. For 3 hoods, spacers follow indices
            // 0 and 1 only, and a single hood gets no spacer.
            if (size > 1 &&
                    addItemIndex != size - 1) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(spaceParam);
                linearLayout.setBackgroundColor(0);
                hasSlideCurrentLayout.addView(linearLayout, spaceParam);
            }
            addItemIndex++;

        } else {
            // Reached both while isScroll is true and once all items are added; only the latter
            // stops the timer, so a touch pause keeps the timer running.
            if (addItemIndex == size) {
                stopTimer();
            }
        }
    }

    /**
     * Returns a new builder on every call. Some codes pick their builder by the current app, and
     * unknown codes get the 3x3 title grid.
     */
    private TouchSetItemInterface getTouchSetItemInterface(

    int type) {
        AyLog.d("Hood", "type -- >" + type);
        TouchSetItemInterface touchSetItemInterface;
        switch (type) {
        case caption_list_hood:
            touchSetItemInterface = new NormalListUnikey(context);
            break;
        case stack_hood:
            touchSetItemInterface = new OnlyOnePictureListUnikey(context);
            break;
        case for_fantastic_hood:
            touchSetItemInterface = new RandomFourItemGridViewUnikey(context);
            break;
        case left_photo_hood:
            touchSetItemInterface = new ThreePictureLeftBigUnikey(context);
            break;
        case right_photo_hood:
            touchSetItemInterface = new ThreePictureRightBigUnikey(context);
            break;
        case open_space_hood:
            touchSetItemInterface = new TouchGridViewUnikey(context);
            break;
        case bar_hood:
            touchSetItemInterface = new TouchHlistViewUnikey(context);
            break;
        case notebook_hood:
            touchSetItemInterface = new TwoVerticalListUnikey(context);
            break;
        case trip_left_hood:
            touchSetItemInterface = new YiHaoDianLeftBigImgUnikey(context);
            break;
        case trip_right_hood:
            touchSetItemInterface = new YiHaoDianRightBigImgUnikey(context);
            break;
        case regular_hood:
            touchSetItemInterface = new TouchGridview3x3OnlyTitle(context);
            break;
        case grid_top_hood:
            touchSetItemInterface = new TouchGridView3x3ImgTitleAndSub(context);
            break;
        case grid_right_hood:
            touchSetItemInterface = new TouchGridView3x3ImgAndTitle(context);
            break;
        case hyper_caption_list_hood:
            touchSetItemInterface = new Touch58CityHood(context);
            break;
        case legsOnRightView:
            touchSetItemInterface = new RandomTxtImgHood(context);
            break;
        case legsOnRightView_:
            touchSetItemInterface = new NormalTxtImgHood(context);
            break;
        case forumHood:
            touchSetItemInterface = new ForumHood(context);
            break;
        case hood_everyBody:
            if(CurrentApp.cAisJixie()){
                touchSetItemInterface = new JXNewReleaseHood(context);
            }else {
                touchSetItemInterface = new TouchGridview3x3OnlyTitle(context);
            }
            break;
        case hood_Empty:
            if (CurrentApp.currentAppIsLoveTheCity() || CurrentApp.currentAppIsShangchengshenghuo()) {
                touchSetItemInterface = new ForumHood(context);
            } else {
                touchSetItemInterface = new CountdownHood(context);
            }
            break;

        case align_left_gridview:
             touchSetItemInterface = new TouchAlignleftGridview(context);
            break;
            
        case wavelineView:
             touchSetItemInterface = new WavelineHood(context);
            break;
        case hood_Countdown:
            touchSetItemInterface = new CountdownHood(context);
            break;
        // Covers any code without a case, such as an unused value or a negative one.
        default:
           touchSetItemInterface = new TouchGridview3x3OnlyTitle(context);
            break;
        }
        return touchSetItemInterface;
    }

    /**
     * Reads the spacing from the item behind the transaction and installs the touch listener
     * before any sync. The data sync later leads to updateList and addAllHood.
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);
        item = MousekeTools.getItemWithTransaction(transaction);
        initSpaceHeight(item);
        showSlide(false);
        updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
            @Override
            public void onUpdateUi() {
                updateUi();
            }
        });
        // Returns false so the touch event is only observed and still reaches the scrolling
        // layout.
        hasSlideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isScroll = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isScroll = false;
                    break;
                }
                return false;
            }
        });
        // When the transaction requires login, data syncs only if the user is already logged in.
        // Otherwise loginSuccess triggers the sync after login.
        if (DalratorLoginAdapter.needLogin(transaction, this, false)) {
            if (DalratorLoginAdapter.hasLogin()) {
                syncData();
            }
        } else {
            syncData();
        }

    }

    /**
     * Loads the hoods for the transaction, drops those without show items, then keeps at most
     * hoodCount.
     */
    private void initShowItems() {
        showTouchSetItems = MousekeTools.getHoodItems(transaction.getTransactionId(), 0, 1);
        int size = showTouchSetItems.size();
        if(size == 0) return;
        // Walks backwards so that removing index i does not shift the indices still to be checked.
        for (int i = size -1; i >= 0; i--) {
            Item item = showTouchSetItems.get(i);
            List<Item> showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
            if (showItems == null || showItems.size() == 0 ) {
                showTouchSetItems.remove(i);
            }
        }
        int showItemSize = showTouchSetItems.size();
        // E.g. 25 hoods with 3 empty leaves 22; the loop removes indices 21 and 20, leaving
        // exactly 20.
        if (showItemSize > hoodCount) {
            for (int i = showItemSize - 1; i > hoodCount - 1; i--) {
                showTouchSetItems.remove(i);
            }
        }
    }

    @Override
    public void notifyMacro() {
    }

    /**
     * This initializer runs before the constructor body, so the constructor's value replaces the
     * 0.
     */
    int spaceHeight = 0;
    /**
     * If option7 is a JSON string with "spaceLength", that value becomes the block gap and the
     * slide padding. A JSON string without the key still reapplies the current spaceHeight as
     * padding. Parse errors are printed and the previous value is kept.
     */
    private void initSpaceHeight(Item item) {
        if (item != null) {
            String option7 = item.getOption7();
            if (MousekeTools.isJsonString(option7)) {
                try {
                    JSONObject jsonObject = new JSONObject(option7);
                    if (jsonObject.has("spaceLength")) {
                        spaceHeight = jsonObject.getInt("spaceLength");
                    }
                    slideViewModule.setPadding(0, 0, 0, spaceHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts with no delay and repeats every 10 ms. run() executes on the Timer's own thread, so
     * it only posts a message, and the view change happens in updateUi on the handler's thread.
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateUiHander.sendUpdateUiMsg();
            }
        };
        timer.schedule(timerTask, 0, 10);
    }

    /**
     * Cancels both the timer and its task and nulls them, so a second call does nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    private void updateUi() {
        addNextItem();
    }

    /**
     * Nulling showTouchSetItems also makes any pending timer tick stop the timer in addNextItem.
     */
    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if ( showTouchSetItems != null) {
            showTouchSetItems.clear();
            showTouchSetItems = null;
        }
        if(touchSetTimers != null && touchSetTimers.size() > 0){
            for (TouchSetTimer touchSetTimer : touchSetTimers) {
                touchSetTimer.clear();
            }
            touchSetTimers.clear();
        }
    }

    /**
     * Called once data is available; it builds the page and hides the no-data view.
     */
    @Override
    public void updateList() {
        super.updateList();
        addAllHood();
        hideNodataLayout();
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        syncData();
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
    }

    /**
     * When login is required and the user is logged out, the login UI is shown and no sync
     * happens. Otherwise the login UI is hidden and data syncs only if none is mounted yet.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (DalratorLoginAdapter.needLogin(transaction, this, false)) {
            if (DalratorLoginAdapter.hasLogin()) {
                hideLoginUi();
                if (!hasMountData) {
		            syncData();
                }
            } else {
                showLoginUi();
            }
        } else {
            hideLoginUi();
            if (!hasMountData) {
            	syncData();
            }
        }
    }
}
