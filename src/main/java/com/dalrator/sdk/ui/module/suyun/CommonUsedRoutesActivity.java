/*
 * Lists saved routes so the user can choose, edit or delete one, or open its details. onCreate
 * reads the launch extras, builds the action-sheet labels, lays out the title bar and list, and
 * then loads routes from SuyunRouteManager. onResume reloads them, so changes made on other
 * screens show up here. Tapping a row stores its index in currentPosition and opens an
 * ActionSheet. onOtherButtonClick maps the pressed button's index back to an action on that row.
 * Choosing a route returns it as JSON in the result intent and closes the screen.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 常用路线选择页面
 */
public class CommonUsedRoutesActivity extends DalratorActivity implements ActionSheet.ActionSheetListener {
    
    /**
     * Launch extra: when true, the choose action is left out of the sheet and only modify and
     * delete remain.
     */
    public static final String showInUserInfoKey = "showInUserInfoKey";
    /**
     * Result extra holding the chosen route, serialized as a one-element JSON list by
     * SuyunRouteManager.routeList2JsonStr.
     */
    public static final String commonRoute = "commonRoute";
    public static final String currentCommonRoute = "currentCommonRoute";
    /**
     * Launch extra compared against each route's timeTag in updateRouteList to mark the route that
     * starts out chosen.
     */
    public static final String currentCommonRouteTimeTag = "currentCommonRouteTimeTag";
    /**
     * Launch extra that replaces the default window title when present.
     */
    public static final String routesTitle = "routesTitle";
    
    RoutesAdapter routesAdapter;
    RelativeLayout windowTitleLayout;
    TextView windowTitle;
    ImageView back;
    AyButton addNew;
    RelativeLayout.LayoutParams backParams;
    BaseListView routesListView;
    /**
     * Replaced by a new list on every updateRouteList call; the adapter reads this field directly,
     * so notifyDataSetChanged is enough to show the new list.
     */
    List<SuyunRoute> routeList;
    /**
     * Button labels for the action sheet; their order defines what each index means in
     * onOtherButtonClick.
     */
    String[] currentStr;
    /**
     * Index of the last tapped row; choose, modify and delete all act on this row.
     */
    int currentPosition = 0;
    TextView noDataTxt;
    /**
     * The launch intent, kept so updateRouteList can read the preselected time tag and
     * chooseCurrentRoute can reuse it as the result intent.
     */
    Intent intent;
    private boolean showInUserInfo = false;
    String title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIndex.getResourceId("R.layout.common_used_routes"));
        
        intent = getIntent();
        showInUserInfo = intent.getBooleanExtra(showInUserInfoKey, false);
        title = intent.getStringExtra(routesTitle);
        // initCurrentStr has to run after showInUserInfo is read, since that flag decides whether
        // the choose label exists. initRouteList gives the adapter a non-null list before
        // initListView attaches it, because getCount reads routeList.
        initCurrentStr();
        initRouteList();
        initMainLayout();
        initListView();
        // Loads stored routes now; onResume, which always follows onCreate, loads them a second
        // time.
        updateRouteList();
    }
    
    private void initListView() {
        routesListView = (BaseListView) findViewById(ResourceIndex.getResourceId("R.id.common_used_routes_list"));
        routesAdapter = new RoutesAdapter(this);
        routesListView.setAdapter(routesAdapter);
        routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                showActionSheet();
            }
        });
    }
    
    private void initRouteList() {
        if (routeList == null) {
            routeList = new ArrayList<SuyunRoute>();
        } else {
            routeList.clear();
        }
    }
    
    private void initMainLayout() {
        windowTitleLayout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.common_used_routes_title"));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppHelper.maxListSize);
        windowTitleLayout.setLayoutParams(p);
        back = (ImageView) findViewById(ResourceIndex.getResourceId("R.id.common_used_routes_back"));
        // The back icon is 70 percent of the title bar height in integer math, e.g. a bar height
        // of 100 gives a 70 by 70 icon.
        int iconSize = AppHelper.maxListSize * 7 / 10;
        backParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        back.setLayoutParams(backParams);
        editLeftIcon(back);
        
        windowTitle = (TextView) findViewById(ResourceIndex.getResourceId("R.id.common_used_routes_window_title"));
        windowTitle.setTextColor(ThemeColors.mediumGray);
        if (title != null) {
            windowTitle.setText(title);
        } else {
            windowTitle.setText("选择常用路线");
        }
        // The title's text size is taken from AppHelper.defaultSpacing.
        windowTitle.setTextSize(AppHelper.defaultSpacing);
        
        // 部分应用使用专属的标题栏配色
        if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_A")) {
            windowTitleLayout.setBackgroundColor(ThemeColors.coralRed);
            windowTitle.setTextColor(ThemeColors.white);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_B")) {
            windowTitleLayout.setBackgroundColor(ThemeColors.vermilion);
            windowTitle.setTextColor(ThemeColors.white);
        }
        
        addNew = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.common_used_routes_add"));
        addNew.setSpecialBtnByTitleLayoutColor(this, ThemeColors.resolveThemeColor(), ThemeColors.stoneGray,
                ThemeColors.white);
        addNew.setText("添加一个新路线");
        
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the next screen saves shows up in this list when onResume reloads it.
                MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_EditRouteModule, CommonUsedRoutesActivity.this);
            }
        });
        noDataTxt = (TextView) findViewById(ResourceIndex.getResourceId("R.id.common_used_routes_nodata"));
        noDataTxt.setText("暂无常用路线,请添加");
        noDataTxt.setTextColor(ThemeColors.slateGray);
    }
    
    private void initCurrentStr() {
        List<String> cur = new ArrayList<String>();
        // In user-info mode the choose label is left out, so every later index shifts down by one.
        if (!showInUserInfo) {
            cur.add("选择");
        }
        cur.add("修改");
        cur.add("删除");
        currentStr = cur.toArray(new String[cur.size()]);
    }
    
    private void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
    }
    
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indices follow currentStr. With showInUserInfo the labels are [修改, 删除], so 0 means
        // modify and 1 means delete. Otherwise they are [选择, 修改, 删除], so 0 means choose.
        if (showInUserInfo) {
            switch (index) {
                case 0:
                    modifyCurrentRoute();
                    break;
                case 1:
                    deleteCurrentRoute();
                    break;
                default:
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    chooseCurrentRoute();
                    break;
                case 1:
                    modifyCurrentRoute();
                    break;
                case 2:
                    deleteCurrentRoute();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        
    }
    
    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView choose;
        TextView title;
        TextView count;
        TextView start;
        ImageView details;
    }
    
    /**
     * 说明: 删除当前路线
     */
    private void deleteCurrentRoute() {
        // The route is removed from storage first, while currentPosition still points at it, and
        // only then from the in-memory list. Reversing the order would target the following route
        // or run past the end.
        SuyunRouteManager.deleteRoute(routeList.get(currentPosition), this);
        routeList.remove(currentPosition);
        // Toggles the empty-state label to match the list after the removal.
        if (routeList.size() == 0) {
            showNoDataTxt();
        } else {
            hideNoDataTxt();
        }
        routesAdapter.notifyDataSetChanged();
    }
    
    /**
     * 说明: 修改当前路线
     */
    private void modifyCurrentRoute() {
        // The route reaches the next screen through the static EditRouteModule.currentEditRoute
        // field, not through the intent. displayNextUi is posted 300 ms later on a Handler bound
        // to the calling thread's looper.
        EditRouteModule.currentEditRoute = routeList.get(currentPosition);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MousekeTools.displayNextUi(null, null, 10054, "", null, SpotLiveEngine.userInfo, CommonUsedRoutesActivity.this);
            }
        }, 300);
    }
    
    /**
     * 说明: 选择当前路线
     */
    private void chooseCurrentRoute() {
        // Wraps the single route in a list because routeList2JsonStr takes a list; the caller
        // reads the JSON back from the commonRoute extra.
        List<SuyunRoute> currentRoutes = new ArrayList<SuyunRoute>();
        currentRoutes.add(routeList.get(currentPosition));
        intent.putExtra(commonRoute, SuyunRouteManager.routeList2JsonStr(currentRoutes));
        setResult(RESULT_OK, intent);
        
        // Only the chosen row keeps choose set to true, so exactly one check mark is drawn.
        int count = routeList.size();
        for (int i = 0; i < count; i++) {
            if (currentPosition == i) {
                routeList.get(currentPosition).choose = true;
            } else {
                routeList.get(i).choose = false;
            }
        }
        routesAdapter.notifyDataSetChanged();
        // Closing after 300 ms leaves the refreshed check mark on screen briefly before the result
        // is delivered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }
    
    private void showNoDataTxt() {
        noDataTxt.setVisibility(View.VISIBLE);
    }
    
    private void hideNoDataTxt() {
        noDataTxt.setVisibility(View.GONE);
    }
    
    /**
     * Adapter that reads the outer activity's routeList directly, so it always shows the latest
     * list that updateRouteList assigned.
     */
    class RoutesAdapter extends BaseAdapter {
        
        Context context;
        LinearLayout.LayoutParams leftIconParams;
        LinearLayout.LayoutParams rightIconParams;
        AbsListView.LayoutParams layoutParams;
        int iconSize;
        int layoutH;
        int margin;
        
        public RoutesAdapter(Context context) {
            this.context = context;
            // Sizes come from the screen: a width of 1080 gives iconSize 90, margin 18 and a 60 by
            // 60 left icon; a height of 1920 gives 192 pixel rows.
            iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 12;
            layoutH = SpotliveTabBarRootActivity.getScreenHeight() / 10;
            margin = iconSize / 5;
            leftIconParams = new LinearLayout.LayoutParams(iconSize * 2 / 3, iconSize * 2 / 3);
            rightIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, layoutH);
            leftIconParams.gravity = Gravity.CENTER;
            rightIconParams.gravity = Gravity.CENTER;
            leftIconParams.setMargins(margin, margin, margin, margin);
            rightIconParams.setMargins(margin, margin, margin, margin);
            
        }
        
        @Override
        public int getCount() {
            return routeList.size();
        }
        
        @Override
        public Object getItem(int position) {
            // getItem returns the position and getItemId is always 0; the item click listener uses
            // only the position.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.common_routes_list_item"), null);
                holder.choose = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.common_routes_list_item_choose"));
                holder.title = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.common_routes_list_item_title"));
                holder.count = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.common_routes_list_item_count"));
                holder.start = (TextView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.common_routes_list_item_start"));
                holder.details = (ImageView) convertView.findViewById(ResourceIndex
                        .getResourceId("R.id.common_routes_list_item_details"));
                
                // The same LayoutParams instances are shared by every inflated row, so changing
                // one changes all rows.
                holder.choose.setLayoutParams(leftIconParams);
                holder.details.setLayoutParams(rightIconParams);
                convertView.setLayoutParams(layoutParams);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SuyunRoute route = routeList.get(position);
            if (route.choose) {
                holder.choose.setImageResource(ResourceIndex.getResourceId("R.drawable.route_select"));
            } else {
                holder.choose.setImageResource(ResourceIndex.getResourceId("R.drawable.route_unselect"));
            }
            holder.details.setImageResource(ResourceIndex.getResourceId("R.drawable.route_details"));
            // Each route needs at least one address. The first is the start and the rest count as
            // destinations, e.g. 3 addresses show 2个目的地.
            SuyunSingleAddressInfo start = route.getRoute().get(0);
            int destinationCount = (route.getRoute().size() - 1);
            holder.title.setText(route.routeTitle);
            holder.count.setText(destinationCount + "个目的地");
            holder.start.setText("始发地:" + start.street);
            
            // The listener is set again on every bind, so a recycled row opens the route it
            // currently shows.
            holder.details.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // AvoidDoubleClick.clickAble drops repeated taps. The route is handed over
                    // through the static SuyunRouteDetailsModule.showRoute field before the screen
                    // opens.
                    if (AvoidDoubleClick.clickAble()) {
                        SuyunRouteDetailsModule.showRoute = route;
                        MousekeTools.displayNextUi(null, null, 10055, "", null, SpotLiveEngine.userInfo,
                                CommonUsedRoutesActivity.this);
                    }
                }
            });
            return convertView;
        }
    }
    
    private void editLeftIcon(final ImageView back) {
        back.setEnabled(true);
        back.setClickable(true);
        // The back icon drawable depends on which app CurrentApp reports; tapping it always closes
        // this screen.
        if (CurrentApp.currentAppIsWuliushijie()) {
            back.setImageResource(ResourceIndex.getResourceId("R.drawable.back_icon_car"));
        } else {
            back.setImageResource(ResourceIndex.getResourceId("R.drawable.back_icon"));
        }
        
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        updateRouteList();
    }
    
    /**
     * 说明: 更新路线列表
     */
    private void updateRouteList() {
        // The list is reloaded from storage each time, so any choose flags set in memory by an
        // earlier selection are replaced.
        routeList = SuyunRouteManager.getRouteListFromShare2p(this);
        if (routeList.size() == 0) {
            showNoDataTxt();
        } else {
            hideNoDataTxt();
        }
        for (SuyunRoute r : routeList) {
            // Only routes whose timeTag equals the launch extra are marked here; when the extra is
            // absent, equals receives null and no route is marked.
            if (r.timeTag.equals(intent.getCharSequenceExtra(currentCommonRouteTimeTag))) {
                r.choose = true;
            }
        }
        // By the time onCreate calls this, initListView has already created the adapter; the check
        // covers calls made before it exists.
        if (routesAdapter != null) {
            routesAdapter.notifyDataSetChanged();
        }
    }
    
}
