/*
 * Shows one merchant's details: a header with image, name, rating, description, address, phone and
 * a hidden "all products" row, above a pull-to-refresh product list. setAndStart takes the booth
 * from the static fields; if only an id was given, it first fetches the booth. initMainLayout then
 * builds the header and list, attaches the adapter, and starts the category request. When that
 * request answers, the product load begins, and the base class's product flow refreshes the list
 * through notifyAdapter. Header clicks open the image viewer, rating, navigation, the call dialog,
 * or the next module.
 */
package com.dalrator.sdk.ui.module.chucheng;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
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
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class owns the product list state, such as showProducts, categoryIds, currentState,
 * refreshLayout and pullableListView; this class fills in booth-specific loading and the list
 * header.
 */
public class ChuchengBoothDetailsModule extends BaseCategoryProductModule {

	public ChuchengBoothDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Set by the caller before this module starts, and cleared again in initTempFromStatic, so
	 * each value is used by only one opening.
	 */
	public static Merchants currentBooth;
	/**
	 * Used only when currentBooth is null; the booth is then fetched by this id in getBooth.
	 */
	public static String boothId;
	/**
	 * Per-instance copy of the booth that every header binding and click handler reads; it stays
	 * null until the fetch succeeds when only an id was given.
	 */
	private Merchants tempBooth;
	private String tempBoothId;
	private LinearLayout mainLayout;

	private LinearLayout infoNoImgLayout;
	private RelativeLayout iconLayout;
	private SpotliveImageView boothIcon;
	private TextView boothIconCount;
	private TextView boothName;
	private TextView ratTitle;
	private TextView ratValue;
	private RatingBar ratbar;
	private TextView boothShortDesc;

	private LinearLayout toViewLayout;
	private LinearLayout addressLayout;
	private LinearLayout phoneLayout;

	private LinearLayout toViewMainLayout;
	private LinearLayout addressMainLayout;
	private LinearLayout phoneMainLayout;

	private SpotliveImageView toViewIcon;
	private SpotliveImageView addressIcon;
	private SpotliveImageView phoneIcon;

	private SpotliveImageView toViewRightIcon;
	private SpotliveImageView addressRightIcon;
	private SpotliveImageView phoneRightIcon;

	private TextView toView;
	private TextView address;
	private TextView phone;

	/**
	 * Categories returned for this booth; resetCategoryIds turns them into the categoryIds filter.
	 */
	private List<MerchantsCategory> cates;

	private LazyBossProductAdapter productAdapter;

	/**
	 * Asks for the category names of this single booth. The product load is started only from the
	 * success path, so a failed request or a JSONException leaves the list empty.
	 */
	private void getBoothCates() {
		Task_Body_JsonEntity taskBody = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody
				.json_GetCateNamesWithBoothIdAndCateId("boothIds=[" + tempBoothId + "]", 1);
		taskBody.hideDialog(false);
		taskBody.setRequestUrl(AppHelper.syncUrl, jsonObject);
		taskBody.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String status) {
				try {
					JSONObject jsonObject = new JSONObject(status);
					// When the key is missing, cates keeps its earlier value, which is null on
					// first load, and products are still requested.
					if (jsonObject.has("option9")) {
						String json = jsonObject.getString("option9");
						cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(json);
					}
					
					getProducts(true, null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String status) {

			}
		});
		taskBody.execute();
	}

	@Override
	public void resetCategoryIds() {
		if (cates != null) {
			int size = cates.size();
			if (size != 0) {
				StringBuffer ids = new StringBuffer();
				for (int i = 0; i < size; i++) {
					MerchantsCategory category = cates.get(i);
					String id = category.getId();
					if (i == 0) {
						ids.append("[" + id);
					} else {
						ids.append("," + id);
					}
					if (i == size - 1) {
						ids.append("]");
					}
				}
				categoryIds = ids.toString();
			}
		}
	}

	/**
	 * Fetches the booth when only boothId was supplied. Only the first entry of the "options"
	 * array is used. A missing key, an empty array, a parse error or a failed request all leave
	 * the screen unbuilt, because initMainLayout runs only on success.
	 */
	private void getBooth() {
		Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody.json_GetBoothDetailsById(
				tempBoothId, "booths");
		bodyJsonEntity.setRequestUrl(AppHelper.syncUrl, jsonObject);
		bodyJsonEntity.hideDialog(false);
		bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String status) {
				try {
					JSONObject jsonObject = new JSONObject(status);
					if (jsonObject.has("options")) {
						String json = jsonObject.getString("options");
						List<Merchants> booths = Merchants.getMerchantsFromJsonArray(json);
						if (booths != null && booths.size() > 0) {
							tempBooth = booths.get(0);
							initMainLayout();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String status) {

			}
		});
		bodyJsonEntity.executeFirst(taskTag);
	}

	/**
	 * Moves the static hand-off values into instance fields and nulls the statics, so a later
	 * opening of this screen does not pick up this booth unless a caller sets them again.
	 */
	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	/**
	 * The booth reaches the next module through its static field, which must be set before
	 * displayNextUi is called.
	 */
	private void toViewAllProducts() {
		LazyBossTwoLevelCateModule.currentBooth = tempBooth;
		MousekeTools
				.displayNextUi(
						null,
						null,
						10123,
						"", null, SpotLiveEngine.userInfo, context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("\u5546\u5bb6\u8be6\u60c5");// 商家详情
		// This must run before the null check below, because it is what fills tempBooth.
		initTempFromStatic();
		neverShowNoDataLayout(true);
		if (tempBooth == null) {
			getBooth();
		} else {
			// When a booth object was supplied, its own id replaces any static boothId, so the
			// category request matches the booth shown.
			tempBoothId = tempBooth.getId();
			initMainLayout();
		}
	}

	private void initMainLayout() {
		// This request is asynchronous, so its products arrive after the list and adapter below
		// have been set up.
		getBoothCates();
		// The header must exist before addHeaderView. ListView also requires headers to be added
		// before setAdapter on older Android releases, so this order must hold.
		initListViewHeadLayout();
		initRefreshListView();
		pullableListView.addHeaderView(mainLayout);
		currentLayout.addView(refreshLayout, params);

		// notifyAdapter depends on this adapter, so it only works after initMainLayout has run.
		productAdapter = new LazyBossProductAdapter(showProducts);
		productAdapter.showProductDetailsAndHideEditNum();
		pullableListView.setAdapter(productAdapter);
	}

	@Override
	public void notifyAdapter() {
		// The adapter receives the current showProducts list again before redrawing, in case the
		// base class replaced the list object.
		productAdapter.setProducts(showProducts);
		productAdapter.notifyDataSetChanged();
	}

	@Override
	protected void runOnSapeBoothDetails(List<MerchantsProduct> result) {
	}

	private void initListViewHeadLayout() {
		// Inflates the list header. The two init methods look up views inside it, so they must
		// follow this inflation, and setBoothBaseInfoValue then sizes and fills those views.
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lazyboss_booth_details"),
				null);
		initBoothBaseInfoLayout();
		initBoothAddress_Phone_ToViewLayout();
		setBoothBaseInfoValue();
	}

	/**
	 * Refresh and load-more share one request and differ only in currentState.
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout);
			}
		});
		// The list view lives inside the inflated refresh layout, so it can only be found after
		// that layout exists.
		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(1);
	}

	private void initBoothBaseInfoLayout() {
		infoNoImgLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_info_layout"));
		iconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_icon_layout"));
		boothIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_icon"));
		boothIconCount = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_icon_count"));
		boothName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_booth_name"));
		ratTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_rat_title"));
		ratValue = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_rat_value"));
		ratbar = (RatingBar) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_rat"));
		boothShortDesc = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_booth_short_desc"));

		// The image count badge is black at alpha 100 of 255, roughly 39% opaque, so the booth
		// image shows through under the white count.
		iconLayout.setBackgroundColor(ThemeColors.white);
		boothIconCount.setBackgroundColor(Color.BLACK);
		boothIconCount.getBackground().setAlpha(100);
		boothIconCount.setTextColor(ThemeColors.white);

		// Sizes are relative to currentTxtSize; with 16 the name is 16 and the other texts are 14.
		boothName.setTextSize(currentTxtSize);
		boothIconCount.setTextSize(currentTxtSize - 2);
		ratTitle.setTextSize(currentTxtSize - 2);
		ratValue.setTextSize(currentTxtSize - 2);
		boothShortDesc.setTextSize(currentTxtSize - 2);

		ratTitle.setTextColor(ThemeColors.stoneGray);
		ratValue.setTextColor(ThemeColors.vermilion);
		boothShortDesc.setTextColor(ThemeColors.stoneGray);

		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Like the other header clicks except the rating row, this ignores taps that
				// AvoidDoubleClick rejects, so one tap cannot open two screens.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (tempBooth != null) {
					// Opens the booth's image list at its first picture.
					MousekeTools.showBigPicture(context,
							tempBooth.getImages(), 0);
				}
			}
		});

		infoNoImgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the other handlers, this one has no double-click or null-booth guard.
				RateTools.evaluation(context, tempBooth, false, null);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initBoothAddress_Phone_ToViewLayout() {
		// Sizes scale with screen width. On a 1080-pixel screen the right arrow is 54 px, the left
		// icon is 72 px with a 24 px right margin, and the row padding is 36 px.
		int itemRightIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams(
				itemRightIconSize, itemRightIconSize);

		int itemLeftIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		LinearLayout.LayoutParams itemLeftIconParams = new LinearLayout.LayoutParams(
				itemLeftIconSize, itemLeftIconSize);
		itemLeftIconParams.setMargins(0, 0, itemLeftIconSize / 3, 0);

		int itemPadding = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		// One drawable object serves as the background for all three rows.
		GradientDrawable normalBtnShape = ShapeTool.getNormalBtnShape(context,
				ThemeColors.white, ThemeColors.white);

		addressLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_address_layout"));
		addressMainLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_address_main"));
		addressIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_address_icon"));
		address = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_address"));
		addressRightIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_address_righticon"));
		
		addressMainLayout.setBackgroundDrawable(normalBtnShape);
		addressMainLayout
				.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

		phoneLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_phone_layout"));
		phoneMainLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_phone_main"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_phone_icon"));
		phone = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_phone"));
		phoneRightIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.lb_booth_details_phone_righticon"));
		phoneMainLayout.setBackgroundDrawable(normalBtnShape);
		phoneMainLayout.setPadding(itemPadding, itemPadding, itemPadding,
				itemPadding);

		toViewLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_toview_layout"));
		toViewMainLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_toview_main"));
		toViewIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_toview_icon"));
		toView = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.lb_booth_details_toview"));
		toViewRightIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.lb_booth_details_toview_righticon"));
		toViewMainLayout.setBackgroundDrawable(normalBtnShape);
		toViewMainLayout.setPadding(itemPadding, itemPadding, itemPadding,
				itemPadding);

		// The "view all products" row is hidden, so its click handler cannot be reached while it
		// stays GONE.
		toViewLayout.setVisibility(View.GONE);

		address.setTextSize(currentTxtSize - 2);
		phone.setTextSize(currentTxtSize - 2);
		toView.setTextSize(currentTxtSize - 2);

		// Hints show only while the text is empty, which covers a booth with no first address.
		address.setHint("\u5546\u5bb6\u672a\u8bbe\u7f6e\u5730\u5740");// 商家未设置地址
		phone.setHint("\u5546\u5bb6\u672a\u8bbe\u7f6e\u8054\u7cfb\u65b9\u5f0f");// 商家未设置联系方式
		if (tempBooth != null) {
			MerchantsAddress firstAddress = tempBooth.getFirstAddress();
			if (firstAddress != null) {
				address.setText(firstAddress.streetAddress);
				phone.setText(firstAddress.contactTelephone);
			}
			// The address and phone texts come only from the first address; other addresses are
			// not shown.
			toView.setText("\u67e5\u770b\u5168\u90e8\u5546\u54c1");// 查看全部商品
		}

		addressIcon.setLayoutParams(itemLeftIconParams);
		phoneIcon.setLayoutParams(itemLeftIconParams);
		toViewIcon.setLayoutParams(itemLeftIconParams);

		addressIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.lazy_address"));
		phoneIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.lazy_phone"));
		toViewIcon.setImageResource(ResourceIndex
				.getResourceId("R.drawable.lazy_toview"));
		addressRightIcon.setImageResource(MousekeTools.getRightIconRes());
		phoneRightIcon.setImageResource(MousekeTools.getRightIconRes());
		toViewRightIcon.setImageResource(MousekeTools.getRightIconRes());

		addressRightIcon.setLayoutParams(rightIconParams);
		phoneRightIcon.setLayoutParams(rightIconParams);
		toViewRightIcon.setLayoutParams(rightIconParams);

		addressMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (tempBooth == null) {
					return;
				}
				MerchantsAddress firstAddress = tempBooth.getFirstAddress();
				// A null first address or coordinates that fail to parse throw inside this try,
				// and the tap then does nothing.
				try {
					double lat = Double.parseDouble(firstAddress.latitude);
					double lng = Double.parseDouble(firstAddress.longitude);
					daohang(lat, lng);
				} catch (Exception e) {
				}
			}
		});

		phoneMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// The number is read back from the TextView, so when only the hint is showing, the
				// trimmed text is empty and no call dialog opens.
				String phoneNum = phone.getText().toString().trim();
				if (!phoneNum.equals("")) {
					call(phoneNum);
				}
			}
		});

		toViewMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				toViewAllProducts();
			}
		});
	}

	private void setBoothBaseInfoValue() {
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The image box keeps a 5:4 ratio. On a 1080-pixel screen it is 270 by 216 with a 10 px
		// margin on each side.
		int bigWidth = screenWidth / 4;
		int bigHeight = bigWidth * 4 / 5;
		LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams(
				bigWidth, bigHeight);
		int margin = screenWidth / 100;
		bigParams.setMargins(margin, margin, margin, margin);

		iconLayout.setLayoutParams(bigParams);
		// The inner image is given RelativeLayout params because it sits inside iconLayout, and
		// its size matches the outer box.
		RelativeLayout.LayoutParams bigParams2 = new RelativeLayout.LayoutParams(
				bigWidth, bigHeight);
		boothIcon.setLayoutParams(bigParams2);
		boothIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (tempBooth != null) {
			MerchantsImage firstImg = tempBooth.getFirstImg();
			MerchantsImage.showPimgthumb(firstImg, boothIcon);
			List<MerchantsImage> images = tempBooth.getImages();
			// The badge shows how many images the booth has, for example "4", taken from the same
			// list the image viewer opens.
			int imgSize = images.size();
			this.boothIconCount.setText(imgSize + "");
			this.boothName.setText(tempBooth.getName());
			this.ratTitle.setText("\u8bc4\u5206:");// 评分
			// 更新评分值
			ratValue.setText(ratbar.getRating() + "\u5206");// 分
			this.boothShortDesc.setText(tempBooth.getDescription());
		}

	}

	private void daohang(double lat, double lng) {
		// Navigation starts unless both values are exactly 0, so (0, 0) is treated as "no location
		// set".
		if (lat != 0 || lng != 0) {
			MapNaviTools.startNavi(context, lat, lng);
		}
	}

	private void call(String number) {
		AyDialog.showCallPhoneDialog(context, number);
	}
}
