/*
 * Builds an order payload from a list of Goods and posts it to an order URL from a background
 * task, then reports the outcome to a listener. In the task path, doInBackground calls the private
 * getOrderSubmitItem, which reads static shared state (the current SubsidyOrderClass,
 * ShoppingPeople recipient fields and totals, the chosen coupon, the locally saved cars) into an
 * OrderSubmitItem. It then attaches options and an optional editable flag, serializes the item and
 * sends it. onPostExecute passes the response content and the cart total to the listener. The
 * three static builders make the same structure from caller-supplied addresses, pricing each line
 * by tiered base and extra-unit amounts.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Make_product_Order;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderClass;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCart;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeProductOrderTask extends BaseTask {

	/**
	 * Callback for the request outcome; onSuccess gets the raw response content and the cart total
	 * computed when the order was built, after any coupon deduction and checkDouble.
	 */
	public interface ProductOrderListener {
		public void onFailed();

		public void onSuccess(String result, double payTotal);
	}

	ProductOrderListener orderListener;

	/**
	 * Default endpoint, read when doInBackground creates the post, so setRequestUrl must be called
	 * before the task executes.
	 */
	private String requestUrl = AppHelper.zhifubaoAddOrderUrl;

	List<Goods> goods;
	JSONObject options;

	public MakeProductOrderTask(Context context, List<Goods> goods) {
		super(context);
		this.goods = goods;
	}

	/**
	 * A nonzero editable is sent in a sysconfig object; options may be null and is then replaced
	 * with an empty JSONObject while the order is built.
	 */
	public MakeProductOrderTask(Context context, List<Goods> goods,
			JSONObject options, int editable) {
		super(context);
		this.goods = goods;
		this.options = options;
		editAble = editable;
	}

	/**
	 * Mutates this.options, creating it if null and adding the car description to it, so the
	 * object doInBackground later sets on the order already holds that entry.
	 */
	private OrderSubmitItem getOrderSubmitItem(List<Goods> goodsOrders) {
		OrderSubmitItem orderSubmitItem = new OrderSubmitItem();
		if (this.options == null)
			this.options = new JSONObject();
		JSONObject options = this.options;
		List<SaveLocalCarInfo> list = SaveLocalCarInfo.getLocalCarsList(context);
		// Fallback car text used when no car is saved locally.
		String cartype = "暂未选择";
		if (list.size() > 0) {
			StringBuffer car = new StringBuffer();
			SaveLocalCarInfo carInfo = SaveLocalCarInfo.getSelectCars(list);
			String brandstr = carInfo.mainName;
			String typestr = carInfo.childName;
			String numstr = carInfo.pailiang;
			String yearstr = carInfo.productionYear;
			car.append(brandstr + "-");
			// With a non-empty pailiang the text is mainName-childName-pailiang-productionYear,
			// e.g. "A-B-1.6-2015"; otherwise it is just "A-B".
			if (numstr != null && !"".equals(numstr)) {
				car.append(typestr + "-");
				car.append(numstr + "-");
				car.append(yearstr);
			} else {
				car.append(typestr);
			}
			cartype = car.toString();
		}
		try {
			// The car entry is added only in the yangche app; if this put throws, setOptions here
			// is skipped, but doInBackground sets the same options object again.
			if (CurrentApp.currentAppIsYangche())
				options.put("用户车型", cartype);

			orderSubmitItem.setOptions(options);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<SuyunSingleAddressInfo> addresses = new ArrayList<SuyunSingleAddressInfo>();
		// No current subsidy class means no addresses. Without install, posted goods go to the
		// shopper's recipient fields with placeType 50; with install, the install store becomes
		// the selected booth and, if posting is needed, the delivery address with placeType 30.
		if (SubsidyOrderClass.currentSubsidyOrderClass != null) {
			if (!SubsidyOrderClass.currentSubsidyOrderClass.isHasInstall()) {
				if (ShoppingPeople.needPost()) {
					SuyunSingleAddressInfo singleAddress = new SuyunSingleAddressInfo();
					singleAddress.street = ShoppingPeople.postShopAddress;
					singleAddress.lastname = ShoppingPeople.receiveName;
					singleAddress.phone = ShoppingPeople.receivePhone;
					singleAddress.placeType = 50;
					addresses.add(singleAddress);
				}
			} else {
				// parseInt throws NumberFormatException when the store id is not numeric, which
				// aborts the build.
				orderSubmitItem.setSelectedBooth(Integer.parseInt(SubsidyOrderClass.currentSubsidyOrderClass.getInstallStore().id));
				if (ShoppingPeople.needPost()) {
					SuyunSingleAddressInfo singleAddress = new SuyunSingleAddressInfo();
					singleAddress.street = SubsidyOrderClass.currentSubsidyOrderClass
							.getInstallStore().storeAddress;

					singleAddress.lastname = SubsidyOrderClass.currentSubsidyOrderClass
							.getInstallStore().storeName;
					singleAddress.phone = SubsidyOrderClass.currentSubsidyOrderClass
							.getInstallStore().storePhone;
					singleAddress.placeType = 30;
					singleAddress.relatedBoothId = SubsidyOrderClass.currentSubsidyOrderClass
							.getInstallStore().id;
					addresses.add(singleAddress);
				}
			}
		}

		orderSubmitItem.setAddresses(addresses);

		SuyunOrderCart cart = new SuyunOrderCart();
		List<SuyunOrderProduct> productIds = new ArrayList<SuyunOrderProduct>();

		int size = goodsOrders.size();
		for (int i = 0; i < size; i++) {
			SuyunOrderProduct product = new SuyunOrderProduct();
			Goods tmp = goodsOrders.get(i);
			product.groupPricingId = tmp.getGroupPricingId();
			product.pid = tmp.getPid();
			product.price = tmp.getGoodsPrice();
			product.quantity = tmp.getGoodsNum();
			// A shipping fee string that does not parse as a number throws and aborts the whole
			// order build.
			product.shippingFee = Double.parseDouble(tmp.getGoodsShippingFee());
			product.subTotal = tmp.getSubTotal();
			product.type = tmp.type;
			product.valueSetId = tmp.getValueSetId();
			product.relatedBoothId = tmp.getRelatedBoothId();
			productIds.add(product);
		}
		cart.subTotal = ShoppingPeople.shoppingPeople
				.getShopsTotalPrice(goodsOrders);
		// The total is shop prices plus postage, while subTotal holds only the shop total.
		cart.total = DoubleOperationUtil.add(ShoppingPeople.shoppingPeople
				.getPriceForShops(goodsOrders), ShoppingPeople.shoppingPeople
				.getPriceForPostage(goodsOrders));

		// The chosen coupon's value is deducted from both subTotal and total, e.g. total 100 with
		// a coupon worth 10 gives 90, before both are passed through checkDouble.
		if (UserInfoCouponListModule.chooseCoupon != null) {
			List<CouponItem> coupons = new ArrayList<CouponItem>();
			coupons.add(UserInfoCouponListModule.chooseCoupon);
			cart.coupons = coupons;
			cart.subTotal -= UserInfoCouponListModule.chooseCoupon.value;
			cart.total -= UserInfoCouponListModule.chooseCoupon.value;
		}

		cart.subTotal = MousekeTools.checkDouble(cart.subTotal);
		cart.total = MousekeTools.checkDouble(cart.total);

		cart.items = productIds;
		cart.shippingFee = ShoppingPeople.shoppingPeople
				.getPriceForPostage(goodsOrders);
		orderSubmitItem.setCart(cart);
		orderSubmitItem.setComment(ShoppingPeople.order_comment);

		orderSubmitItem.setPaymentMode(1);
		return orderSubmitItem;
	}

	/**
	 * Numbers the caller's address objects in place, setting pathStep to "1", "2", ... in list
	 * order, but only when the goods need posting and addresses is non-null. A positive useBonus
	 * caps the bonus points the cart may use.
	 */
	public static OrderSubmitItem getOrderSubmitItem(List<Goods> goodsOrders,
			int useBonus, List<SuyunSingleAddressInfo> addresses) {
		OrderSubmitItem orderSubmitItem = new OrderSubmitItem();

		if (ShoppingPeople.needPost(goodsOrders)) {
			if (addresses != null) {
				int size = addresses.size();
				for (int i = 0; i < size; i++) {
					SuyunSingleAddressInfo tmp = addresses.get(i);
					tmp.pathStep = i + 1 + "";
				}

				orderSubmitItem.setAddresses(addresses);
			}
		}

		SuyunOrderCart cart = new SuyunOrderCart();
		if (useBonus > 0)
			cart.maxBonusPointToUse = useBonus;
		List<SuyunOrderProduct> productIds = new ArrayList<SuyunOrderProduct>();

		int size = goodsOrders.size();
		double totalPrice = 0;
		for (int i = 0; i < size; i++) {
			SuyunOrderProduct product = new SuyunOrderProduct();
			Goods tmp = goodsOrders.get(i);

			// Joins each attribute value with commas, in the key iterator's order, and drops the
			// trailing comma, e.g. values red and L give "red,L"; keys whose getString fails are
			// skipped.
			String packageNote = "";
			JSONObject attr = tmp.getAttrJsonStr();
			if (attr != null) {
				StringBuilder sb = new StringBuilder();
				Iterator<String> keys = attr.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					try {
						sb.append(attr.getString(k));
						sb.append(",");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				packageNote = sb.toString();
				int len = packageNote.length();
				if (len > 0)
					packageNote = packageNote.substring(0, --len);
			}
			product.packageNote = packageNote;

			product.groupPricingId = tmp.getGroupPricingId();
			product.pid = tmp.getPid();
			product.price = tmp.getGoodsPrice();
			product.quantity = tmp.getGoodsNum();
			product.shippingFee = Double.parseDouble(tmp.getGoodsShippingFee());
			double baseMoney = tmp.getBaseMoney();
			int baseCount = tmp.getBaseCount();
			double moreMoney = tmp.getMoreMoney();
			float goodsnum = tmp.getGoodsNum();
			// A baseCount of 0 uses ShoppingPeople's price. Otherwise baseMoney covers up to
			// baseCount units and each extra unit adds moreMoney, e.g. baseMoney 20, baseCount 2,
			// moreMoney 5 and quantity 4 give 20 + 5 × 2 = 30, while quantity 1 gives 20.
			if (baseCount == 0)
				product.subTotal = ShoppingPeople.shoppingPeople
						.getPriceFromGoods(tmp);
			else {
				if (goodsnum <= baseCount)
					product.subTotal = baseMoney;
				else
					product.subTotal = baseMoney
							+ (moreMoney * (goodsnum - baseCount));
			}
			totalPrice += product.subTotal;

			product.type = tmp.type;
			product.valueSetId = tmp.getValueSetId();
			productIds.add(product);
		}
		cart.items = productIds;
		cart.shippingFee = ShoppingPeople.shoppingPeople
				.getPriceForPostage(goodsOrders);
		// Total is postage plus the sum of the line subtotals; no coupon is applied in these
		// static builders.
		double payTotal = cart.shippingFee + totalPrice;
		cart.subTotal = MousekeTools.checkDouble(totalPrice);
		cart.total = MousekeTools.checkDouble(payTotal);
		orderSubmitItem.setCart(cart);
		orderSubmitItem.setComment(ShoppingPeople.order_comment);

		orderSubmitItem.setPaymentMode(1);
		return orderSubmitItem;
	}

	/**
	 * Same as the overload above, but without a bonus point cap.
	 */
	public static OrderSubmitItem getOrderSubmitItem(List<Goods> goodsOrders,
			List<SuyunSingleAddressInfo> addresses) {
		OrderSubmitItem orderSubmitItem = new OrderSubmitItem();

		if (ShoppingPeople.needPost(goodsOrders)) {
			if (addresses != null) {
				int size = addresses.size();
				for (int i = 0; i < size; i++) {
					SuyunSingleAddressInfo tmp = addresses.get(i);
					tmp.pathStep = i + 1 + "";
				}

				orderSubmitItem.setAddresses(addresses);
			}
		}

		SuyunOrderCart cart = new SuyunOrderCart();
		List<SuyunOrderProduct> productIds = new ArrayList<SuyunOrderProduct>();

		int size = goodsOrders.size();
		double totalPrice = 0;
		for (int i = 0; i < size; i++) {
			SuyunOrderProduct product = new SuyunOrderProduct();
			Goods tmp = goodsOrders.get(i);

			String packageNote = "";
			JSONObject attr = tmp.getAttrJsonStr();
			if (attr != null) {
				StringBuilder sb = new StringBuilder();
				Iterator<String> keys = attr.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					try {
						sb.append(attr.getString(k));
						sb.append(",");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				packageNote = sb.toString();
				int len = packageNote.length();
				if (len > 0)
					packageNote = packageNote.substring(0, --len);
			}
			product.packageNote = packageNote;

			product.groupPricingId = tmp.getGroupPricingId();
			product.pid = tmp.getPid();
			product.price = tmp.getGoodsPrice();
			product.quantity = tmp.getGoodsNum();
			product.shippingFee = Double.parseDouble(tmp.getGoodsShippingFee());
			double baseMoney = tmp.getBaseMoney();
			int baseCount = tmp.getBaseCount();
			double moreMoney = tmp.getMoreMoney();
			float goodsnum = tmp.getGoodsNum();
			if (baseCount == 0)
				product.subTotal = ShoppingPeople.shoppingPeople
						.getPriceFromGoods(tmp);
			else {
				if (goodsnum <= baseCount)
					product.subTotal = baseMoney;
				else
					product.subTotal = baseMoney
							+ (moreMoney * (goodsnum - baseCount));
			}
			totalPrice += product.subTotal;

			product.type = tmp.type;
			product.valueSetId = tmp.getValueSetId();
			productIds.add(product);
		}
		cart.items = productIds;
		cart.shippingFee = ShoppingPeople.shoppingPeople
				.getPriceForPostage(goodsOrders);
		double payTotal = cart.shippingFee + totalPrice;
		cart.subTotal = MousekeTools.checkDouble(totalPrice);
		cart.total = MousekeTools.checkDouble(payTotal);
		orderSubmitItem.setCart(cart);
		orderSubmitItem.setComment(ShoppingPeople.order_comment);

		orderSubmitItem.setPaymentMode(1);
		return orderSubmitItem;
	}

	/**
	 * Unlike the other static builders, each line carries the goods' sape custom product instead
	 * of a packageNote, and non-null options are attached to the order.
	 */
	public static OrderSubmitItem getSapeOrderSubmitItem(
			List<Goods> goodsOrders,
			List<SuyunSingleAddressInfo> addresses, JSONObject options) {
		OrderSubmitItem orderSubmitItem = new OrderSubmitItem();

		if (ShoppingPeople.needPost(goodsOrders)) {
			if (addresses != null) {
				int size = addresses.size();
				for (int i = 0; i < size; i++) {
					SuyunSingleAddressInfo tmp = addresses.get(i);
					tmp.pathStep = i + 1 + "";
				}

				orderSubmitItem.setAddresses(addresses);
			}
		}

		SuyunOrderCart cart = new SuyunOrderCart();
		List<SuyunOrderProduct> productIds = new ArrayList<SuyunOrderProduct>();

		int size = goodsOrders.size();
		double totalPrice = 0;
		for (int i = 0; i < size; i++) {
			SuyunOrderProduct product = new SuyunOrderProduct();
			Goods tmp = goodsOrders.get(i);
			product.setSapeCustomProduct(tmp.getSapeCustomProduct());
			product.groupPricingId = tmp.getGroupPricingId();
			product.pid = tmp.getPid();
			product.price = tmp.getGoodsPrice();
			product.quantity = tmp.getGoodsNum();
			product.shippingFee = Double.parseDouble(tmp.getGoodsShippingFee());
			double baseMoney = tmp.getBaseMoney();
			int baseCount = tmp.getBaseCount();
			double moreMoney = tmp.getMoreMoney();
			float goodsnum = tmp.getGoodsNum();
			if (baseCount == 0)
				product.subTotal = ShoppingPeople.shoppingPeople
						.getPriceFromGoods(tmp);
			else {
				if (goodsnum <= baseCount)
					product.subTotal = baseMoney;
				else
					product.subTotal = baseMoney
							+ (moreMoney * (goodsnum - baseCount));
			}
			totalPrice += product.subTotal;

			product.type = tmp.type;
			product.valueSetId = tmp.getValueSetId();
			productIds.add(product);
		}
		cart.items = productIds;
		cart.shippingFee = ShoppingPeople.shoppingPeople
				.getPriceForPostage(goodsOrders);
		double payTotal = cart.shippingFee + totalPrice;
		cart.subTotal = MousekeTools.checkDouble(totalPrice);
		cart.total = MousekeTools.checkDouble(payTotal);
		orderSubmitItem.setCart(cart);

		if (options != null)
			orderSubmitItem.setOptions(options);

		orderSubmitItem.setComment(ShoppingPeople.order_comment);

		orderSubmitItem.setPaymentMode(1);
		return orderSubmitItem;
	}

	/**
	 * Built in doInBackground and read in onPostExecute for the total passed to the listener.
	 */
	OrderSubmitItem orderSubmitItem;

	int editAble = 0;

	@Override
	protected AyResponse doInBackground(String... strings) {
		HttpPost post = new HttpPost(requestUrl);
		// The builder adds its options to the task's own options, which are then set on the order.
		orderSubmitItem = getOrderSubmitItem(goods);

		orderSubmitItem.setOptions(options);

		// sysconfig is only attached when a nonzero editable value was given.
		if (editAble != 0) {
			JSONObject sysconfig = new JSONObject();
			try {
				sysconfig.put("editable", editAble);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			orderSubmitItem.setSysconfig(sysconfig);
		}

		Req_Make_product_Order rlo = new Req_Make_product_Order(
				orderSubmitItem.toJsonString());
		// The coupon is cleared only after the order JSON has been serialized with it, so it is
		// used by a single request whether or not that request succeeds.
		if (UserInfoCouponListModule.chooseCoupon != null)
			UserInfoCouponListModule.chooseCoupon = null;

		rlo.processHttpParams(post, null);

		// Blocking network call; it runs on the background thread of the task.
		AyResponse ayResponse = MousekeTools.sendRequest(post, context);
		return ayResponse;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		AyLog.d("新订单接口",result.getContent());
		// A result code of 0 means success; the listener is optional, so with none set the
		// response is only logged.
		if (result.getResultCode() == 0) {
			if (orderListener != null) {
				orderListener.onSuccess(result.getContent(), orderSubmitItem.getCart().total);
			}
		} else if (orderListener != null) {
			orderListener.onFailed();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setOrderListener(ProductOrderListener orderListener) {
		this.orderListener = orderListener;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

}
