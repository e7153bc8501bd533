/*
 * Implements SmartImage by looking a URL up in a process-wide WebImageCache, downloading and
 * decoding it on a miss, and caching what decodes. Without a PostImageState it uses a plain
 * URLConnection with timeouts; with one, Req_LoadImage_2 configures an HttpURLConnection, the
 * decode uses RGB_565, and the image may be resized to bitmapDisplaySize. The static cache is
 * created lazily from the first Context seen and is shared by getBitmap, getWic, removeFromCache
 * and saveBitmapWithUrl. If nothing decodes, an optional raw fallback resource is returned
 * instead.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_LoadImage_2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class SpotliveBitmap implements SmartImage {

	/**
	 * Milliseconds (5 s connect, 10 s read), applied only by the single-argument download.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	private String url;
	private PostImageState pis;
	/**
	 * Null until first use; every instance and the static helpers share this one cache.
	 */
	public static WebImageCache webImageCache;
	Integer fallbackResource;
	private SpotliveImageView siv;
	private BitmapDisplaySize bitmapDisplaySize;
	boolean saveImgToSdcard = true;

	public SpotliveBitmap(String url) {
		this.url = url;
	}

	public SpotliveBitmap(String url, PostImageState pis, SpotliveImageView siv, BitmapDisplaySize bitmapDisplaySize) {
		this.url = url;
		this.pis = pis;
		this.siv = siv;
		this.bitmapDisplaySize = bitmapDisplaySize;
		saveImgToSdcard = true;
	}

	public SpotliveBitmap(String url, PostImageState pis, SpotliveImageView siv, BitmapDisplaySize bitmapDisplaySize,
							boolean saveImgToSdcard) {
		this.url = url;
		this.pis = pis;
		this.siv = siv;
		this.bitmapDisplaySize = bitmapDisplaySize;
		this.saveImgToSdcard = saveImgToSdcard;
	}

	/**
	 * Returns null on any failure, such as a malformed URL, a network error or data BitmapFactory
	 * cannot decode.
	 */
	private Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			InputStream inputStream = (InputStream) conn.getContent();
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private Bitmap getBitmapFromUrl(String url, PostImageState pis) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			Req_LoadImage_2 req = new Req_LoadImage_2(pis);
			long postId;
			try {
				// A missing or non-numeric id falls back to 0 rather than aborting the download.
				postId = Long.parseLong(pis.getId());
			} catch (Exception e) {
				e.printStackTrace();
				postId = 0;
			}
			req.processHttpParams(conn, postId);
			conn.connect();
			InputStream inputStream = (InputStream) conn.getContent();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel with no alpha, so a 1000x1000 image takes about 2
			// MB instead of 4 MB as ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			// If bitmapDisplaySize is null, the exception is thrown before the assignment, is
			// caught below, and the unscaled decode is returned.
			if (bitmap != null && pis != null && pis.isModifyBitmap())
				bitmap = MousekeTools.getAyBitmap(bitmap, bitmapDisplaySize.getWidth(), bitmapDisplaySize.getHeight());
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The Context of the first caller is the one the shared cache is built with.
	 */
	public static WebImageCache getWic(Context context) {
		if (webImageCache == null)
			webImageCache = new WebImageCache(context);
		return webImageCache;
	}

	public static void removeFromCache(String fileUrl) {
		if (webImageCache != null)
			webImageCache.remove(fileUrl);
	}

	/**
	 * Static download-and-cache that needs no instance; request parameters come from the
	 * JSONObject and no post id is passed. Any exception returns null, even if decoding had
	 * already succeeded.
	 */
	public static Bitmap saveBitmapWithUrl(Context context, String url, JSONObject p, boolean saveImgToSdcard) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();

			Req_LoadImage_2 req = new Req_LoadImage_2(p);
			req.processHttpParams(conn, null);
			conn.connect();
			InputStream inputStream = (InputStream) conn.getContent();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			if (bitmap != null && !bitmap.isRecycled()) {
				if (webImageCache == null) {
					webImageCache = new WebImageCache(context);
				}
				webImageCache.put(url, bitmap, saveImgToSdcard);
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		if (webImageCache == null)
			webImageCache = new WebImageCache(context);
		Bitmap bitmap = null;
		if (url != null) {
			// A cache hit skips the network entirely.
			bitmap = webImageCache.get(url);
			if (bitmap == null) {
				if (pis == null) {
					bitmap = getBitmapFromUrl(url);
				} else {
					bitmap = getBitmapFromUrl(url, pis);
				}
				// Failures are not cached, so the next call for the same URL tries the download
				// again.
				if (bitmap != null && !bitmap.isRecycled()) {
					webImageCache.put(url, bitmap, saveImgToSdcard);
				}
			}
		}
		// Also applies when url is null, so the fallback is returned without any lookup.
		if (bitmap == null && fallbackResource != null) {
			bitmap = AppHelper.loadRawBitmap(context, fallbackResource.intValue());
		}

		return bitmap;
	}

	public void setDefaultBitmapResId(Integer fallbackResource) {
		this.fallbackResource = fallbackResource;
	}

	public void setImagePis(PostImageState pis) {
		this.pis = pis;
		// Resets saveImgToSdcard to true, replacing any false given to the five-argument
		// constructor.
		saveImgToSdcard = true;
	}

	public interface DownLoadImgListener {
		void loadComplete();
	}
}
