/*
 * Shows a scanned code's text with four actions: open it, copy it, or send it by email or SMS. The
 * text comes from the static scannedUrl, which must be set before setAndStart runs, because
 * initScannedLayout displays it and every action reads it when tapped. setAndStart sets the title
 * and inflates the layout; the constructor only prepares sizes and margins that initScannedLayout
 * then applies to the scroll view, the actions title and each action row.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SendEmailOrSMSActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ScannedCodeModule extends SpotliveModule {
	/**
	 * Static, so one value is shared by every instance; each action reads it at tap time rather
	 * than keeping a copy.
	 */
	public static String scannedUrl;

	TextView txt_url;
	TextView txt_action_title;
	ScrollView urlScrollView;
	LinearLayout layout_openUrl;
	LinearLayout layout_Copy;
	LinearLayout layout_sendByEmail;
	LinearLayout layout_sendBySMS;

	LinearLayout scannedLayout;

	/**
	 * Height is a quarter of the screen height from SpotliveTabBarRootActivity.dm, read when the
	 * module is created, so dm must be set by then.
	 */
	LinearLayout.LayoutParams txt_url_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, SpotliveTabBarRootActivity.dm.heightPixels / 4);
	LinearLayout.LayoutParams action_params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	int txt_url_size;

	public ScannedCodeModule(Context context) {
		super(context);
		int init_margin = (int) MousekeTools.getRightSize(15, 0, 0);
		txt_url_params.setMargins(init_margin, init_margin, init_margin, init_margin);
		// Action rows keep the full side margin but half of it above and below: with a margin of
		// 30 pixels that is 30, 15, 30, 15.
		action_params.setMargins(init_margin, init_margin / 2, init_margin, init_margin / 2);
		txt_url_size = (int) MousekeTools.getRightSize(15, 12, 18);
	}

	/**
	 * Uses android.content.ClipboardManager, which the NewApi suppression covers; the text is
	 * trimmed before copying, so scannedUrl must not be null here.
	 */
	@SuppressLint("NewApi")
	private void copyToClipboard(String url, Context context) {
		ClipboardManager clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(url.trim());
		Toast.makeText(
				context,
				context.getResources().getString(
						ResourceIndex.getResourceId("R.string.scanner_copy_success")),
				Toast.LENGTH_SHORT).show();
	}

	private void initScannedLayout() {
		scannedLayout = (LinearLayout) View
				.inflate(context, ResourceIndex.getResourceId("R.layout.scanned_code_layout"), null);
		currentLayout.addView(scannedLayout, params);
		urlScrollView = (ScrollView) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_scroll"));
		txt_url = (TextView) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_url"));
		txt_url.setTextSize(txt_url_size);
		txt_url.setText(scannedUrl);
		txt_action_title = (TextView) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_actions_title"));
		// The actions title is three units larger than the scanned text.
		txt_action_title.setTextSize(txt_url_size + 3);

		urlScrollView.setLayoutParams(txt_url_params);
		txt_action_title.setLayoutParams(action_params);

		layout_openUrl = (LinearLayout) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_layout_openurl"));
		layout_sendByEmail = (LinearLayout) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_layout_sendbyemail"));
		layout_Copy = (LinearLayout) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_layout_copy"));
		layout_sendBySMS = (LinearLayout) scannedLayout.findViewById(ResourceIndex
				.getResourceId("R.id.scanned_layout_sendbysms"));

		// All four action rows share one LayoutParams object, so they get identical width and
		// margins.
		layout_openUrl.setLayoutParams(action_params);
		layout_sendByEmail.setLayoutParams(action_params);
		layout_Copy.setLayoutParams(action_params);
		layout_sendBySMS.setLayoutParams(action_params);

		layout_openUrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					openUrl(scannedUrl);
				}
			}
		});
		layout_Copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					copyToClipboard(scannedUrl, context);
				}
			}
		});
		layout_sendByEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					sendByEmail();
				}
			}
		});
		layout_sendBySMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					sendBySms();
				}
			}
		});
	}

	private void openUrl(String url) {
		AppHelper.emptyTag = url;
		// Passes the URL through AppHelper.emptyTag, which AnotherWebViewModule reads, instead
		// of as an argument, so this assignment must come before the call.
		MousekeTools.displayNextUi(null, null, 10011, "", 0l, SpotLiveEngine.userInfo, context);
	}

	private void sendByEmail() {
		// Email and SMS both start SendEmailOrSMSActivity with the text under sendContext; only
		// the sendType extra, email or sms, tells them apart.
		Intent intent = new Intent();
		intent.putExtra("sendContext", scannedUrl);
		intent.putExtra("sendType", "email");
		intent.setClass(context, SendEmailOrSMSActivity.class);
		context.startActivity(intent);
	}

	private void sendBySms() {
		Intent intent = new Intent();
		intent.putExtra("sendContext", scannedUrl);
		intent.putExtra("sendType", "sms");
		intent.setClass(context, SendEmailOrSMSActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Registers the inflated layout and its looked-up children in the inherited
		// allViewsInLayout collection after the superclass step.
		allViewsInLayout.add(scannedLayout);
		allViewsInLayout.add(layout_openUrl);
		allViewsInLayout.add(layout_sendByEmail);
		allViewsInLayout.add(layout_Copy);
		allViewsInLayout.add(layout_sendBySMS);
		allViewsInLayout.add(txt_url);
		allViewsInLayout.add(txt_action_title);
		allViewsInLayout.add(urlScrollView);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The transaction argument is not used here; the screen's content comes only from
		// scannedUrl.
		setTitle(getResources().getString(
				ResourceIndex.getResourceId("R.string.scanner_code_title")));
		initScannedLayout();
	}

}
