/*
 * Shows pages supplied by a BaseAdapter in a ViewFlipper and lets the user drag them sideways,
 * with the neighbouring page drawn in a FrameLayout beneath while the drag lasts. On release the
 * gallery either animates to that page or snaps back. A release within 80 ms of the press counts
 * as a tap: it reads the slide Item at the current page index and starts a booth, product or
 * shared-item request, or opens a web view. The touch, animation and tap code all share rawX/rawY,
 * currentView, nextView and currentPageNumber. setBaseAdapter must run before touches or page
 * moves, because flipper child index and page number are kept equal.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SyncNextItemsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get every page change through setCurrentPageNumber, which is called from
 * setBaseAdapter and from each setDisplayedChild on the inner flipper.
 */
public abstract class FlingGallery extends RelativeLayout {

    /**
     * Auto flip interval in milliseconds. Default is 3500ms.
     */
    private int mViewFlipInterval = 3500;
    /**
     * Indexed by page number when a tap is handled, so its order should follow the adapter's; an
     * index with no item makes the tap do nothing.
     */
    List<Item> slideItems;

    /**
     * Holds one child per adapter position, added in adapter order, so child index N is page N.
     */
    private ViewFlipper viewFlipper;

    /**
     * Stays null until setBaseAdapter runs; while it is null, onTouchEvent consumes every event
     * and does nothing.
     */
    private BaseAdapter baseAdapter;

    /**
     * Extra gap between the current and the next view, relative to the width.
     */
    private float viewOffset = .005f;

    /**
     * Current page number
     */
    private int currentPageNumber;

    /**
     * Whether a swipe to the left shows the next page.
     */
    private boolean leftMove = true;
    /**
     * Duration of the slide animations in milliseconds.
     */
    private long durationMillis = 500;

    /**
     * Minimum left and right distance in pixels before we start turning the page.
     */
    private float minMoveDistance = 10;

    /**
     * Signed horizontal drag measured as press X minus current X, so it is positive when the
     * finger moves left.
     */
    private float currentMoveDistance;
    /**
     * Absolute horizontal and vertical drag so far, compared on each move to decide which axis the
     * gesture follows.
     */
    private float currentXMoveDistance;
    private float currentYMoveDistance;

    private Context context;

    /**
     * Sets attributeSet to null.
     * 
     * @param context
     * @param timeoutInterval
     */
    public FlingGallery(Context context, int timeoutInterval) {
        // layout must run before changeMviewFlipIntervalTime, because that method uses
        // viewFlipper, which layout creates.
        super(context);
        layout(context);
        this.context = context;
        slideItems = new ArrayList<Item>();
        changeMviewFlipIntervalTime(timeoutInterval);
    }

    public FlingGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        layout(context);
        this.context = context;
        slideItems = new ArrayList<Item>();
    }

    public FlingGallery(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        layout(context);
        this.context = context;
        slideItems = new ArrayList<Item>();
    }

    /**
     * Holds at most the single neighbour page being dragged in. It is added to the layout before
     * viewFlipper, so it is drawn beneath it.
     */
    private FrameLayout bottomFrameLayout;

    /**
     * Called whenever the displayed page changes.
     * 
     * @param newPage the page now displayed
     */
    protected abstract void setCurrentPageNumber(int newPage);

    /**
     * Change flip interval time
     */
    private void changeMviewFlipIntervalTime(int timeoutInterval) {
        mViewFlipInterval = timeoutInterval;
        viewFlipper.setFlipInterval(mViewFlipInterval);
    }

    /**
     * Press and release times; a gap under timeDifference (80 ms) between them is treated as a
     * tap.
     */
    long startTime = 0;
    long endTime = 0;
    int timeDifference = 80; // 点击时间间隔,ms

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zero pages fall through to super, one page only supports taps, and two or more pages
        // support dragging.
        final int action = event.getAction();
        if (baseAdapter == null) {
            return true;
        } else if (baseAdapter.getCount() == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                startTime = System.currentTimeMillis();
                AyLog.d("FlingGallery", "startTime:" + startTime);
                rawX = event.getRawX();
                rawY = event.getRawY();
                if (viewFlipper.isFlipping()) {
                    viewFlipper.stopFlipping();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                endTime = System.currentTimeMillis();
                AyLog.d("FlingGallery", "endTime:" + endTime);
                if (endTime - startTime < timeDifference) {
                    openWeb(currentPageNumber);
                }
                return true;
            }
        } else if (baseAdapter.getCount() > 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Stops a scrolling parent from taking the gesture while a horizontal drag may
                // start.
                requestDisallowInterceptTouchEvent(true);
                startTime = System.currentTimeMillis();
                AyLog.d("FlingGallery", "startTime:" + startTime);
                rawX = event.getRawX();
                rawY = event.getRawY();
                // 停止翻页
                if (viewFlipper.isFlipping()) {
                    viewFlipper.stopFlipping();
                }
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                currentYMoveDistance = Math.abs(rawY - event.getRawY());
                currentXMoveDistance = Math.abs(rawX - event.getRawX());
                // A mostly vertical gesture hands interception back to the parent and leaves the
                // pages untouched.
                if (currentYMoveDistance > currentXMoveDistance) {
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }

                // Example: a press at rawX 300 with the finger now at 220 gives 80, a leftward
                // drag.
                currentMoveDistance = rawX - event.getRawX(); // 操作的距离

                // Only a positive drag beyond the full flipper width is ignored; negative
                // distances are not bounded here.
                if (currentMoveDistance > viewFlipper.getWidth()) {
                    return true;
                }
                // 复原
                if (currentView != null) {
                    currentView.scrollTo(0, 0);
                }
                // 移除所有的nextView
                if (bottomFrameLayout.getChildCount() > 0) {
                    bottomFrameLayout.removeAllViews();
                }
                // The preview threshold is minMoveDistance/25, which is 0.4 px with the default of
                // 10; the full minMoveDistance is only used on release to decide whether to
                // commit.
                if (Math.abs(currentMoveDistance) < minMoveDistance / 25) {
                    return true;
                }
                // Relies on child index equalling page number, which setBaseAdapter and the
                // restart runnable keep true.
                currentView = viewFlipper.getChildAt(currentPageNumber);
                int nextPageNumber = this.currentPageNumber;

                // With leftMove a leftward drag shows the next page and a rightward one the
                // previous; leftMove false reverses this.
                if (leftMove) {
                    nextPageNumber += currentMoveDistance > 0 ? 1 : -1;
                } else {
                    nextPageNumber += currentMoveDistance > 0 ? -1 : +1;
                }
                // Wraps both ends: on page 0 of 3, a rightward drag with leftMove gives -1, which
                // becomes page 2.
                if (nextPageNumber < 0) {
                    nextPageNumber = baseAdapter.getCount() - 1;
                } else if (nextPageNumber >= baseAdapter.getCount()) {
                    nextPageNumber = 0;
                }
                nextView = baseAdapter.getView(nextPageNumber, null, null);
                bottomFrameLayout.addView(nextView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                if (currentView == null) {
                    Log.d("TestFling", "currentView为空");
                }
                if (currentView != null) {
                    // scrollTo with a positive x moves the page's content left by that many
                    // pixels, so it follows the finger.
                    currentView.scrollTo((int) (currentMoveDistance), 0);
                }
                // Places the preview one width plus a gap beyond the current page. Width 1000,
                // offset .005 and a drag of 80 give scrollTo(-925): the current content ends at
                // 920 and the next begins at 925, leaving a 5 px gap.
                if (currentMoveDistance > 0) {
                    nextView.scrollTo((int) (currentMoveDistance - bottomFrameLayout.getWidth() - viewOffset * bottomFrameLayout.getWidth()), 0);
                } else {
                    nextView.scrollTo((int) (currentMoveDistance + bottomFrameLayout.getWidth() + viewOffset * bottomFrameLayout.getWidth()), 0);
                }
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                // Gives interception back to the parent once the gesture ends.
                requestDisallowInterceptTouchEvent(false);
                endTime = System.currentTimeMillis();
                // The tap check runs before the drag is judged, so a release within 80 ms opens
                // the slide's content whatever the distance.
                if (endTime - startTime < timeDifference) {
                    openWeb(currentPageNumber);
                }
                currentMoveDistance = rawX - event.getRawX();
                // A release below minMoveDistance, or one with no preview built, does not change
                // the page.
                if (currentView == null || nextView == null || Math.abs(currentMoveDistance) < minMoveDistance) {
                    // 此处为自动回弹
                    if (currentView != null && nextView != null) {
                        // Snap-back animations only run for a positive distance, that is after a
                        // leftward drag.
                        if (currentMoveDistance > 0) {
                            if (currentView != null) {
                                AyLog.d("FlingGallery", "currentView");
                                // The start offset is the scroll as a fraction of width, e.g.
                                // scrollX 6 of 1000 gives 0.006. The animation starts there and
                                // its listener resets the real scroll, so the page does not jump.
                                currentView.startAnimation(getBackInAnimation((float) (currentView.getScrollX()) / viewFlipper.getWidth()));
                            }
                            if (nextView != null) {
                                AyLog.d("FlingGallery", "nextView");
                                nextView.startAnimation(getBackOutAnimation((float) (nextView.getScrollX()) / bottomFrameLayout.getWidth()));
                            }
                        }
                    }
                } else {
                    // Commit: the flipper's animations start from where the dragged views sit. A
                    // preview at scrollX -925 of 1000 gives -0.925, so the incoming page starts
                    // 0.925 widths right; a current page at scrollX 80 leaves from -0.08 towards
                    // -1.
                    viewFlipper.setInAnimation(getInMoveAnimation((float) (nextView.getScrollX()) / bottomFrameLayout.getWidth()));
                    viewFlipper.setOutAnimation(getOutMoveAnimation((float) (currentView.getScrollX()) / viewFlipper.getWidth()));
                    // Mirrors the page choice made in ACTION_MOVE. showNext and showPrevious go
                    // through the overridden setDisplayedChild, which updates currentPageNumber.
                    if (currentMoveDistance > 0) {
                        if (leftMove) {
                            viewFlipper.showNext();
                        } else {
                            viewFlipper.showPrevious();
                        }
                    } else {
                        if (leftMove) {
                            viewFlipper.showPrevious();
                        } else {
                            viewFlipper.showNext();
                        }
                    }
                }
                // When auto start is on, flipping resumes after the interval plus one animation
                // (3500 + 500 = 4000 ms by default). Any earlier pending restart is removed first,
                // so only one restart is ever queued.
                if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
                    if (fHandler == null) {
                        fHandler = new Handler();
                    }
                    if (fRunnable != null) {
                        fHandler.removeCallbacks(fRunnable);
                    }
                    fRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // Rebuilds every child from the adapter, advances one page, resets the
                            // animations to the full-width defaults, and then restarts flipping.
                            if (viewFlipper.getChildCount() > 0) {
                                viewFlipper.removeAllViews();
                            }
                            for (int i = 0; i < baseAdapter.getCount(); i++) {
                                View view = baseAdapter.getView(i, null, null);
                                viewFlipper.addView(view, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                            }
                            currentPageNumber++;
                            // Wraps past the end: with 3 pages, page 2 becomes 3 and then 0.
                            currentPageNumber = currentPageNumber < baseAdapter.getCount() ? currentPageNumber : 0;

                            viewFlipper.setInAnimation(getInMoveAnimation(0f));
                            viewFlipper.setOutAnimation(getOutMoveAnimation(0f));
                            viewFlipper.setDisplayedChild(currentPageNumber);
                            viewFlipper.startFlipping();

                            // Cleared after running, so the next release knows no restart is
                            // pending.
                            fRunnable = null;
                        }
                    };
                    fHandler.postDelayed(fRunnable, mViewFlipInterval + durationMillis);
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture undoes the drag with no animation, and restarts auto
                // flipping at once instead of after a delay.
                if (currentView != null) {
                    currentView.scrollTo(0, 0);
                }
                if (bottomFrameLayout.getChildCount() > 0) {
                    bottomFrameLayout.removeAllViews();
                }
                if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
                    viewFlipper.startFlipping();
                }
                return true;
            }
        }
        // Reached with zero pages, and for actions the one-page branch does not handle.
        return super.onTouchEvent(event);
    }

    /**
     * Requests product details for the id and shows the first product from the response's
     * "options" field. A null id returns at once; a failed request or a parse error is ignored
     * without notice.
     */
    private void getCurrentProduct(String productId) {
        if (null == productId) {
            return;
        }
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject jsonObject = TaskJsonBody.json_GetProductDetailsById(productId);
        task.setRequestUrl(AppHelper.requestUrl, jsonObject);
        task.hideDialog(false);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("options")) {
                        List<MerchantsProduct> products = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
                        if (products != null && products.size() > 0) {
                            MerchantsProduct product = products.get(0);
                            product.showProductDetailsBySpotlayout(context);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(String response) {
            }
        });
        task.execute();
    }

    /**
     * Works like getCurrentProduct but for a booth: the request also carries
     * "cloudProducts,booths", and the first merchant from "options" is shown. The id is not
     * checked for null here.
     */
    private void getBooth(String boothId) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject jsonObject = TaskJsonBody.json_GetBoothDetailsById(boothId, "cloudProducts,booths");
        task.setRequestUrl(AppHelper.requestUrl, jsonObject);
        task.hideDialog(false);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("options")) {
                        List<Merchants> merchants = Merchants.getMerchants(jsonObject.getString("options"));
                        if (merchants != null && merchants.size() > 0) {
                            Merchants merchant = merchants.get(0);
                            merchant.showBoothDetailsBySpotlayout(context);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(String response) {
            }
        });
        task.execute();
    }

    /**
     * Fetches items for the id and stores the one whose id matches, updating the stored copy if
     * one exists or inserting it otherwise, then displays it. Parse errors are printed; request
     * failures are ignored.
     */
    private void getShareBox(long itemId) {
        try {
            SyncNextItemsTask getNoteDetailTask = new SyncNextItemsTask(context, itemId);
            getNoteDetailTask.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<Item> items = JsonParser.getNoteList(response, itemId);
                        Item newItem = null;
                        // The loop does not stop at a match, so if several items share the id, the
                        // last one wins.
                        for (Item item : items) {
                            if (item.getItemId().longValue() == itemId) {
                                newItem = item;
                            }
                        }
                        if (newItem != null) {
                            Item orgItem = MousekeTools.getItemFromItemId(newItem.getItemId(), newItem.getParentId());
                            if (orgItem != null) {
                                MousekeTools.updateItem(orgItem, newItem, true);
                            } else {
                                SpotLiveEngine.itemDao.insert(newItem);
                            }

                            newItem.displayNextModuleInBanner(context);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String body) {

                }
            });
            getNoteDetailTask.execute();
        } catch (Exception e) {
        }

    }

    /**
     * Called on a tap. An index outside slideItems throws inside the try, leaves item null and
     * returns quietly.
     */
    private void openWeb(int pageIndex) {
        Item item = null;
        try {
            item = slideItems.get(pageIndex);
        } catch (Exception e) {
        }
        if (item == null) {
            return;
        }
        // The title carries the tap target: either a JSON object naming booth, product or shared
        // item, or plain text handled below.
        String url = item.getTitle();
        if (MousekeTools.isJsonString(url)) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                // The three keys are checked independently, so one title holding several keys
                // starts several requests, in the order booth, product, shared item.
                if (jsonObject.has("pushBoothDVC")) {
                    // Each key's value is read as a string and parsed again as its own JSON
                    // object.
                    JSONObject jobject = new JSONObject(jsonObject.getString("pushBoothDVC"));
                    if (jobject.has("boothId")) {
                        String boothID = jobject.getString("boothId");
                        getBooth(boothID);
                    }
                }
                if (jsonObject.has("pushProductDVC")) {
                    JSONObject jobject = new JSONObject(jsonObject.getString("pushProductDVC"));
                    if (jobject.has("productId")) {
                        String productId = jobject.getString("productId");
                        getCurrentProduct(productId);
                    }
                }
                if (jsonObject.has("pushShareboardDVC")) {
                    JSONObject jobject = new JSONObject(jsonObject.getString("pushShareboardDVC"));
                    if (jobject.has("itemId")) {
                        String itemId = jobject.getString("itemId");
                        // A non-numeric itemId throws NumberFormatException, which is caught below
                        // and only printed.
                        long noteId = Long.parseLong(itemId);
                        getShareBox(noteId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // A title that is not a number leaves 0. So "abc" takes the web-view path, while
            // "5000" fetches shared item 5000; any value up to 1000 counts as not an item id.
            long shareItemId = 0;
            try {
                shareItemId = Long.parseLong(url);
            } catch (Exception e) {
            }
            if (shareItemId <= 1000) {
                // The URL from MousekeTools.getUrl is stored in AppHelper.emptyTag, and the
                // web-view module opens only if it is non-empty.
                AppHelper.emptyTag = MousekeTools.getUrl(item);
                if (!AppHelper.emptyTag.equals("")) {
                    MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_AnotherWebViewModule, context);
                }
            } else {
                getShareBox(shareItemId);
            }
        }
    }

    /**
     * Screen coordinates of the press, captured on ACTION_DOWN and used for every later move and
     * release.
     */
    private float rawX;
    private float rawY;

    /**
     * Neighbour page built during a drag and held in bottomFrameLayout; this reference is kept
     * even after the view is removed from it.
     */
    private View nextView;

    /**
     * Layout components.
     * 
     * @param context
     */
    private void layout(Context context) {

        // Setup bottomFrameLayout
        {
            bottomFrameLayout = new FrameLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(bottomFrameLayout, layoutParams);
        }

        // Setup viewFlipper.
        {
            viewFlipper = new ViewFlipper(context) {

                @Override
                public void onDetachedFromWindow() {
                    // Any exception from the framework's detach is swallowed and flipping is
                    // stopped instead.
                    try {
                        super.onDetachedFromWindow();
                    } catch (Exception e) {
                        stopFlipping();
                    }
                }

                @Override
                public void setDisplayedChild(int whichChild) {
                    // The super call runs first, then the requested index is wrapped into the
                    // adapter's range and mirrored into currentPageNumber. With 3 pages, 3 becomes
                    // 0 and -1 becomes 2, and the subclass is notified.
                    super.setDisplayedChild(whichChild);
                    if (baseAdapter != null) {

                        whichChild = whichChild >= baseAdapter.getCount() ? 0 : whichChild;
                        whichChild = whichChild < 0 ? baseAdapter.getCount() - 1 : whichChild;
                        currentPageNumber = whichChild;
                        setCurrentPageNumber(currentPageNumber);
                    }
                }
            };
            // Uses the field's default here; the constructor that takes a timeout replaces it
            // right after layout returns.
            viewFlipper.setFlipInterval(mViewFlipInterval);
            // Passing 0 selects full-width default animations, set up for automatic flips.
            viewFlipper.setInAnimation(getInMoveAnimation(0.0f));
            viewFlipper.setOutAnimation(getOutMoveAnimation(0.0f));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(viewFlipper, layoutParams);
        }
    }

    /**
     * The pending auto-flip restart posted on release, or null when none is pending.
     */
    private Runnable fRunnable;
    /**
     * Created on the first release that needs it, and reused afterwards.
     */
    private Handler fHandler;

    /**
     * Returns the slide-in animation for the incoming view.
     */
    private Animation getInMoveAnimation(float current) {
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new AccelerateInterpolator());

        TranslateAnimation translateAnimation;

        // An exact float compare, so only a fraction of exactly 0 selects the default full-width
        // start.
        if (current == 0.0) {
            float f;
            f = leftMove ? (float) 1.0 + viewOffset : (float) -1.0 - viewOffset;
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -current, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (bottomFrameLayout.getChildCount() > 0) {
                        bottomFrameLayout.removeAllViews();
                    }
                }
            });
        }
        translateAnimation.setDuration(durationMillis);

        animation.addAnimation(translateAnimation);
        return (animation);
    }

    /**
     * Returns the slide-out animation for the outgoing view.
     */
    private Animation getOutMoveAnimation(float current) {
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new AccelerateInterpolator());
        TranslateAnimation translateAnimation;

        if (current == 0.0) {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    !leftMove ? 1.0f : -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -current, Animation.RELATIVE_TO_SELF,
                    current > 0 ? -1.0f : (float) 1.0, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Resets the drag scroll as the translation begins, since the translation
                    // alone now positions the view.
                    if (currentView != null) {
                        currentView.scrollTo(0, 0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
        translateAnimation.setDuration(durationMillis);
        animation.addAnimation(translateAnimation);
        return (animation);
    }

    /**
     * Returns the animation that moves the next view back out after a too short swipe.
     */
    private Animation getBackOutAnimation(float current) {
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new DecelerateInterpolator());

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -current,
                Animation.RELATIVE_TO_SELF, current > 0 ? (float) -1.0 : (float) 1.0, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        translateAnimation.setDuration(durationMillis);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (nextView != null) {
                    nextView.scrollTo(0, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomFrameLayout.getChildCount() > 0) {
                    bottomFrameLayout.removeAllViews();
                }
            }
        });

        animation.addAnimation(translateAnimation);
        return (animation);
    }

    /**
     * Returns the animation that moves the current view back into place after a too short swipe.
     */
    private Animation getBackInAnimation(float current) {
        AnimationSet animation = new AnimationSet(true);
        animation.setInterpolator(new DecelerateInterpolator());
        TranslateAnimation translate2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -current, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translate2.setDuration(durationMillis);

        translate2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (currentView != null) {
                    currentView.scrollTo(0, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        animation.addAnimation(translate2);
        return (animation);
    }

    /**
     * Flipper child being dragged, set on each move from currentPageNumber and used by the release
     * and the animation listeners.
     */
    private View currentView;

    /**
     * Set gallery status autoStart.
     * 
     * @param state
     */
    public void setAutoStart(boolean state) {
        // This flag also decides whether a release queues the delayed restart in onTouchEvent.
        viewFlipper.setAutoStart(state);
    }

    /**
     * Set auto flipping interval.
     * 
     * @param milliSecs
     */
    public void setFlipInterval(int milliSecs) {
        // The restart delay after a drag also uses this value, plus durationMillis.
        mViewFlipInterval = milliSecs;
        viewFlipper.setFlipInterval(mViewFlipInterval);
    }

    /**
     * Set left to right motion.
     * 
     * @param state
     */
    public void setLeftMove(boolean state) {
        // Rebuilds the default animations, because their direction depends on leftMove.
        leftMove = state;
        viewFlipper.setInAnimation(getInMoveAnimation(0.0f));
        viewFlipper.setOutAnimation(getOutMoveAnimation(0.0f));
    }

    /**
     * Set how far a swipe must go before the page changes.
     * 
     * @param distance
     */
    public void setMinMoveDistance(float distance) {
        // Sets the commit threshold on release, and one 25th of it as the threshold for showing
        // the preview during a move.
        minMoveDistance = distance;
    }

    /**
     * Allow user to set the duration time in millisec.
     * 
     * @param millis
     */
    public void setDurationMillis(long millis) {
        // Applies only to animations built after this call; the defaults set in layout keep 500 ms
        // until something rebuilds them, such as setLeftMove.
        durationMillis = millis;
    }

    /**
     * Get Base Adapter
     * 
     * @return the adapter
     */
    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Stops viewFlipper.
     */
    public void stopFlipping() {
        viewFlipper.stopFlipping();
    }

    /**
     * Starts viewFlipper.
     */
    public void startFlipping() {
        viewFlipper.startFlipping();
    }

    /**
     * Is current view flipping?
     * 
     * @return true or false
     */
    public boolean isFlipping() {
        return (viewFlipper.isFlipping());
    }

    /**
     * Is viewFlipper set to autoStart.
     * 
     * @return true or false
     */
    public boolean isAutoStart() {
        return (viewFlipper.isAutoStart());
    }

    /**
     * Get current page number.
     * 
     * @return Current page.
     */
    public int getCurrentPageNumber() {
        return (currentPageNumber);
    }

    /**
     * 当前的页面切换到下一个面板
     */
    public void showNext() {
        // ViewAnimator's showNext calls the overridden setDisplayedChild, so currentPageNumber and
        // the subclass stay in step.
        viewFlipper.showNext();
    }

    /**
     * 当前的页面切换到上一个面板
     */
    public void showPrevious() {
        viewFlipper.showPrevious();
    }

    /**
     * Set Base Adapter. Base adapter should always be set before show next or previous or moveTo
     * operation.
     * 
     * @param adapter
     */
    public void setBaseAdapter(BaseAdapter adapter) {
        // The adapter must not be null, since getCount is called on it right away. Flipping is
        // stopped before the children are replaced and is not restarted here.
        baseAdapter = adapter;
        // 先停止自动翻页，再加入组件
        if (viewFlipper.isFlipping()) {
            viewFlipper.stopFlipping();
        }
        if (viewFlipper.getChildCount() > 0) {
            viewFlipper.removeAllViews();
        }
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            View view = baseAdapter.getView(i, null, null);
            viewFlipper.addView(view, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        if (baseAdapter.getCount() > 0) {
            // Keeps the displayed index if it is still in range, maps a negative index to the last
            // page, and otherwise uses 0. Example: showing child 4 when the new adapter has 3
            // pages gives page 0.
            currentPageNumber = viewFlipper.getDisplayedChild() < baseAdapter.getCount() ? viewFlipper.getDisplayedChild() < 0 ? baseAdapter
                    .getCount() - 1 : viewFlipper.getDisplayedChild() : 0;
            setCurrentPageNumber(currentPageNumber);
        }
    }

    /**
     * Move to desired position.
     * 
     * @param pageNumber to move to.
     */
    public void moveToPosition(int pageNumber) {
        // Clamps instead of wrapping, unlike setDisplayedChild: with 3 pages, 7 goes to page 2 and
        // -5 to page 0. The adapter must be set first.
        if (pageNumber < 0) {
            pageNumber = 0;
        } else if (pageNumber >= baseAdapter.getCount()) {
            pageNumber = baseAdapter.getCount() - 1;
        }
        viewFlipper.setDisplayedChild(pageNumber);
    }

    /**
     * Set the gap between the current and the next view, relative to the width.
     * 
     * @param offset
     */
    public void setViewOffset(float offset) {
        viewOffset = offset;
    }

    /**
     * The previous list is emptied before the given list replaces it, unless it is the same list.
     * Taps look up slides in this list by page index.
     */
    public void setSlideItems(List<Item> slideItems) {
        // clear works on the old list object itself, so any other holder of that list also sees it
        // emptied.
        if (this.slideItems != slideItems) {
            this.slideItems.clear();
        }
        this.slideItems = slideItems;
    }
}
