/*
 * Booking form for one merchant service: the user picks a time, a saved address and a service
 * type, adds free-text needs, and submits an order that then leads to payment. setAndStart reads
 * the Item from the transaction and takes the first product from its options as the service being
 * booked. It splits that product's description into the choices for the type action sheet, then
 * inflates the form and wires its clicks. The time arrives through sendInitImageMessage, and the
 * address is reread from shared storage on each resume. Submitting needs a login and the three
 * selector fields filled; the order is built from currentProduct, the saved address and the four
 * field values as options.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.AddressInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.customaddress.AyAddress;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SCGJServiceModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * Holds the service type labels taken from the product description. It stays null when no
	 * product was found, and the type selector then opens nothing.
	 */
	private String[] typeArray;
	private String orderNumber;
	private LinearLayout mainLayout;

	private TextView timeTitle;
	private TextView time;

	private TextView addressTitle;
	private TextView address;

	private TextView typeTitle;
	private TextView type;

	private TextView needTitle;
	private EditText needContext;

	private AyButton submit;

	private List<SuyunSingleAddressInfo> addressList;

	private MerchantsProduct currentProduct;

	public SCGJServiceModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			// If the item is null or has no products, currentProduct and typeArray keep their
			// earlier values, which are null on first start.
			initCurrentProduct(item);
		}

		initMainLayout();
		setDefaultValueOfViews();
		setViewClick();
	}

	private void initCurrentProduct(Item item) {
		List<MerchantsProduct> products = MerchantsProduct
				.getMerchantsProductsFromStr(item.getOptions());
		if (products != null && products.size() > 0) {
			currentProduct = products.get(0);
			initTypeArray(currentProduct);
		}
	}

	private void initTypeArray(MerchantsProduct currentProduct) {
		String desc = currentProduct.getDescription();
		// Full-width semicolons, full-width commas and ASCII commas all become ';' before
		// splitting, so "A；B，C,D;E" gives ["A","B","C","D","E"]. Adjacent separators give an empty
		// label, but split drops trailing empty entries.
		String s = desc.replaceAll("；", ";");
		String s2 = s.replaceAll("，", ";");
		String final_S = s2.replaceAll(",", ";");
		typeArray = final_S.split(";");
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.shangcheng_service"),
				null);
		currentLayout.addView(mainLayout, params);

		timeTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_time"));
		time = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_time_value"));

		addressTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_address"));
		address = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_address_value"));

		typeTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_type"));
		type = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_type_value"));

		needTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_need_title"));
		needContext = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_need_context"));

		submit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.shangcheng_s_submit"));
		submit.setDefaultView(context);
	}

	private void setDefaultValueOfViews() {
		timeTitle.setText("预约时间:");
		time.setHint("请选择");

		addressTitle.setText("服务地址:");
		address.setHint("请选择");

		typeTitle.setText("服务类型:");
		type.setHint("请选择");

		needTitle.setText("个性需求");
		needContext.setHint("请输入");
		// The needs box is optional, because checkInfo never looks at it.
		needContext.setLines(5);

		submit.setText("立即预约");
	}

	private void setViewClick() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler first asks AvoidDoubleClick whether a click is allowed now, so
				// quick repeated taps are dropped.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// When a login is needed the click ends here, so the form is checked only for a
				// logged-in user.
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}

				if (checkInfo()) {
					appointment();
				}
			}
		});

		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				Intent i = new Intent();
				// The module's context is cast to FragmentActivity to launch the picker, so it
				// must be one.
				i.setClass(context, ChoosTimeActivity.class);
				((FragmentActivity) context).startActivityForResult(i,
						DazibaoModule.RESULT_Suyun_Time);
			}
		});

		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				showActionSheet(typeArray);
			}
		});

		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				AyAddress.showAddressUi(context);
			}
		});
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Rereading on resume means an address saved while another screen was in front appears
		// when the form comes back.
		updateAddress();
	}

	private void updateAddress() {
		if (address != null) {
			AddressInfo addrInfo = ShoppingPeople.shoppingPeople
					.getAddressInfoFromShared();
			if (addrInfo != null) {
				// The address is shown as "name,phone,address". With no saved address the field is
				// cleared, which makes checkInfo reject the form.
				String addr = addrInfo.username + "," + addrInfo.phone + ","
						+ addrInfo.address;
				address.setText(addr);
			} else {
				address.setText("");
			}
		}
	}

	String chooseTime = "";

	@Override
	public void sendInitImageMessage(String message) {
		super.sendInitImageMessage(message);
		// Keeps everything before the last ':', so "10:30:00" becomes "10:30". The message must
		// contain a ':', since lastIndexOf returns -1 otherwise and substring then throws.
		chooseTime = message.substring(0, message.lastIndexOf(':'));
		time.setText(chooseTime);
	}

	private boolean checkInfo() {
		// Fields are checked in the order time, address, type, and only the first empty one is
		// reported. Text made only of whitespace counts as empty.
		if ("".equals(time.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择预约时间");
			return false;
		} else if ("".equals(address.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务地址");
			return false;
		} else if ("".equals(type.getText().toString().trim())) {
			AyDialog.showSimpleMsgOnlyOk(context, "请选择服务类型");
			return false;
		}
		return true;
	}

	private void appointment() {
		// Each call rebuilds the list from the saved address, so repeated submissions send it
		// only once.
		initAddressList();
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				currentProduct, null);
		// One unit of the product is ordered per submission.
		goods.setGoodsNum(1);
		List<Goods> goods_s = new ArrayList<Goods>();
		goods_s.add(goods);
		OrderSubmitItem orderSubmitItem = MakeProductOrderTask
				.getOrderSubmitItem(goods_s, addressList);
		JSONObject submitOptionsJson = makeSubmitOptionsJson();
		orderSubmitItem.setOptions(submitOptionsJson);
		SuyunSubmitTask submitTask = new SuyunSubmitTask(context,
				orderSubmitItem);
		submitTask.setRequestUrl(ServerConfig.cashAddUrl);
		submitTask
				.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

					@Override
					public void onSuccess(String responseString, double price) {
						try {
							JSONObject json = new JSONObject(responseString);
							if (json.has("orderNumber")) {
								// orderNumber is a field, so a response without the key keeps any
								// value from an earlier submission.
								orderNumber = json.getString("orderNumber");
							}

							if (orderNumber != null && !orderNumber.equals("")) {
								// The form's activity is finished before the pay callback module
								// is shown with the order number and the price reported by the
								// submit task.
								ActivityStack.popAndFinish();
								ShoppingPeople.shoppingPeople
										.showPayCallBackModule(1, price,
												orderNumber);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String errorString) {
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
		submitTask.execute();
	}

	private JSONObject makeSubmitOptionsJson() {
		JSONObject options = null;
		try {
			options = new JSONObject();
			// The keys are the form's own field labels. If a put fails, the object is returned
			// with the entries added so far.
			options.put("预约时间", time.getText().toString().trim());
			options.put("服务地址", address.getText().toString().trim());
			options.put("服务类型", type.getText().toString().trim());
			options.put("个性需求", needContext.getText().toString().trim());
		} catch (Exception e) {
		}

		return options;
	}

	private void initAddressList() {
		if (addressList == null) {
			addressList = new ArrayList<SuyunSingleAddressInfo>();
		}
		addressList.clear();
		AddressInfo addrInfo = ShoppingPeople.shoppingPeople
				.getAddressInfoFromShared();
		if (addrInfo != null) {
			// Saved fields map username to firstname, phone to phone and address to street. With
			// no saved address the list stays empty.
			SuyunSingleAddressInfo singleAddr = new SuyunSingleAddressInfo();
			singleAddr.firstname = addrInfo.username;
			singleAddr.phone = addrInfo.phone;
			singleAddr.street = addrInfo.address;
			addressList.add(singleAddr);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		// Rereads the item and product from the transaction without rebuilding the form views.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			initCurrentProduct(item);
		}
	}

	private void showActionSheet(String[] array) {
		// A null array shows nothing, so the type selector does nothing until a product with a
		// description has been loaded.
		if (array != null) {
			ActionSheet
					.createBuilder(context,
							((FragmentActivity) context)
									.getSupportFragmentManager())
					.setCancelButtonTitle("取消").setOtherButtonTitles(array)
					.setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// index is the position of the tapped label in the same typeArray that built the sheet.
		type.setText(typeArray[index]);
	}
}
