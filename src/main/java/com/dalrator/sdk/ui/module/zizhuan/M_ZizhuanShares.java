/*
 * A pull-to-refresh list of Mission entries in one of two modes, "my shares" or "my ads", chosen
 * from JSON passed in by the previous screen. On start, setAndStart reads the mode and title, sets
 * up an adapter whose row right-action deletes an entry after confirmation, and loads the first
 * page. Each load, including refreshes through getData, posts a paged request whose body depends
 * on the mode. The parsed results go back to the base list through notifySuccessResult or
 * notifyFailedResult.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.view.View;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.MissionAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ZizhuanShares extends ListViewModule<Mission> {

    /**
     * Mode values that the caller sends under type_Show. They also select the adapter's show type:
     * 5 for ads and 6 for shares.
     */
    public final static int key_MyShares = 0x01;
    public final static int key_MyAds = 0x02;
    public final static String type_Show = "type_Show";
    public final static String zzShareTitle_key = "zzShareTitle_key";
    /**
     * With no caller JSON, or no type_Show key in it, the list runs in shares mode.
     */
    private int currentType = key_MyShares;
    private String currentTitle = "";
    /**
     * Set to 1 for ads and 0 for shares in initTitle; any other mode leaves it at its previous
     * value.
     */
    private int hasSlideShow = 0;

    public M_ZizhuanShares(Context context) {
        super(context);
    }

    @Override
    public View initCustomHeadView() {
        return null;
    }

    @Override
    protected void filterShowList() {
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        initCurrentType();
        initTitle();
        // The adapter shares showList with the base list, so removing an entry here and calling
        // notifyAdapter updates the rows.
        MissionAdapter adapter = new MissionAdapter(showList,
                pullableListView.getRightViewWidth(),
                new MissionAdapter.IOnItemRightClickListener() {

                    @Override
                    public void onRightClick(View v, final int position) {
                        // Deleting is permanent on the server, so nothing is sent until the user
                        // confirms the dialog.
                        AyDialog.showSimpleMsg(
                                context,
                                "删除后该广告链接将永久无法访问,"
                                                + "确认删除吗?",
                                new AyDialog.AyDialogListener() {

                                    @Override
                                    public void afterClick() {
                                        // The row is read from showList when the user confirms.
                                        // The captured ad object, not the index, is then removed
                                        // on success.
                                        final Mission ad = showList.get(position);
                                        Task_Body_JsonEntity task = new Task_Body_JsonEntity(
                                                context);
                                        // The story id is appended to the discard URL as a path
                                        // segment, for example base + "/" + sid. The request has
                                        // no JSON body.
                                        String str_url = ServerConfig.forumDiscardStoryUrl
                                                + "" + "/" + ad.sid;
                                        task.hideDialog(false);
                                        task.setRequestUrl(str_url, null);
                                        task.setResponseListener(new BaseTask.ResponseListener() {

                                            @Override
                                            public void onSuccess(String res) {
                                                // A response that AyResponseTool reports as an error
                                                // leaves the list untouched, and so does a transport
                                                // failure, because onFailed is empty.
                                                if (!AyResponseTool
                                                        .hasError(res)) {
                                                    showList.remove(ad);
                                                    pullableListView
                                                            .hideParItem();
                                                    notifyAdapter();
                                                }
                                            }

                                            @Override
                                            public void onFailed(String error) {

                                            }
                                        });
                                        task.execute();
                                    }
                                });

                    }
                });
        // An unknown mode keeps the default 6. For example, type_Show 3 shows rows in the shares
        // style.
        int showType = 6;
        switch (currentType) {
        case key_MyAds:
            showType = 5;
            break;
        case key_MyShares:
            showType = 6;
            break;
        default:
            break;
        }
        adapter.setShowType(showType);
        setCanDeleteByPull(true);
        setListAdapter(adapter);
        // The first page is loaded with the progress dialog shown and no refresh layout to close.
        getData(false, null);
    }

    // 接收点击我的分享，我的广告传过来的值
    private void initCurrentType() {
        // Missing transmit data or an empty string leaves the defaults in place. If getInt or
        // getString throws on a badly typed value, any field already read stays set.
        Transmit transmit = (Transmit) getObject();
        if (transmit != null) {
            String json_str = transmit.jsonString;
            if (json_str == null || "".equals(json_str))
                return;
            JSONObject json = null;
            try {
                json = new JSONObject(json_str);
                if (json.has(type_Show))
                    currentType = json.getInt(type_Show);
                if (json.has(zzShareTitle_key))
                    currentTitle = json.getString(zzShareTitle_key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTitle() {
        switch (currentType) {
        case key_MyAds:
            hasSlideShow = 1;
            break;
        case key_MyShares:
            hasSlideShow = 0;
            break;
        default:
            break;
        }
        // currentTitle starts as an empty string and getString never yields null, so setTitle
        // always runs, with empty text when no title was passed.
        if (currentTitle != null)
            setTitle(currentTitle);
    }

    @Override
    public void getData(boolean hideDialog, final PullToRefreshLayout layout) {
        // The base list calls this for refreshes and further pages, passing the layout whose
        // refresh state is finished in the callbacks.
        getAds(hideDialog, layout);
    }

    /**
     * 根据currentType请求数据
     * 
     * @param hideDialog
     */
    private void getAds(boolean hideDialog, final PullToRefreshLayout layout) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        JSONObject request_json = getRequestJson();
        task.setRequestUrl(ServerConfig.forumMyStoriesUrl, request_json);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                List<Mission> lp = Mission.getMyAds(result);
                // Mission.getMyAds parses the response in both modes; the mode only changes the
                // request body.
                notifySuccessResult(lp, layout);
            }

            @Override
            public void onFailed(String error) {
                notifyFailedResult(layout);
            }
        });
        task.execute();
    }

    /**
     * 我的广告请求带轮播，我的分享请求不带轮播
     * 
     * @return
     */
    private JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        // Ads mode sends, for example, {"page":2,"hasSlideshow":1,"hasSocialAd":0}, and shares
        // mode sends {"page":2,"hasSlideshow":0}. Any other mode has no case here, so an empty
        // JSON object is posted.
        switch (currentType) {
        case key_MyAds:
            try {
                json.put("page", getCurrentPage());
                json.put("hasSlideshow", 1);
                json.put("hasSocialAd", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case key_MyShares:
            try {
                json.put("page", getCurrentPage());
                json.put("hasSlideshow", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        return json;
    }

}
