/*
 * Offers Sina Weibo as a share target with a fixed Chinese label, a logo from resources and the
 * platform key weibotm. shareTo and showSendUi run the same steps: get an API object from l.a and
 * call b() on it. Only if a() then returns true do they build a message whose text object comes
 * from one of the two getTextObject overloads, wrap it in a request stamped with the current time,
 * call c() on any stored access token and dispatch the request with the context cast to Activity.
 * Otherwise a not-installed toast is shown.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.ayshare.sina.AccessTokenKeeper;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.auth.b;

public class AySina extends DalratorShare implements	AyShareItemFunctionInterface, e.a_2 {
	
	private String name;
	private Context context;
	private Bitmap bm;

	public AySina(Context context) {
		this.context = context;
		name = "新浪微博";
		bm = AppHelper.loadRawBitmap(context, ResourceIndex.getResourceId("R.drawable.logo_sina"));
	}


	@Override
	public String getAyTitle() {
		return name;
	}

	@Override
	public Bitmap getBitmap() {
		return bm;
	}

	@Override
	public String getPlatform() {
		return "weibotm";
	}

	@Override
	public void shareTo(Context context,ShareBody shareBody) {
		
		f mWeiboShareAPI = l.a(context, "");
		mWeiboShareAPI.b();

		if (mWeiboShareAPI.a()) {
			// 1. 初始化微博的分享消息
			com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
			// Uses the ShareBody overload of getTextObject, which also stores shareBody on this
			// instance.
			weiboMessage.a = getTextObject(context,shareBody);
			
			// 2. 初始化从第三方到微博的消息请求
			h request = new h();
			// 用transaction唯一标识一个请求
			request.a = String.valueOf(System.currentTimeMillis());
			request.b = weiboMessage;

			new com.sina.weibo.sdk.auth.a_2(context, "", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        // The token is read through AccessTokenKeeper; when none is saved, c() is skipped and
	        // the request still goes out.
	        b accessToken = AccessTokenKeeper
	                .readAccessToken(context);
	        if (accessToken != null) {
	            accessToken.c();
	        }
			
			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.a((Activity) context, request);
		} else {
			MousekeTools.showToast("没有安装新浪微博客户端", context);
		}

	}

	@Override
	public void showSendUi(Context context, Long itemId, Long categoryId)
	{
		f mWeiboShareAPI = l.a(context, "");
		mWeiboShareAPI.b();

		if (mWeiboShareAPI.a()) {
			// 1. 初始化微博的分享消息
			com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
			// Uses the id-based overload, so the text comes from the looked-up item or from
			// app-level defaults instead of from a ShareBody.
			weiboMessage.a = getTextObject(context,itemId,categoryId);

			// 2. 初始化从第三方到微博的消息请求
			h request = new h();
			// 用transaction唯一标识一个请求
			request.a = String.valueOf(System.currentTimeMillis());
			request.b = weiboMessage;
			
			new com.sina.weibo.sdk.auth.a_2(context, "", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        b accessToken = AccessTokenKeeper
	                .readAccessToken(context);
	        if (accessToken != null) {
	            accessToken.c();
	        }

			// 3. 发送请求消息到微博，唤起微博分享界面
			AyLog.d("微博分享","shareResult = " + String.valueOf(mWeiboShareAPI.a((Activity) context, request)));
		} else {
			MousekeTools.showToast("没有安装新浪微博客户端", context);
		}
	}
	
	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObject(Context context,ShareBody shareBody) {
		// A null or empty shareUrl falls back to a fixed default link, and an empty badgeTitle
		// falls back to the app-name resource. The title is assigned to d, and the title plus two
		// tabs plus the URL to g, so a title Shop with URL U gives Shop\t\tU.
		this.shareBody = shareBody;
		String shareUrl = "";
		String badgeTitle = "";
		String imageUrl = "";
		String badgeDescription = "";
		
		if ( shareBody.shareUrl != null && !shareBody.shareUrl.equals("") )
		{
			shareUrl = shareBody.shareUrl;
		}
		else
		{
			shareUrl = "http://my.share.example/zapp/58f49a91d57a7";
		}
		
		if ( shareBody.badgeTitle != null && !shareBody.badgeTitle.equals("") )
		{
			badgeTitle = shareBody.badgeTitle;
		}
		else
		{
			badgeTitle = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
		}
		
		if ( shareBody.badgeDescription != null )
		{
			badgeDescription = shareBody.badgeDescription;
		}
		
		imageUrl = getShareImgPath(shareBody, context);
		
		TextObject textObject = new TextObject();
		textObject.d = badgeTitle;
		textObject.g = badgeTitle + '\t' + '\t' + shareUrl;
		return textObject;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObject(Context context, Long itemId,
			Long categoryId) {

		Item itemFromItemId = MousekeTools.getItemFromItemId(itemId, categoryId);

		TextObject textObject = new TextObject();

		String shareUrl;
		// An item without desc_url gets the fixed default link, the same as a missing item.
		// Otherwise the URL is shareUrlPrefix with its first literal replaced by the second,
		// followed by desc_url.
		if (itemFromItemId != null) {
			String urlDesc = itemFromItemId.getDesc_url();
			if (urlDesc != null && !"".equals(urlDesc)) {
				shareUrl = AppHelper.shareUrlPrefix.replace(
						"https://mob", "http://my")
						+ urlDesc;
			} else {
				shareUrl = "http://my.share.example/zapp/58f49a91d57a7";
			}
		} else {
			shareUrl = "http://my.share.example/zapp/58f49a91d57a7";
		}

		String title;
		if (itemFromItemId != null) {
			title = itemFromItemId.getTitle();
			if (title == null || title.equals("")) {
				title = MousekeTools.getTextFromResId(context,
						ResourceIndex
								.getResourceId("R.string.duolacaiquan_app_name"));
			}
			textObject.d = title;
			textObject.g = title + '\t' + '\t' + shareUrl;
		} else {
			// With no item, when CurrentApp.currentAppIsWuliushijie() is true, a fixed Chinese
			// title and slogan precede the URL. Any other app uses its app-name resource both as
			// the title and as the text before the tabs.
			if (CurrentApp.currentAppIsWuliushijie()) {
				title = "物流世界";
				textObject.d = title;
				textObject.g = "物流世界，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。"
						+ "\t" + '\t' + shareUrl;
			} else {
				title = MousekeTools.getTextFromResId(context,
						ResourceIndex
								.getResourceId("R.string.duolacaiquan_app_name"));
				textObject.d = title;
				textObject.g = MousekeTools.getTextFromResId(
						context,
						ResourceIndex
								.getResourceId("R.string.duolacaiquan_app_name"))
						+ '\t' + '\t' + shareUrl;
			}
		}

		return textObject;
	}
	
	@Override
	public void onResponse(c baseResp) {
        if (baseResp != null) {
            switch (baseResp.b) {
            }
        }
	}

}
