/*
 * Shows the details of one shop order, held in the static currentShopOrder, and lets the user act
 * on it according to its numeric status. setAndStart builds the screen in a fixed order: it fills
 * the labels and goods list, then sets up the title-bar button, then the bottom button. Button
 * clicks start BaseTask subclasses that POST an operation name and the order key to
 * AppHelper.orderUrl. On an "ok" reply they show a toast and set UserOrderListModule.refresh so
 * the order list reloads. Cancelling also drops the order from UserOrderListModule.shopOrders and
 * closes the screen, and clearChildMemery hands the views over to allViewsInLayout.
 */
package com.dalrator.sdk.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Operation_Goods;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything it shows comes from the static currentShopOrder, so that field must be set before
 * setAndStart runs; if it is null, only the slide layout and the title appear.
 */
public class UserOrderDetailsModule extends SpotliveModule {

    RelativeLayout orderDetailsLayout;

    TextView_Login states;

    TextView_Login orderkey;

    TextView_Login totalmoney;

    TextView_Login username;

    TextView_Login userphone;

    TextView_Login useraddress;

    TextView_Login payway;

    TextView_Login expressAndNumber;

    TextView_Login postway;

    TextView_Login fapiao;

    TextView_Login fapiaoContext;

    LinearLayout fapiaoLine;

    AyListView goodsList;

    /**
     * Starts out as an empty list so the adapter has something to count, then initMainLayout
     * replaces it with the order's own list; the adapter, the item click handler and gotoPay all
     * read this field.
     */
    List<Goods> currentGoodsList = new ArrayList<Goods>();

    GoodsListAdapter goodsListAdapter;

    /**
     * Static and shared with the cancel task, which removes this same object from
     * UserOrderListModule.shopOrders; List.remove matches by equals, so the list entry must be
     * equal to this order.
     */
    public static ShopOrder currentShopOrder;

    AyButton bottomBtn;

    public UserOrderDetailsModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	showSlidelayout();
	setTitle("订单详情");
	if (currentShopOrder != null) {
	    initMainLayout();

	    editTitleRightBtn();
	    editBottomBtnFunction();
	}
    }

    AyButton rightBtn;

    /**
     * The status is read once and captured, so clicks act on the status the order had when the
     * screen was built. For statuses 3 and 4 the method returns early and never looks up or
     * changes the button. Statuses 5 to 7 hide it, and every other status shows it with text from
     * getNextOperationWithStates. A click acts only for status 1, which asks before cancelling,
     * and status 2, which returns the goods; any other visible status does nothing on click.
     */
    private void editTitleRightBtn() {
	final int states = currentShopOrder.getOrderStatus();
	if (states == 3 || states == 4)
	    return;
	rightBtn = (AyButton) title_layout
		.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
	rightBtn.setDefaultView(context);
	switch (states) {
	case 5:
	case 6:
	case 7:
	    rightBtn.setVisibility(View.GONE);
	    break;
	default:
	    rightBtn.setVisibility(View.VISIBLE);
	    break;
	}
	rightBtn.setText(currentShopOrder.getNextOperationWithStates(states));
	rightBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		switch (states) {
		case 1:
		    cancleOrder();
		    break;

		case 2:
		    returnGoods();
		default:
		    break;
		}
	    }
	});
    }

    /**
     * The dialog is built on the context of the top activity in ActivityStack. The button set
     * through setNegativeButton carries the R.string.positive label and is the one that starts
     * CancelOrderTask. The button set through setPositiveButton only closes the dialog.
     */
    private void cancleOrder() {
	CustomDialog.Builder dialog = new CustomDialog.Builder(
		(Context) ActivityStack.lastReference().get());
	dialog.setTitle("确定取消订单 ?")
		.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				if (!AvoidDoubleClick.clickAble()) {
				    return;
				}

				new CancelOrderTask(currentShopOrder, context)
					.execute();
				dialog.dismiss();
			    }
			});
	dialog.setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"),
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			if (!AvoidDoubleClick.clickAble()) {
			    return;
			}
			dialog.dismiss();
		    }
		});
	dialog.create().show();
    }

    private void editBottomBtnFunction() {
	// A new button is made on every call, but statuses 4 to 7 return before it is attached, so it
	// exists without being shown.
	bottomBtn = new AyButton(context);
	bottomBtn.setDefaultView(context);
	final int states = currentShopOrder.getOrderStatus();
	switch (states) {
	case 4:
	case 5:
	case 6:
	case 7:
	    return;
	default:
	    underLoginUiViewLayout.setVisibility(View.VISIBLE);
	    // The padding is one fiftieth of the screen width; for example, a 720-pixel-wide screen
	    // gives 14 pixels on each side.
	    int p = SpotliveTabBarRootActivity.getScreenWidth() / 50;
	    underLoginUiViewLayout.setPadding(p, p, p, p);
	    underLoginUiViewLayout.addView(bottomBtn, new FrameLayout.LayoutParams(
		    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	    bottomBtn.setText(currentShopOrder.getBottomOperationWithStates(states));
	    bottomBtn.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
			// The listener is never removed, so it runs on every layout pass; this flag turns
			// every call after the first into a no-op.
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
			    // leave room below the content for the bottom button, once
			    if (isFirst) {
				isFirst = false;
				hasSlideCurrentLayout.setPadding(0, 0, 0,
					bottomBtn.getMeasuredHeight());
			    }

			}
		    });
	    bottomBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    if (!AvoidDoubleClick.clickAble()) {
			return;
		    }
		    // Status 1 starts payment, status 2 asks for the goods to be sent and disables the
		    // button so the reminder cannot be repeated, and status 3 confirms receipt.
		    switch (states) {
		    case 1:
			gotoPay();
			break;

		    case 2:
			remindSendGoods();
			bottomBtn.setEnabled(false);
			break;

		    case 3:
			getGoodsSure();
			break;
		    default:
			break;
		    }
		}
	    });
	    break;
	}

    }

    private void gotoPay() {
	// Joins the goods names, each followed by a space; for example, two items named A and B give
	// "A B ".
	StringBuffer sb = new StringBuffer();
	for (Goods goods : currentGoodsList) {
	    sb.append(goods.getGoodsName() + " ");
	}
	switch (currentShopOrder.getPayment()) {
	// Only payment type 1 starts Fiap. It casts the module context to Activity, so the module must
	// have been created with an Activity.
	case 1:
	    Fiap fpa = new Fiap((Activity) context,
		    currentShopOrder.getOrderKey(), sb.toString());
	    fpa.android_pay(currentShopOrder.getTotalMoney());
	    break;

	default:
	    break;
	}
	// Set as soon as payment is launched, without waiting for its outcome, so the list reloads
	// when the user goes back.
	UserOrderListModule.refresh = true;

    }

    private void getGoodsSure() {
	new OperationGoodsTask(context, currentShopOrder.getOrderKey(),
		"verifyOrder").execute();
    }

    private void remindSendGoods() {
	new OperationGoodsTask(context, currentShopOrder.getOrderKey(),
		"noticeConsignment").execute();
    }

    private void returnGoods() {
	new OperationGoodsTask(context, currentShopOrder.getOrderKey(),
		"returnOrder").execute();
    }

    /**
     * Sends one named operation: "verifyOrder", "noticeConsignment" or "returnOrder". The
     * one-argument constructor leaves orderKey and operation null, and doInBackground ignores its
     * params.
     */
    class OperationGoodsTask extends BaseTask {
	String orderKey;

	String operation;

	public OperationGoodsTask(Context context) {
	    super(context);
	}

	public OperationGoodsTask(Context context, String orderKey, String operation) {
	    super(context);
	    this.orderKey = orderKey;
	    this.operation = operation;

	}

	@Override
	protected AyResponse doInBackground(String... params) {

	    HttpPost httpPost = new HttpPost(AppHelper.orderUrl);
	    new Req_Operation_Goods(orderKey, operation).processHttpParams(
		    httpPost, null);
	    return MousekeTools.sendRequest(httpPost, context);

	}

	@Override
	protected void onPostExecute(AyResponse result) {
	    super.onPostExecute(result);
	    // Success needs both result code 0 and a JSON "result" field equal to "ok". A parse error
	    // or a missing key is caught and leaves isSuccess false. A failure shows no message.
	    if (result.getResultCode() == 0) {
		boolean isSuccess = false;
		try {
		    JSONObject operatorObject = new JSONObject(result.getContent());
		    if (operatorObject.getString("result").equals("ok")) {
			isSuccess = true;
		    } else {
			isSuccess = false;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// Only "verifyOrder" and "returnOrder" mark the list for a refresh; "noticeConsignment"
		// leaves it unchanged.
		if (operation.equals("verifyOrder")) {
		    if (isSuccess) {
			UserOrderListModule.refresh = true;
		    }

		} else if (operation.equals("returnOrder")) {
		    if (isSuccess) {
			UserOrderListModule.refresh = true;
		    }
		} else if (operation.equals("noticeConsignment")) {

		}
		if (isSuccess) {
		    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
		}

	    }
	}
    }

    private void initMainLayout() {
	orderDetailsLayout = (RelativeLayout) View.inflate(context, ResourceIndex
		.getResourceId("R.layout.user_order_details"), null);
	// Adds the inflated layout to hasSlideCurrentLayout using the module's shared params.
	hasSlideCurrentLayout.addView(orderDetailsLayout, params);

	states = (TextView_Login) orderDetailsLayout.findViewById(ResourceIndex
		.getResourceId("R.id.user_order_details_states"));
	orderkey = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_orderkey"));
	totalmoney = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_totalmoney"));
	username = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex.getResourceId("R.id.user_order_details_name"));
	userphone = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_phone"));
	useraddress = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_address"));
	payway = (TextView_Login) orderDetailsLayout.findViewById(ResourceIndex
		.getResourceId("R.id.user_order_details_payway"));
	postway = (TextView_Login) orderDetailsLayout.findViewById(ResourceIndex
		.getResourceId("R.id.user_order_details_postway"));
	fapiao = (TextView_Login) orderDetailsLayout.findViewById(ResourceIndex
		.getResourceId("R.id.user_order_details_fapiao"));
	fapiaoContext = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_fapiao_context"));
	// This view is looked up through the module's own findViewById helper rather than directly on
	// the layout.
	fapiaoLine = (LinearLayout) findViewById(orderDetailsLayout, ResourceIndex
		.getResourceId("R.id.user_order_details_fapiao_line"));

	expressAndNumber = (TextView_Login) orderDetailsLayout
		.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_expressandnumber"));

	goodsList = (AyListView) orderDetailsLayout.findViewById(ResourceIndex
		.getResourceId("R.id.user_order_details_goodslist"));
	currentGoodsList = currentShopOrder.getCurrentGoodsList();
	goodsListAdapter = new GoodsListAdapter();
	goodsList.setAdapter(goodsListAdapter);
	goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		// Opens the next level for the tapped item's parent id, with the fixed type "27".
		displayNextLevel(currentGoodsList.get(position).getParentId(), null,
			"27", "", null);

	    }
	});

	states.setText(currentShopOrder.getOrderStatusString());
	orderkey.setText(currentShopOrder.getOrderKey());
	// The RMB prefix from ShoppingPeople is placed directly before the total amount.
	totalmoney.setText(ShoppingPeople.RMB + currentShopOrder.getTotalMoney());
	username.setText(currentShopOrder.getConsignee());
	userphone.setText(currentShopOrder.getPhone());
	useraddress.setText(currentShopOrder.getAddress());
	payway.setText(currentShopOrder.getPaymentString());
	postway.setText(currentShopOrder.getDeliveryAtString());
	// The courier company and the waybill number share one line, separated by a fixed label.
	expressAndNumber.setText(currentShopOrder.getKuaidiCompany() + "  快递单号:"
		+ currentShopOrder.getYundanNum());

	String fapiaoString = currentShopOrder.getInvoiceTitle();
	boolean showInvoiceTitle = false;
	// The label starts as "个人" (personal). Type 0 sets it to "不开发票" (no invoice), type 1 to "个人"
	// and type 2 to "公司" (company); only types 1 and 2 show the invoice title. Any other type
	// keeps "个人" but hides the title line. For example, type 2 with a stored title shows "公司" plus
	// that title.
	String FapiaoTitle = "个人";
	switch (currentShopOrder.getInvoiceType()) {
	case 0:
	    FapiaoTitle = "不开发票";
	    break;
	case 1:
	    FapiaoTitle = "个人";
	    showInvoiceTitle = true;
	    break;
	case 2:
	    FapiaoTitle = "公司";
	    showInvoiceTitle = true;
	    break;
	default:
	    break;
	}

	if (showInvoiceTitle) {
	    fapiaoContext.setVisibility(View.VISIBLE);
	    fapiaoLine.setVisibility(View.VISIBLE);
	    fapiao.setText(FapiaoTitle);
	    fapiaoContext.setText(fapiaoString);
	} else {
	    fapiao.setText(FapiaoTitle);
	    fapiaoLine.setVisibility(View.GONE);
	    fapiaoContext.setVisibility(View.GONE);
	}

    }

    class GoodsListAdapter extends BaseAdapter {

	/**
	 * One size is shared by every row: a square of a fifth of the screen width, for example 144
	 * pixels on a 720-pixel screen.
	 */
	BitmapDisplaySize displaySize;

	public GoodsListAdapter() {
	    super();
	    int wid = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	    displaySize = new BitmapDisplaySize();
	    displaySize.setHeight(wid);
	    displaySize.setWidth(wid);
	}

	@Override
	public int getCount() {
	    return currentGoodsList.size();
	}

	@Override
	public Object getItem(int position) {
	    // Returns the position itself rather than the item, and getItemId always returns 0.
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    ViewHolder holder = null;
	    // Rows are reused: a new row is inflated and its child views are cached in a ViewHolder
	    // tag, and later calls read them back from the tag.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = View.inflate(context, ResourceIndex
			.getResourceId("R.layout.user_order_details_goodlist"), null);
		holder.goodIcon = (SpotliveImageView) convertView
			.findViewById(ResourceIndex
				.getResourceId("R.id.user_order_details_shoplist_icon"));
		holder.goodName = (TextView) convertView
			.findViewById(ResourceIndex
				.getResourceId("R.id.user_order_details_shoplist_goodsname"));
		holder.goodNum = (TextView) convertView.findViewById(ResourceIndex
			.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
		holder.goodPrice = (TextView) convertView
			.findViewById(ResourceIndex
				.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    Goods goods = currentGoodsList.get(position);
	    holder.goodName.setText(goods.getGoodsName());
	    holder.goodNum.setText("x" + goods.getGoodsNum());
	    // A new PostImageState is built for every bind, from the image id and the screen-size key.
	    // Together with parentItem and the goods modify time it forms the image URL, and
	    // AppHelper.noImageResId is passed as the fallback image.
	    holder.pis = MousekeTools.getImagePis(goods.getGoodsImageId(), "0",
		    AppHelper.screenSizeKey, "explorer");
	    String makeImageUrl = MousekeTools.makeImageUrl(parentItem, goods
		    .getModifyTime(), holder.pis);

	    holder.goodIcon.setImageUrl("true", makeImageUrl, holder.pis, displaySize,
		    AppHelper.noImageResId, true);
	    return convertView;
	}

    }

    class ViewHolder {
	SpotliveImageView goodIcon;

	TextView goodName;

	TextView goodPrice;

	TextView goodNum;

	PostImageState pis;
    }

    /**
     * Sends "cancelOrder" for the order it was given; cancleOrder passes currentShopOrder, so the
     * order it sends and the object removed afterwards are the same one.
     */
    class CancelOrderTask extends BaseTask {
	ShopOrder order;

	public CancelOrderTask(Context context) {
	    super(context);
	}

	public CancelOrderTask(ShopOrder order, Context context) {
	    super(context);
	    this.order = order;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
	    HttpPost httpPost = new HttpPost(AppHelper.orderUrl);
	    new Req_Operation_Goods(order.getOrderKey(), "cancelOrder").processHttpParams(
		    httpPost, null);
	    return MousekeTools.sendRequest(httpPost, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
	    super.onPostExecute(result);
	    // Logs the raw reply before checking it.
	    AyLog.d("CancelOrderTask", result.getContent());
	    // A non-zero result code or a reply other than "ok" shows a failure toast. A JSON parse
	    // error is only printed and shows nothing. On success it removes the order, marks the list
	    // for a refresh and finishes the top activity.
	    if (result.getResultCode() == 0) {
		try {
		    JSONObject contentObject = new JSONObject(result.getContent());
		    if (contentObject.getString("result").equals("ok")) {
			Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT).show();
			UserOrderListModule.shopOrders.remove(currentShopOrder);
			UserOrderListModule.refresh = true;
			ActivityStack.popAndFinish();

		    } else {
			Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}

	    } else {
		Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
	    }
	}

    }

    @Override
    public void clearChildMemery() {
	if (goodsList != null) {
	    goodsList = null;
	}
	allViewsInLayout.add(orderDetailsLayout);
	allViewsInLayout.add(states);
	allViewsInLayout.add(orderkey);
	allViewsInLayout.add(totalmoney);
	allViewsInLayout.add(username);
	allViewsInLayout.add(userphone);
	allViewsInLayout.add(useraddress);
	allViewsInLayout.add(payway);
	allViewsInLayout.add(bottomBtn);
	allViewsInLayout.add(rightBtn);
	allViewsInLayout.add(postway);
	allViewsInLayout.add(fapiao);
	allViewsInLayout.add(fapiaoContext);
	allViewsInLayout.add(expressAndNumber);
    }

}
