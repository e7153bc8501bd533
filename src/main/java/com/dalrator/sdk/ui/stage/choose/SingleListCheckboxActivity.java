/*
 * Shows the names in MM_Kind.ChuchengClassifyData as toggleable rows and returns the checked names
 * as a JSON array string. onCreate reads a ';'-separated list of already chosen names from the
 * "singlelist_checkbox" extra. It then builds MM_Tree items, marks those names selected, styles
 * the title bar and attaches the adapter. Each row tap flips that item's isSelect and redraws the
 * list. The confirm button collects the selected names through getKindArray, stores them under
 * "MM_chooseKind" in the launching intent and finishes with RESULT_OK. CityAdapter shares mm_trees
 * by reference, so toggles made in the handler show on the next redraw.
 */
package com.dalrator.sdk.ui.stage.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SingleListCheckboxActivity extends DalratorActivity {
	RelativeLayout login_title_layout;
	TextView login_title;
	ImageView login_back;
	AyButton title_right_btn;
	RelativeLayout.LayoutParams params_title_icon_left;

	BaseListView listView;

	List<MM_Tree> mm_trees;

	/**
	 * The launching intent, set in onCreate and reused to carry the result back.
	 */
	Intent intent;

	CityAdapter cityAdapter;

	private void editLeftIcon(final ImageView v) {
		v.setEnabled(true);
		v.setClickable(true);
		if (AppHelper.specialModeFlag) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			// Uses the back_icon_car drawable when currentAppIsYangche or currentAppIsWuliushijie
			// returns true, and back_icon otherwise. Special mode hides the icon and turns its
			// click into a no-op.
			if (CurrentApp.currentAppIsYangche()
					|| CurrentApp.currentAppIsWuliushijie()) {
				v.setImageResource(ResourceIndex
						.getResourceId("R.drawable.back_icon_car"));
			} else {
				v.setImageResource(ResourceIndex
						.getResourceId("R.drawable.back_icon"));
			}
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppHelper.specialModeFlag) {
				} else {
					SingleListCheckboxActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Never null once onCreate has run; an empty value means nothing was preselected.
	 */
	String fromParent = "";

	/**
	 * Matches thisId exactly and case-sensitively against each ';'-separated piece. With
	 * fromParent "A;B", "B" gives true while "b" gives false. An empty fromParent returns false
	 * without splitting.
	 */
	private boolean hasChooseThis(String thisId) {
		boolean has = false;
		if (!fromParent.equals("")) {
			String foo[] = fromParent.split(";");
			for (String string : foo) {
				if (string.equals(thisId)) {
					return true;
				}
			}
		}
		return has;
	}

	private void initMMtrees() {
		mm_trees = new ArrayList<MM_Tree>();

		// Null source data leaves mm_trees empty. Each name becomes one item, preselected if it
		// appears in fromParent.
		if (!(MM_Kind.ChuchengClassifyData == null)) {
			int num = MM_Kind.ChuchengClassifyData.size();
			for (int i = 0; i < num; i++) {
				String name = MM_Kind.ChuchengClassifyData.get(i);
				MM_Tree tree = new MM_Tree();
				tree.name = name;
				tree.isSelect = hasChooseThis(name);
				mm_trees.add(tree);
			}
		}
	}

	private void initOtherUi() {
		listView = (BaseListView) findViewById(ResourceIndex
				.getResourceId("R.id.single_list_checkbox_view"));

		int width = SpotliveTabBarRootActivity.getScreenWidth() / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.FILL_PARENT);
		cityAdapter = new CityAdapter(this);
		cityAdapter.setCitys(mm_trees);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
									int position, long arg3) {
				// Flips the tapped item in place. setCitys hands the adapter the same list again,
				// and notifyDataSetChanged redraws the rows so each icon follows isSelect.
				MM_Tree mm_tree = mm_trees.get(position);
				if (mm_tree.isSelect == true) {
					mm_tree.isSelect = false;
				} else {
					mm_tree.isSelect = true;
				}
				cityAdapter.setCitys(mm_trees);
				cityAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initTitleLayout() {
		int iconLeftLength = AppHelper.maxListSize * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(iconLeftLength,
				iconLeftLength);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		params_title_icon_left
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		login_title = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(AppHelper.themeColor);
		login_title.setTextColor(AppHelper.textColor);
		LinearLayout.LayoutParams TLparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				AppHelper.maxListSize);
		login_back = (ImageView) login_title_layout.findViewById(ResourceIndex
				.getResourceId("R.id.title_share"));
		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(TLparams);
		login_title.setTextSize(AppHelper.defaultSpacing);
		login_title.setSingleLine();

		title_right_btn = (AyButton) login_title_layout
				.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");
		title_right_btn.setTranBgBtn(SingleListCheckboxActivity.this);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AvoidDoubleClick.clickAble()) {
					// AvoidDoubleClick keeps a repeat tap from setting the result and finishing
					// twice.
					String chooseStrings = getKindArray();
					intent.putExtra("MM_chooseKind",
							chooseStrings);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Collects the names whose isSelect is true, in list order, and serializes them. Items A
	 * (selected), B and C (selected) give ["A","C"]; no selection gives [].
	 */
	private String getKindArray() {
		int num = mm_trees.size();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < num; i++) {
			MM_Tree mm_Tree = mm_trees.get(i);
			if (mm_Tree.isSelect == true) {
				ids.add(mm_Tree.name);
			}
		}
		JSONArray array = new JSONArray();
		for (String name : ids) {
			array.put(name);
		}
		return array.toString();
	}

	class ViewHolder {
		TextView name;
		ImageView chooseIcon;
	}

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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.wlsj_choosecity_item"), null);
				holder.name = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_choosecity_item_txt"));
				holder.chooseIcon = (ImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.wlsj_choosecity_item_img"));
				holder.chooseIcon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.sf_select_red"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MM_Tree mm_tree = citys.get(position);
			holder.name.setText(mm_tree.name);
			// Visibility is set on every bind because recycled rows keep the previous item's
			// state. INVISIBLE, unlike GONE, keeps the icon's space, so the text does not shift
			// when a row is toggled.
			if (mm_tree.isSelect == true) {
				holder.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				holder.chooseIcon.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		public void setCitys(List<MM_Tree> citys) {
			this.citys = citys;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResourceId("R.layout.single_list_checkbox"));

		// The extra is read before initMMtrees, which needs fromParent. initMMtrees in turn runs
		// before initOtherUi, which hands mm_trees to the adapter.
		intent = getIntent();
		fromParent = intent.getStringExtra("singlelist_checkbox");
		if (fromParent == null) {
			fromParent = "";
		}
		initMMtrees();

		initTitleLayout();
		initOtherUi();
	}

	/**
	 * Extra key callers use to pass the preselected names, separated by ';'.
	 */
	public static final String singlelist_checkbox = "singlelist_checkbox";
}
