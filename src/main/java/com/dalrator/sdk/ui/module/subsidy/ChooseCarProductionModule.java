/*
 * Shows a second car-choice step: a left list of the transaction's items and a right list, sliding
 * in from the right, with the children of the tapped left row. Picking a right-hand row writes its
 * title and the chosen left row's title into the car info already saved for this transaction, then
 * closes the screen. setAndStart builds the animations, the layout and the title bar's right
 * button, then reads saved ids from preferences. updateList loads the left data and the children
 * of lastMainPosition, and relies on the adapters that initMainLayout creates. The title button
 * opens a further UI for the saved item and parent ids.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarProductionModule extends SpotliveModule{

	ListView pailiang;
	ListView itemListView;
	RelativeLayout mainLayout;
	RelativeLayout.LayoutParams itemListViewParams;
	List<Item> pailiangList;
	List<Item> yearList;
	ProductModuleAdapter pailiangAdapter;
	ProductModuleAdapter yearAdapter;
	int mainPosition = 0;
	int childPosition = 0;
	/**
	 * Left row whose children are in yearList; it starts at 0, so row 0's children are loaded by
	 * updateList without a tap.
	 */
	int lastMainPosition = 0;
	Animation in;
	Animation out;
	/**
	 * Read from preferences in initIds, 0 when nothing is saved, and passed to the UI opened by
	 * the title button.
	 */
	long itemId;
	long parentId;
	AyButton checkHtml;

	public ChooseCarProductionModule(Context context) {
		super(context);
	}
	
	/**
	 * Reuses the title bar's right button, looked up on this module rather than on mainLayout.
	 */
	private void editRightBtn() {
		checkHtml = (AyButton) findViewById(this, ResourceIndex
				.getResourceId("R.id.title_right"));
		checkHtml.setVisibility(View.VISIBLE);
		checkHtml.setText(MousekeTools.getTextFromResId(context,
				ResourceIndex.getResourceId("R.string._check_year_")));
		checkHtml.setDefaultView(context);
		checkHtml.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// itemId and parentId are read at click time, so the values set by initIds, which
				// runs after this listener is attached, are the ones used.
				MousekeTools.displayNextUi(itemId, parentId,
						10045,
						"", null, SpotLiveEngine.userInfo, context);
			}
		});
	}
	
	private void hideItemListView() {
		if (itemListView.getVisibility() == View.VISIBLE) {
			itemListView.startAnimation(out);
		}
	}
	
	private void initAnimations() {
		in = AnimationUtils.loadAnimation(context, ResourceIndex
				.getResourceId("R.anim.in_from_right"));
		out = AnimationUtils.loadAnimation(context, ResourceIndex
				.getResourceId("R.anim.out_from_right"));
		out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				itemListView.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}
	
	/**
	 * Replaces yearList with the children of the left row at position and shows that row's title
	 * as the screen title. When the left list is empty, yearList stays an empty list and the right
	 * list is cleared; pailiangList must already be loaded, or size() fails.
	 */
	private void initChildData(int position) {
		if (yearList == null) {
			yearList = new ArrayList<Item>();
		} else {
			yearList.clear();
		}
		if (pailiangList.size() > 0) {
			Item mainMenuitem = pailiangList.get(position);
			setTitle(mainMenuitem.getTitle());
			yearList = MousekeTools.getShowItems(mainMenuitem.getItemId(),
					0, 1);
		}
		yearAdapter.setItems(yearList);
		yearAdapter.notifyDataSetChanged();
	}
	
	private void initIds(){
		PreferenceUtil.init(context);
		itemId = PreferenceUtil.getLong("chooseCarItemId", 0l);
		parentId = PreferenceUtil.getLong("chooseCarParentId", 0l);
	}

	private void initMainData() {
		// The left list is loaded only once; later updates reuse the same list.
		if (pailiangList == null) {
			pailiangList = MousekeTools.getShowItems(transaction
					.getTransactionId(), 0, 1);
		}
		pailiangAdapter.setItems(pailiangList);
		pailiangAdapter.notifyDataSetChanged();
	}
	
	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.choose_car_product_year"),
				null);
		currentLayout.addView(mainLayout, params);
		editRightBtn();
		pailiang = (ListView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.choose_car_product_pailiang"));
		itemListView = (ListView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.choose_car_product_year"));
		// The right list is three quarters of the screen wide, e.g. 1080 * 3 / 4 = 810 px, and is
		// pinned to the right edge.
		int listWidth = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4;
		itemListViewParams = new RelativeLayout.LayoutParams(listWidth,
				RelativeLayout.LayoutParams.FILL_PARENT);
		itemListViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		itemListView.setLayoutParams(itemListViewParams);
		pailiangAdapter = new ProductModuleAdapter();
		yearAdapter = new ProductModuleAdapter();
		pailiang.setAdapter(pailiangAdapter);
		itemListView.setAdapter(yearAdapter);
		pailiang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The right list slides in on every tap, but its data is reloaded only when a
				// different left row is picked.
				showItemListView();
				if(lastMainPosition != position){
					initChildData(position);
					lastMainPosition = position;
				}
			}
		});
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// lastMainPosition is the left row whose years are on screen, so the saved pair
				// matches what the user sees.
				String pName = pailiangList.get(lastMainPosition).getTitle();
				String pYear = yearList.get(position).getTitle();
				// Starts from the car info already saved for this transaction and overwrites only
				// these two fields before saving it again.
				SaveLocalCarInfo carInfo = SaveLocalCarInfo.getSaveLocalCarInfoFromShared(context, transaction.getTransactionId(), transaction.getParentId());
				carInfo.pailiang = pName;
				carInfo.productionYear = pYear;
				SaveLocalCarInfo.addNewCarInfo(carInfo, context);
				ActivityStack.popAndFinish();
			}
		});
		getBackIcon().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (AppHelper.specialModeFlag)
					return;
				if (itemListView.getVisibility() == View.VISIBLE) {
					hideItemListView();
				} else {
					ActivityStack.popAndFinish();
				}
			}
		});
	}
	
	private void showItemListView() {
		if (itemListView.getVisibility() == View.GONE) {
			itemListView.setVisibility(View.VISIBLE);
			itemListView.startAnimation(in);
		}
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initAnimations();
		initMainLayout();
		initIds();
	}

	@Override
	public void updateList() {
		super.updateList();
		initMainData();
		initChildData(lastMainPosition);
	}
	
	class ViewHolder{
		TextView name;
		ImageView right;
	}
	
	class ProductModuleAdapter extends BaseAdapter{

		/**
		 * Text size is two below the app's default spacing value.
		 */
		int txtSize = AppHelper.defaultSpacing - 2;
		List<Item> items = new ArrayList<Item>();
		RelativeLayout.LayoutParams rightIconP;
		public ProductModuleAdapter() {
			// The arrow icon is square, a 21st of the screen width, e.g. 1080 / 21 = 51 px after
			// integer division, and is centred vertically at the right edge; one LayoutParams
			// object is shared by every row.
			int rightIconWH = SpotliveTabBarRootActivity.getScreenWidth() / 21;
			rightIconP = new RelativeLayout.LayoutParams(rightIconWH, rightIconWH);
			rightIconP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	        rightIconP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and styles a row only when no recycled view is offered; a recycled row
			// keeps its holder in the tag and only gets new text.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.choose_car_product_year_item"), null);
				holder.name = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_product_year_name"));
				holder.name.setTextSize(txtSize);
				holder.name.setTextColor(ThemeColors.mediumGray);
				holder.right = (ImageView)convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_product_year_right"));
				holder.right.setLayoutParams(rightIconP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(items.get(position).getTitle());
			return convertView;
		}
		
		/**
		 * Clears the list the adapter currently holds, unless it is data itself, which can be a
		 * list the caller passed in earlier. It then keeps a reference to data rather than a copy.
		 */
		public void setItems(List<Item> data){
			if (this.items != data) {
				this.items.clear();
			}
			this.items = data;
		}

	}
}
