/*
 * Shows one merchant booth as a pull-to-refresh product list, with a header holding the booth's
 * image, name, rating, description, search box and address, phone and all-products rows. The booth
 * comes from one of several sources: a Merchants object or id left in the static fields by the
 * previous screen, the first id in the transaction item's option8 JSON array, or the item last
 * picked in SearchModule. setAndStart builds the views first, then loads data in sequence.
 * getBooth fetches the booth, getBoothCates fetches its categories, and then getProducts loads the
 * products the adapter shows. tempBooth and tempBoothId are the shared state that the header, the
 * click handlers and every request read.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossBoothDetailsModule extends BaseCategoryProductModule {

	/**
	 * Booth being shown; null until it is handed in or fetched, so every handler checks it before
	 * use.
	 */
	private Merchants tempBooth;
	private String tempBoothId;
	/**
	 * One-shot handoff from the calling screen; initTempFromStatic copies it into tempBoothId and
	 * clears it.
	 */
	public static String boothId;
	/**
	 * One-shot handoff of a fully loaded booth; when present, the booth request is skipped.
	 */
	public static Merchants currentBooth;

	private LinearLayout mainLayout;
	private LinearLayout headLayout;
	private RelativeLayout iconLayout;
	private SpotliveImageView boothIcon;
	private TextView boothIconCount;
	private TextView boothName;
	private TextView ratTitle;
	private RatingBar ratbar;
	private TextView ratValue;

	private TextView boothShortDesc;

	private LinearLayout addressLayout;
	private LinearLayout phoneLayout;
	private LinearLayout toViewLayout;

	private LinearLayout addressMainLayout;
	private LinearLayout phoneMainLayout;
	private LinearLayout toViewMainLayout;

	private SpotliveImageView addressIcon;
	private SpotliveImageView phoneIcon;
	private SpotliveImageView toViewIcon;

	private TextView address;
	private TextView phone;
	private TextView toView;

	private SpotliveImageView addressRightIcon;
	private SpotliveImageView phoneRightIcon;
	private SpotliveImageView toViewRightIcon;

	private LazyBossAttrProductAdapter lbProductAdapter;

	public LazyBossBoothDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		// Set before super.setAndStart so the base class sees it during its own start-up.
		showCat = true;
		super.setAndStart(trans);
		// Must run before the null checks below, which read the copied values.
		initTempFromStatic();
		neverShowNoDataLayout(true);
		initMainLayout();
		// Falls through the sources in order: a preset booth, then a preset id, then the
		// transaction item, then the search selection; with none of them, nothing is requested.
		if (tempBooth == null) {
			if (tempBoothId == null) {
				Item item = MousekeTools.getItemWithTransaction(trans);
				if (item != null) {
					initMerchantsId(item);
					getBooth();
				} else {
					if (SearchModule.selectItem != null) {
						initMerchantsId(SearchModule.selectItem);
						// Cleared once consumed so a later open of this screen does not reuse the
						// same selection.
						SearchModule.selectItem = null;
						getBooth();
					}
				}
			} else {
				getBooth();
			}
		} else {
			// Keeps the id in step with the booth, because the category and product requests build
			// their filter from tempBoothId.
			tempBoothId = tempBooth.getId();
			sentUpdateMainUiMessage();
			getBoothCates(false);
		}
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		// Address and phone come only from the first address; without one, the hints set during
		// layout stay visible.
		if (tempBooth != null) {
			MerchantsAddress addr = tempBooth.getFirstAddress();
			if (addr != null) {
				address.setText(addr.streetAddress);
				phone.setText(addr.contactTelephone);
			}
			toView.setText("查看全部商品");
		}
		// Called even when tempBooth is null; the method checks for that itself.
		setBoothBaseInfoValue();
	}

	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> message) {
	}

	@Override
	public void spotliveOnResume() {
		// Refreshes the cart count and the list when the screen returns, since the cart may have
		// changed on another screen.
		super.spotliveOnResume();
		if (cat != null) {
			cat.updateShoppingCatNum();
		}
		if (lbProductAdapter != null) {
			lbProductAdapter.notifyDatas(pullableListView);
		}
	}

	/**
	 * Reading and clearing the statics in one place keeps a stale booth from leaking into the next
	 * instance.
	 */
	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	private void initMainLayout() {
		// The header must exist before it is added to the list, and the list is created in
		// initRefreshListView, so the order of these calls matters.
		initListViewHeadLayout();
		initRefreshListView();
		// Header is added before setAdapter, which older ListView versions require.
		pullableListView.addHeaderView(mainLayout);
		currentLayout.addView(refreshLayout, params);
		// The adapter starts with the shared showProducts list; notifyAdapter later re-supplies it
		// after loads.
		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		lbProductAdapter.setShoppingCatListener(shoppingCatListener);
		lbProductAdapter.showProductDetailsAndHideEditNum();
		pullableListView.setAdapter(lbProductAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout layout) {
				// currentState is set before getProducts, which is called with the same arguments
				// on load-more and refresh.
				currentState = LoadMore;
				getProducts(true, layout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout layout) {
				currentState = REFRESH;
				getProducts(true, layout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		// A one-pixel divider between product rows.
		pullableListView.setDividerHeight(1);
		pullableListView.canPullLeft(false);
	}

	private void initListViewHeadLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lazyboss_booth_details"),
				null);
		initBoothBaseInfoLayout();
		initBoothAddress_Phone_ToViewLayout();
		SearchEditViewMaker seaMaker = new SearchEditViewMaker(context);
		seaMaker.setFocusable(false);
		seaMaker.setBackgroundColor(ThemeColors.white);
		seaMaker.setHintText("搜索本店商品");
		LinearLayout bossSearchL = (LinearLayout) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.lb_booth_details_search"));
		bossSearchL.addView(seaMaker.getSearchLayout());
		seaMaker.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {
			@Override
			public void onClick() {
				if (AvoidDoubleClick.clickAble()) {
					JSONObject jsonObject = new JSONObject();
					// Passes the booth's categories as a keyword string so the next screen's
					// search stays within this store.
					String transmit = "categoryIds=" + LazyBossBoothDetailsModule.this.categoryIds;
					try {
						jsonObject.put("transmitKeywords", transmit);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MousekeTools.displayNextUi(context, null, null, 10096, "", null, jsonObject);
				}
			}
		});
	}

	private void initBoothBaseInfoLayout() {
		headLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_head"));
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.lb_booth_details_icon_layout"));
		boothIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_icon"));
		boothIconCount = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.lb_booth_details_icon_count"));
		boothName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_booth_name"));
		ratTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_rat_title"));
		ratValue = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_rat_value"));
		ratbar = (RatingBar) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_rat"));
		boothShortDesc = (TextView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.lb_booth_details_booth_short_desc"));
		iconLayout.setBackgroundColor(ThemeColors.white);
		boothIconCount.setBackgroundColor(Color.BLACK);
		// An alpha of 100 out of 255 gives a translucent black badge behind the image count.
		boothIconCount.getBackground().setAlpha(100);
		boothIconCount.setTextColor(ThemeColors.white);
		ratTitle.setTextColor(ThemeColors.stoneGray);
		ratValue.setTextColor(ThemeColors.vermilion);
		boothShortDesc.setTextColor(ThemeColors.stoneGray);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (tempBooth != null) {
						// Opens the gallery at the first image.
						MousekeTools.showBigPicture(context,
								tempBooth.getImages(), 0);
					}
				}
			}
		});
	}

	private void initBoothAddress_Phone_ToViewLayout() {
		// Sizes scale with screen width, for example 1080 px gives a 54 px arrow, a 72 px icon
		// with a 24 px right margin, and 36 px padding.
		int rightIconLpa = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams rightIconLp = new LinearLayout.LayoutParams(
				rightIconLpa, rightIconLpa);

		int iconLpa = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconLpa, iconLpa);
		iconLp.setMargins(0, 0, iconLpa / 3, 0);
		int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		// One drawable instance is set as the background of all three rows.
		GradientDrawable normalItemBtnNot = ShapeTool.getNormalBtnShape(context, ThemeColors.white, ThemeColors.white);
		addressLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_address_layout"));
		addressMainLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_address_main"));
		addressIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_address_icon"));
		address = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_address"));
		addressRightIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_address_righticon"));
		addressMainLayout.setBackgroundDrawable(normalItemBtnNot);
		addressMainLayout.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
		phoneLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_phone_layout"));
		phoneMainLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_phone_main"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_phone_icon"));
		phone = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_phone"));
		phoneRightIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_phone_righticon"));
		phoneMainLayout.setBackgroundDrawable(normalItemBtnNot);
		phoneMainLayout.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
		toViewLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_toview_layout"));
		toViewMainLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_toview_main"));
		toViewIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_toview_icon"));
		toView = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_toview"));
		toViewRightIcon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.lb_booth_details_toview_righticon"));
		toViewMainLayout.setBackgroundDrawable(normalItemBtnNot);
		toViewMainLayout.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
		// Hints show only while the text is empty, so an unset address or phone reads as a
		// placeholder.
		address.setHint("商家未设置地址");
		phone.setHint("商家未设置联系方式");
		addressIcon.setLayoutParams(iconLp);
		phoneIcon.setLayoutParams(iconLp);
		toViewIcon.setLayoutParams(iconLp);
		addressIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.lazy_address"));
		phoneIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.lazy_phone"));
		toViewIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.lazy_toview"));
		addressRightIcon.setImageResource(MousekeTools.getRightIconRes());
		phoneRightIcon.setImageResource(MousekeTools.getRightIconRes());
		toViewRightIcon.setImageResource(MousekeTools.getRightIconRes());
		addressRightIcon.setLayoutParams(rightIconLp);
		phoneRightIcon.setLayoutParams(rightIconLp);
		toViewRightIcon.setLayoutParams(rightIconLp);
		addressMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					if (tempBooth != null) {
						MerchantsAddress add = tempBooth.getFirstAddress();
						// A missing address (NPE) or a coordinate that is not numeric both land in
						// the catch and show the no-coordinates message.
						try {
							double latitude = Double.parseDouble(add.latitude);
							double longitude = Double.parseDouble(add.longitude);
							daohang(latitude, longitude);
						} catch (Exception e) {
							AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
						}
					}
				}
			}
		});
		phoneMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// Reads the displayed text rather than the booth, so the hint never counts; an
					// empty number skips the dialog.
					String call = phone.getText().toString().trim();
					if (!call.equals("")) {
						call(call);
					}
				}
			}
		});
		toViewMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					toViewAllProducts();
				}
			}
		});
	}

	private void setBoothBaseInfoValue() {
		if (tempBooth != null) {
			// The badge shows the total number of images, which the icon click opens as a gallery.
			MerchantsImage.showPimgthumb(tempBooth.getFirstImg(), boothIcon);
			int imgCount = tempBooth.getImages().size();
			boothIconCount.setText("" + imgCount);
			boothName.setText(tempBooth.getName());
			ratTitle.setText("评分:");
			// Shows the rating bar's current value with a score suffix, e.g. 4.5 becomes "4.5分".
			ratValue.setText(ratbar.getRating() + "分");
			boothShortDesc.setText(tempBooth.getDescription());
		}
	}

	/**
	 * Called by the product adapter when the cart changes, so the cart badge count stays current.
	 */
	LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
		@Override
		public void onUpdateCate() {
			if (cat != null) {
				cat.updateShoppingCatNum();
			}
		}
	};

	@Override
	public void notifyAdapter() {
		if (lbProductAdapter != null) {
			// Re-sets the list before notifying, because showProducts may have been replaced
			// during a load.
			lbProductAdapter.setProducts(showProducts);
			lbProductAdapter.notifyDatas(pullableListView);
		}
	}

	/**
	 * Categories from the last getBoothCates reply; null until that reply arrives with option9.
	 */
	private List<MerchantsCategory> cates;

	private void initMerchantsId(Item item) {
		String option8 = item.getOption8();
		try {
			// option8 is expected to be a JSON array of booth ids; only the first is used, and on
			// an empty array or bad JSON tempBoothId stays null.
			JSONArray array = new JSONArray(option8);
			if (array.length() > 0) {
				tempBoothId = array.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getBooth() {
		Task_Body_JsonEntity request = new Task_Body_JsonEntity(context);
		// The filter wraps the single id in brackets, e.g. id 42 gives "boothIds=[42]".
		JSONObject body = TaskJsonBody
				.json_GetBoothByFilterAndTrim("boothIds=[" + tempBoothId + "]",
						"cloudProducts,booths", 1);
		request.setRequestUrl(AppHelper.apiUrl, body);
		// Passing false keeps the progress dialog visible for this first request.
		request.hideDialog(false);
		request.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("options")) {
						String boothsStr = obj.getString("options");
						List<Merchants> booths = Merchants.getMerchantsFromJsonArray(boothsStr);
						// Only the first booth in the reply is used; an empty reply or a parse
						// error leaves the screen without data.
						if (booths != null && booths.size() > 0) {
							tempBooth = booths.get(0);
							// The UI update and the category request start only after tempBooth is
							// set, as both depend on it.
							sentUpdateMainUiMessage();
							getBoothCates(false);
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailed(String failure) {

			}
		});
		request.executeFirst(taskTag);
	}

	private void getBoothCates(boolean hideDialog) {
		Task_Body_JsonEntity request = new Task_Body_JsonEntity(context);
		JSONObject body = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
				"boothIds=[" + tempBoothId + "]", 1);
		request.hideDialog(hideDialog);
		request.setRequestUrl(AppHelper.apiUrl, body);
		request.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("option9")) {
						String cateStr = obj.getString("option9");
						cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(cateStr);
					}
					// Products are requested even when the reply has no option9, in which case
					// cates keeps its earlier value.
					getProducts(true, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String failure) {

			}
		});
		request.executeFirst(taskTag);
	}

	@Override
	public void resetCategoryIds() {
		// Builds a bracketed id list, e.g. ids 3, 7, 9 give "[3,7,9]" and a single id 5 gives
		// "[5]"; a null or empty list leaves categoryIds unchanged.
		if (cates != null) {
			int size = cates.size();
			if (size != 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < size; i++) {
					MerchantsCategory cate = cates.get(i);
					String cateId = cate.getId();

					if (i == 0) {
						buffer.append("[");
						buffer.append(cateId);
					} else {
						buffer.append(",");
						buffer.append(cateId);
					}
					// The closing bracket is added on the last pass, so a list of one both opens
					// and closes in the same pass.
					if (i == size - 1) {
						buffer.append("]");
					}
				}
				categoryIds = buffer.toString();
			}
		}
	}

	private void call(String phoneNum) {
		AyDialog.showCallPhoneDialog(context, phoneNum);

	}

	private void daohang(double latitude, double longitude) {
		// A coordinate of 0,0 is treated as unset and navigation does not start.
		if (latitude - 0 == 0 && longitude - 0 == 0) {
			return;
		} else {
			MapNaviTools.startNavi(context, latitude, longitude);
		}
	}

	private void toViewAllProducts() {
		// Stores the booth in the next screen's static field before it is displayed, as the
		// handoff of the booth.
		LazyBossTwoLevelCateModule.currentBooth = tempBooth;
		MousekeTools.displayNextUi(null, null, 10123, "", null, SpotLiveEngine.userInfo, context);
	}

}
