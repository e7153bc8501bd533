/*
 * Shows the system messages fetched by GetSysMsgTask in a RefreshListView, or a no-data notice
 * when there are none. setAndStart adds the list and its MsgAdapter before starting the fetch,
 * since the success callback notifies msgAdapter. On success the parsed list replaces sysMsgs and
 * the adapter, which reads that field directly, is refreshed. On failure the current list is kept
 * and only the no-data state is rechecked. ayRecycle stops the fetch along with the module.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SysMessageModule extends SpotliveModule {

    public SysMessageModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        sysMsgs = new ArrayList<SysMessage>();
    }

    List<SysMessage> sysMsgs;
    MsgAdapter msgAdapter;

    /**
     * Treats a null list, which getSysMessagelist returns for an empty response, the same as an
     * empty one and shows the no-data notice.
     */
    private void checkHasMsg() {
        if (sysMsgs != null && sysMsgs.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc("暂无消息");
        }
    }

    GetSysMsgTask getSysMsgTask;

    private void getMsg() {

        getSysMsgTask = new GetSysMsgTask(context);
        getSysMsgTask.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String response) {

                // Replaces the list rather than filling it, so sysMsgs may become null here;
                // getCount and checkHasMsg both allow for that.
                sysMsgs = SysMessage.getSysMessagelist(response);
                msgAdapter.notifyDataSetChanged();
                checkHasMsg();

            }

            @Override
            public void onFailed(String response) {
                checkHasMsg();
            }
        });
        getSysMsgTask.execute();
    }

    private void initMainLayout() {
        currentLayout.addView(listView, params);
        msgAdapter = new MsgAdapter();
        listView.setAdapter(msgAdapter);

    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        // Stops the pending fetch when the module is recycled.
        MousekeTools.stopAsyncTask(getSysMsgTask);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle("系统消息");
        initMainLayout();
        getMsg();
    }

    class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sysMsgs == null ? 0 : sysMsgs.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row's views are looked up and styled once, then kept on the ViewHolder tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(
                        context,
                        ResourceIndex
                                .getResourceId("R.layout.userinfo_sysmsg_item"),
                        null);
                holder.time = (TextView) convertView
                        .findViewById(ResourceIndex
                                .getResourceId("R.id.userinfo_sysmsg_time"));
                holder.msg = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.userinfo_sysmsg_msg"));
                holder.time.setTextSize(AppHelper.defaultSpacing - 3);
                holder.msg.setTextSize(AppHelper.defaultSpacing - 2);
                holder.time.setTextColor(ThemeColors.mediumGray);
                holder.msg.setTextColor(ThemeColors.mediumGray);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SysMessage sysMessage = sysMsgs.get(position);
            holder.time.setText(ShopOrder.getStrTime(sysMessage.create));
            String sysReview = sysMessage.review;
            // Visibility is set in both branches because a reused row may still carry the state of
            // the previous message.
            if ("".equals(sysReview)) {
                holder.msg.setVisibility(View.GONE);
            } else {
                holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setText(sysReview);
            }
            return convertView;
        }

    }

    /**
     * Holds the row's time and message views so that reused rows skip findViewById.
     */
    class ViewHolder {
        TextView time;
        TextView msg;
    }
}
