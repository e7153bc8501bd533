/*
 * Shows one product's details (image slideshow, name, price, stock quantity, descriptions) and,
 * when enabled, a section with its merchant's name, contact, phone and address. It reads the
 * product and any preset merchant from the static fields `currentProduct` and `currentMerchants`,
 * so the caller must set them before `setAndStart`. `setAndStart` builds and binds the views,
 * fills in the product, then attaches the click handlers. The merchant section starts hidden. It
 * is shown from the preset merchant, or else after a `MerchantsTask` fetches the merchant by the
 * product's cloud booth id. Whether a merchant was preset also decides what the "go to merchant"
 * button does.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.myapp.ActivityStack;

import java.util.List;

/**
 * 苗木商品详情
 */
public class MMMerchantsProductDetailsModule extends SpotliveModule {

	/**
	 * Static and shared by every instance; when false, `updateUiView` neither shows the merchant
	 * section nor fetches merchant data.
	 */
	public static boolean showBooth = true;
	/**
	 * Static; may be preset by the opening screen, and is overwritten by the first merchant that
	 * `getMerchantsData` returns.
	 */
	public static Merchants currentMerchants;
	ScrollView mainLayout;

	/**
	 * Static product shown by this screen; read by `updateUiView`, `getMerchantsData` and the
	 * go-to-merchant click, so it must be set before `setAndStart`.
	 */
	public static MerchantsProduct currentProduct;

	LinearLayout slideLayout;
	TextView productName;
	TextView productPrice;
	TextView productLable;
	TextView productNumTitle;
	TextView productNum;
	TextView productShortDescTitle;
	TextView productShortDesc;
	TextView merchantsDescTitle;
	TextView merchantsNameTitle;
	TextView merchantsName;
	TextView merchantsContactTitle;
	TextView merchantsContact;
	TextView merchantsPhoneTitle;
	TextView merchantsPhone;
	TextView merchantsAddressTitle;
	TextView merchantsAddress;

	TextView call;
	TextView gotoMerchants;

	LinearLayout merchantsInfoLayout;

	MerchantsTask merchantsTask;
	/**
	 * Snapshot of `currentMerchants` taken in `updateUiView` before any fetch, so a merchant
	 * loaded later does not change it; null means the screen was opened without a merchant.
	 */
	private Merchants tempMerchants;

	public MMMerchantsProductDetailsModule(Context context) {
		super(context);
	}

	/**
	 * Fetches the product's merchant by cloud booth id and fills the merchant section on success.
	 * A booth id of 0 means there is no merchant, so nothing is requested and the section stays
	 * hidden.
	 */
	private void getMerchantsData() {
		long boothId = currentProduct.getCloudBoothId();
		if (boothId == 0)
			return;
		// The booth id is passed as a string, e.g. 1203 becomes "1203"; the other arguments are
		// passed as given.
		merchantsTask = new MerchantsTask(context, boothId + "",
				4, null, -1);
		merchantsTask.setTag(taskTag);
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

							@Override
							public void onFailed() {
							}

							@Override
							public void onSuccess(String message) {
								// The raw response is first run through
								// `MerchantsFragment.getMerchantsJsonStr` before it is parsed into
								// merchants.
								List<Merchants> merchants = Merchants
										.getMerchants(MerchantsFragment
												.getMerchantsJsonStr(message));
								// Only the first merchant is used; an empty list, like `onFailed`,
								// leaves the section hidden.
								if (merchants.size() > 0) {
									currentMerchants = merchants.get(0);
									updateMerchantsUi();
								}
							}

							@Override
							public void onStart() {

							}
						});
		merchantsTask.executeFirst();
	}

	/**
	 * Inflates the layout into `currentLayout` and binds every view field; `updateUiView` and
	 * `setViewControl` use these fields, so this must run first.
	 */
	private void initMainLayout() {
		mainLayout = (ScrollView) View
				.inflate(
						context,
						ResourceIndex
								.getResourceId("R.layout.mm_merchant_product_details_layout"),
						null);
		currentLayout.addView(mainLayout, params);

		slideLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_slide"));

		// The slideshow is created here with no padding and added full width to `slideLayout`; its
		// images are supplied later in `updateUiView`.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);

		merchantsInfoLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_merchantinfo"));
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		slideLayout.addView(slideViewModule, linearParams);

		productName = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.mm_merchant_product_details_name"));
		productPrice = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.mm_merchant_product_details_price"));
		productLable = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.mm_merchant_product_details_lable"));
		productNumTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_num_title"));
		productNum = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.mm_merchant_product_details_num"));
		productShortDescTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_short_desc_title"));
		productShortDesc = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_short_desc"));
		merchantsDescTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_desc_title"));
		merchantsNameTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_shop_name_title"));
		merchantsName = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.mm_merchant_product_details_shop_name"));
		merchantsContactTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_contact_person_title"));
		merchantsContact = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_contact_person"));
		merchantsPhoneTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_contact_phone_title"));
		merchantsPhone = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_contact_phone"));
		merchantsAddressTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_shop_address_title"));
		merchantsAddress = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_shop_address"));
		call = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.mm_merchant_product_details_call"));
		gotoMerchants = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchant_product_details_goto_merchants"));
		productPrice.setTextColor(ThemeColors.scarletRed);
		call.setTextColor(ThemeColors.greenDark);
		gotoMerchants.setTextColor(ThemeColors.greenDark);
	}

	/**
	 * Set only by `updateMerchantsUi` when the merchant has an address; while it is null or empty,
	 * tapping call does nothing.
	 */
	String phoneNumber;

	private void setViewControl() {
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// `AvoidDoubleClick` gates the tap so that a rapid repeat does not open a second
				// dialog.
				if (AvoidDoubleClick.clickAble()) {
					if (phoneNumber != null
							&& !TextUtils.isEmpty(phoneNumber)) {
						AyDialog.showCallPhoneDialog(context, phoneNumber);
					}
				}
			}
		});
		gotoMerchants.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no preset merchant, the merchant id is handed to `MMMerchantsDetailsModule`
				// through its static field before the next screen (code 10090) is opened. With a
				// preset merchant, the screen was presumably reached from that merchant, so it
				// pops back via `ActivityStack` instead.
				if (tempMerchants == null) {
					MMMerchantsDetailsModule.merchantsId = currentProduct
							.getCloudBoothId() + "";
					MousekeTools
							.displayNextUi(null, null,
									10090,
									"", null, SpotLiveEngine.userInfo, context);
				} else {
					ActivityStack.popAndFinish();
				}

			}
		});
	}

	/**
	 * Reveals the merchant section and fills it from the merchant's first address. If there is no
	 * address, contact, phone and address all get the same placeholder text, and `phoneNumber`
	 * keeps its previous value.
	 */
	private void updateMerchantsUi() {
		merchantsInfoLayout.setVisibility(View.VISIBLE);
		merchantsName.setText(currentMerchants.getName());
		MerchantsAddress merchnatnsAdrs = currentMerchants.getFirstAddress();
		if (merchnatnsAdrs != null) {
			phoneNumber = merchnatnsAdrs.contactTelephone;
			String contactPerson = merchnatnsAdrs.getContactName();
			merchantsContact.setText(contactPerson);
			merchantsPhone.setText(phoneNumber);
			merchantsAddress.setText(merchnatnsAdrs.streetAddress);
		} else {
			String empty = "暂无";
			merchantsContact.setText(empty);
			merchantsPhone.setText(empty);
			merchantsAddress.setText(empty);
		}

	}

	/**
	 * Fills the product fields, then resolves the merchant section: it is hidden first, then shown
	 * directly from a preset merchant or after a fetch.
	 */
	private void updateUiView() {
		if (currentProduct != null) {
			setTitle(currentProduct.getName());
			slideViewModule.setMerchantsImages(currentProduct.getProductImgs());
			slideViewModule.setAndStart(null, context);
			// Marks the slideshow as started for the base module.
			slideLayoutHasShow = true;
			productName.setText(currentProduct.getName());
			// Price text is `ShoppingPeople.RMB` followed by the price as `String.valueOf` prints
			// it; for example, a price of 12.5 gives RMB + "12.5".
			String price = ShoppingPeople.RMB  +String.valueOf(currentProduct.getSellPrice());
			productPrice.setText(price);
			productLable.setText(currentProduct.getShortDescription());
			// Defaults to "0"; any exception along the inventory chain, such as a missing
			// inventory, leaves "0" shown.
			String quantity = "0";
			try {
				quantity = String.valueOf(currentProduct.getInventory().getDefaultInventory().quantity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			productNum.setText(quantity);
			productShortDesc.setText(currentProduct.getDescription());
		}

		merchantsInfoLayout.setVisibility(View.GONE);
		// Taken before `getMerchantsData` can assign `currentMerchants`.
		tempMerchants = currentMerchants;
		if (showBooth) {
			if (currentMerchants != null) {
				updateMerchantsUi();
			} else {
				getMerchantsData();
			}
		}

	}

	/**
	 * The order matters: views must exist before they are filled, and handlers are attached after
	 * `tempMerchants` is set.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		initMainLayout();
		updateUiView();
		setViewControl();
	}

}
