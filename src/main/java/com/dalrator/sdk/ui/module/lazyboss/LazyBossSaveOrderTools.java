/*
 * Keeps a list of order items in a file of serialized objects on external storage, with the item
 * count stored separately in preferences under "lazyboss_order_count". Reading loads exactly that
 * many objects and accepts only classes allowed by isStoredOrderClass. Saving reads the whole
 * list, replaces or appends an item by orderSerialNumber, and rewrites the file. Read failures
 * return the items read so far, or an empty list, so callers always get a list.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class LazyBossSaveOrderTools {

	private Context context;
	private File sdCardDir;
	private File sdFile;
	private SaveOrderListener saveOrderListener;

	public LazyBossSaveOrderTools(Context context) {
		this.context = context;
		sdCardDir = Environment.getExternalStorageDirectory();
		// Fixed file name at the root of external storage, so every instance reads and writes the
		// same file.
		sdFile = new File(sdCardDir, "lazyboss_order.out");
	}

	private int getProductCount() {
		PreferenceUtil.init(context);
		return PreferenceUtil.getInt("lazyboss_order_count", 0);
	}

	/**
	 * An empty list returns before touching the file or the count, so saving nothing never clears
	 * earlier data.
	 */
	private void readyToWriter(List<OrderResponseItem> products) {
		int count = products.size();
		if (count == 0) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				// FileOutputStream truncates the file, so it holds only this list; objects are
				// written back to back with no header, which is why the count lives in
				// preferences.
				FileOutputStream fileIs = new FileOutputStream(sdFile);
				ObjectOutputStream objectOS = new ObjectOutputStream(fileIs);
				for (int i = 0; i < count; i++) {
					objectOS.writeObject(products.get(i));
				}
				objectOS.close();
				fileIs.close();
			} catch (Exception e) {
				e.printStackTrace();
				AyLog.d("收藏商品", "readyToWriter e => " + e.getMessage());
			}
		}
		writeProductCount(count);
	}

	private void writeProductCount(int count) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitInt("lazyboss_order_count", count);
	}

	/**
	 * Reads as many objects as the stored count says. If the count is 3 but the file holds 2, the
	 * third readObject throws, the catch logs it, and the 2 items already read are returned. Null
	 * entries are skipped.
	 */
	public List<OrderResponseItem> readyToReader() {
		int count = getProductCount();
		List<OrderResponseItem> result = new ArrayList<OrderResponseItem>();
		OrderResponseItem product;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				FileInputStream fileOs = new FileInputStream(sdFile);
				ObjectInputStream objectIs = new ObjectInputStream(fileOs) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Runs for every class descriptor in the stream, including the classes of
						// nested fields, so any class outside the allowed prefixes stops the whole
						// read.
						if (!isStoredOrderClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"Unexpected class in order file");
						}
						return super.resolveClass(desc);
					}
				};
				for (int i = 0; i < count; i++) {
					product = (OrderResponseItem) objectIs.readObject();
					if (product != null) {
						result.add(product);
					}
				}
				fileOs.close();
				objectIs.close();
			} catch (Exception e) {
				e.printStackTrace();
				AyLog.d("收藏商品", "readyToReader e => " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Strips array markers before checking the prefix. "[[Ljava.lang.String;" becomes
	 * "java.lang.String" and passes. "[I" becomes "I", a one-character primitive array type, and
	 * passes. A plain name such as "java.util.ArrayList" is checked unchanged.
	 */
	private static boolean isStoredOrderClass(String name) {
		String type = name;
		while (type.startsWith("[")) {
			type = type.substring(1);
		}
		if (type.startsWith("L") && type.endsWith(";")) {
			type = type.substring(1, type.length() - 1);
		} else if (name.startsWith("[") && type.length() == 1) {
			return true;
		}
		return type.startsWith("com.dalrator.") || type.startsWith("java.lang.")
				|| type.startsWith("java.util.");
	}

	public void saveOrder(OrderResponseItem favoriteProduct) {
		if (favoriteProduct == null) {
			return;
		}
		List<OrderResponseItem> products = readyToReader();
		if (products == null) {
			return;
		}
		AyLog.d("收藏商品", "products size => " + products.size());
		boolean alreadyhas = false;
		int count = products.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// An existing item with the same serial number is replaced in place and
				// onCancleFavorite fires. Otherwise the item is appended and onFavorite fires, so
				// the listener learns which case happened.
				if (products.get(i).orderSerialNumber
						.equals(favoriteProduct.orderSerialNumber)) {
					alreadyhas = true;
					products.set(i, favoriteProduct);
					if (saveOrderListener != null) {
						saveOrderListener.onCancleFavorite();
					}
					break;
				}
			}
		}
		if (!alreadyhas) {
			products.add(favoriteProduct);
			if (saveOrderListener != null) {
				saveOrderListener.onFavorite();
			}
		}
		readyToWriter(products);
	}

	/**
	 * Reads the whole file on each call and returns true when any stored item has the same
	 * orderSerialNumber.
	 */
	public boolean thisProductHasBeFavorite(OrderResponseItem product) {
		boolean result = false;
		if (product == null) {
			return result;
		}
		List<OrderResponseItem> products = readyToReader();
		if (products == null) {
			return result;
		}
		int count = products.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (products.get(i).orderSerialNumber.equals(product.orderSerialNumber)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public void setSaveOrderListener(SaveOrderListener saveOrderListener) {
		this.saveOrderListener = saveOrderListener;
	}

	public interface SaveOrderListener {
		void onFavorite();

		void onCancleFavorite();
	}

}
