/*
 * Reads a Transmit object's JSON for a link URL, a title, a boolean flag and an image URL. It then
 * shows either an image layout, when useImageReplaceWebView and the flag both hold, or a web view
 * that loads the URL. In both flag paths, sponsorshipNew fetches a code and makes a view open a
 * share activity built from that code. setAndStart parses before it shows anything. Pause and
 * resume are forwarded to the web view, and clearChildMemery releases it.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ShowH5ByUrl extends SpotliveModule {
    /**
     * linkUrl, screenTitle and imageUrl stay null until initLinkUrl finds their keys.
     */
    String linkUrl;
    String screenTitle;
    String imageUrl;
    private LinearLayout webViewLayout;
    private ProgressWebView webView;
    private ProgressBar bar;
    private boolean clickYaoqing = false;
    /**
     * These JSON keys are the ones initLinkUrl reads from the Transmit string.
     */
    public static final String tag_linkUrl = "tag_linkUrl";
    public static final String tag_ScreenTitle = "tag_ScreenTitle";
    public static final String tag_ClickYaoqing = "tag_ClickYaoqing";
    public static final String tag_yaoqingImgUrl = "tag_yaoqingImgUrl";

    public M_ShowH5ByUrl(Context context) {
        super(context);
    }

    /**
     * Returns early when the object or its jsonString is null. Missing keys leave their fields as
     * they were, so {"tag_linkUrl":"u"} sets only linkUrl. A parse error keeps whatever was set
     * before it.
     */
    private void initLinkUrl() {
        Transmit transmit = (Transmit) getObject();
        if (transmit == null || transmit.jsonString == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(transmit.jsonString);
            if (jsonObject.has(tag_linkUrl))
                linkUrl = jsonObject.getString(tag_linkUrl);
            if (jsonObject.has(tag_ScreenTitle))
                screenTitle = jsonObject.getString(tag_ScreenTitle);
            if (jsonObject.has(tag_ClickYaoqing))
                clickYaoqing = jsonObject.getBoolean(tag_ClickYaoqing);
            if (jsonObject.has(tag_yaoqingImgUrl))
                imageUrl = jsonObject.getString(tag_yaoqingImgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress bar found here is later handed to the web view.
     */
    private void initWebviewLayout() {
        View v = View.inflate(context,
                ResourceIndex.getResourceId("R.layout.webview"), null);
        currentLayout.addView(v, params);
        webViewLayout = (LinearLayout) v
                .findViewById(ResourceIndex
                        .getResourceId("R.id.zizhuan_share_webview"));
        bar = (ProgressBar) v.findViewById(ResourceIndex
                .getResourceId("R.id.zizhuan_share_webview_bar"));
    }

    private boolean showImageViewLayout() {
        return useImageReplaceWebView() && clickYaoqing;
    }

    /**
     * There are three outcomes: the image layout, a web view when the url is non-null and
     * non-empty, or nothing at all. The image branch uses the remote image when imageUrl is
     * non-empty, otherwise the bundled drawable.
     */
    private void showWebView(String url) {
        if (showImageViewLayout()) {
            RelativeLayout yaoqingImgLayout = (RelativeLayout) View.inflate(
                    context,
                    ResourceIndex.getResourceId("R.layout.yaoqing_img"), null);
            ImageView img = (ImageView) yaoqingImgLayout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.yaoqing_img_"));
            View bottomTrans = yaoqingImgLayout
                    .findViewById(ResourceIndex
                            .getResourceId("R.id.yaoqing_bottom_trans"));
            if (!TextUtils.isEmpty(imageUrl))
                LoadImage.displayImage(imageUrl, img);
            else
                img.setImageResource(ResourceIndex
                        .getResourceId("R.drawable.yaoqing_icon"));
            currentLayout.addView(yaoqingImgLayout, params);
            sponsorshipNew(bottomTrans);
        } else if (url != null && !"".equals(url)) {
            initWebviewLayout();
            // The web view and its overlay are created only once, and a later call just loads the
            // new url.
            if (webView == null) {
                webView = new ProgressWebView(context, null);
                webView.setProgressbar(bar);
                webViewLayout.addView(webView, params);
                if (clickYaoqing) {
                    LinearLayout yaoqingView = new LinearLayout(context);
                    // The transparent strip is one sixth of the screen height and sits at the
                    // bottom, so a 1920-pixel screen gets a 320-pixel strip. Taps on it reach the
                    // share listener once the code arrives.
                    FrameLayout.LayoutParams yaoqingParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            SpotliveTabBarRootActivity.getScreenHeight() / 6);
                    yaoqingParams.gravity = Gravity.BOTTOM;
                    yaoqingView.setBackgroundColor(Color.TRANSPARENT);
                    view_layout.addView(yaoqingView, yaoqingParams);
                    sponsorshipNew(yaoqingView);
                }

                MousekeTools.initWebView(webView, context, true);
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Requests the sponsorship URL with no dialog. The click listener is bound only when the
     * response has "code". For example, " ab12 " is trimmed and uppercased to "AB12" before
     * initShareUrl. A failure or a missing code leaves the view without a listener.
     */
    private void sponsorshipNew(final View trans) {
        Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
        entity.setRequestUrl(ServerConfig.sponsorshipNewUrl, null);
        entity.hideDialog(true);
        entity.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("code")) {
                        final String codeStr = jsonObject.getString("code")
                                .trim();
                        trans.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (AvoidDoubleClick.clickAble()) {
                                    ShareBody shareBody = new ShareBody();
                                    shareBody.shareUrl = DalratorShare
                                            .initShareUrl(codeStr
                                                    .toUpperCase());
                                    SpotLiveEngine.startShareActivity(context,
                                            shareBody);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
        entity.execute();
    }

    /**
     * True when either app check passes; combined with the flag, this selects the image branch.
     */
    private boolean useImageReplaceWebView() {
        return CurrentApp.cAisKayidai() || CurrentApp.cAisRuide();
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        MousekeTools.clearWebView(webView, webViewLayout);
    }

    @Override
    public void setAndStart(AyTransaction t) {
        // syncDate(false) runs before super. The title is set only when the JSON supplied one.
        syncDate(false);
        super.setAndStart(t);
        initLinkUrl();
        showWebView(linkUrl);
        if (screenTitle != null)
            setTitle(screenTitle);
    }

    @Override
    @SuppressLint("NewApi")
    public void spotliveOnPause() {
        super.spotliveOnPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Hides the login UI on every resume, without checking login, before resuming the web view
        // if one exists.
        hideLoginUi();
        if (webView != null)
            webView.onResume();
    }
}
