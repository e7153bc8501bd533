/*
 * Activity that shares to Sina Weibo. onCreate reads two ids and a JSON-encoded ShareBody from the
 * launching Intent, sets up shareWeiboApi and starts authorization through initSina. Only once
 * authorization completes does share2Sina call sina_Share. That builds a text, web-page and image
 * message through initSendMultiMessage, or a text-only message from the item through getTextObject
 * when no ShareBody was passed. onActivityResult and onNewIntent forward results, and onResponse
 * toasts by result code, reports success through DalratorShare and then finishes.
 */
package com.dalrator.sdk.tools.ayshare.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.j;

public class WeiboActivty extends DalratorActivity implements e.a_2 {

	interface SinaListener {
		void share2Sina();
	}

	/**
	 * These are the Intent extra keys: the ids are read as longs, and the ShareBody as a string
	 * that fastjson parses back into ShareBody.
	 */
	public static final String tag_itemId = "tag_itemId";
	public static final String tag_parentId = "tag_parentId";
	public static final String tag_shareBody = "tag_shareBody";

	private f shareWeiboApi;

	private long itemId;

	private long parentId;
	private ShareBody shareBody;

	private SsoHandler mSsoHandler;
	/** 授权信息 */
	private com.sina.weibo.sdk.auth.a_2 mAuthInfo;

	/**
	 * Used only when shareBody is null. The link is the item's desc_url appended to
	 * AppHelper.baseUrl after a prefix swap, or DalratorShare's default URL when the item or its
	 * desc_url is missing. With an item, d gets its title (or the app-name string) and g gets that
	 * title, two tabs and the link. Without an item, fixed text is used when
	 * currentAppIsWuliushijie() is true, and the app name otherwise.
	 */
	private TextObject getTextObject(Context context, Long itemId,
			Long parentId) {
		Item item = MousekeTools.getItemFromItemId(itemId, parentId);
		TextObject fileObject = new TextObject();
		String baseUrl;

		if (item != null) {
			String descUrl = item.getDesc_url();
			if (descUrl == null || "".equals(descUrl)) {
				baseUrl = DalratorShare.getDefaultShareUrl(null);
			} else {
				baseUrl = AppHelper.baseUrl.replace(
						"https://mob", "http://my");
				baseUrl += descUrl;
			}
		} else {
			baseUrl = DalratorShare.getDefaultShareUrl(null);
		}
		if (item != null) {
			String title = item.getTitle();
			if (title == null || title.equals("")) {
				title = MousekeTools.getTextFromResId(context, ResourceIndex
						.getResourceId("R.string.duolacaiquan_app_name"));
			}
			fileObject.d = title;
			fileObject.g = title + "\t\t" + baseUrl;
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			fileObject.d = "货运之家";
			fileObject.g = "货运之家，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。\t\t" + baseUrl;
		} else {
			fileObject.d = MousekeTools.getTextFromResId(context, ResourceIndex
					.getResourceId("R.string.duolacaiquan_app_name"));
			fileObject.g = MousekeTools.getTextFromResId(context, ResourceIndex
					.getResourceId("R.string.duolacaiquan_app_name"))
					+ "\t\t" + baseUrl;
		}
		return fileObject;
	}

	private void initIds() {
		mIntent = getIntent();
		// Missing ids default to 0. When shareBody ends up null, sina_Share takes the item-based
		// path.
		itemId = mIntent.getLongExtra(tag_itemId, 0);
		parentId = mIntent.getLongExtra(tag_parentId, 0);
		String shareBodyStr = mIntent.getStringExtra(tag_shareBody);
		shareBody = JSON.parseObject(shareBodyStr, ShareBody.class);
	}

	/**
	 * The title is badgeTitle when non-empty. Otherwise it is ZZT's default share title, used when
	 * the URL matches a specific share page and that title exists, or else the app-name string.
	 * badgeDescription, or "" when null, fills the text and description fields. The web page and
	 * image parts are added only when DalratorShare returns a bitmap.
	 */
	public static h initSendMultiMessage(
			Activity act, ShareBody shareBody) {

		String shareUrl = DalratorShare.getDefaultShareUrl(shareBody);
		String shareTitle;
		if (TextUtils.isEmpty(shareBody.badgeTitle)) {
			if (shareUrl.contains("http://my.sharehost.example/zapp")
					&& shareUrl.contains("/add-tudi")
					&& ZZT.specialDataDict != null
					&& ZZT.specialDataDict.defaltShareInfor != null
					&& ZZT.specialDataDict.defaltShareInfor.title != null) {
				shareTitle = ZZT.specialDataDict.defaltShareInfor.title;
			} else {
				shareTitle = MousekeTools.getTextFromResId(act, ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
			}
		} else {
			shareTitle = shareBody.badgeTitle;
		}
		String shareContent = (shareBody.badgeDescription != null) ? shareBody.badgeDescription
				: "";

		com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
		TextObject textObject = new TextObject();
		textObject.g = shareTitle;
		textObject.e = shareContent;
		weiboMessage.a = textObject;

		WebpageObject mediaObject = new WebpageObject();
		mediaObject.a = shareUrl;
		mediaObject.c_3 = j
				.a();
		mediaObject.d = "";
		mediaObject.e = shareContent;
		Bitmap bmp = DalratorShare.getShareImgBitmap(shareBody, act);
		if (bmp != null) {
			// The same compressed bitmap feeds both the web-page thumbnail and the image object.
			Bitmap thumbBmp = MousekeTools.compressImage(bmp, 32);
			mediaObject.a(thumbBmp);
			mediaObject.g = shareContent;
			// 设置网页对象到消息中
			weiboMessage.c_3 = mediaObject;

			ImageObject imageObject = new ImageObject();
			imageObject.b(thumbBmp);
			weiboMessage.b = imageObject;
		}
		// 初始化从第三方到微博的消息请求
		h request = new h();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;
		return request;
	}

	/**
	 * share2Sina runs only from onComplete, after the token built from the returned Bundle is
	 * saved with AccessTokenKeeper; the cancel and error callbacks do nothing. When
	 * shareWeiboApi.a() is false, a toast is shown and the activity finishes.
	 */
	private void initSina(final SinaListener sinaListener) {
		if (shareWeiboApi.a()) {
			mAuthInfo = new com.sina.weibo.sdk.auth.a_2(this, "",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			mSsoHandler = new SsoHandler(WeiboActivty.this, mAuthInfo);
			mSsoHandler.a(new c() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onWeiboException(WeiboException e) {
				}

				@Override
				public void onComplete(Bundle values) {

					com.sina.weibo.sdk.auth.b accessToken = com.sina.weibo.sdk.auth.b
							.a(values);

					// 保存 Token
					AccessTokenKeeper.writeAccessToken(
							getApplicationContext(), accessToken);
					sinaListener.share2Sina();
				}
			});
		} else {
			MousekeTools.showToast("没有安装新浪微博客户端", this);
			finish();
		}
	}

	private void sina_Share() {

		// 初始化微博的分享消息
		// 用户可以分享文本、图片、同时分享文本和图片
		// 用户可以分享其他媒体资源（网页、音乐、视频、声音中的一种）

		com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();

		if (shareBody != null) {
			h request = initSendMultiMessage(this, shareBody);
			shareWeiboApi.a(WeiboActivty.this, request);
		} else {
			weiboMessage.a = getTextObject(this, itemId, parentId);

			// 初始化从第三方到微博的消息请求
			h request = new h();
			request.a = String.valueOf(System.currentTimeMillis());
			request.b = weiboMessage;
			shareWeiboApi.a(WeiboActivty.this, request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIds();

		shareWeiboApi = l.a(this, "");
		shareWeiboApi.b(); // 将应用注册到微博客户端

		// On recreation the launching Intent goes to shareWeiboApi.a with this activity, as
		// onNewIntent also does.
		if (savedInstanceState != null) {
			shareWeiboApi.a(getIntent(), this);
		}
		initSina(new SinaListener() {

			@Override
			public void share2Sina() {
				sina_Share();

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareWeiboApi.a(intent, this);
	}

	@Override
	public void onResponse(com.sina.weibo.sdk.api.share.c baseResp) {
		// Codes 0, 1 and 2 show success, cancel and failure toasts, and the failure toast appends
		// baseResp.c. Only 0 sets RESULT_OK and, when a ShareBody exists, sends DalratorShare's
		// share callback. Every code, listed or not, finishes the activity.
		switch (baseResp.b) {
		case 0:
			setResult(RESULT_OK, mIntent);
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			if (shareBody != null) {
				DalratorShare.sendShareCallBackRequest(shareBody, this);
			}
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, "分享失败" + baseResp.c, Toast.LENGTH_LONG)
					.show();
			break;
		}
		finish();
	}
}
