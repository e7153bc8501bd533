/*
 * Shows the details of one booth and a list of recommended booths below it. setAndStart first
 * moves the booth handed over through the static boothId and currentBooth fields into instance
 * fields. It then inflates the layout and fills the text and image slider from that booth, and
 * finally requests the recommended list. The "优惠买单" button writes the booth id into
 * M_Quanmin_Maidan's static boothId and opens that screen. Callers must set the statics before
 * this screen starts, because starting it clears them.
 */
package com.dalrator.sdk.ui.module.quanminmianfei;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsTool;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

import org.json.JSONObject;

public class M_QuanminBoothDetails extends SpotliveModule {

	/**
	 * Handoff slots written by the caller before the screen starts. initTempFromStatic copies them
	 * and then nulls them, so each value serves a single screen start.
	 */
	public static String boothId;
	public static Merchants currentBooth;
	private ScrollView main;
	private TextView name;
	private TextView address;
	private TextView distance;
	private TextView desc;
	private ProgressBar progressBar;
	private QuanminBoothAdapter boothAdapter;
	private AyListView otherBooths;
	private LinearLayout phoneLayout;
	private AyButton youhui;
	/**
	 * Instance copies of the handoff values. The view setup and the button handler read these
	 * after the statics have been cleared.
	 */
	private Merchants tempBooth;
	private String tempBoothId;

	public M_QuanminBoothDetails(Context context) {
		super(context);
	}

	/**
	 * Must run after initTempFromStatic, since both initViews and the slider read tempBooth. With
	 * only an id handed over, the slide area is shown and the slider is added, but it gets no
	 * images.
	 */
	private void initMainLayout() {
		main = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.quanmin_booth_details"), null);
		currentLayout.addView(main);
		initViews(main);

		LinearLayout slideLayout = (LinearLayout) findViewById(main, ResourceIndex.getResourceId("R.id.quanmin_booth_details_slide"));
		slideLayout.setVisibility(View.VISIBLE);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, params);
		if (tempBooth != null) {
			slideViewModule.setMerchantsImages(tempBooth.getImages());
			slideViewModule.setAndStart(null, context);
			slideLayoutHasShow = true;
		}
	}

	/**
	 * Nulling the statics keeps a later screen that was opened without setting them from showing
	 * this booth again.
	 */
	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	private void initViews(View view) {
		name = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_name"));
		address = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_address"));
		distance = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_distance"));
		desc = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_main"));
		progressBar = (ProgressBar) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_buffer"));
		phoneLayout = (LinearLayout) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_phone"));
		youhui = (AyButton) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_youhui"));
		youhui.setSpecialBtn(context, ThemeColors.tangerine, ThemeColors.lightGray, ThemeColors.white);
		youhui.setText("优惠买单");
		// The vertical padding is two thirds of the horizontal one. For example, a 12dp value of
		// 36px gives 36px sides and 24px top and bottom.
		int padding = DensityUtil.dip2px(context, 12.0F);
		youhui.setAyPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);

		youhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored when it comes too soon after another, or when
				// needLoginFromLoginActivity reports that a login is needed.
				if (AvoidDoubleClick.clickAble() && !LoginUiActivity.needLoginFromLoginActivity(context)) {
					// The full booth's id wins over the bare id. If both are null,
					// M_Quanmin_Maidan.boothId keeps whatever value it held before.
					if (tempBooth != null) {
						M_Quanmin_Maidan.boothId = tempBooth.getId();
					} else if (tempBoothId != null) {
						M_Quanmin_Maidan.boothId = tempBoothId;
					}
					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Quanmin_maidan, context);
				}
			}
		});

		if (null != tempBooth) {
			name.setText(tempBooth.getName());
			desc.setText(tempBooth.getShortDesc());
			// Only the first address is used. When it is null, distance, address and the phone tap
			// handler are all left unset.
			final MerchantsAddress add = tempBooth.getFirstAddress();
			if (null != add) {
				distance.setText(MerchantsTool.getDistanceToSaleAddress(add));
				address.setText(add.streetAddress);
				phoneLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AyDialog.showCallPhoneDialog(context, add.contactTelephone);
					}
				});
			}
		}

		otherBooths = (AyListView) view.findViewById(ResourceIndex.getResourceId("R.id.quanmin_booth_details_otherbooth"));
	}

	/**
	 * Requests page 1 filtered by the keyword "推荐商家", with ";" and the last city appended when one
	 * is known, as in "推荐商家;Shanghai". It needs progressBar and otherBooths from initViews.
	 */
	private void syncOtherBooth() {
		progressBar.setVisibility(View.VISIBLE);
		Task_Body_JsonEntity tksEntity = new Task_Body_JsonEntity(context);
		String cityName = getLazyBossLastCity();
		String keyWord = "推荐商家";
		if (cityName != null && !"".equals(cityName)) {
			keyWord += ";" + cityName;
		}
		JSONObject json = TaskJsonBody.json_GetBoothByFilter(keyWord, 1);
		tksEntity.hideDialog(true);
		tksEntity.setRequestUrl(AppHelper.syncUrl, json);
		tksEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String jsonString) {
				// Each success replaces the adapter with a new one. On failure the list keeps its
				// previous content and only the progress bar is hidden.
				List<Merchants> merchants = Merchants.getMerchantsInOptions(jsonString,false);
				boothAdapter = new QuanminBoothAdapter(merchants);
				otherBooths.setAdapter(boothAdapter);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(String reason) {
				progressBar.setVisibility(View.GONE);
			}
		});
		tksEntity.execute();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The order matters: the handoff is taken before the layout reads it, and the layout is
		// built before syncOtherBooth uses its views.
		syncDate(false);
		super.setAndStart(transaction);
		setTitle("商家详情");
		initTempFromStatic();
		initMainLayout();
		syncOtherBooth();
	}
}
