/*
 * Alipay merchant credentials held as mutable statics; Fiap reads the partner, seller and private
 * key.
 */
package com.dalrator.sdk.pay.alipay;

public class Keys {
	// 商户PID
	public static String DEFAULT_PARTNER = "";
	// 商户收款账号
	public static String DEFAULT_SELLER = "";
	// 商户私钥，pkcs8格式
	public static String PRIVATE = "";
	// 支付宝公钥
	public static String PUBLIC = "";
}
