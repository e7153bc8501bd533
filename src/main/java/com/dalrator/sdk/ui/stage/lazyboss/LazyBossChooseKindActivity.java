/*
 * Shows a two-column picker where the left list holds top-level MM_Kind entries and the right list
 * holds the MM_Tree children of the highlighted one. onCreate reads an action code from the
 * launching intent, which picks one of three static MM_Kind lists and clears their isSelect flags
 * before the title bar and lists are built. Tapping a left row that has no children, or tapping
 * any right row, writes a string under the result key for that action and finishes. The launching
 * intent is reused as the result intent, so the caller also gets back the extras it sent.
 */
package com.dalrator.sdk.ui.stage.lazyboss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 选择分类、地区或商圈的activity
 */
public class LazyBossChooseKindActivity extends DalratorActivity {

    /**
     * Extra key for the action code; the handled values are the three action constants below.
     */
    public static final String LazyBoss_choose_action = "LazyBoss_choose_action";

    /**
     * Result extra keys, one per action. The first two carry "kind|child" when a child is tapped;
     * the third carries kind and child joined with no separator; any of them carries the kind name
     * alone when that kind has no children.
     */
    public static final String LazyBoss_chooseKind = "LazyBoss_chooseKind";
    public static final String LazyBoss_chooseCity = "LazyBoss_chooseCity";
    public static final String LoveCity_chooseShangquan = "LoveCity_chooseShangquan";


    public static final int LazyBoss_action_chooseKind = 1;
    public static final int LazyBoss_action_chooseCity = 2;
    public static final int LoveCity_action_chooseShangquan = 3;

    /**
     * Overwritten in onCreate by the intent value, which defaults to 0. With 0 no switch case
     * matches, so the kind list stays empty and no result key is written.
     */
    private int currentChoose = LazyBoss_action_chooseKind;


    ListView provinceListView;
    ListView cityListView;
    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;
    /**
     * The static MM_Kind list itself, not a copy, so isSelect changes made here stay on the shared
     * data after the activity closes.
     */
    List<MM_Kind> wlsj_Cities;
    /**
     * Index of the left row whose children the right list shows. It starts at 0, so the first
     * kind's children appear on opening.
     */
    int currentPosition = 0;

    /**
     * The launching intent, kept so that click handlers can add result extras to it and pass it to
     * setResult.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(ResourceIndex.getResourceId("R.layout.wlsj_choose_city"));


        intent = getIntent();
        currentChoose = intent.getIntExtra(LazyBoss_choose_action, 0);
        // Data has to load before initOtherUi, which reads wlsj_Cities.size() and the first kind's
        // trees.
        initWLSJCitys();
        initTitleLayout();
        initOtherUi();
    }

    private void initOtherUi() {

        provinceListView = (ListView) findViewById(ResourceIndex.getResourceId("R.id.wlsj_choose_province"));
        cityListView = (ListView) findViewById(ResourceIndex.getResourceId("R.id.wlsj_choose_city"));
        // The left column takes a third of the screen width; for example, 1080 gives 360.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        provinceListView.setLayoutParams(params);
        provinceAdapter = new ProvinceAdapter(this);
        provinceAdapter.setCitys(wlsj_Cities);
        provinceListView.setAdapter(provinceAdapter);
        cityAdapter = new CityAdapter(this);
        // Guards get(0) on an empty list. With no kinds, the right list is left without an
        // adapter.
        if (wlsj_Cities.size() > 0) {
            List<MM_Tree> cities = wlsj_Cities.get(currentPosition).trees;
            cityAdapter.setCitys(cities);
            cityListView.setAdapter(cityAdapter);

        }
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    // The right list always shows the children of currentPosition, because the
                    // left handler either loads that kind's children or finishes.
                    MM_Tree city = wlsj_Cities.get(currentPosition).trees.get(position);
                    // Toggles the flag; the tick icon and getKindArray read it. Because the
                    // activity finishes right after, the flag mostly persists on the shared data.
                    if (city.isSelect) {
                        city.isSelect = false;
                    } else {
                        city.isSelect = true;
                    }
                    switch (currentChoose) {
                        case LazyBoss_action_chooseKind:
                            // For example, kind "A" and child "B" give "A|B".
                            intent.putExtra(LazyBoss_chooseKind, (wlsj_Cities.get(currentPosition).kindName + "|" + city.name));
                            break;
                        case LazyBoss_action_chooseCity:
                            intent.putExtra(LazyBoss_chooseCity, (wlsj_Cities.get(currentPosition).kindName + "|" + city.name));
                            break;
                        case LoveCity_action_chooseShangquan:
                            // No separator here, so kind "A" and child "B" give "AB".
                            intent.putExtra(LoveCity_chooseShangquan, (wlsj_Cities.get(currentPosition).kindName + city.name));
                            break;
                    }
                    // Sends back the launching intent with the added extra, then closes.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                currentPosition = position;
                // Moves the grey highlight to the tapped row; notifyDataSetChanged redraws every
                // visible row.
                provinceAdapter.selectIndex = position;
                provinceAdapter.notifyDataSetChanged();

                if (wlsj_Cities.size() > 0) {
                    List<MM_Tree> cities = wlsj_Cities.get(position).trees;
                    // A kind without children is itself the answer, so its name is returned and
                    // the activity closes.
                    if (cities.size() > 0) {
                        cityAdapter.setCitys(cities);
                        cityAdapter.notifyDataSetChanged();
                    } else {
                        // 没有下一级时直接返回当前这一级
                        switch (currentChoose) {
                            case LazyBoss_action_chooseKind:
                                intent.putExtra(LazyBoss_chooseKind, wlsj_Cities.get(position).kindName);
                                break;
                            case LazyBoss_action_chooseCity:
                                intent.putExtra(LazyBoss_chooseCity, wlsj_Cities.get(position).kindName);
                                break;
                            case LoveCity_action_chooseShangquan:
                                intent.putExtra(LoveCity_chooseShangquan, wlsj_Cities.get(position).kindName);
                                break;
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * 根据选择类型获取本地数据
     */
    private void initWLSJCitys() {
        // Fallback used when the action is unknown or the matching static list is null, so
        // wlsj_Cities is never null afterwards.
        List<MM_Kind> cities = new ArrayList<MM_Kind>();
        switch (currentChoose) {
            case LazyBoss_action_chooseKind: {
                if (null != MM_Kind.LZClassifyData)
                    cities = MM_Kind.LZClassifyData;
            }
            break;
            case LazyBoss_action_chooseCity: {
                if (null != MM_Kind.LZRegionData)
                    cities = MM_Kind.LZRegionData;
            }
            break;
            case LoveCity_action_chooseShangquan: {
                if (null != MM_Kind.TwoLevelDistrictData)
                    cities = MM_Kind.TwoLevelDistrictData;
            }
            break;
        }
        // Clears the selections left on the shared lists by an earlier run before this run shows
        // them.
        resetList(cities);
        wlsj_Cities = cities;
    }

    private void resetList(List<MM_Kind> cities) {
        // Every kind's trees list must be non-null, since each one is iterated.
        if (null != cities) {
            int size = cities.size();
            for (int j = 0; j < size; j++) {
                Iterator<MM_Tree> iterator = cities.get(j).trees.iterator();
                while (iterator.hasNext()) {
                    iterator.next().isSelect = false;
                }
            }
        }


    }

    TextView login_title;
    ImageView login_back;
    RelativeLayout login_title_layout;
    RelativeLayout.LayoutParams params_title_icon_left;

    AyButton title_right_btn;

    private void initTitleLayout() {
        // Integer arithmetic, so a title bar height of 100 gives icons of 70 by 70.
        int iconWH = AppHelper.titleBarHeight * 7 / 10;
        params_title_icon_left = new RelativeLayout.LayoutParams(iconWH, iconWH);
        params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        login_title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
        login_title_layout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));

        login_title_layout.setBackgroundColor(AppHelper.themeColor);

        login_title.setTextColor(AppHelper.textColor);

        // Forces the title bar to the app-wide height and full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.titleBarHeight);


        login_back = (ImageView) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
        editLeftIcon(login_back);
        login_back.setLayoutParams(params_title_icon_left);
        login_title_layout.setLayoutParams(params);
        login_title.setTextSize(AppHelper.defaultSpacing);
        login_title.setSingleLine();

        // The confirm button returns every selected child name as a JSON array under
        // LazyBoss_chooseKind, whatever the action is.
        title_right_btn = (AyButton) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("确定");
        title_right_btn.setTranBgBtn(this);
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    intent.putExtra(LazyBoss_chooseKind, getKindArray());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The button ends up hidden, so after initTitleLayout it does not show even though its
        // listener is attached.
        title_right_btn.setVisibility(View.GONE);
    }

    /**
     * Walks the kinds in order and each kind's trees in order. For example, selected "B" under
     * kind one and "D" under kind two give ["B","D"]; with nothing selected the result is "[]".
     */
    private String getKindArray() {
        int size = wlsj_Cities.size();
        List<String> list = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            List<MM_Tree> trees = wlsj_Cities.get(j).trees;
            for (MM_Tree tree : trees) {
                if (tree.isSelect) {
                    list.add(tree.name);
                }
            }
        }

        // Uses the org.json array so that names containing quotes or commas are escaped in the
        // returned text.
        JSONArray Ja = new JSONArray();
        for (String s : list) {
            Ja.put(s);
        }
        return Ja.toString();
    }

    private void editLeftIcon(ImageView backImg) {
        backImg.setEnabled(true);
        backImg.setClickable(true);
        // In special mode the back icon is hidden, and its click handler checks the same flag, so
        // it never finishes the activity in that mode.
        if (AppHelper.specialModeFlag) {
            backImg.setVisibility(View.GONE);
        } else {
            backImg.setVisibility(View.VISIBLE);
            backImg.setImageResource(AppHelper.backIconRes);
        }

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppHelper.specialModeFlag) {
                    finish();
                }
            }
        });

    }

    /**
     * Adapter for the right column: one row per MM_Tree child, with a tick icon shown for rows
     * whose isSelect is set.
     */
    class CityAdapter extends BaseAdapter {
        Context context;
        List<MM_Tree> citys;

        public CityAdapter(Context context) {
            this.context = context;
            citys = new ArrayList<MM_Tree>();
        }

        @Override
        public int getCount() {
            return citys.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position and getItemId returns 0; the click handlers index
            // wlsj_Cities directly instead of using these.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled rows: a new row is inflated and its holder stored in the tag only
            // when no view is handed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndex
                        .getResourceId("R.layout.wlsj_choosecity_item"), null);

                holder.name = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.wlsj_choosecity_item_txt"));
                holder.chooseIcon = (ImageView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.wlsj_choosecity_item_img"));

                holder.chooseIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_select_red"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MM_Tree city = citys.get(position);

            holder.name.setText(city.name);

            if (city.isSelect) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so names stay aligned whether or not a row is
                // ticked.
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Stores the given list directly with no null check; the callers pass a kind's trees list.
         */
        public void setCitys(List<MM_Tree> citys) {
            this.citys = citys;
        }
    }

    class ProvinceAdapter extends BaseAdapter {
        Context context;
        List<MM_Kind> citys;
        /**
         * Row drawn with the grey background; the left click handler keeps it equal to
         * currentPosition.
         */
        int selectIndex = 0;

        public ProvinceAdapter(Context context) {
            this.context = context;
            citys = new ArrayList<MM_Kind>();
        }

        @Override
        public int getCount() {
            return citys.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, ResourceIndex
                        .getResourceId("R.layout.wlsj_choosecity_item"), null);

                holder.name = (TextView) convertView
                        .findViewById(ResourceIndex.getResourceId("R.id.wlsj_choosecity_item_txt"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MM_Kind city = citys.get(position);

            holder.name.setText(city.kindName);

            // Only the background differs between the highlighted row and the others; the text is
            // black in both cases.
            if (selectIndex == position) {
                convertView.setBackgroundColor(ThemeColors.lightGray);
                holder.name.setTextColor(Color.BLACK);
            } else {
                convertView.setBackgroundColor(ThemeColors.white);
                holder.name.setTextColor(Color.BLACK);
            }

            return convertView;
        }

        public void setCitys(List<MM_Kind> citys) {
            // A null argument keeps the current list, which starts out empty.
            if (null != citys) {
                this.citys = citys;
            }

        }
    }

    /**
     * Row holder shared by both adapters; only CityAdapter fills chooseIcon.
     */
    class ViewHolder {
        TextView name;
        ImageView chooseIcon;
    }
}
