/*
 * Lets the user pick a country and fetches app information for it. setAndStart turns the country
 * JSON from MatchCountriesTools into countryStatesList and shows each country name in a
 * ChooseCountryAdapter row. A tap builds a URL from AppHelper.appInfoBaseUrl and that country's
 * app key, then runs a GetAppInfoTask with it.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.DalratorCountryStates;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.MatchCountriesTools;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.List;

public class ChooseCountryModule extends SpotliveModule {
	String titleName = "选择国家对应的app";

	public ChooseCountryModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
	}

	List<DalratorCountryStates> countryStatesList;

	ChooseCountryAdapter adapter;

	/**
	 * Stays null until the first tap. The click listener checks its status before starting another
	 * request.
	 */
	GetAppInfoTask getAppInfo;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle(titleName);

		currentLayout.addView(listView, params);
		countryStatesList = MatchCountriesTools
				.getCountryStatesListFromJsonArray(MatchCountriesTools
						.getAllCountryJsonArrayStrFromVarSetting());
		adapter = new ChooseCountryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Skips the list's first row, so list position 1 reads country 0.
					position = position - 1;
					// A tap starts a request once the last one has finished, so a later tap opens
					// its country's app too.
					if (getAppInfo == null || getAppInfo.getStatus() == AsyncTask.Status.FINISHED) {
						// The app key is appended directly to the base URL, and no separator is
						// added here.
						getAppInfo = new GetAppInfoTask(AppHelper.appInfoBaseUrl
								+ countryStatesList.get(position).getAppKey(),
								context);
						getAppInfo.execute();
					}
				}

			}
		});
	}

	/**
	 * Each row is a single padded TextView showing the country name. It is reused through a
	 * SingleItemModuleViewHolder stored in its tag.
	 */
	class ChooseCountryAdapter extends BaseAdapter {

		/**
		 * Computed once per adapter by MousekeTools.getRightSize(12, 0, 0) and applied to all four
		 * sides of every row.
		 */
		int pad = (int) MousekeTools.getRightSize(12, 0, 0);

		@Override
		public int getCount() {
			return countryStatesList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Ids are always 0 and getItem returns the position, so only the position identifies a
			// row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder halder = null;
			if (convertView == null) {
				halder = new SingleItemModuleViewHolder();
				halder.txt_title = new TextView(context);
				halder.txt_title.setPadding(pad, pad, pad, pad);
				convertView = halder.txt_title;
				convertView.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				convertView.setTag(halder);
			} else {
				halder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			halder.txt_title.setText(countryStatesList.get(position)
					.getCountry());
			return convertView;
		}
	}

}
