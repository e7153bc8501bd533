/*
 * Shows a paged list of users at one level, under a three-column header row, loaded from the
 * sponsoring-stat endpoint. onCreate sends the first request and attaches the header to the list.
 * Each successful response goes through IncomeStatus, and its farm user list is handed to the base
 * list fragment. The header is visible only while showList has entries. Subclasses must call
 * setLevel before super.onCreate, because the request reads level at that moment; userStatOnly
 * goes into every request.
 */
package com.dalrator.sdk.ui.module.zizhuan.jingong;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.fragment.base.BaseListFragment;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.adapter.TributeAdapter;
import com.dalrator.sdk.ui.module.zizhuan.jingong.entity.IncomeStatus;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TributeFragment extends BaseListFragment<UserInfo> {

    /**
     * Built once in onCreate; contralHead shows or hides it after each load.
     */
    View head;

    /**
     * Stays 1 unless a subclass calls setLevel before onCreate.
     */
    private int level = 1;
    public static final int level_1 = 1;
    public static final int level_2 = 2;
    public static final int level_3 = 3;

    public static final int userStatOnly_jingong = 0;
    public static final int userStatOnly_userinfo = 1;

    /**
     * Sent as the third request parameter; 0 equals userStatOnly_jingong.
     */
    protected int userStatOnly = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContralVisibleHint(false);

        firstGetData(false, null);
        head = initListHeadView();
        // Passing false as the last argument makes the header row unselectable.
        pullableListView.addHeaderView(head, null, false);

        // At first showList is usually empty, so the header starts hidden.
        contralHead();
    }

    private void contralHead() {
        // A null list and an empty list both hide the header, so a level with no users shows no
        // column titles.
        if (showList != null && showList.size() > 0) {
            head.setVisibility(View.VISIBLE);
        } else {
            head.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter gets the same showList that contralHead checks.
        setListAdapter(new TributeAdapter(showList));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void setLevel(int l) {
        level = l;
    }

    /**
     * Empty override, so this fragment filters nothing out.
     */
    @Override
    protected void filterShowList() {
    }

    /**
     * The first load and every later refresh send the same request; only the page number from the
     * base class differs.
     */
    @Override
    public void firstGetData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getData(hideDialog, pullToRefreshLayout);
    }

    @Override
    public void getData(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        getTributes(hideDialog, pullToRefreshLayout);
    }

    private void getTributes(boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
        Task_Body_JsonEntity shareJF = new Task_Body_JsonEntity(getActivity());
        // The request body is built from the current page, this fragment's level and userStatOnly.
        JSONObject params = TaskJsonBody.json_getTributeOfTudi(getCurrentPage(), level, userStatOnly);
        shareJF.hideDialog(hideDialog);
        shareJF.setRequestUrl(AppHelper.adSponsoringStatUrl, params);
        shareJF.setResponseListener(new BaseTask.ResponseListener() {
            @Override public void onSuccess(String result) {
                IncomeStatus incomeStatus = IncomeStatus.getIncomeStatus(result);
                List<UserInfo> userList = new ArrayList<UserInfo>();
                // When status or farm is null, the empty list is passed on; a farm without a
                // userList key passes null instead.
                if (incomeStatus != null && incomeStatus.farm != null) {
                    userList = incomeStatus.farm.userList;
                }
                notifySuccessResult(userList, pullToRefreshLayout);
                // Runs after every successful load, so the header follows the current list
                // contents.
                contralHead();
            }

            @Override public void onFailed(String message) {
            }
        });
        shareJF.execute();
    }

    private View initListHeadView() {
        // Layout and view ids are looked up by resource name at runtime.
        LinearLayout headView = (LinearLayout) View.inflate(getActivity(), ResourceIndex.getResourceId("R.layout.zz_tudi_head"), null);
        TextView head1 = (TextView) headView.findViewById(ResourceIndex.getResourceId("R.id.zz_tudi_head_1"));
        TextView head2 = (TextView) headView.findViewById(ResourceIndex.getResourceId("R.id.zz_tudi_head_2"));
        TextView head3 = (TextView) headView.findViewById(ResourceIndex.getResourceId("R.id.zz_tudi_head_3"));

        head1.setText("昵称");
        head2.setText("绑定时间");
        head3.setText("进贡金额");

        LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) head1.getLayoutParams();
        // Weights 1, 2 and 1 split the spare width, so the middle binding-time column gets twice
        // the share of each outer column.
        llp1.weight = 1f;
        llp1.gravity = Gravity.LEFT;

        LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) head2.getLayoutParams();
        llp2.weight = 2f;
        llp2.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams llp3 = (LinearLayout.LayoutParams) head3.getLayoutParams();
        llp3.weight = 1f;
        llp3.gravity = Gravity.RIGHT;

        // Setting the edited params back lets the new weight and gravity take effect on the next
        // layout.
        head1.setLayoutParams(llp1);
        head2.setLayoutParams(llp2);
        head3.setLayoutParams(llp3);

        return headView;
    }

}
