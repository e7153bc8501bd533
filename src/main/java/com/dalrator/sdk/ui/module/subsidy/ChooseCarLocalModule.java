/*
 * Builds a page that shows the selected locally saved car in a header block and lists the other
 * saved cars below it. Each row lets the user delete a car or make it the selected one.
 * setAndStart resolves the page item, inflates the layout and creates the update handler. Each
 * resume then posts a refresh message, and refreshMainUi reloads all saved cars from storage and
 * repaints both sections. Row actions and clicks on any car write the change to storage or
 * navigate, and they share state through allCarInfos, selectCar and unSelectCars, which every
 * refresh replaces.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class ChooseCarLocalModule extends SpotliveModule {
	
	/**
	 * Fixed texts for the tip heading and body, the prompt shown when a car has neither
	 * displacement nor year, and the separator placed between a car's main and child names.
	 */
	private final static String tishi_titleStr = "温馨提示";
	private final static String tishi_descStr = "完善排量,生产年份信息后,将展示更匹配的商品";
	private final static String perfectInformation = "点击完善排量等信息";
	private final static String car_fengefu = "·";
	
	
	public ChooseCarLocalModule(Context context) {
		super(context);
		// Field initializers have run by this point, so carLogoWidth is already set. For example,
		// a 1080 px screen gives a 154 px width, a 115 px height (154*3/4 in integer math) and a
		// 51 px square for the right arrow icon.
		int iconWidth = carLogoWidth;
		int iconHeight = iconWidth * 3/4;
		iconP = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		iconP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rightIconP = new RelativeLayout.LayoutParams(iconWidth/3, iconWidth/3);
		rightIconP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rightIconP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	}
	/**
	 * Base text size for the page; the other labels use it minus 1, 2 or 3.
	 */
	int currentTXTSize = AppHelper.defaultSpacing - 2;
	/**
	 * Square edge for the add, delete and switch icons, for example 108 px on a 1080 px wide
	 * screen.
	 */
	int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
	
	int carLogoWidth = SpotliveTabBarRootActivity.getScreenWidth() / 7;
	ListView otherCars;
	RelativeLayout.LayoutParams iconP;
	RelativeLayout.LayoutParams rightIconP;
	
	
	LinearLayout mainLayout;
	LinearLayout addNewLayout;
	RelativeLayout currentSelectLayout;
	List<SaveLocalCarInfo> allCarInfos;
	SpotliveImageView currentCarIcon;
	ImageView currentCarRightIcon;
	TextView currentCarTitle;
	TextView currentCarSubTitle;
	TextView currentCarMoren;
	TextView nothing;
	TextView headView;
	TextView addNew;
	TextView tishi_title;
	TextView tishi_desc;
	/**
	 * Cars other than the selected one, rebuilt on every refresh and shared with the adapter; row
	 * clicks index into this list.
	 */
	List<SaveLocalCarInfo> unSelectCars;
	
	ChooseCarLocalAdapter carLocalAdapter;
	
	/**
	 * The car that SaveLocalCarInfo reports as selected, or null when none is, in which case the
	 * header shows the add prompt.
	 */
	SaveLocalCarInfo selectCar;
	
	/**
	 * Gates the header click so that navigation to the selected car happens only after a selected
	 * car has been found.
	 */
	boolean currentSelectCanEdit = false;
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		// The layout and handler are built here, so this must run before spotliveOnResume, which
		// posts through updateUiHander.
		this.transaction = transaction;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		setTitle("选择车型");
		initMainLayout();
		initHander();
	}
	/**
	 * 显示当前选中的车型, 没有选中车型时显示添加提示
	 */
	private void initCurrentCarInfo() {
		// Reads from allCarInfos, so getLastAllCarInfos must run first, as refreshMainUi does.
		selectCar = SaveLocalCarInfo.getSelectCars(allCarInfos);
		if(selectCar == null){
			nothing.setVisibility(View.VISIBLE);
			currentSelectCanEdit = false;
		}else{
			nothing.setVisibility(View.GONE);
			currentSelectCanEdit = true;
			PostImageState pis = MousekeTools.getImagePis(selectCar.carMainTypeitemId+"", "0", AppHelper.screenSizeKey, "explorer");
			String url = MousekeTools.makeImageUrl(null, selectCar.modifyTime+"", pis);
			currentCarIcon.setImageUrl("true", url, pis, null, AppHelper.noImageResId);
			// Title is the main name, the separator and the child name. It also replaces the page
			// title set in setAndStart.
			String title = selectCar.mainName+car_fengefu+selectCar.childName;
			currentCarTitle.setText(title);
			String paiLiangStr = selectCar.pailiang;
			String productionYear = selectCar.productionYear;
			// Only when both values are missing is the prompt shown; otherwise the subtitle is
			// built as displacement followed by the year in brackets.
			if(paiLiangStr == null && productionYear == null){
				currentCarSubTitle.setText(perfectInformation);
			}else{
				String subTitle = paiLiangStr+"("+productionYear+")";
				currentCarSubTitle.setText(subTitle);
			}
			setTitle(title);
		}
	}
	
	
	private void initHander(){
		// Refreshes go through this handler instead of calling refreshMainUi directly, so resume
		// and row actions share a single repaint path.
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				refreshMainUi();
			}
		});
	}
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.choose_car_local"), null);
		currentLayout.addView(mainLayout, params);
		currentSelectLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_layout"));
		currentCarIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_icon"));
		// The icon sizes computed in the constructor are applied here, overriding whatever size
		// the inflated layout declared.
		currentCarIcon.setLayoutParams(iconP);
		currentCarRightIcon = (ImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_righticon"));
		currentCarRightIcon.setLayoutParams(rightIconP);
		
		tishi_title = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_tishi_title"));
		tishi_title.setTextSize(currentTXTSize-1);
		tishi_title.setTextColor(ThemeColors.mediumGray);
		tishi_title.setText(tishi_titleStr);
		
		tishi_desc = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_tishi_desc"));
		tishi_desc.setTextSize(currentTXTSize-3);
		tishi_desc.setTextColor(ThemeColors.mediumGray);
		tishi_desc.setText(tishi_descStr);
		
		currentCarMoren = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_moren"));
		currentCarMoren.setTextSize(currentTXTSize-1);
		currentCarMoren.setTextColor(ThemeColors.scarletRed);
		currentCarTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_title"));
		currentCarSubTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_subtitle"));
		nothing = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_no"));
		nothing.setText("请添加车型");
		nothing.setTextSize(currentTXTSize);
		nothing.setTextColor(ThemeColors.slateGray);
		// Tapping the empty-car prompt opens the next page for this item with its own option1. A
		// click is ignored when AvoidDoubleClick.clickAble() returns false.
		nothing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble()){
					return;
				}
				MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, context);
			}
		});
		currentSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentSelectCanEdit){
					saveCurrentItem();
					// Stores the current transaction ids, then opens the selected car's detail
					// level using its item and main type ids.
					displayNextLevel(selectCar.carItemTypeitemId, selectCar.carMainTypeitemId, "10065",  "", null);
				}
			}
		});
		
		currentCarTitle.setTextSize(currentTXTSize);
		currentCarSubTitle.setTextSize(currentTXTSize-2);
		currentCarTitle.setTextColor(ThemeColors.slateGray);
		currentCarSubTitle.setTextColor(ThemeColors.slateGray);
		
		otherCars = (ListView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_list"));
		otherCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!AvoidDoubleClick.clickAble()){
					return;
				}
				// Subtracts any header rows so the position lines up with indexes in unSelectCars.
				position = position - otherCars.getHeaderViewsCount();
				SaveLocalCarInfo note = unSelectCars.get(position);
				if(note != null){
					saveCurrentItem();
					displayNextLevel(note.carItemTypeitemId, note.carMainTypeitemId, "10065",   "", null);
				}
			}
		});
		
		addNew = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_add"));
		addNew.setTextSize(currentTXTSize-1);
		addNew.setTextColor(ThemeColors.slateGray);
		addNewLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.choose_car_local_current_addlayout"));
		Drawable icon = this.getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.choose_car_add"));
		// setCompoundDrawables uses the drawable's bounds, so without setBounds the icon would not
		// show at drawableSize.
		icon.setBounds(0, 0, drawableSize, drawableSize);
		addNew.setCompoundDrawables(icon, null, null, null);
		addNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble()){
					return;
				}
				// Same target as the empty prompt, but with the fixed option "100000" in place of
				// the item's option1.
				MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), "100000", item.getSpotLayout(), SpotLiveEngine.userInfo, context);
			}
		});
	}
	
	
	/**
	 * Saves this page's transaction and parent ids in preferences before leaving, under fixed
	 * keys.
	 */
	private void saveCurrentItem(){
		PreferenceUtil.init(context);
		PreferenceUtil.commitLong("chooseCarItemId",transaction.getTransactionId());
		PreferenceUtil.commitLong("chooseCarParentId",transaction.getParentId());
	}

	/**
	 * The adapter is created and attached once. Later refreshes hand it the new list and call
	 * notifyDataSetChanged so the ListView redraws.
	 */
	private void initUnselectCars() {
		unSelectCars = SaveLocalCarInfo.getUnselectCars(allCarInfos);
		if(carLocalAdapter == null){
			carLocalAdapter = new ChooseCarLocalAdapter(context);
			carLocalAdapter.setUnselectCars(unSelectCars);
			otherCars.setAdapter(carLocalAdapter);
		}else{
			carLocalAdapter.setUnselectCars(unSelectCars);
			carLocalAdapter.notifyDataSetChanged();
		}
	}

	
	
	private void getLastAllCarInfos() {
		allCarInfos = SaveLocalCarInfo.getLocalCarsList(context);
	}
	UpdateUiHander updateUiHander;
	
	private void sendReFreshMsg(){
		updateUiHander.sendUpdateUiMsg();
	}
	/**
	 * Order matters: storage is reloaded first, then the header and the list are rebuilt from the
	 * same snapshot.
	 */
	private void refreshMainUi(){
		getLastAllCarInfos();
		initCurrentCarInfo();
		initUnselectCars();
	}
	
	/**
	 * Adds a styled text header above the list, with padding of 1/25 of the screen width, for
	 * example 43 px on a 1080 px screen.
	 */
	private void setListViewHead(){
		headView = new TextView(context);
		headView.setText("其它爱车");
		int hiehtColorIntValue = getResources().getColor(ResourceIndex.getResourceId("R.color.login_china_bg_color"));
		headView.setBackgroundColor(hiehtColorIntValue);
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 25;
		headView.setPadding(padding, padding, padding, padding);
		headView.setTextSize(currentTXTSize);
		headView.setTextColor(ThemeColors.slateGray);
		otherCars.addHeaderView(headView);
	}
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		sendReFreshMsg();
	}
	
	
	/**
	 * Feeds unSelectCars into the list. It keeps only the reference it is given, so each refresh
	 * must pass the new list in.
	 */
	class ChooseCarLocalAdapter extends BaseAdapter{
		List<SaveLocalCarInfo> unSelectCars;
		Context context;
		public ChooseCarLocalAdapter(Context context){
			this.context = context;
		}
		public void setUnselectCars(List<SaveLocalCarInfo> unSelectCars) {
			this.unSelectCars = unSelectCars;
		}
		@Override
		public int getCount() {
			return unSelectCars.size();
		}

		@Override
		public Object getItem(int position) {
			return unSelectCars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SaveLocalCarInfo note = unSelectCars.get(position);
			LocalCarViewHolder holder;
			if(convertView == null){
				holder = new LocalCarViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.choose_car_local_item"), null);
				holder.logo = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_local_item_icon"));
				holder.title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_local_item_title"));
				holder.subtitle = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_local_item_subtitle"));
				holder.delete = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_local_item_delete"));
				holder.change = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_local_item_switch"));
				holder.right = (ImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_local_item_righticon"));
				holder.right.setLayoutParams(rightIconP);
				holder.title.setTextSize(currentTXTSize);
				holder.subtitle.setTextSize(currentTXTSize-2);
				holder.delete.setTextSize(currentTXTSize);
				holder.change.setTextSize(currentTXTSize);
				Drawable deleteicon = ChooseCarLocalModule.this.getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.choose_car_delete"));
				deleteicon.setBounds(0, 0, drawableSize, drawableSize);
				holder.delete.setCompoundDrawables(deleteicon, null, null, null);
				Drawable changeicon = ChooseCarLocalModule.this.getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.choose_car_switch"));
				changeicon.setBounds(0, 0, drawableSize, drawableSize);
				holder.change.setCompoundDrawables(changeicon, null, null, null);
				holder.title.setTextColor(ThemeColors.slateGray);
				holder.subtitle.setTextColor(ThemeColors.slateGray);
				holder.delete.setTextColor(Color.GRAY);
				holder.change.setTextColor(ThemeColors.scarletRed);
				holder.logo.setLayoutParams(iconP);
				convertView.setBackgroundColor(ThemeColors.white);
				convertView.setTag(holder);
			}else{
				holder = (LocalCarViewHolder) convertView.getTag();
			}
			// Listeners are bound on every call, not only on inflate, so a recycled row acts on
			// its current car and not on the one it showed before.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!AvoidDoubleClick.clickAble()){
						return;
					}
					// Removes the car from storage, then posts a refresh so both sections reload
					// from the stored data.
					SaveLocalCarInfo.deleteCarInfo(note, context);
					sendReFreshMsg();
				}
			});
			holder.change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!AvoidDoubleClick.clickAble()){
						return;
					}
					// Marks this car as the selected one in storage. The refresh then moves it to
					// the header and puts the previous selection back into the list.
					SaveLocalCarInfo.changeSelectCar(note, context);
					sendReFreshMsg();
				}
			});
			// Image state is keyed by the car's main type id, matching how the header icon is
			// built.
			holder.pis = MousekeTools.getImagePis(note.carMainTypeitemId+"", "0", AppHelper.screenSizeKey, "explorer");
			String url = MousekeTools.makeImageUrl(parentItem, note.modifyTime, holder.pis);
			holder.logo.setImageUrl("true", url, holder.pis, null, AppHelper.noImageResId);
			String title = note.mainName+car_fengefu+note.childName;
			holder.title.setText(title);
			String paiLiangStr = note.pailiang;
			String productionYear = note.productionYear;
			// Same subtitle rule as the header: the prompt shows only when both displacement and
			// year are null.
			if(paiLiangStr == null && productionYear == null){
				holder.subtitle.setText(perfectInformation);
			}else{
				String subTitle = paiLiangStr+"("+productionYear+")";
				holder.subtitle.setText(subTitle);
			}
			return convertView;
		}
		
	}
	
	
	/**
	 * Caches the row's child views and image state so getView skips repeated lookups on recycled
	 * rows.
	 */
	class LocalCarViewHolder{
		SpotliveImageView logo;
		TextView delete;
		TextView change;
		TextView title;
		TextView subtitle;
		ImageView right;
		PostImageState pis;
	}

}
