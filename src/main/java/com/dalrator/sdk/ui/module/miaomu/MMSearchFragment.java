/*
 * Fragment that lists the items one level below a parent item and opens the next screen when a row
 * is tapped. onCreate reads the parent's ids from its arguments, builds the layout and adapter,
 * and starts a SyncNextLevelTask. When that task succeeds, the fragment reloads the items from the
 * local store and attaches the adapter. onCreateView only returns the layout already built in
 * onCreate.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SyncNextItemsTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMSearchFragment extends Fragment {

    private String typename;
    /**
     * Rows shown by the list; it is replaced wholesale on each successful sync and indexed
     * directly by click position.
     */
    private List<Item> mDatas;
    private int fragment_type;
    private String fragment_theme;
    private Long fragment_transactionId;
    private Long fragment_parentId;
    private Long fragment_spotLayout;

    private LinearLayout mainLayout;
    private RefreshListView mainView;
    MMItemAdapter itemAdapter;
    int iconWidth;
    int layoutPad;

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(getActivity(),
                ResourceIndex.getResourceId("R.layout.mm_search_fragment"),
                null);
        mainView = (RefreshListView) mainLayout
                .findViewById(ResourceIndex
                        .getResourceId("R.id.mm_search_fragment_list"));

        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Header rows are subtracted so the position indexes mDatas.
                position = position - mainView.getHeaderViewsCount();
                // Any exception while reading the item or opening the next screen, such as a
                // position outside mDatas, is logged and the click is dropped.
                try {
                    AyLog.d("JD", "mDatas => " + mDatas.size());
                    Item item = mDatas.get(position);
                    long customItemId = item.getItemId();
                    long parentId = item.getParentId();
                    // The product type, empty shop id and null order number are fixed values
                    // passed unchanged to displayNextUi.
                    int custom_productType = 10089;
                    String shopId = "";
                    Long orderNum = null;
                    MousekeTools.displayNextUi(
                            customItemId,
                            parentId,
                            custom_productType,
                            shopId,
                            orderNum,
                            SpotLiveEngine.userInfo,
                            getActivity()
                    );
                } catch (Exception e) {
                    AyLog.d("JD", e.getMessage());
                }
            }
        });
        iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        // The adapter is built here but only attached to the list in the sync callback, so the
        // list has no adapter until the first sync succeeds.
        itemAdapter = new MMItemAdapter(getActivity(), iconWidth, layoutPad);
    }

    private SyncNextItemsTask sync;

    private void syncData(boolean hideDialog) {
        // The parent item is looked up from the transaction and parent ids taken from the
        // fragment's arguments.
        Item fatherItem = MousekeTools.getItemFromItemId(
                fragment_transactionId, fragment_parentId);
        SyncNextLevelTask task = new SyncNextLevelTask(getActivity(),
                fatherItem, 2);
        task.hideDialog(hideDialog);
        // The tag is the current time in milliseconds, so each sync gets its own tag.
        task.setTag(System.currentTimeMillis() + "");
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                mDatas = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
                itemAdapter.setItems(mDatas);
                // The adapter is set again on every success instead of being notified.
                mainView.setAdapter(itemAdapter);
            }

            @Override
            public void onFailed(String failInfo) {

            }

        });
        task.executeFirst();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        typename = bundle != null ? bundle.getString("typename") : "";
        fragment_type = getArguments().getInt("fragment_type");
        fragment_theme = bundle.getString("fragment_theme");
        // Bundle.getLong returns 0 for a missing key, so absent ids arrive as 0.
        fragment_transactionId = bundle.getLong("fragment_transactionId");
        fragment_parentId = bundle.getLong("fragment_parentId");
        fragment_spotLayout = bundle.getLong("fragment_spotLayout");
        mDatas = new ArrayList<Item>();
        // The view is built in onCreate rather than onCreateView, and the sync starts with its
        // dialog shown.
        initMainLayout();
        syncData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call returns the same instance created in onCreate.
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MousekeTools.stopAsyncTask(sync);
    }

}
