/*
 * Shows a paged list of booths (Merchants) fetched from the sync server and opens a booth screen
 * when a row is tapped. setAndStart builds the adapter over the inherited showList, starts the
 * first load through getData and installs the click handler. getData delegates to getBooths, which
 * builds a tag from the last stored city and the transaction's item title, posts it with the
 * current page, and passes the parsed booths or a failure to the base list's notify methods. Which
 * detail screen a tap opens depends on the first CurrentApp check that passes.
 */
package com.dalrator.sdk.ui.module.zhaohuoer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.lazyboss.ProductManagerModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zhaohuoer_BoothList extends ListViewModule<Merchants> {

    public M_Zhaohuoer_BoothList(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        syncDate(false);
        super.setAndStart(transaction);
        // The adapter reads showList directly, so each row shows whatever the base class has put
        // into that list after a load. When cAisZhaohuoer is true, the address is hidden in every
        // row.
        MMMerchantAdapter mMerchantAdapter = new MMMerchantAdapter(showList);
        if (CurrentApp.cAisZhaohuoer())
            mMerchantAdapter.hideAddress(true);
        setListAdapter(mMerchantAdapter);
        // On the first load no pull-to-refresh layout is passed, and hideTishi is false, so the
        // request's dialog is not hidden.
        getData(false, null);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps that arrive while the list is empty.
                if (showList.size() == 0)
                    return;
                // ListView positions include header rows, so the header count is subtracted to map
                // the tap onto showList; with one header, a tap at position 3 reads
                // showList.get(2).
                position -= pullableListView.getHeaderViewsCount();
                Merchants booth = showList.get(position);
                // The first matching app check wins. The final else opens the Chucheng details by
                // booth id for any app not matched above.
                if (CurrentApp.currentAppIsMiaomu() || CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth())
                    Merchants.showBoothDetailsLikeMM(context, booth);
                else if (CurrentApp.currentAppIsQuanminmianfei())
                    Merchants.showQipeiBoothDetails(context, booth);
                else if (CurrentApp.currentAppIsChuchengzhuangyuan() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    // The booth is stored in the static ProductManagerModule.currentBooth before
                    // displayNextUi opens the LazyBossCates frame, so the value is already set
                    // when that frame opens.
                    ProductManagerModule.currentBooth = booth;
                    MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_LazyBossCates, "", null, SpotLiveEngine.userInfo, context);
                } else
                    Merchants.showChuchengBoothDetails(context, booth.getId());
            }
        });
    }

    /**
     * Left empty, so no filtering step is applied to the shown list.
     */
    @Override
    protected void filterShowList() {
    }

    /**
     * No custom header view is supplied.
     */
    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    public void getData(boolean hideTishi, final PullToRefreshLayout pullToRefreshLayout) {
        getBooths(hideTishi, pullToRefreshLayout);
    }

    /**
     * Builds one request for the current page. A success reply with an options field goes to
     * notifySuccessResult. An error reply, a reply without options or a failed request goes to
     * notifyFailedResult.
     */
    private void getBooths(boolean hideTishi, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity b = new Task_Body_JsonEntity(context);
        String city = getLazyBossLastCity(context);
        // Every "-" is removed and the ends are trimmed, so "A-B " becomes "AB".
        city = city.replace("-", "").trim();
        item = MousekeTools.getItemWithTransaction(transaction);
        String tag;
        // Tag rules: with an item and a non-empty city and title, city "AB" and title "Tea" give
        // "AB;Tea". With an item but an empty city, or a null or empty title, the tag is the title
        // as it stands, which may be null. With no item, the tag is the city alone, which may be
        // empty.
        if (item != null) {
            tag = item.getTitle();
            if (!"".equals(city) && (tag != null && !tag.equals("")))
                tag = city + ";" + tag;
        } else {
            tag = city;
        }
        // Asks for the cloudProducts and booths fields for this tag, using getCurrentPage for
        // paging and ServerConfig.invalidId as the last argument.
        JSONObject json = TaskJsonBody.json_GetBoothWithAddress(tag, null, "cloudProducts,booths", getCurrentPage(),
                ServerConfig.invalidId);
        // hideTishi is passed straight through, so pull-to-refresh calls can suppress the request
        // dialog.
        b.hideDialog(hideTishi);
        b.setRequestUrl(ServerConfig.syncUrl, json);
        b.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                if (!AyResponseTool.hasError(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without "options" is reported as a failed load, so a
                        // pull-to-refresh started here is still ended by this path.
                        if (jsonObject.has("options")) {
                            List<Merchants> booths = Merchants.getMerchantsFromJsonArray(jsonObject.getString("options"));
                            notifySuccessResult(booths, pullToRefreshLayout);
                        } else
                            notifyFailedResult(pullToRefreshLayout);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    notifyFailedResult(pullToRefreshLayout);
            }

            @Override
            public void onFailed(String err) {
                notifyFailedResult(pullToRefreshLayout);
            }
        });
        b.execute();
    }
}
