/*
 * Shows a two-column picker: the left list holds MM_Kind groups and the right list holds the
 * MM_Tree entries of the chosen group. onCreate reads the extras, picks one of the MM_Kind lists,
 * clears its isSelect flags and pre-marks entries from a preselection string, then builds the
 * title bar and both lists. With danxuan set, one tap on a right-hand entry returns
 * "parentName|name-productId" at once. Otherwise taps toggle isSelect, and the title's right
 * button returns a JSON array of every marked entry. The result goes back in the launching intent
 * under MM_chooseKind.
 */
package com.dalrator.sdk.ui.stage.miaomu;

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
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MMChooseKindActivity extends DalratorActivity {

    /**
     * Extra key for the result string; it is written into the same intent that started the
     * activity.
     */
    public static final String MM_chooseKind = "MM_chooseKind";
    /**
     * Boolean extra; when true, a single tap on a right-hand entry ends the activity with that
     * entry.
     */
    public static final String danxuan_tag = "danxuan_tag";
    /**
     * Extra holding the preselection string; when it is non-empty it wins over Sape_service_citys
     * as the source for pre-marking.
     */
    public static final String MM_pingzhong = "MM_pingzhong";
    /**
     * Extra whose presence (non-null) makes booth apps load region data with multi-select forced,
     * and changes how entries are parsed and formatted.
     */
    public static final String Sape_service_citys = "Sape_service_citys";

    ListView provinceListView;
    ListView cityListView;
    CityAdapter cityAdapter;
    ProvinceAdapter provinceAdapter;

    /**
     * Groups for the left list; each group's trees fill the right list. initWLSJCitys replaces a
     * null source with an empty list, so this is non-null once onCreate has run.
     */
    List<MM_Kind> wlsj_Cities;
    /**
     * Index of the group whose trees the right list shows; both click listeners read it, and it
     * starts at the first group.
     */
    int currentPosition = 0;
    LinearLayout.LayoutParams provinceP;
    LinearLayout.LayoutParams cityP;
    /**
     * The launching intent, reused as the result intent, so the caller's own extras travel back
     * with the result.
     */
    Intent intent;
    String pingZhongStr;

    boolean danxuan = false;
    ImageView login_back;
    TextView login_title;
    RelativeLayout login_title_layout;
    RelativeLayout.LayoutParams params_title_icon_left;
    String serviceCitys;
    AyButton title_right_btn;

    /**
     * Walks every group in order and collects each tree with isSelect set, then returns them as a
     * JSON array string. For example, selected tree "B" under parent "A" gives ["A|B"] in SAPE
     * apps without serviceCitys, and ["B"] otherwise; no selection gives "[]".
     */
    private String getKindArray() {
	int size = wlsj_Cities.size();
	List<String> list = new ArrayList<String>();
	for (int i = 0; i < size; i++) {
	    List<MM_Tree> citys = wlsj_Cities.get(i).trees;
	    for (MM_Tree city : citys) {
		if (city.isSelect) {

		    // Uses the same "parentName|name" form that initWLSJCitys matches for these apps when
		    // serviceCitys is absent.
		    if (CurrentApp.currentAppIsSAPE_booth() || CurrentApp.currentAppIsSAPE() || CurrentApp.cAisZhaohuoer_booth()) {
			if (serviceCitys == null) {
			    list.add(city.parentName + "|" + city.name);
			} else {
			    list.add(city.name);
			}
		    } else {
			list.add(city.name);
		    }

		}
	    }
	}
	JSONArray jsonArray = new JSONArray();
	for (String cityName : list) {
	    jsonArray.put(cityName);
	}

	return jsonArray.toString();
    }

    private void initOtherUi() {

	provinceListView = (ListView) findViewById(ResourceIndex.getResourceId("R.id.wlsj_choose_province"));
	cityListView = (ListView) findViewById(ResourceIndex.getResourceId("R.id.wlsj_choose_city"));

	// The left list is a third of the screen width, e.g. 1080 px gives 360 px.
	int single = SpotliveTabBarRootActivity.getScreenWidth() / 3;
	LinearLayout.LayoutParams provinceParams = new LinearLayout.LayoutParams(single, LinearLayout.LayoutParams.FILL_PARENT);
	provinceListView.setLayoutParams(provinceParams);

	provinceAdapter = new ProvinceAdapter(this);
	provinceAdapter.setCitys(wlsj_Cities);
	provinceListView.setAdapter(provinceAdapter);

	cityAdapter = new CityAdapter(this);
	// The right adapter is attached only when at least one group exists.
	if (wlsj_Cities.size() > 0) {
	    cityAdapter.setCitys(wlsj_Cities.get(currentPosition).trees);
	    cityListView.setAdapter(cityAdapter);
	}

	cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Reads from the current group, so position indexes the same list the right adapter is
		// showing.
		List<MM_Tree> trees = wlsj_Cities.get(currentPosition).trees;
		MM_Tree md_Tree = trees.get(position);
		if (danxuan) {
		    // The single-choice result is a plain string, not JSON, e.g. "A|B-7" for tree B under
		    // A with productId 7.
		    intent.putExtra(MM_chooseKind, md_Tree.parentName + "|" + md_Tree.name + "-" + md_Tree.productId);
		    MMChooseKindActivity.this.setResult(RESULT_OK, intent);
		    finish();
		} else {

		    if (md_Tree.isSelect) {
			md_Tree.isSelect = false;
		    } else {
			md_Tree.isSelect = true;
		    }
		    // The list is the same object, so this set and notify redraws the row with its new
		    // check-icon state.
		    cityAdapter.setCitys(trees);
		    cityAdapter.notifyDataSetChanged();
		}
	    }
	});

	provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Switching groups keeps the marks made in other groups, because the flags live on the
		// tree objects themselves.
		currentPosition = position;
		provinceAdapter.selectIndex = currentPosition;
		provinceAdapter.notifyDataSetChanged();
		cityAdapter.setCitys(wlsj_Cities.get(position).trees);
		cityAdapter.notifyDataSetChanged();
	    }
	});
    }

    private void initTitleLayout() {
	// The back icon is square at 70% of the title height, e.g. 100 px gives 70 px.
	int heightHalf = AppHelper.titleHeight * 7 / 10;
	params_title_icon_left = new RelativeLayout.LayoutParams(heightHalf, heightHalf);
	params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

	login_title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
	login_title_layout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
	login_title_layout.setBackgroundColor(AppHelper.themeColor);
	login_title.setTextColor(AppHelper.textColor);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppHelper.titleHeight);

	login_back = (ImageView) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
	editLeftIcon(login_back);
	login_back.setLayoutParams(params_title_icon_left);

	login_title_layout.setLayoutParams(params);

	login_title.setTextSize(AppHelper.defaultSpacing);
	login_title.setSingleLine();

	title_right_btn = (AyButton) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
	title_right_btn.setVisibility(View.VISIBLE);
	title_right_btn.setText("确定");
	title_right_btn.setTranBgBtn(MMChooseKindActivity.this);

	title_right_btn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Selections are returned only when AvoidDoubleClick.clickAble() is true.
		if (AvoidDoubleClick.clickAble()) {
		    intent.putExtra(MM_chooseKind, getKindArray());
		    MMChooseKindActivity.this.setResult(RESULT_OK, intent);
		    finish();
		}

	    }
	});
    }

    private void editLeftIcon(ImageView login_back) {
	login_back.setEnabled(true);
	login_back.setClickable(true);
	// In special mode the icon is hidden and its click handler also does nothing, so there is no
	// way to leave the activity through the icon.
	if (AppHelper.specialModeFlag) {
	    login_back.setVisibility(View.GONE);
	} else {
	    login_back.setVisibility(View.VISIBLE);
	    login_back.setImageResource(AppHelper.backIconRes);

	}

	login_back.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (!AppHelper.specialModeFlag) {
		    MMChooseKindActivity.this.finish();
		}
	    }
	});

    }

    /**
     * Clears old marks, adopts the list (an empty one on null), then marks trees named in the
     * preselection string. It uses one of three parsing rules, depending on serviceCitys and the
     * current app.
     */
    private void initWLSJCitys(List<MM_Kind> cs) {
	resetKinds(cs);
	if (cs != null) {
	    wlsj_Cities = cs;
	} else {
	    wlsj_Cities = new ArrayList<MM_Kind>();
	}

	// A non-empty pingZhongStr takes priority; otherwise serviceCitys is used, which may be null.
	String pingzhong = null;
	if (pingZhongStr != null && !"".equals(pingZhongStr)) {
	    pingzhong = pingZhongStr;
	} else {
	    pingzhong = serviceCitys;
	}

	// Entries are split on ";" and matched by name only across every group, so a name found under
	// several groups is marked in each. For example, "X;Y" marks all trees named X or Y.
	if (serviceCitys != null) {
	    String[] selectCitys = pingzhong.split(";");

	    int length = selectCitys.length;
	    int size = wlsj_Cities.size();
	    for (int i = 0; i < length; i++) {
		String serviceCity = selectCitys[i];
		for (int j = 0; j < size; j++) {
		    List<MM_Tree> cities = wlsj_Cities.get(j).trees;
		    for (MM_Tree city : cities) {
			if (city.name.equals(serviceCity)) {
			    city.isSelect = true;
			}
		    }
		}
	    }
	} else {
	    // For these apps, entries separated by ";" must match both parent and name. For example,
	    // "A|B;C" marks B under A and skips C.
	    if (CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth() || CurrentApp.cAisZhaohuoer_booth()) {
		if (pingzhong != null && !pingzhong.equals("")) {
		    String[] selectCitys = pingzhong.split(";");
		    int length = selectCitys.length;
		    int size = wlsj_Cities.size();
		    for (int i = 0; i < length; i++) {
			String pz = selectCitys[i];
			// entries are "parentName|name"
			String[] pp = pz.split("\\|");
			// Exactly two parts are required, so "A" or "A|B|C" is ignored.
			if (pp.length == 2) {
			    String parentName = pp[0];
			    String s = pp[1];
			    for (int j = 0; j < size; j++) {
				List<MM_Tree> cities = wlsj_Cities.get(j).trees;
				for (MM_Tree city : cities) {
				    if (city.name.equals(s) && city.parentName.equals(parentName)) {
					city.isSelect = true;
				    }
				}
			    }
			} else {
			    continue;
			}

		    }
		}
	    } else {
		if (pingzhong != null && !pingzhong.equals("")) {
		    // In other apps, entries are split on the full-width comma, not ";" or the ASCII
		    // comma, and matched by name only.
		    String[] selectCitys = pingzhong.split("，");
		    int length = selectCitys.length;
		    int size = wlsj_Cities.size();
		    for (int i = 0; i < length; i++) {
			String serviceCity = selectCitys[i];
			for (int j = 0; j < size; j++) {
			    List<MM_Tree> cities = wlsj_Cities.get(j).trees;
			    for (MM_Tree city : cities) {
				if (city.name.equals(serviceCity)) {
				    city.isSelect = true;
				}
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Sets isSelect to false on every tree. The lists come from MM_Kind fields, so marks from an
     * earlier launch would otherwise remain. A null list is ignored.
     */
    private void resetKinds(List<MM_Kind> cs) {
	if (cs != null) {
	    int size = cs.size();
	    for (int j = 0; j < size; j++) {
		List<MM_Tree> cities = cs.get(j).trees;
		for (MM_Tree city : cities) {
		    city.isSelect = false;
		}
	    }
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceIndex.getResourceId("R.layout.wlsj_choose_city"));
	intent = getIntent();
	// The extras are read before initWLSJCitys because it depends on pingZhongStr, danxuan and
	// serviceCitys.
	pingZhongStr = intent.getStringExtra(MM_pingzhong);
	danxuan = intent.getBooleanExtra(danxuan_tag, false);

	serviceCitys = intent.getStringExtra(Sape_service_citys);

	// Booth apps pick their data from the extras: serviceCitys present means LZRegionData with
	// multi-select; otherwise LZClassifyData_2 for single choice or LZClassifyData for multi. All
	// other apps use mmkinds.
	if (CurrentApp.currentAppIsSAPE_booth() || CurrentApp.cAisZhaohuoer_booth()) {

	    if (serviceCitys != null) {
		danxuan = false;
		initWLSJCitys(MM_Kind.LZRegionData);
	    } else {
		if (danxuan) {
		    initWLSJCitys(MM_Kind.LZClassifyData_2);
		} else {
		    initWLSJCitys(MM_Kind.LZClassifyData);
		}
	    }
	} else {
	    initWLSJCitys(MM_Kind.mmkinds);
	}

	// Must follow initWLSJCitys, because initOtherUi reads wlsj_Cities.
	initTitleLayout();
	initOtherUi();
    }

    /**
     * Adapter for the left list; the row at selectIndex gets a light-gray background and the
     * others white.
     */
    class ProvinceAdapter extends BaseAdapter {
	Context context;
	List<MM_Kind> citys;
	int selectIndex = 0;

	public ProvinceAdapter(Context context) {
	    super();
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
	public long getItemId(int arg0) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // A new row is inflated only when there is no view to recycle; otherwise the cached holder
	    // is reused.
	    if (convertView == null) {
		holder = new ViewHolder();
		View itemView = View.inflate(context, ResourceIndex.getResourceId("R.layout.wlsj_choosecity_item"), null);
		holder.name = (TextView) itemView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_choosecity_item_txt"));
		convertView = itemView;
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    holder.name.setText(citys.get(position).kindName);
	    if (selectIndex == position) {
		convertView.setBackgroundColor(ThemeColors.lightGray);
		holder.name.setTextColor(Color.BLACK);
	    } else {
		convertView.setBackgroundColor(ThemeColors.white);
		holder.name.setTextColor(Color.BLACK);
	    }
	    return convertView;
	}

	public void setCitys(List<MM_Kind> city) {
	    // A null list is ignored, which keeps the previous list (initially empty).
	    if (city != null)
		this.citys = city;

	}
    }

    /**
     * Adapter for the right list; each row shows the tree's name and a check icon when isSelect is
     * set.
     */
    class CityAdapter extends BaseAdapter {

	Context context;
	List<MM_Tree> citys;

	public CityAdapter(Context context) {
	    super();
	    this.context = context;
	    citys = new ArrayList<MM_Tree>();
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
	public long getItemId(int arg0) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
		holder = new ViewHolder();
		View itemView = View.inflate(context, ResourceIndex.getResourceId("R.layout.wlsj_choosecity_item"), null);
		holder.name = (TextView) itemView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_choosecity_item_txt"));
		holder.chooseIcon = (ImageView) itemView.findViewById(ResourceIndex.getResourceId("R.id.wlsj_choosecity_item_img"));
		holder.chooseIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.sf_select_red"));
		convertView = itemView;
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    MM_Tree city = citys.get(position);
	    holder.name.setText(city.name);
	    if (city.isSelect) {
		holder.chooseIcon.setVisibility(View.VISIBLE);
	    } else {
		// INVISIBLE rather than GONE keeps the row layout the same whether or not the entry is
		// marked.
		holder.chooseIcon.setVisibility(View.INVISIBLE);
	    }
	    return convertView;
	}

	public void setCitys(List<MM_Tree> city) {
	    citys = city;
	}

    }

    /**
     * Shared by both adapters; chooseIcon stays null in left-list rows, which never touch it.
     */
    class ViewHolder {

	TextView name;
	ImageView chooseIcon;
    }

}
