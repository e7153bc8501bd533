/*
 * Shows the logistics order list with a row of filter headers, a search field in the title bar and
 * a QR scanner button. Header entries come from the asset file lazy_boss_wuliu.json. Tapping one
 * opens a LoveCityPopWindow; its choice is written to queryMap as a key/value pair, and then
 * orders are fetched again. Text typed in the title field is stored in buyerPhone, and a search
 * refetches orders. On resume, an order held in the static scannerOrder is inserted at the top of
 * the list and cleared.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossLogisticsOrderModule extends BaseFetchOrderListViewModule {

	public LazyBossLogisticsOrderModule(Context context) {
		super(context);
		// Created here so initHeadView can attach its choose and dismiss listener to it.
		cityPopWindow = new LoveCityPopWindow(context);
	}

	@Override
	protected void initHeadView() {
		cityPopWindow
				.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {
					@Override
					public void onChoose(String key, String value, String id,
							LinearLayout currentLayout) {
						AyLog.d("POO", "chooseKeys => " + key);
						// The chosen key has the form "name=value": "status=2" puts status→"2" and
						// "status" puts status→"". A key with more than one "=" leaves queryMap
						// unchanged, though the label still updates and orders are still
						// refetched.
						String[] arr = key.split("=");
						if (arr.length == 2) {
							queryMap.put(arr[0], arr[1]);
						} else if (arr.length == 1) {
							queryMap.put(arr[0], "");
						}

						// The chosen value becomes the tapped header's label.
						TextView currentTextView = (TextView) currentLayout
								.findViewById(ResourceIndex
										.getResourceId("R.id.search_by_key_item_name"));
						currentTextView.setText(value);
						getOrders(false, null);
					}

					@Override
					public void onDismiss() {
						// Dismissing the popup clears the highlight from every header item.
						resetHeadLayout();
					}
				});
		String jsonStr = FileTools.readFileFromAssets(context,
				"lazy_boss_wuliu.json");
		List<AyfoBoothKeys> headList = null;
		// A missing key or bad JSON leaves headList null, so no header items are built and the
		// exception is only printed.
		try {
			JSONObject json = new JSONObject(jsonStr);
			String camps = json.getString("TopOptionMenuData");
			headList = AyfoBoothKeys.getBoothKeysListOnlyForLazyBoss(camps);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (headList != null) {
			int totalNum = headList.size();
			// Returns before the width division, so an empty menu never divides by zero.
			if (totalNum == 0) {
				return;
			}
			// Each item gets an equal share of the screen width, e.g. 1080 / 4 = 270 px; integer
			// division drops any remainder.
			int itemWidth = SpotliveTabBarRootActivity.getScreenWidth()
					/ totalNum;

			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
					itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < totalNum; i++) {
				final AyfoBoothKeys OrderKeys = headList.get(i);
				final LinearLayout currentLayout = (LinearLayout) View
						.inflate(
								context,
								ResourceIndex
										.getResourceId("R.layout.merchants_search_by_key_head_item"),
								null);
				final TextView nameBI = (TextView) currentLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.search_by_key_item_name"));
				final ImageView iconIV = (ImageView) currentLayout
						.findViewById(ResourceIndex
								.getResourceId("R.id.search_by_key_item_icon"));
				View lineV = currentLayout.findViewById(ResourceIndex
						.getResourceId("R.id.search_by_key_item_line"));
				// Only the last item hides its divider line.
				if (i == totalNum - 1) {
					lineV.setVisibility(View.GONE);
				} else {
					lineV.setVisibility(View.VISIBLE);
				}

				nameBI.setTextColor(color_unSelect);
				iconIV.setImageResource(resId_unSelect);

				currentLayout.setTag(i);
				nameBI.setText(OrderKeys.showTitle);
				headLayout.setVisibility(View.VISIBLE);
				headLayout.addView(currentLayout, itemLayoutParams);
				currentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets all items first, so only the tapped header stays highlighted
						// while its popup is shown.
						resetHeadLayout();
						// Entries with two levels load their l1List into the popup; the rest load
						// l2List.
						if (OrderKeys.has2L()) {
							cityPopWindow.setL1List(OrderKeys.l1List);
						} else {
							cityPopWindow.setL2List(OrderKeys.l2List);
						}
						cityPopWindow.showAsDropDown(currentLayout, headLayout);
						nameBI.setTextColor(color_select);
						iconIV.setImageResource(resId_select);
					}
				});
			}
		}
	}

	/**
	 * Assumes every child of headLayout is an inflated header item holding the name and icon
	 * views.
	 */
	private void resetHeadLayout() {
		int childCount = headLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout headItem = (LinearLayout) headLayout.getChildAt(i);
			TextView nameBI = (TextView) headItem.findViewById(ResourceIndex
					.getResourceId("R.id.search_by_key_item_name"));
			ImageView iconIV = (ImageView) headItem.findViewById(ResourceIndex
					.getResourceId("R.id.search_by_key_item_icon"));

			nameBI.setTextColor(color_unSelect);
			iconIV.setImageResource(resId_unSelect);
		}
	}

	@Override
	public void setAndStart(AyTransaction mousekeTransaction) {
		// Must run before the base setAndStart.
		iamLogistics();
		super.setAndStart(mousekeTransaction);
		setFetchOrderListAdapter(new LazyBossOrderAdapter(context));
		setListViewDividerHeight(0);
		// Runs last, replacing the title text with the search field.
		titleCanInput();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The static field is read and cleared before insertion, so the scanned order is added
		// once, at position 0.
		if (LazyBossLogisticsOrderModule.scannerOrder != null) {
			OrderResponseItem orderResponseItem = LazyBossLogisticsOrderModule.scannerOrder;
			LazyBossLogisticsOrderModule.scannerOrder = null;
			addAdapterItem(orderResponseItem, 0, false);
		}
	}

	/**
	 * Hides title_text and inflates a search bar into R.id.title_search_edit, with search, clear
	 * and QR buttons.
	 */
	protected void titleCanInput() {
		LinearLayout titleEdit = (LinearLayout) title_layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.title_search_edit"));
		titleEdit.setVisibility(View.VISIBLE);
		title_text.setVisibility(View.GONE);
		LinearLayout searchInTitle = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.search_in_title"), null);
		titleEdit.addView(searchInTitle);

		searchIcon = (ImageView) findViewById(searchInTitle,
				ResourceIndex.getResourceId("R.id.search_intitle_search"));
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					search();
				}
			}
		});
		delete_icon = (ImageView) findViewById(searchInTitle,
				ResourceIndex.getResourceId("R.id.search_intitle_delete"));
		delete_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which empties buyerPhone and hides
				// this icon.
				searchEdit.setText("");
			}
		});
		searchEdit = (EditText) findViewById(searchInTitle,
				ResourceIndex.getResourceId("R.id.search_intitle_keyword"));
		// When placeHolder is null, the layout's own hint is kept.
		if (placeHolder != null) {
			searchEdit.setHint(placeHolder);
		}
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit copies the full text into the inherited buyerPhone field.
				buyerPhone = s.toString();
				if (buyerPhone.length() > 0) {
					delete_icon.setVisibility(View.VISIBLE);
				} else {
					delete_icon.setVisibility(View.GONE);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a search and is consumed; other
				// actions return false and fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		ImageView qrCode = (ImageView) findViewById(searchInTitle,
				ResourceIndex.getResourceId("R.id.search_intitle_qrcode"));
		qrCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					Intent intent = new Intent();
					intent.putExtra(
							"qrcode_action_key",
							3);
					intent.setClass(context, QrCodeScannerActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}

	private void search() {
		// Hides the keyboard before refetching orders with the current query.
		MousekeTools.hideSoftInputWindow(context);
		getOrders(false, null);
	}

	/**
	 * These instance initializers run after super(context) returns and before the constructor
	 * body.
	 */
	private int resId_select = ResourceIndex
			.getResourceId("R.drawable.top_select");
	private int resId_unSelect = ResourceIndex
			.getResourceId("R.drawable.top_unselect");

	/**
	 * A selected header label uses the theme color; unselected labels use slate gray.
	 */
	private int color_select = ThemeColors.resolveThemeColor();
	private int color_unSelect = ThemeColors.slateGray;

	private EditText searchEdit;
	private ImageView searchIcon;
	private ImageView delete_icon;
	private LoveCityPopWindow cityPopWindow;
	private String placeHolder;

	/**
	 * Static, so it is shared by every instance of the module.
	 */
	public static OrderResponseItem scannerOrder;

	/**
	 * Overridden with an empty body, so the base class list refresh does not run for this module.
	 */
	@Override
	public void updateList() {
	}

}
