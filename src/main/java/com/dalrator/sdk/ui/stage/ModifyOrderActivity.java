/*
 * Lets the user change the product lines of the order held in
 * LazyBossOrderDetailsModule.orderClass and resubmit it. onCreate must build the list before the
 * bottom bar, because the bar reads the adapter's total. The adapter's change listener in turn
 * writes into a total view that the bar creates. Submit asks for confirmation, then changeOrder
 * turns the edited products into an OrderSubmitItem tied to the old order's serial number and
 * posts it to the cash or zhifubao add-order URL; the result dialog closes the screen either way.
 * sendModifyOrderRequest is a separate path that only retunes the total price with a note.
 */
package com.dalrator.sdk.ui.stage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.BaseListView;
import com.dalrator.sdk.ui.view.adapter.ModifyOrderItemAdapter;
import com.dalrator.sdk.ui.view.adapter.ModifyOrderItemListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderActivity extends DalratorActivity {
	public static final String sameNote = "订单修改信息和原始信息相同";
	
	TextView modify_before_title;
	TextView modify_before_total;
	TextView modify_after_title;
	TextView modify_after_total;
	BaseListView baseListView;
	ModifyOrderItemAdapter orderItemAdapter;
	AyButton submit;
	String note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResourceId("R.layout.modify_order"));
		initWindow();
		initTopBar();
		initListView();
		initBottomBar();
	}

	private void initBottomBar() {
		modify_before_title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.modify_before_title"));
		modify_before_total = (TextView) findViewById(ResourceIndex.getResourceId("R.id.modify_before_total"));
		modify_after_title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.modify_after_title"));
		modify_after_total = (TextView) findViewById(ResourceIndex.getResourceId("R.id.modify_after_total"));
		modify_before_total.setTextColor(ThemeColors.scarletRed);
		modify_after_total.setTextColor(ThemeColors.scarletRed);
		submit = (AyButton) findViewById(ResourceIndex.getResourceId("R.id.modify_order_submit"));
		submit.setSpecialBtnNoYuanjiao(this, ThemeColors.scarletRed, ThemeColors.lightGray, ThemeColors.white);
		submit.setText("修改");
		// The before total is the order's stored totalDue as it stands, while the after total is
		// recomputed from the adapter and formatted by getShowDouble.
		modify_before_total.setText(ShoppingPeople.RMB + LazyBossOrderDetailsModule.orderClass.totalDue);
		modify_after_total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderItemAdapter.getTotal(false)));
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// changeOrder runs only after the user confirms in this dialog.
				AyDialog.showSimpleMsg(ModifyOrderActivity.this, "确认提交订单修改信息吗? ", new AyDialog.AyDialogListener() {
					
					@Override
					public void afterClick() {
						changeOrder();
					}
				});
			}
		});
	}

	/**
	 * Shows the outcome and closes the screen when the dialog is dismissed, whether the change
	 * succeeded or failed.
	 */
	private void afterModify(String result) {
		AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, result, new AyDialog.AyDialogListener() {
			@Override
			public void afterClick() {
				ModifyOrderActivity.this.finish();
			}
		});
	}
	
	private void changeOrder(){
		// The new item is built from the edited products with null as the second argument, then
		// linked to the original order through oldOrder and given the order's addresses.
		OrderSubmitItem item = MakeProductOrderTask.getOrderSubmitItem(getChangeDGoods(orderItemAdapter.getProducts()), null);
		item.oldOrder = LazyBossOrderDetailsModule.orderClass.orderSerialNumber;
		item.setAddresses(LazyBossOrderDetailsModule.orderClass.getAddresses());
		// Options and sysconfig share one try block: if options is not valid JSON, the sysconfig
		// step is skipped too, and the order is still submitted without either.
		try {
			item.setOptions(new JSONObject(LazyBossOrderDetailsModule.orderClass.options));
			String sysconfig = LazyBossOrderDetailsModule.orderClass.sysconfigJson;
			if(!TextUtils.isEmpty(sysconfig)){
				JSONObject sysconfigJson = new JSONObject(sysconfig);
				// editable is overwritten with "2" only when the stored sysconfig already has that
				// key; an empty sysconfig is not set on the item at all.
				if(sysconfigJson.has("editable")){
					sysconfigJson.put("editable", "2");
				}
				item.setSysconfig(sysconfigJson);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SuyunSubmitTask task = new SuyunSubmitTask(this, item);
		// Cash orders go to the cash add URL; all others go to the zhifubao add-order URL.
		if(LazyBossOrderDetailsModule.orderClass.isCashPay()){
			task.setRequestUrl(AppHelper.cashAddUrl);
		}else{
			task.setRequestUrl(AppHelper.zhifubaoAddOrderUrl);
		}
		task.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// A reply that reports an error is handled like a failed request: the adapter's
				// edits are rolled back with resetOrder before the failure dialog.
				if(AyResponseTool.hasError(result)){
					orderItemAdapter.resetOrder();
					afterModify("订单修改失败");
				}else{
					afterModify("订单修改成功");
				}
			}
			
			@Override
			public void onFailed(String errorString) {
				orderItemAdapter.resetOrder();
				afterModify("订单修改失败");
			}
		});
		task.execute();
	}
	
	/**
	 * Returns null for a null list; otherwise products whose conversion gives null are left out.
	 * Each kept Goods takes its price and quantity from productOrder, so a line with price 12.5
	 * and quantity 3 becomes price "12.5" and count 3.
	 */
	private List<Goods> getChangeDGoods(List<ResponseProduct> products){
		List<Goods> goods = null;
		if(products==null) goods = null;
		else{
			goods = new ArrayList<Goods>();
			for(ResponseProduct p : products){
				Goods g = responseProduct2Goods(p);
				if(g!=null){
					g.setGoodsPrice(String.valueOf(p.productOrder.price));
					g.setGoodsNum(p.productOrder.quantity);
					goods.add(g);
				}
			}
		}
		return goods;
	}
	
	/**
	 * Converts the product's merchant data together with its valueSet; the caller applies price
	 * and quantity afterwards.
	 */
	private Goods responseProduct2Goods(ResponseProduct responseProduct){
		MerchantsProduct product = responseProduct.product;
		return MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(product, product.valueSet);
	}

	private void initListView() {
		baseListView = (BaseListView) findViewById(ResourceIndex.getResourceId("R.id.modify_order_listview"));
		// The list starts from the order's current booth products (argument true). onItemChange
		// refreshes the after total on each edit, using the view assigned in initBottomBar.
		List<ResponseProduct> products = LazyBossOrderDetailsModule.orderClass.getCurrentBoothProduct(true);
		orderItemAdapter = new ModifyOrderItemAdapter();
		orderItemAdapter.setProducts(products);
		orderItemAdapter.setModifyOrderItemListener(new ModifyOrderItemListener() {
			
			@Override
			public void onItemChange() {
				modify_after_total.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(orderItemAdapter.getTotal(false)));
			}
		});
		baseListView.setAdapter(orderItemAdapter);
	}
	
	// 提交修改订单
	private void sendModifyOrderRequest(String note) {
		// Posts the order serial, the adapter's new total and the note to the cash or zhifubao
		// tune-price URL. On success the cached order's totalDue and tuningComment are updated in
		// memory before the screen closes.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(this);
		JSONObject object = TaskJsonBody.json_modifyOrder(LazyBossOrderDetailsModule.orderClass.orderSerialNumber, orderItemAdapter.getTotal(false), note);
		String tuningUrl = LazyBossOrderDetailsModule.orderClass.isCashPay() ? AppHelper.cashTunePriceUrl : AppHelper.zhifubaoTunePriceUrl;
		task.setRequestUrl(tuningUrl, object);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				if (AyResponseTool.hasError(result)) {
					AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改失败");
				} else {
					LazyBossOrderDetailsModule.orderClass.totalDue = orderItemAdapter.getTotal(false);
					LazyBossOrderDetailsModule.orderClass.tuningComment = orderItemAdapter.getModifyNote();
					AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改成功", new AyDialog.AyDialogListener() {							
						@Override
						public void afterClick() {
							ModifyOrderActivity.this.finish();
						}
					});
				}
			}
			@Override
			public void onFailed(String errorString) {
				AyDialog.showSimpleMsgOnlyOk(ModifyOrderActivity.this, "修改失败");
			}
		});
		task.executeFirst(this.taskTag);
	}

	private void initTopBar() {
		RelativeLayout tl = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
		tl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppHelper.titleBarHeight));

		TextView title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
		title.setTextSize(AppHelper.defaultSpacing);
		ImageView iv_share = (ImageView) tl.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		title.setText("订单修改");
		iv_share.setEnabled(true);
		iv_share.setClickable(true);
		tl.setBackgroundColor(AppHelper.themeColor);
		title.setTextColor(AppHelper.textColor);
		iv_share.setImageResource(AppHelper.titleIconRes);

		// The title icon closes the screen; AvoidDoubleClick ignores rapid repeat taps.
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ModifyOrderActivity.this.finish();
				}
			}
		});
	}

}
