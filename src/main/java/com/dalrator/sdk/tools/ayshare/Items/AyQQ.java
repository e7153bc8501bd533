/*
 * Offers QQ as a share target in one of two modes chosen at construction: share_kongjian (0) for
 * the Qzone entry and share_haoyou (1) for the QQ friend entry. The mode sets the label, the logo
 * and the platform key. shareTo builds the payload from a ShareBody, while showSendUi builds it
 * from an item looked up by id. Both first check that the QQ client is present, then fill a Bundle
 * for the mode and hand it to the supplied Tencent instance with the context cast to Activity, so
 * the context must be an Activity.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.ShareListener;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class AyQQ extends DalratorShare implements AyShareItemFunctionInterface
{
	
	public final static int share_kongjian = 0;
	public final static int share_haoyou = 1;
	
	private String name;
	private Bitmap bm;
	/**
	 * This default is always overwritten by the constructor.
	 */
	private int share_where = AyQQ.share_haoyou;
	
	Tencent mTencent;
	
	/**
	 * A share_where other than 0 or 1 matches no case, which leaves name and bm null and makes
	 * getPlatform return null.
	 */
	public AyQQ(Context context , int share_where , Tencent mTencent)
	{
		this.context = context;
		this.share_where = share_where;
		this.mTencent = mTencent;
		
		switch ( share_where )
		{
			case share_kongjian:
				name = "QQ空间";
				bm = AppHelper.loadRawBitmap(context, ResourceIndex.getResourceId("R.drawable.logo_qzone"));
				break;
			case share_haoyou:
				name = "QQ好友";
				bm = AppHelper.loadRawBitmap(context, ResourceIndex.getResourceId("R.drawable.logo_qq"));
				break;
			
		}
	}
	
	@Override
	public String getAyTitle()
	{
		return name;
	}
	
	@Override
	public Bitmap getBitmap()
	{
		return bm;
	}
	
	@Override
	public String getPlatform()
	{
		String name = null;
		switch ( share_where )
		{
			case share_kongjian:
				name = "qqtm";
				break;
			case share_haoyou:
				name = "qqchat";
				break;
			
		}
		return name;
	}
	
	/**
	 * Set this before shareTo to receive its callbacks. When it is unset, shareTo creates one and
	 * keeps it in this field, so later shareTo calls reuse it. showSendUi never uses it and always
	 * passes a fresh ShareListener.
	 */
	private ShareListener shareListener;
	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	@Override
	public void shareTo(Context context,ShareBody shareBody)
	{
		if (!isQQClientAvailable(context))
		{
			MousekeTools.showToast("请安装QQ客户端", context);
		}
		else
		{
			
			
			String shareUrl = "";
			String badgeTitle = "";
			String badgeDescription = "";
			String imageUrl = "";
			
			this.shareBody = shareBody;
			
			// Null or empty fields in shareBody fall back to defaults: the URL to
			// getDefaultShareUrl(null), the title to the app-name string resource, and the
			// description to DalratorShare.description.
			if ( shareBody.shareUrl != null && !shareBody.shareUrl.equals("") )
			{
				shareUrl = shareBody.shareUrl;
			}
			else
			{
				shareUrl = getDefaultShareUrl(null);
			}
			
			if ( shareBody.badgeTitle != null && !shareBody.badgeTitle.equals("") )
			{
				badgeTitle = shareBody.badgeTitle;
			}
			else
			{
				badgeTitle = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
			}
			
			if ( TextUtils.isEmpty(badgeTitle) )
			{
				badgeTitle = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
			}
			// imageUrl comes from getShareImgPath. In Qzone mode it is sent as a one-element list
			// under imageUrl, and in friend mode as the single imageLocalUrl string.
			imageUrl = getShareImgPath(shareBody, context);
			
			if ( shareBody.badgeDescription != null )
			{
				badgeDescription = shareBody.badgeDescription;
			}
			if ( TextUtils.isEmpty(badgeDescription) )
			{
				badgeDescription = DalratorShare.description;
			}
			switch ( share_where )
			{
				case share_kongjian:
					// QQ空间只在启用副标题时带摘要
					String qzoneSummary = AppHelper.useSubtitle ? badgeDescription : "";
					ArrayList<String> qzone = new ArrayList<String>();
					qzone.add(imageUrl);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("req_type", 1);
					bundle1.putString("title", badgeTitle);// 标题
					bundle1.putString("summary", qzoneSummary);// 摘要
					bundle1.putString("targetUrl", shareUrl);// 内容地址
					bundle1.putStringArrayList("imageUrl", qzone);
					if ( null == shareListener ) {
						shareListener = new ShareListener(context);
					}
					mTencent.shareToQzone((Activity) context, bundle1, shareListener);
					break;
				case share_haoyou:
					Bundle bundle = new Bundle();
					bundle.putInt("req_type", 1);
					bundle.putString("title", badgeTitle);// 标题
					bundle.putString("summary",
							badgeDescription);// 摘要
					bundle.putString("targetUrl", shareUrl);// 内容地址
					bundle.putString("imageLocalUrl", imageUrl);
					bundle.putString("appName", context
							.getResources().getString(
									ResourceIndex.getResourceId(
											"R.string.duolacaiquan_app_name")));
					if ( null == shareListener ) {
						shareListener = new ShareListener(context);
					}
					mTencent.shareToQQ((Activity) context, bundle, shareListener);
					break;
				
			}
			// Runs right after the Tencent call returns, without waiting for any ShareListener
			// callback, and is skipped only when the QQ client check fails.
			super.sendShareCallBackRequest(shareBody, context);
		}
		
	}
	
	@Override
	public void showSendUi(Context context, Long itemId, Long categoryId)
	{
		if (!isQQClientAvailable(context))
		{
			MousekeTools.showToast("请安装QQ客户端", context);
		}
		else
		{
			// The item may be null; then the URL falls back to getDefaultShareUrl(null) and the
			// title to the app-name resource.
			Item itemFromItemId = MousekeTools.getItemFromItemId(itemId, categoryId);
			String shareUrl = "";
			
			if ( itemFromItemId != null )
			{
				String urlDesc = itemFromItemId.getDesc_url();
				if ( urlDesc != null && !"".equals(urlDesc) )
				{
					// String.replace rewrites every occurrence of the first literal in
					// AppHelper.shareUrlPrefix into the second, not only a leading one. A prefix
					// without that literal stays unchanged, and the item's desc_url is then
					// appended verbatim.
					shareUrl = AppHelper.shareUrlPrefix.replace("https://mob", "http://my") + urlDesc;
				}
				else
				{
					shareUrl = getDefaultShareUrl(null);
				}
			}
			else
			{
				shareUrl = getDefaultShareUrl(null);
			}
			
			String title = "";
			if ( itemFromItemId != null )
			{
				title = itemFromItemId.getTitle();
			}
			if ( TextUtils.isEmpty(title) )
			{
				title = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
			}
			// The summary stays empty unless AppHelper.useSubtitle is on; then it is the item's
			// subtitle, or DalratorShare.description when that subtitle is empty.
			String summary = "";
			if ( AppHelper.useSubtitle ) {
				
				if ( itemFromItemId != null )
				{
					summary = itemFromItemId.getSubtitle();
				}
				if ( TextUtils.isEmpty(summary) )
				{
					summary = DalratorShare.description;
				}
			}
			
			// Unlike shareTo, the image here is whatever path saveLogo2Local returns, not one
			// derived from the item.
			String iconPath = saveLogo2Local(context);
			switch ( share_where )
			{
				case share_kongjian:
					ArrayList<String> qzone = new ArrayList<String>();
					qzone.add(iconPath);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("req_type", 1);
					bundle1.putString("title", title);// 标题
					bundle1.putString("summary", summary);// 摘要
					bundle1.putString("targetUrl", shareUrl);// 内容地址
					bundle1.putStringArrayList("imageUrl", qzone);
					mTencent.shareToQzone((Activity) context, bundle1, new ShareListener(context));
					break;
				case share_haoyou:
					Bundle bundle = new Bundle();
					bundle.putInt("req_type", 1);
					bundle.putString("title", title);// 标题
					bundle.putString("summary",
							summary);// 摘要
					bundle.putString("targetUrl", shareUrl);// 内容地址
					bundle.putString("imageLocalUrl", iconPath);
					bundle.putString("appName", context
							.getResources().getString(
									ResourceIndex.getResourceId(
											"R.string.duolacaiquan_app_name")));
					mTencent.shareToQQ((Activity) context, bundle, new ShareListener(context));
					break;
				
			}
		}
	}
	
}
