package com.dalrator.sdk.tools.aes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding, a zero IV) for the PINs the server expects encrypted: the wallet
 * PIN of a payment (BasePay) and the security PIN (M_RuiDe_Psd). Callers append "#" and the
 * current time in milliseconds to the PIN, so equal PINs never give equal ciphertext.
 */
public class AES256Cipher {

	/**
	 * The 32-byte key shared with the server, used when a caller passes no key. The server must
	 * decrypt with the same key and the same zero IV.
	 */
	private static final String SECRET_KEY = "dalrator.pin.aes256.key.20160101";

	/**
	 * 16 bytes, the AES block size CBC needs; changing it breaks decryption on the server.
	 */
	private static final byte[] IV_BYTES = new byte[16];

	/**
	 * Encrypts str (UTF-8) with key, or with the shared key when key is null, and returns the
	 * ciphertext in Base64 with a line break every 76 characters; callers strip the breaks.
	 * The key must be 32 bytes in UTF-8.
	 */
	public static String AES_Jiami(String str, String key) {
		if (key == null) {
			key = SECRET_KEY;
		}
		try {
			byte[] textBytes = str.getBytes("UTF-8");
			// A key of other than 16, 24 or 32 bytes fails in init and surfaces as
			// IllegalStateException; 32 bytes selects AES-256.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(IV_BYTES));
			// PKCS5 pads to whole 16-byte blocks: a 16-byte PIN string becomes 32 bytes, which is
			// 44 Base64 characters plus a trailing newline.
			return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
