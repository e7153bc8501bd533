/*
 * Creates the signature Fiap appends to an order. It decodes a Base64 PKCS#8 RSA private key,
 * signs the content's UTF-8 bytes with SHA1withRSA and returns the signature as Base64.
 */
package com.dalrator.sdk.pay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 签名
	 */
	public static String sign(String content, String privateKey) {
		String charset = DEFAULT_CHARSET;
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

			signature.initSign(priKey);
			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();

			// NO_WRAP keeps the signature on a single line, with no line breaks inside the quoted
			// parameter.
			String sign = Base64.encodeToString(signed, Base64.NO_WRAP);

			return sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
