/*
 * Shows a merchant's detail screen above a product grid with favorites: a header with an image
 * slider, name, descriptions and phone numbers, plus a running count of calls. setAndStart turns
 * the title icon into a share button in the Qipei app and into a favorite toggle otherwise.
 * updateHeadView reads tempBooth, takes up to two numbers from its first address and asks the
 * server for each number's call count; the counts are summed into actionCount and shown once every
 * reply has come back. Placing a call raises the count at once and logs the call, lowering the
 * count again if that log request fails.
 */
package com.dalrator.sdk.ui.module.qipeibaishitong;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothGridProductFavoriteModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QiPeiMerchantModule extends BaseBoothGridProductFavoriteModule
		implements ActionSheet.ActionSheetListener {

	TextView name, shortDesc, desc, phoneText, callCountText, productsTitle;
	LinearLayout phoneLayout;

	/**
	 * Call total shown in the header: server counters summed, plus calls made here, minus calls
	 * whose log request failed.
	 */
	int actionCount = 0;

	/**
	 * totalPhone is the number of count requests sent and getCallIndex the number of successful
	 * replies; the label is set from the summed counts only when the two are equal.
	 */
	int totalPhone = 0;
	int getCallIndex = 0;

	public QiPeiMerchantModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		editQrcode2Favorite();
	}

	/**
	 * Both branches make title_qrcode visible and clickable; they differ only in icon and click
	 * action.
	 */
	private void editQrcode2Favorite() {
		if (CurrentApp.currentAppIsQipei()) {
			title_qrcode.setImageResource(ResourceIndex
					.getResourceId("R.drawable.share_blue"));
			title_qrcode.setVisibility(View.VISIBLE);
			title_qrcode.setEnabled(true);
			title_qrcode.setClickable(true);
			title_qrcode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (! AvoidDoubleClick.clickAble())
						return;
					
					// Sharing needs the booth data, so a tap before it has loaded does nothing.
					if(tempBooth==null)
						return;
					
					ShareBody qpBody = new ShareBody();
					qpBody.isQipeiShareBooth = true;
					qpBody.badgeTitle = tempBooth.getName();
					qpBody.badgeDescription = tempBooth.getDescription();
					MerchantsImage mImg = tempBooth.getFirstImg();
					if (null != mImg) {
						qpBody.imageUrl = mImg.getImageUrl("pimg");
					}
					SpotLiveEngine
							.startShareActivity(context, qpBody);
				}
			});
		} else {
			title_qrcode.setImageResource(ResourceIndex
					.getResourceId(unselectIcon));
			title_qrcode.setVisibility(View.VISIBLE);
			title_qrcode.setEnabled(true);
			title_qrcode.setClickable(true);
			title_qrcode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (! AvoidDoubleClick.clickAble())
						return;
					// A user who must log in first is sent to login instead, and the favorite
					// request runs only while favoriteRequestComeBack is set.
					if (LoginUiActivity.needLoginFromLoginActivity(context))
						return;
					if (favoriteRequestComeBack)
						favoriteProduct();
				}
			});
		}
	}

	/**
	 * Stays null until a load finds at least one phone number; click handlers check for null
	 * before using it.
	 */
	String allPhone[];

	/**
	 * An empty list returns early and leaves allPhone as it was.
	 */
	private void initAllPhone(List<String> allPhoneList) {
		int size = allPhoneList.size();
		if (size == 0)
			return;
		allPhone = new String[size];
		for (int i = 0; i < size; i++) {
			allPhone[i] = allPhoneList.get(i);
		}
	}

	/**
	 * Every number becomes a button, and the chosen index comes back through onOtherButtonClick;
	 * the context must be a FragmentActivity for the cast to succeed.
	 */
	private void showActionSheet() {
		if (allPhone == null)
			return;
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(allPhone)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private void hideProductsTitle() {
		if (productsTitle != null)
			productsTitle.setVisibility(View.GONE);
	}

	private void showProductsTitle() {
		if (productsTitle != null)
			productsTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * The confirmation shows the number as stored, but only the digits from getNumFromString are
	 * dialled and logged.
	 */
	private void call(final String phone) {
		final String number = MousekeTools.getNumFromString(phone);

		AyDialog dialog = new AyDialog(context);
		dialog.show("温馨提示", "确认拨打" + phone + "?");
		dialog.setListener(new AyDialog.AyDialogListener() {

			@Override
			public void afterClick() {
				// The shown count rises before the server confirms; sendCallRequest's failure
				// handler lowers it again.
				actionCount++;
				updateActionCount();
				AppHelper.dialNumber(number, context);
				sendCallRequest(number);
			}
		});
	}

	private void updateActionCount() {
		String text = "累计拨打" + actionCount + "次";
		callCountText.setText(text);
	}

	@Override
	protected View initGridHeadView() {
		ScrollView headView = (ScrollView) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.merchant_details_layout"), null);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);

		LinearLayout slideLayout = (LinearLayout) findViewById(headView,
				ResourceIndex.getResourceId("R.id.merchant_details_slide"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, lp);

		name = (TextView) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_name"));
		shortDesc = (TextView) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_short_desc"));
		desc = (TextView) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_desc"));
		phoneLayout = (LinearLayout) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_phones_layout"));
		phoneText = (TextView) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_phone"));
		callCountText = (TextView) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_call_count"));
		productsTitle = (TextView) findViewById(headView, ResourceIndex
				.getResourceId("R.id.merchant_details_products_title"));
		productsTitle.setText("经营业务展示");
		shortDesc.setTextColor(ThemeColors.mediumGray);
		desc.setTextColor(ThemeColors.mediumGray);
		productsTitle.setTextColor(ThemeColors.mediumGray);
		phoneText.setTextColor(ThemeColors.white);
		callCountText.setTextColor(ThemeColors.white);

		// Icon side is a sixteenth of the screen width, e.g. 1080 / 16 = 67 px after integer
		// division, then adjusted by getRightSize.
		int phoneIconW = SpotliveTabBarRootActivity.getScreenWidth() / 16;
		phoneIconW = (int) MousekeTools.getRightSize(phoneIconW, 0, 0);

		Drawable phoneDrawable = getResources().getDrawable(
				ResourceIndex
						.getResourceId("R.drawable.contacts_phone_img"));
		phoneDrawable.setBounds(0, 0, phoneIconW, phoneIconW);
		phoneText.setCompoundDrawables(phoneDrawable, null, null, null);

		// The phone row stays hidden until updateHeadView finds a contact number.
		phoneLayout.setVisibility(View.GONE);

		phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two or more numbers open a picker, exactly one goes straight to the call
				// confirmation, and none makes the tap do nothing.
				if (allPhone != null && allPhone.length > 1) {
					showActionSheet();
				} else if (allPhone != null && allPhone.length == 1) {
					call(allPhone[0]);
				}
			}
		});

		return headView;
	}

	@Override
	protected void updateHeadView() {
		if (null == tempBooth)
			return;
		slideViewModule.setMerchantsImages(tempBooth.getImages());
		slideViewModule.setAndStart(null, context);
		slideLayoutHasShow = true;

		// Name, label and description fields that are null or empty are hidden rather than left
		// blank.
		getCollections();
		
		String nameStr = tempBooth.getName();
		if (nameStr == null || "".equals(nameStr)) {
			name.setVisibility(View.GONE);
		} else {
			name.setText(nameStr);
		}

		String shortStr = tempBooth.getLable();
		if (shortStr == null || "".equals(shortStr)) {
			shortDesc.setVisibility(View.GONE);
		} else {
			shortDesc.setText(shortStr);
		}

		String descStr = tempBooth.getDescription();
		if (descStr == null || "".equals(descStr)) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setText(descStr);
		}

		List<MerchantsAddress> addressList = tempBooth
				.getAddressesList();
		// Only the first address is read, and only when the booth has at least one.
		if (addressList.size() > 0) {
			MerchantsAddress address = addressList.get(0);

			List<String> allPhoneList = new ArrayList<String>();
			String contactTelephone = address.contactTelephone;
			// Null, empty and the literal text "null" all count as no number.
			if (contactTelephone != null && !"".equals(contactTelephone)
					&& !"null".equals(contactTelephone)) {
				// Only the contact number reveals the phone row; a lone otherTelephone is still
				// callable from allPhone but the row stays hidden.
				phoneLayout.setVisibility(View.VISIBLE);
				String number = contactTelephone;
				allPhoneList.add(number);
				number = "电话 : " + number;
				phoneText.setText(number);
			}

			String otherTelephone = address.otherTelephone;
			if (otherTelephone != null && !"".equals(otherTelephone)
					&& !"null".equals(otherTelephone)) {
				allPhoneList.add(otherTelephone);
			}
			initAllPhone(allPhoneList);
			if (allPhone == null || allPhone.length <= 0)
				return;
			// One count request per number; e.g. with two numbers returning counters 3 and 5 and
			// actionCount starting at 0, the label reads a total of 8 after the second reply.
			int size = allPhone.length;
			totalPhone=size;
			for (int i = 0; i < size; i++) {
				getCallCount(allPhone[i]);
			}
		}
	}

	private void getCallCount(String phone) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppHelper.logActionUrl,
				getCallCountRequestJson(phone, true));
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultJson) {
				// The reply is counted before parsing, so a reply without actionCounter still lets
				// the label update once all replies are in.
				getCallIndex++;
				try {
					JSONObject object = new JSONObject(resultJson);
					if(object.has("actionCounter")){
						int plus = object.getInt("actionCounter");
						actionCount += plus;
					}
					if (getCallIndex == totalPhone) {
						updateActionCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failedCode) {
			}
		});
		task.execute();
	}

	/**
	 * Sends the same log body without the countOnly key, so the call itself is recorded; a success
	 * changes nothing on screen.
	 */
	private void sendCallRequest(String phone) {
		if (allPhone.length == 0)
			return;
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(AppHelper.logActionUrl,
				getCallCountRequestJson(phone, false));
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultJson) {
			}

			@Override
			public void onFailed(String failedCode) {
				actionCount--;
				updateActionCount();
			}
		});
		task.execute();
	}

	/**
	 * Builds the log request for a phone call on this booth; countOnly is added only when
	 * needCountOnly is true, and objectId reads tempBooth, so it must be set.
	 */
	private JSONObject getCallCountRequestJson(String phone,
			boolean needCountOnly) {
		JSONObject object = new JSONObject();
		try {
			if (needCountOnly) {
				object.put("countOnly", 13);
			}
			object.put("appkey", SpotLiveEngine.SecretKey);
			object.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
			object.put("latitude", SpotLiveEngine.instance
					.readLastKnownLocation().getLatitude());
			object.put("longitude", SpotLiveEngine.instance
					.readLastKnownLocation().getLongitude());
			object.put("object", "address");
			object.put("objectId", tempBooth.getId());
			object.put("action", "phonecall");
			object.put("value", phone);
			object.put("city", PoiSearchActivity.currentCityName);
			object.put("region", PoiSearchActivity.currentProvinceName);
			object.put("country", "China");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * The favorite state is shown through the title icon, switching between unselectIcon and
	 * selectIcon.
	 */
	@Override
	protected void favoriteViewResetView() {

		title_qrcode.setImageResource(ResourceIndex
				.getResourceId(unselectIcon));
	}

	@Override
	protected void favoriteViewSetSuccessView() {
		title_qrcode.setImageResource(ResourceIndex
				.getResourceId(selectIcon));
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		call(allPhone[index]);
	}

	@Override
	protected void notifyAdapter() {
		super.notifyAdapter();
		if (showList != null && showList.size() == 0) {
			hideProductsTitle();
		} else {
			showProductsTitle();
		}
	}
}
