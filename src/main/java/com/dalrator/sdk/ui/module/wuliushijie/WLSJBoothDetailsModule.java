/*
 * Shows the details of the merchant held in the static currentMerchants. setAndStart must run
 * first: initMainLayout inflates and styles the scrolling layout and adds an image slide view,
 * then an UpdateUiHander is created and sent a message, and its callback runs updateUiView to fill
 * the text, badge and phone row. Phone numbers from the merchant's first address are collected
 * into allPhone. Tapping the phone row either opens the call dialog for a single number or shows
 * an ActionSheet, whose button index maps back into allPhone.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

public class WLSJBoothDetailsModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {
	private UpdateUiHander updateUiHander;
	/**
	 * Static hand-off written by WLSJLinesModule when a row is tapped and read here when the
	 * screen is built; while it is null the slide view and the text fields stay unfilled.
	 */
	public static Merchants currentMerchants;
	private ScrollView mainLayout;
	private LinearLayout slideLayout;
	private TextView name;// 线路
	private TextView shortDesc;// 公司
	private TextView desc;// 线路描述
	private SpotliveImageView v_icon;// V-icon
	private TextView productsTitle;
	private LinearLayout phoneLayout;// 可以将整个phoneLayout设置为显示
	/**
	 * Stays null until updateUiView finds at least one usable number; the contact number comes
	 * before the other number, and the ActionSheet buttons follow that same order.
	 */
	String[] allPhone;

	public WLSJBoothDetailsModule(Context context) {
		super(context);
	}

	private void initMainLayout() {
		// Inflated with no parent, so it is attached to currentLayout by hand using the module's
		// params.
		mainLayout = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.merchant_details_layout"), null);
		currentLayout.addView(mainLayout, params);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		showSlide(true);
		slideLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_slide"));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, p);
		name = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_name"));
		shortDesc = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_short_desc"));
		v_icon = (SpotliveImageView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_v_icon"));
		desc = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_desc"));
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The badge is one eighth of the screen wide and 5/12 of that high; on a 1080 px screen
		// that gives 135 by 56 (135*5/12 = 56.25, cut to an int).
		int iconWidth = screenWidth / 8;
		LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(iconWidth, iconWidth * 5 / 12);
		v_icon.setLayoutParams(iconP);
		if (currentMerchants != null) {
			slideViewModule.setMerchantsImages(currentMerchants.getImages());
			slideViewModule.setAndStart(null, context);
		}
		productsTitle = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_products_title"));

		name.setTextSize(currentTxtSize);
		shortDesc.setTextSize(currentTxtSize);
		// The description uses text two sizes smaller than the other fields.
		desc.setTextSize(currentTxtSize - 2);
		productsTitle.setTextSize(currentTxtSize);
		shortDesc.setTextColor(ThemeColors.mediumGray);
		desc.setTextColor(ThemeColors.mediumGray);
		productsTitle.setTextColor(ThemeColors.mediumGray);
		name.setTextColor(ThemeColors.burntOrange);
		phoneLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_phones_layout"));
		phoneLayout.setBackgroundColor(ThemeColors.getAccentColor());
		phoneText = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_phone"));
		callCountText = (TextView) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.merchant_details_call_count"));
		phoneText.setTextSize(currentTxtSize);
		phoneText.setTextColor(ThemeColors.white);
		callCountText.setTextSize(currentTxtSize);
		callCountText.setTextColor(ThemeColors.white);
		// Side of the square phone icon, taken from a fifteenth of the screen width and passed
		// through getRightSize; setBounds is required for setCompoundDrawables to draw it.
		int padding = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 15, 0, 0);
		Drawable drawable = getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.contacts_phone_img"));
		drawable.setBounds(0, 0, padding, padding);
		phoneText.setCompoundDrawables(drawable, null, null, null);
		// The row stays hidden unless updateUiView finds a usable contact telephone.
		phoneLayout.setVisibility(View.GONE);

		phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two or more numbers open a chooser and exactly one opens the call dialog
				// directly; when allPhone is null, the tap does nothing.
				if (allPhone != null && allPhone.length > 1) {
					showActionSheet();
				} else if (allPhone != null && allPhone.length == 1) {
					AyDialog.showCallPhoneDialog(context, allPhone[0]);
				}
			}
		});
	}

	private TextView phoneText;
	private TextView callCountText;

	/**
	 * An empty list leaves allPhone unchanged instead of clearing it.
	 */
	private void initAllPhone(List<String> phone) {
		int size = phone.size();
		if (size != 0) {
			allPhone = new String[size];
			for (int i = 0; i < size; i++) {
				allPhone[i] = phone.get(i);
			}
		}
	}

	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	private void showActionSheet() {
		if (allPhone != null) {
			// The cast requires the module's context to be a FragmentActivity.
			ActionSheet.createBuilder(context,
					((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel")
					.setOtherButtonTitles(allPhone).setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}

	private void updateUiView() {
		if (currentMerchants != null) {
			name.setText("专线: " + currentMerchants.getLable());
			shortDesc.setText(currentMerchants.getName());
			desc.setText(currentMerchants.getDescription());
			if (currentMerchants.addV()) {
				v_icon.setVisibility(View.VISIBLE);
				v_icon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.v_wuliushijie"));
			} else {
				v_icon.setVisibility(View.GONE);
			}
			List<MerchantsAddress> addressesList = currentMerchants
					.getAddressesList();
			// Only the first address is read; with no addresses the phone row stays hidden.
			if (addressesList.size() > 0) {
				MerchantsAddress merchantsAddress = addressesList.get(0);
				List<String> allPhone = new ArrayList<String>();
				String contactTelephone = merchantsAddress.contactTelephone;
				// Rejects null, empty and the literal text "null". Only this number makes the
				// phone row visible, so an other number on its own is stored but cannot be tapped.
				if (contactTelephone != null && !"".equals(contactTelephone) && !"null".equals(contactTelephone)) {
					phoneLayout.setVisibility(View.VISIBLE);
					phoneText.setText("电话 : "+contactTelephone);
					allPhone.add(contactTelephone);
					callCountText.setText(merchantsAddress.getContactName());
				}
				String other = merchantsAddress.otherTelephone;
				if (other != null && !"".equals(other) && !"null".equals(other)) {
					allPhone.add(other);
				}
				
				initAllPhone(allPhone);
			}
			// Scrolls back to the top so each merchant starts at its header.
			mainLayout.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index is the button position, which matches the order in allPhone.
		AyDialog.showCallPhoneDialog(context, allPhone[index]);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		// The views must exist before the handler callback touches them in updateUiView.
		initMainLayout();
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateUiView();
			}
		});
		// The fill is routed through the handler's message rather than called inline.
		sendUpdateUiMsg();
	}
}
