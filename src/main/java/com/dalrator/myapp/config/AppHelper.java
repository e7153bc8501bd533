/*
 * Collects static helpers and settings for the app on top of the server configuration it inherits:
 * raw-resource bitmap decoding and scaling, centre-cropping, language selection, phone dialling
 * and version-tag formatting. Its public static fields give inherited keys and icon resources the
 * names callers use, and they are copied once when the class is initialised. setAppLang and
 * initVersionTag write the currentLang and appVersionTag fields declared in ServerConfig, which
 * every class sharing that hierarchy reads.
 */
package com.dalrator.myapp.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;

import java.io.IOException;
import java.io.InputStream;

public class AppHelper extends ServerConfig {

	// gender labels
	public static final String[] genderLabels = new String[] { "男", "女" };

	public static boolean featureFlagOne = false;
	public static boolean featureFlagTwo = false;
	public static float defaultScale = 1.0f;

	public static String admobIdDomainKey = "admobIdDomain";
	public static String globalBannerIdNameKey = "globalBannerIdName";
	public static String globalFullIdNameKey = "globalFullIdName";

	public static String appLangStateKey = "appLangState";

	public static String appLangKey = "appLang";

	// the same keys under the names the callers use
	public static String admobBannerKey = globalBannerIdNameKey;
	/**
	 * These are copies of the references taken at class initialisation, so reassigning the
	 * original key fields later does not update them.
	 */
	public static String admobInterstitialKey = globalFullIdNameKey;
	public static String settingGroup = admobIdDomainKey;
	public static String langKey = appLangKey;
	public static String langSavedKey = appLangStateKey;

	// title bar icons that close the screen, and the first-launch picture
	public static int titleBackIcon = backIconRes;
	public static int titleIconRes = backIconRes;
	public static int shareIconRes = backIconRes;
	public static int transitionImageRes = startBgRes;

	public static int defaultMode = 1;

	public static Bitmap loadRawBitmap(Context c, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and has no alpha channel, so transparent areas of the
		// image are lost.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = c.getResources().openRawResource(resId);
		// decodeStream returns null when the data cannot be decoded; the stream is closed either
		// way, and a failure to close is only printed.
		Bitmap b = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static Bitmap loadScaledRawBitmap(Context c, int resId, float scale) {
		Bitmap b = loadRawBitmap(c, resId);
		// Both sides use the same factor and are truncated, so an 801x600 resource at 0.5 gives
		// 400x300; the resource must decode, since its width is read straight away.
		int scaledW = (int) (b.getWidth() * scale);
		int scaledH = (int) (b.getHeight() * scale);
		return MousekeTools.getAyBitmap(b, scaledW, scaledH);
	}

	public static Bitmap scaleAndCropBitmap(Bitmap bitmap, int width, int height) {
		int source_width = bitmap.getWidth();
		int source_height = bitmap.getHeight();

		float factor1 = (float) width / source_width;
		float factor2 = (float) height / source_height;
		// Taking the larger factor makes the scaled image cover the target on both sides, so one
		// side fits exactly and the other overflows and is cropped: a 400x300 source for 200x200
		// gives factors 0.5 and 0.667, scales to 266x200, then crops from x 33, y 0.
		float surplus = factor1 >= factor2 ? factor1 : factor2;

		int temp_width = (int) (source_width * surplus);
		int temp_height = (int) (source_height * surplus);
		Matrix matrix = new Matrix();
		matrix.setScale(surplus, surplus, temp_width, temp_height);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		// crop the centre of the scaled bitmap
		int x1 = (temp_width - width) / 2;
		int y1 = (temp_height - height) / 2;
		return Bitmap.createBitmap(bitmap, x1, y1, width, height);
	}

	/**
	 * Coloured status bars need KitKat or later.
	 */
	public static boolean isImmersiveEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static String getAppName(Context context) {
		return MousekeTools.getTextFromResId(context,
				"R.string.duolacaiquan_app_name");
	}

	public static void setAppLang(String s) {
		// Any value other than zh or fr falls back to en, and a null argument throws
		// NullPointerException at s.equals.
		if (s.equals("zh")) currentLang = "zh";
		else if(s.equals("fr")) currentLang = "fr";
		else currentLang = "en";
	}

	public static void dialNumber(String text, Context c) {
		if (text == null) {
			return;
		}
		text = MousekeTools.getNumFromString(text);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text));
		// Without the CALL_PHONE grant the method returns silently and does not ask for it, so
		// callers must obtain the permission first for the call to start.
		if (android.support.v4.app.ActivityCompat.checkSelfPermission(c, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		c.startActivity(intent);
	}
	public static void initVersionTag() {
		// drop the "Rev:" prefix of the revision keyword
		String s_2 = "$Rev: 19352 $".replace("$", "").trim();
		// Traced: removing the dollar signs and trimming gives Rev: 19352, substring(4) leaves a
		// space followed by 19352, and removing spaces yields the prefix ending in 5.0.19352.
		String app_version = "spotlive.paris_5.0." + s_2.substring(4, s_2.length());
		appVersionTag = app_version.trim().replace(" ", "");
	}
}
