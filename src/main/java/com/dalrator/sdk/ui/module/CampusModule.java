/*
 * Lists a fixed set of campuses and switches the app's data to the campus the user taps. The
 * constructor fills campusList, and setAndStart adds the list view with a CampusAdapter. Each row
 * compares the campus key with SpotLiveEngine.SecretKey to mark the campus as not yet open or as
 * the current one. A tap on a campus that has a key starts SwitchDataTask when that key differs
 * from the current one, then closes the screen through ActivityStack.popAndFinish.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.SwitchDataTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CampusModule extends SpotliveModule {
	CampusAdapter campusAdapter;
	List<Campus> campusList;

	public CampusModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		initCampusList();
	}

	/**
	 * Only the first of the eight campuses gets a secretKey. The rest keep null, which both the
	 * adapter and the click listener treat as a campus that is not yet available.
	 */
	private void initCampusList() {
		campusList = new ArrayList<Campus>();
		Campus campus1 = new Campus();
		campus1.name = "中国人民大学";
		campus1.secretKey = "YOUR_SECRET_KEY";
		Campus campus2 = new Campus();
		campus2.name = "清华大学";
		Campus campus3 = new Campus();
		campus3.name = "北京大学";
		Campus campus4 = new Campus();
		campus4.name = "北京科技大学";
		Campus campus5 = new Campus();
		campus5.name = "北京交通大学";
		Campus campus6 = new Campus();
		campus6.name = "北京工商大学";
		Campus campus7 = new Campus();
		campus7.name = "北京信息技术大学";
		Campus campus8 = new Campus();
		campus8.name = "北京农业大学";
		campusList.add(campus1);
		campusList.add(campus2);
		campusList.add(campus3);
		campusList.add(campus4);
		campusList.add(campus5);
		campusList.add(campus6);
		campusList.add(campus7);
		campusList.add(campus8);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("校园列表");
		initMainLayout();
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		campusAdapter = new CampusAdapter();
		listView.setAdapter(campusAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Removes header rows so the position indexes campusList. With one header,
					// list position 1 reads campus 0.
					position = position - listView.getHeaderViewsCount();

					Campus campus = campusList.get(position);
					String secretKey = campus.secretKey;
					// A tap on a campus without a key does nothing. A campus that is already
					// current skips the data switch but still closes the screen.
					if (secretKey == null) {
					} else {
						if (!SpotLiveEngine.SecretKey.equals(secretKey)) {
							new SwitchDataTask(context, secretKey).execute();
						}
						ActivityStack.popAndFinish();
					}
				}
			}
		});
	}

	class CampusAdapter extends BaseAdapter {

		/**
		 * One less than AppHelper.defaultSpacing, so a spacing of 15 gives text size 14.
		 */
		int txtSize = AppHelper.defaultSpacing - 1;
		@Override
		public int getCount() {
			return campusList.size();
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
				convertView = View.inflate(context,
						ResourceIndex.getResourceId("R.layout.campus_item"), null);
				holder.name = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.campus_name"));

				holder.name.setTextSize(txtSize);
				holder.name.setTextColor(ThemeColors.mediumGray);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Campus campus = campusList.get(position);
			
			String campusName = campus.name;
			// A null key appends a not-yet-open suffix. A key equal to SpotLiveEngine.SecretKey
			// appends a current-school suffix and turns the text tangerine.
			if (campus.secretKey == null) {
				campusName += "(即将开店)";
			}else if (SpotLiveEngine.SecretKey.equals(campus.secretKey)) {
				campusName += "(当前学校)";
				holder.name.setTextColor(ThemeColors.tangerine);
			}
			holder.name.setText(campusName);
			return convertView;
		}

	}


	class ViewHolder {
		TextView name;
	}
	/**
	 * secretKey is compared with SpotLiveEngine.SecretKey and passed to SwitchDataTask. Null means
	 * there is no data to switch to.
	 */
	class Campus {
		public String name;
		public String secretKey;
	}
}
