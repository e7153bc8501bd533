/*
 * Shows an ad's page in a web view and offers sharing and paid promotion. On start it parses a
 * ShareBody from the transmitted JSON, turns the title's QR-code button into a share button, and
 * then builds the page. The build step reads shareBody for both the URL and the promotion button's
 * visibility, so initShareBody has to run first. The web view is paused, resumed and cleared along
 * with the module's lifecycle.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情
 */
public class M_Zizhuan_AdDetails extends SpotliveModule {
    private ProgressWebView webView;

    public M_Zizhuan_AdDetails(Context context) {
        super(context);
    }

    private ShareBody shareBody;

    /**
     * If the transmit data is missing or the JSON cannot be parsed, shareBody stays null. The page
     * then loads no ad URL, hides nothing, and the share and promote clicks do nothing.
     */
    private void initShareBody() {
        Transmit transmit = (Transmit) getObject();
        if (transmit != null && transmit.jsonString != null) {
            try {
                shareBody = ShareBody.jsonToShareBody(new JSONObject(
                        transmit.jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private LinearLayout layout;

    private void initMain() {
        LinearLayout main_layout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.zizhuan_ad_details"),
                null);
        currentLayout.addView(main_layout, params);
        layout = (LinearLayout) main_layout.findViewById(ResourceIndex
                .getResourceId("R.id.zizhuan_ad_details_webview"));
        // The web view is created with the application context and added in code, not inflated.
        // This lets ayRecycle remove it from layout and clear it.
        webView = new ProgressWebView(context.getApplicationContext(), null);
        webView.setHorizontalScrollBarEnabled(false);
        layout.addView(webView, params);
        LinearLayout zz_fufei_tuiguang = (LinearLayout) findViewById(
                main_layout,
                ResourceIndex.getResourceId("R.id.zz_fufei_tuiguang"));
        zz_fufei_tuiguang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (shareBody == null) return ;
                Mission mission = shareBody.mission;
                // Operation 2 is written into the mission before it is serialised, so the next
                // screen, UI 10169, receives it in the JSON.
                mission.operation = 2;
                JSONObject json = mission.toJsonObject();
                MousekeTools.displayNextUi(
                        10169,
                        context, json);
            }
        });
        String str_url = null;
        if (shareBody != null) {
            str_url = shareBody.shareUrl;
            AyLog.d("网页图片链接", "shareBody url => " + str_url);
            int showType = shareBody.showType;
            // Show type 5, the ads list, shows the paid promotion entry and 6, the shares list,
            // hides it. Any other value keeps the visibility set in the layout.
            if (showType == 5) {
                zz_fufei_tuiguang.setVisibility(View.VISIBLE);
            } else if (showType == 6) {
                zz_fufei_tuiguang.setVisibility(View.GONE);
            }
        }
        MousekeTools.initWebView(webView, context, false);
        webView.setFocusable(false);
        webView.loadUrl(str_url);
    }

    private void editQrcode2Share() {
        // The title's QR-code button is reused as the share button with a different icon.
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setImageResource(ResourceIndex
                .getResourceId("R.drawable.zizhuan_share_right"));
        title_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rapid repeat taps are ignored. A user who is not logged in is sent to login and
                // nothing is shared.
                if (AvoidDoubleClick.clickAble()) {
                    if (LoginUiActivity
                            .needLoginFromLoginActivity(M_Zizhuan_AdDetails.this.context))
                        return;
                    share();
                }
            }
        });
    }

    private void share() {
        // With no parsed share data the share action does nothing.
        if (shareBody != null)
            SpotLiveEngine.startShareActivity(context, shareBody);
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        if (webView != null)
            MousekeTools.clearWebView(webView, layout);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        syncDate(false);
        super.setAndStart(ayTransaction);
        // Order matters: shareBody must exist before initMain reads its URL and show type.
        initShareBody();
        editQrcode2Share();
        initMain();
    }

    @SuppressLint("NewApi")
    @Override
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (webView != null)
            webView.onPause();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (webView != null)
            webView.onResume();
    }
}
