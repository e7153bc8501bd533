/*
 * Shows a list of products fetched by getUserAssets, each row with time, start and end point and
 * price, and lets a tap remove a product after confirmation. initMainLayout builds the list at
 * most once per module instance. It is reached either from setAndStart when no login is needed or
 * from loginSuccess. spotliveOnResume shows or hides the login UI to match the login state. Unless
 * UserInfoModule.isLogining is set, it also calls saveUserInfo with this module as the
 * GetUserInfoInterface callback. A confirmed tap posts the product through UploadFilesAndMapTask.
 * A response without error removes the item from showProducts and refreshes the list.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.BaseMobinauteAssetListViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

public class SanjinxingMobinauteAssetModule extends BaseMobinauteAssetListViewModule
			implements GetUserInfoInterface{
	
	private MyAdapter myAdapter;
	/**
	 * Guards initMainLayout so the adapter is created and assets are fetched only once, even if
	 * setAndStart and loginSuccess both reach it.
	 */
	boolean hasInitLayout = false;
	public SanjinxingMobinauteAssetModule(Context context) {
		super(context);
	}
	
	/**
	 * Callback from saveUserInfo. The returned JSON is not used by this module.
	 */
	@Override
	public void afterGetUserInfo(String json) {
	}

	@Override
	public void loginSuccess() {
		// super runs first, then the list is built. If the list already exists, the hasInitLayout
		// guard makes this call do nothing.
		super.loginSuccess();
		initMainLayout();
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		DalratorLoginAdapter.tagEditUserInfo();
		// When login is needed, only the login UI and isLogining are set. The list is built later
		// from loginSuccess.
		if(DalratorLoginAdapter.needLogin(transaction, null, true)){
		    showLoginUi();
		    UserInfoModule.isLogining = true;
		}else{
		    initMainLayout();
		}
	}
	
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login UI visibility is re-synced on every resume from the current login state.
		if(!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        }else{
            hideLoginUi();
        }
		// While isLogining is set, saveUserInfo is skipped on resume.
		if(!UserInfoModule.isLogining){
            DalratorLoginAdapter.saveUserInfo(context, this);
        }
	}
	private void initMainLayout(){
	    if(!hasInitLayout){
	        myAdapter = new MyAdapter();
	        setUserAssetListAdapter(myAdapter);
	        getUserAssets(false,null);
	        hasInitLayout = true;
        }
	}
	
	@Override
	public void updateList() {
		// After the base update, the no-data layout is hidden regardless of how many products
		// remain.
		super.updateList();
		hideNodataLayout();
	}
	
	class MyAdapter extends BaseUserAssetListViewAdapter{

		private Drawable start_d,end_d;
		{
			// Both location icons are scaled to one thirtieth of the screen width, e.g. 1080 px
			// gives 36 px.
			int drawer_size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
	        start_d = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_start")
	        		, drawer_size);
	        end_d = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.sjx_location_end")
	        		, drawer_size);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Sizes, colours and location icons are set only at inflation. Recycled rows keep
			// them.
			if (convertView == null) {
			    holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.sanjinxing_product_base_info"), null);
				holder.time = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_product_base_start_time"));
				holder.start = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_product_base_start"));
				holder.end = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_product_base_end"));
				holder.price = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.sjx_product_base_price"));
				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);
				holder.time.setTextColor(ThemeColors.slateGray);
				holder.start.setTextColor(ThemeColors.slateGray);
				holder.end.setTextColor(ThemeColors.slateGray);
				holder.price.setTextColor(ThemeColors.scarletRed);
				holder.start.setCompoundDrawables(start_d, null, null, null);
				holder.end.setCompoundDrawables(end_d, null, null, null);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The item is final so that the click listener and dialog callback below can capture
			// this row's product.
			final MerchantsProduct item = (MerchantsProduct) getItem(position);
			String price_t = ShoppingPeople.RMB+item.getSellPrice();
			holder.price.setText(price_t);
			// The TIME attribute is set as-is, even when null or empty. Start and end, by
			// contrast, are hidden when empty.
			holder.time.setText(SanjinxingTools.getSanjinxingAttrValue(item, "TIME"));
			String starLastName = SanjinxingTools.getSanjinxingAttrValue(item,"STARTPOINTNAME");
			String endLastName = SanjinxingTools.getSanjinxingAttrValue(item,"ENDPOINTNAME");
			
			if(starLastName != null && !"".equals(starLastName)){
				holder.start.setVisibility(View.VISIBLE);
				holder.start.setText(starLastName);
			}else{
				holder.start.setVisibility(View.GONE);
			}
			if(endLastName != null && !"".equals(endLastName)){
				holder.end.setVisibility(View.VISIBLE);
				holder.end.setText(endLastName);
			}else{					
				holder.end.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind. This replaces a recycled view's old
			// listener, so a tap always acts on the item now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirm dialog opens only when AvoidDoubleClick.clickAble returns true.
					if(AvoidDoubleClick.clickAble()){
		            	AyDialog.showSimpleMsg(context, "您确定删除?", new AyDialog.AyDialogListener() {
							
							@Override
							public void afterClick() {
								// releaseProduct runs only from the dialog's confirm callback.
								releaseProduct(item);
							}
						});
		            }
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Posts the map built by MerchantsProduct.getMySelfPostMap to AppHelper.releaseProductUrl.
	 * Success is judged by AyResponseTool.hasError on the returned JSON. An error body and a
	 * failed request both show the same failure message and leave the list unchanged.
	 */
	private void releaseProduct(final MerchantsProduct item) {
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
				MerchantsProduct.getMySelfPostMap(item, null));
		task.setCurrentUrl(AppHelper.releaseProductUrl);
		task.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
			@Override
			public void onSuccess(String json) {
				if (!AyResponseTool.hasError(json)) {
					AyDialog.showSimpleMsgOnlyOk(context, "删除成功", new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							// The item leaves showProducts only after the success dialog is
							// confirmed. notifyAdapter then redraws the list without it.
							showProducts.remove(item);
							notifyAdapter();
						}
					});
					
				}else {
					AyDialog.showSimpleMsg(context, "删除失败");
				}
			}
			@Override
			public void onFailed() {
				AyDialog.showSimpleMsg(context, "删除失败");
			}
		});
		task.executeFirst(taskTag);
	}
	
	/**
	 * Caches one asset row's text views in the row's tag so that rebinding skips findViewById.
	 */
	class ViewHolder{
	    TextView time;
	    TextView start;
	    TextView end;
	    TextView price;
	}


}
