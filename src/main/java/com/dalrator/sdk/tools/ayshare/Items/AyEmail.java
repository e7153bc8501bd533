/*
 * Supplies the email entry of the share menu. The constructor resolves a logo bitmap and a label
 * from named resources through ResourceIndex, and the getters return them along with a null
 * platform key. shareTo is empty, and showSendUi hands the item and category ids to
 * MousekeTools.displayNextUi together with the constant 10020.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;

public class AyEmail extends DalratorShare implements AyShareItemFunctionInterface
{
	String name;
	Context context;
	Bitmap bm;
	
	public AyEmail(Context context)
	{
		this.context = context;
		bm = AppHelper.loadRawBitmap(context, ResourceIndex.getResourceId("R.drawable.logo_email"));
		name = context.getResources().getString(ResourceIndex.getResourceId("R.string.ayshare_email_name"));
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
		return null;
	}
	
	@Override
	public void shareTo(Context context,ShareBody shareBody)
	{
	}
	
	@Override
	public void showSendUi(Context context, Long itemId, Long categoryId)
	{
		// Besides the two ids, it passes null, a zero Long and the shared SpotLiveEngine.userInfo.
		MousekeTools.displayNextUi(itemId, categoryId, 10020, null, Long.valueOf(0), SpotLiveEngine.userInfo, context);
	}
	
}
