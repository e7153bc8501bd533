/*
 * Caches bitmaps by URL in a memory LRU cache and as PNG files in one directory, on external
 * storage or in the app cache dir. get looks in memory first, then on disk, and copies disk hits
 * into memory. put always stores in memory and can also queue a disk write on a pool of two
 * threads. Every key comes from getCacheKey, so memory keys and file names match. A list of keys
 * is filled from the directory at construction and grows through saveImgPath, and getUrlWithItemId
 * searches it to find an entry by item id.
 */
package com.dalrator.sdk.tools.imagecache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.tools.AyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebImageCache {

	/**
	 * getStorageDirectory appends this to a root path; the trailing slash lets getFilePath add the
	 * key directly.
	 */
	private static final String DISK_CACHE_PATH = "/dalrator/cache"
			+ AppHelper.cacheSuffix + "_/";
	private static String mSdRootPath = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Null until a constructor assigns it, which happens before that constructor calls
	 * getStorageDirectory.
	 */
	private static String mDataRootPath = null;

	private String diskCachePath;

	/**
	 * False when the directory could not be created; disk reads and queued writes then do nothing.
	 */
	private boolean diskCacheEnabled = false;

	private ExecutorService writeThread;

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * The write runs on the pool, so put returns before the file exists; a recycled bitmap is
	 * skipped because compressing it would throw.
	 */
	private void cacheBitmapToDisk(final String url, final Bitmap bitmap) {
		writeThread.execute(new Runnable() {
			@Override
			public void run() {
				if (!diskCacheEnabled)
					return;
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(
							new File(diskCachePath, getCacheKey(url))), 2048);
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				} catch (FileNotFoundException e) {
					// Open failures are only logged, and flush or close errors are swallowed, so a
					// failed write leaves no trace for the caller.
					e.printStackTrace();
				} finally {
					try {
						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (IOException e) {
					}
				}
			}
		});
	}

	private void cacheBitmapToMemory(String url, Bitmap bitmap) {
		String cacheKey = getCacheKey(url);
		addBitmapToMemoryCache(cacheKey, bitmap);
	}

	/**
	 * Returns null when disk caching is off, when no file exists for the key, or when readBitMap
	 * cannot decode the file.
	 */
	private Bitmap getBitmapFromDisk(String url) {
		Bitmap bitmap = null;
		if (!diskCacheEnabled)
			return bitmap;
		String filePath = getFilePath(url);
		File f = new File(filePath);
		if (f.exists()) {
			bitmap = readBitMap(filePath);
		}
		return bitmap;
	}

	private String getCacheTypeFromCacheUrl(String cacheUrl) {
		cacheUrl = cacheUrl.replace("+", "&");
		String type = "";
		try {
			type = cacheUrl.split("&")[9];
		} catch (Exception e) {
		}
		return type;
	}

	/**
	 * Takes the text between the first "id=" and the next "&type=", e.g. "...?id=42&type=x" gives
	 * 42; null if "id=" is absent, 0 if the text is not a number.
	 */
	private Long getItemIdFromUrl(String url) {
		Long itemId = null;
		String m = "id=";
		String n = "&type=";
		try {
			String k = url.split(m)[1].split(n)[0];
			itemId = 0L;
			try {
				itemId = Long.parseLong(k);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		return itemId;
	}

	/**
	 * Uses the external storage root while it is mounted, otherwise the app cache dir captured by
	 * the constructor.
	 */
	private String getStorageDirectory() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? mSdRootPath + DISK_CACHE_PATH
				: mDataRootPath + DISK_CACHE_PATH;
	}

	private String getTypeFromUrl(String url) {
		String type = null;
		String m = "&type=";
		String n = "&native=";
		try {
			String k = url.split(m)[1];
			type = k.split(n)[0];
		} catch (Exception e) {
		}
		return type;
	}

	/**
	 * Saved file names are cache keys, so images written in earlier runs can still be found by
	 * getUrlWithItemId.
	 */
	private void initImagePaths(String filePath) {
		File imageFiles = new File(filePath);
		File[] images = imageFiles.listFiles();
		if (images != null) {
			for (File eachFile : images) {
				String eachPaths = eachFile.getName();
				imagePaths.add(eachPaths);
				AyLog.d("initImagePathsMap", eachPaths);
			}
		}
	}

	/**
	 * Decodes as RGB_565, two bytes per pixel, half of ARGB_8888; returns null if the file cannot
	 * be opened or decoded.
	 */
	public static Bitmap readBitMap(String filePath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		opt.inJustDecodeBounds = false;
		Bitmap outImage = null;
		InputStream instream = null;
		try {
			instream = new FileInputStream(filePath);
			outImage = BitmapFactory.decodeStream(instream, null, opt);
			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outImage;
	}

	/**
	 * Records only URLs with a nonzero numeric id, and each key only once.
	 */
	private void saveImgPath(String url) {
		Long itemId = getItemIdFromUrl(url);
		if (itemId == null || itemId == 0L)
			return;
		String cacheKey = getCacheKey(url);
		if (imagePaths.contains(cacheKey))
			return;
		imagePaths.add(cacheKey);
	}

	private List<String> imagePaths;

	long MAX_HEAD;


	@SuppressLint("NewApi")
	public WebImageCache(Context context) {
		// Must be set before getStorageDirectory, which falls back to it when external storage is
		// not mounted.
		mDataRootPath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		this.diskCachePath = getStorageDirectory();
		imagePaths = new ArrayList<String>();
		File f = new File(diskCachePath);
		f.mkdirs();
		initImagePaths(diskCachePath);

		// mkdirs also succeeds quietly on an existing directory, so this checks the result either
		// way.
		this.diskCacheEnabled = f.exists();

		this.writeThread = getThreadPool();

		// Capacity in kilobytes, an eighth of the heap limit: a 64 MB max heap gives 65536 KB / 8
		// = 8192 KB.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

		mMemoryCache = new LruCache<String, Bitmap>(memClass) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must match the capacity unit, so bytes are divided by 1024; before Honeycomb,
				// row bytes times height stands in for getByteCount.
				return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? value.getRowBytes()
						* value.getHeight() : value.getByteCount()) / 1024;
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept, so a second put with the same key does not replace its
		// bitmap.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}

	}

	/**
	 * Deletes the files but keeps the directory and the in-memory key list.
	 */
	public void clear() {
		File file = new File(diskCachePath);
		if (file.exists() && file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children) {
				if (child.exists() && child.isFile()) {
					child.delete();
				}
			}
		}
	}

	public void deleteFile() {

		File dir = new File(diskCachePath);
		if (!dir.exists())
			return;

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}

		dir.delete();
	}

	/**
	 * The key is recorded for id lookups even on a miss; an OutOfMemoryError during decoding
	 * yields null.
	 */
	public Bitmap get(String url) {
		Bitmap bitmap = null;
		try {
			saveImgPath(url);
			bitmap = getBitmapFromMemCache(getCacheKey(url));

			if (bitmap == null) {
				bitmap = getBitmapFromDisk(url);
				if (bitmap != null)
					cacheBitmapToMemory(url, bitmap);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}


	public Bitmap getBitmapFromMemCache(String key) {

		return mMemoryCache.get(key);
	}


	public Bitmap getBitmapWithItemId(Long itemId) {
		Bitmap bitmap = null;
		try {
			// The stored key is reused as the memory key; running getCacheKey on it again for the
			// disk path leaves it unchanged.
			String url = getUrlWithItemId(itemId);
			if (url != null) {
				bitmap = getBitmapFromMemCache(url);
				if (bitmap == null) {
					bitmap = getBitmapFromDisk(url);

					if (bitmap != null)
						cacheBitmapToMemory(url, bitmap);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	public String getCacheKey(String url) {
		if (url == null)
			throw new RuntimeException("Null url passed in");

		return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

	public String getFilePath(String url) {

		return this.diskCachePath + "" + this.getCacheKey(url);
	}

	/**
	 * Creates the two-thread pool on first call only; the constructor makes that call.
	 */
	public ExecutorService getThreadPool() {
		if (writeThread == null) {
			synchronized (ExecutorService.class) {
				if (writeThread == null) {
					writeThread = Executors.newFixedThreadPool(2);
				}
			}
		}
		return writeThread;
	}

	/**
	 * Returns the first recorded key that contains the id's decimal digits anywhere in its text.
	 */
	public String getUrlWithItemId(Long itemId) {
		String url = null;
		for (int i = 0; i < imagePaths.size(); i++) {
			url = imagePaths.get(i);
			try {
				if (url.contains(itemId + "")) {
					return url;
				}

			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}


	/**
	 * isSave also records the key for id lookups and queues the PNG write.
	 */
	public void put(String url, Bitmap bitmap, boolean isSave) {
		cacheBitmapToMemory(url, bitmap);
		if (isSave) {
			saveImgPath(url);
			cacheBitmapToDisk(url, bitmap);
		}
	}

	/**
	 * Deletes only the disk file; the memory entry and the recorded key stay.
	 */
	public void remove(String url) {
		if (url == null)
			return;
		File dir = new File(diskCachePath, this.getCacheKey(url));
		if (dir == null || !dir.exists() || !dir.isFile())
			return;

		dir.delete();
	}

}
