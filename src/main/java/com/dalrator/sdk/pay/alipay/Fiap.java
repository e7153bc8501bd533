/*
 * Starts an Alipay payment for an order number the caller already holds. android_pay builds a
 * quoted key=value order string and signs it with the merchant private key through SignUtils. It
 * appends the URL-encoded signature and the sign type, then calls PayTask.pay on a new thread
 * because that call blocks. The result string comes back through mHandler, which parses it with
 * PayResult and calls the AlipayListener; the listener is read only at that point, so it must be
 * set before the result arrives. getOrderInfo also writes the notify URL into the shared
 * ServerConfig.extraPath.
 */
package com.dalrator.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Fiap {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	public static final int type_default = -1;
	public static final int type_chongzhi_zizhuan = 1;
	public static final int type_old_product = 2;
	public static final int type_new_product = 3;
	public static final int type_zizhuan_ad_pay = 4;
	/**
	 * Selects which notify URL getOrderInfo writes. With type_default no case matches, so
	 * ServerConfig.extraPath keeps whatever an earlier payment left there.
	 */
	private int type_current = type_default;
	private Activity mActivity = null;

	private String orderSN = null;
	private String goodsName = null;
	private boolean newProduct = false;

	public Fiap(Activity act, String orderSN, String goodsName, boolean newProduct) {
		this.newProduct = newProduct;
		type_current = type_new_product;
		this.mActivity = act;
		this.orderSN = orderSN;
		// Always uses type_new_product, whatever newProduct holds. goodsName must not be null,
		// since trim runs on it.
		this.goodsName = goodsName.trim();
		// Every percent sign is swapped for a word, so the name that goes unencoded into the
		// signed order string carries no '%'.
		this.goodsName = this.goodsName.replaceAll("%", "百分");
	}

	public Fiap(Activity act, String orderSN, String goodsName) {
		type_current = type_old_product;
		this.mActivity = act;
		this.orderSN = orderSN;
		this.goodsName = goodsName.trim();
		this.goodsName = this.goodsName.replaceAll("%", "百分");
	}

	public Fiap(Activity act, String orderSN, String goodsName, int type_current) {
		this.type_current = type_current;
		this.mActivity = act;
		this.orderSN = orderSN;
		this.goodsName = goodsName.trim();
		this.goodsName = this.goodsName.replaceAll("%", "百分");
	}

	/**
	 * Returns 0.01 instead of the real amount when the locally stored user's phone matches one of
	 * two fixed numbers. With no stored user or no phone, the amount passes through unchanged.
	 */
	private double getDeBugPayMoney(double d) {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (userInfo == null) {
			return d;
		}
		String phone = userInfo.getPhone();
		if (phone != null) {
			if (phone.equals("10000000001") || phone.equals("10000000002")) {
				return 0.01;
			}
		}
		return d;
	}

	public void android_pay(double d) {
		d = getDeBugPayMoney(d);
		if (TextUtils.isEmpty(Keys.DEFAULT_PARTNER) || TextUtils.isEmpty(Keys.PRIVATE) || TextUtils.isEmpty(Keys.DEFAULT_SELLER)) {
			AyDialog.showSimpleMsgOnlyOk(mActivity, "需要配置PARTNER | RSA_PRIVATE| SELLER");
			return;
		}
		// The price travels as the double's string form, so 12.5 becomes "12.5" and 10 becomes
		// "10.0".
		String orderInfo = getOrderInfo(goodsName, "购买" + goodsName, d + "");

		String sign = sign(orderInfo);
		try {
			// UTF-8 always exists, so the catch only satisfies the checked exception. Encoding
			// turns the Base64 '+', '/' and '=' into %-escapes.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"&" + getSignType();

		// The final string is orderInfo followed by &sign="..." and &sign_type="RSA". PayTask.pay
		// blocks until the user finishes, so it runs off the calling thread and its result returns
		// by message.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it binds to the
	 * Looper of the thread that constructs the Fiap. That thread needs a Looper, and handleMessage
	 * runs there, which lets it show toasts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					if (alipayListener != null) {
						alipayListener.onSuccess();
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					if (TextUtils.equals(resultStatus, "4000")) {
						MousekeTools.showToast("订单支付失败", mActivity);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						MousekeTools.showToast("正在处理中", mActivity);
					}
					if (alipayListener != null) {
						alipayListener.onCancel();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(mActivity);
		String version = payTask.getVersion();
		Toast.makeText(mActivity, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * original order info 获取原始订单信息
	 * 
	 * @param subject
	 *            商品的标题/交易标题/订单标题/订单关键字等
	 * @param body
	 *            商品的描述
	 * @param price
	 *            商品的价格
	 * @return
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// Sets the global notify URL shared through ServerConfig, which the order string reads
		// further down.
		switch (type_current) {
		case type_chongzhi_zizhuan:
			ServerConfig.extraPath = "http://pay.shop.example/cart/order/zhifubao/wayback";
			break;
		case type_old_product:
			ServerConfig.extraPath = "http://pay.shop.example/c/pn";
			break;
		case type_new_product:
			ServerConfig.extraPath = "http://pay.shop.example/cart/order/zhifubao/notify";
			break;
		case type_zizhuan_ad_pay:
			ServerConfig.extraPath = "http://pay.shop.example/cart/order/zhifubao/wayback";
			break;
		}

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Keys.DEFAULT_PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + Keys.DEFAULT_SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + ServerConfig.extraPath + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// Values are wrapped in double quotes and are not URL-encoded. The signature covers this
		// exact string, so changing field order or quoting changes what is signed.
		return orderInfo;
	}

	/**
	 * 获取外部订单号，与 getOrderInfo 和 sign接口对应
	 */
	public String getOutTradeNo() {
		// Returns the order number given at construction rather than generating one, so
		// out_trade_no is the caller's order number.
		return get_order_id();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Returns null when signing fails, for example when Keys.PRIVATE is not a valid Base64
		// PKCS#8 key.
		return SignUtils.sign(content, Keys.PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public String get_order_id() {
		return orderSN;
	}

	/**
	 * Package-private and read only inside mHandler. When it is null, results are handled with
	 * toasts alone.
	 */
	AlipayListener alipayListener;

	public void setAlipayListener(AlipayListener alipayListener) {
		this.alipayListener = alipayListener;
	}

	public interface AlipayListener {
		public void onSuccess();

		public void onCancel();

		public void onFailed();
	}
}
