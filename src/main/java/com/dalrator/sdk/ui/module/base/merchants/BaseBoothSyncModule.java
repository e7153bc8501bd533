/*
 * Loads pages of booths from the server and keeps two lists in step: allBooths holds every booth
 * accepted so far, and showBooths is the copy that subclasses display through notifyAdapter.
 * getBooths picks the page from currentState and sends either a keyword-and-distance search or a
 * MerchantsTask request. Either reply goes through notifySuccessResult or notifyFailedResult,
 * which update the adapter and the no-data view, and afterOperationList then ends the pull
 * animation matching currentState. setAndStart must run first, since it sets the item that
 * getBooths checks.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseBoothSyncModule extends SpotliveModule {
    /**
     * REFRESH reloads from firstPage and replaces both lists, while LoadMore requests nextPage and
     * appends. Callers set currentState before calling getBooths, which reads it.
     */
    public static final int REFRESH = 1;
    public static final int LoadMore = 2;
    public int currentState = REFRESH;
    public int firstPage = 1;
    /**
     * This is the page for the next LoadMore. Each refresh resets it to firstPage + 1, and it
     * grows by one for each accepted page.
     */
    public int nextPage = firstPage;
    protected String filter = "Booth";
    protected String distance = "50000";
    /**
     * When true, getBooths sends the search request with distance and the filter instead of the
     * MerchantsTask request.
     */
    protected boolean searchBoothByFilterAndDistance = false;

    public List<Merchants> showBooths = new ArrayList<Merchants>();
    public List<Merchants> allBooths = new ArrayList<Merchants>();
    public BaseBoothSyncModule(Context context) {
        super(context);
    }

    public void getBooths(final boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        // Without an item from setAndStart there is nothing to query, so only the empty-state
        // check runs and no request is sent.
        if (null == item) {
            checkForums();
            afterOperationList(null);
            return;
        }
        String updateFilter = updateFilter();
        if (searchBoothByFilterAndDistance) {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
            // The search body carries distance, the subclass filter and the page from
            // getCurrentPage. Its reply is parsed as a whole by notifySuccessResult.
            JSONObject jsonParams = TaskJsonBody.json_GetBoothByDisAndKeywords(distance , updateFilter , getCurrentPage());
            task.setRequestUrl(ServerConfig.searchUrl, jsonParams);
            task.hideDialog(hideDialog);
            task.setResponseListener(new BaseTask.ResponseListener() {
                public void onFailed(String failReason) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }

                public void onSuccess(String response) {
                    notifySuccessResult(response);
                    afterOperationList(pullToRefreshLayout);
                }
            });
            task.executeFirst(taskTag);
        } else {
            // The transaction id is passed as a string together with the filter and the current
            // page.
            MerchantsTask task = new MerchantsTask(transaction.getTransactionId() + "", 4, updateFilter, getCurrentPage(), context);
            task.setTag(taskTag);
            task.hideDialog(hideDialog);
            task.setResponseListener(new BaseTask.ResponseListener() {
                public void onFailed(String failReason) {
                    notifyFailedResult();
                    afterOperationList(pullToRefreshLayout);
                }

                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the "options" field of the reply holds the booth list. A reply
                        // without it, or one that fails to parse, leaves the lists untouched, but
                        // afterOperationList still runs.
                        if (jsonObject.has("options")) {
                            String json = jsonObject.getString("options");
                            notifySuccessResult(json);
                        }
                    } catch (Exception e) {
                    }
                    afterOperationList(pullToRefreshLayout);
                }
            });
            task.executeFirst(taskTag);
        }


    }

    /**
     * Updates the empty-state view first. Then, if a layout was given, it finishes the gesture
     * matching currentState; the notify methods pass null so that only the check runs.
     */
    private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
        checkForums();
        if (null == pullToRefreshLayout) {
            return;
        }
        switch (currentState) {
            case REFRESH:
                pullToRefreshLayout.refreshFinish(0);
                break;
            case LoadMore:
                pullToRefreshLayout.loadmoreFinish(0);
                break;
        }
    }

    private void checkForums() {
        // The no-data text shows whenever showBooths is empty, for example after a refresh that
        // returned no booths.
        if (null != showBooths && showBooths.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc(MousekeTools.getTextFromResId(context, "_ui_no_data_"));
        }
    }

    /**
     * Any state other than the two constants gives page 0.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case REFRESH:
                currentPage = firstPage;
                break;
            case LoadMore:
                currentPage = nextPage;
                break;
        }
        return currentPage;
    }

    protected abstract String updateFilter();

    private void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }
    private void notifySuccessResult(String json) {
        List<Merchants> merchants = new ArrayList<Merchants>();
        try {
            // A parse failure keeps the empty list, so a failed refresh still clears both lists.
            merchants = Merchants.getMerchants(json);
        } catch (Exception e) {
        }
        int theSize = merchants.size();
        switch (currentState) {
            case REFRESH:
                allBooths.clear();
                showBooths.clear();
                for (Merchants merchant : merchants) {
                    showBooths.add(merchant);
                    allBooths.add(merchant);
                }
                // With the default firstPage of 1, the next LoadMore asks for page 2.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                // Only advance the page when the new page shares no booth with the shown ones
                int sameSize = 0;
                // Loaded booths join allBooths only when their page is accepted.
                for (Merchants merchant : merchants) {
                    for (Merchants displayMerchant : showBooths) {
                        if (merchant.getId() == displayMerchant.getId())
                            sameSize++;
                    }
                }
                // Example: with booths 1–10 shown, a page with ids 11–20 gives sameSize 0, so
                // nextPage goes from 2 to 3 and showBooths grows to 20. A page that repeats id 10,
                // or an empty page, is dropped whole, and nextPage stays the same.
                if (theSize > 0 && sameSize == 0) {
                    nextPage++;
                    allBooths.addAll(merchants);
                    showBooths.clear();
                    for (Merchants merchant : allBooths) {
                        showBooths.add(merchant);
                    }
                }
                break;
        }
        notifyAdapter();
        afterOperationList(null);
    }
    public abstract void notifyAdapter();
    /**
     * Stores the transaction and looks up its item, whose title becomes the screen title. A null
     * item makes every later getBooths call skip the request.
     */
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
    }
}
