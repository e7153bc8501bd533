/*
 * Stores crash details as timestamped log files in the appdata/appCrash folder on external storage
 * and uploads them one at a time to the debug URL. saveString2File writes a file. sendErrTask
 * reads the first file that getPathFromSD lists and sends it through Req_ErrLog. The file is
 * deleted only after a successful reply, so a failed upload is sent again on a later call.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_ErrLog;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class PostErrLog {

	/**
	 * Same folder that saveString2File writes to and that getPathFromSD lists.
	 */
	static String imagePath = android.os.Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "/appdata/appCrash";

	private static List<String> getPathFromSD() {
		List<String> list = new ArrayList<String>();
		File[] listFiles = new File(imagePath).listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the method then
		// returns null rather than an empty list.
		if (listFiles == null) {
			list = null;
		} else {
			for (int i = 0; i < listFiles.length; i++) {
				list.add(listFiles[i].getPath());
			}
		}
		return list;
	}

	public static String saveString2File(Map<String, String> allErrInfo) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : allErrInfo.entrySet()) {
			// Each entry becomes one key=value line ending in CRLF; the map's iteration order sets
			// the line order.
			sb.append(entry.getKey() + "=" + entry.getValue() + "\r\n");
		}
		String path = null;
		// 使用当前时间戳作为文件名
		String fileName = "crash-支付异常-" + System.currentTimeMillis() + ".log";
		String state = Environment.getExternalStorageState();
		// Returns null without writing when external storage is not mounted or the write throws.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(android.os.Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + "/appdata/appCrash");
				Log.i("CrashHandler", dir.toString());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(dir,
						fileName));
				fos.write(sb.toString().getBytes());
				fos.close();
				return dir.toString() + File.separator + fileName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	public static void sendErrTask(final Context mContext) {
		List<String> imagePathList = getPathFromSD();
		String imagePath;
		if (imagePathList != null && imagePathList.size() > 0) {
			// Only the first listed file is sent per call; listFiles gives no order guarantee, so
			// which file goes first is not fixed.
			imagePath = imagePathList.get(0);
		} else {
			imagePath = null;
		}
		if (imagePath == null) {
			return;
		}
		String jsonStr = FileTools.readFromFile(mContext, imagePath);
		final String uploadedPath = imagePath;
		HttpPost httpPost = new HttpPost(AppHelper.debugUrl);
		new Req_ErrLog(jsonStr).processHttpParams(httpPost, null);
		AyRunnable runnable = new AyRunnable(mContext, httpPost);
		runnable.setResponseListener(new BaseTask.ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				// On success this deletes the uploaded file.
				MousekeTools.deleteFile(new File(uploadedPath));
			}
			
			// A failed upload leaves the file in place for the next call.
			@Override
			public void onFailed(String error) {
				
			}
		});
		ThreadEngine.getTe().postRunnable(runnable);
	}
}
