/*
 * Reads text, either from the app's assets or from a file path, into a single string. Neither
 * reader throws. An assets error yields "", and the file reader returns a status or exception text
 * in place of content, so callers cannot tell content from an error by type alone.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class FileTools {

	public static String readFileFromAssets(Context context, String fileName) {
		String res = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			// available() is taken as the full size and a single read() fills the buffer; the
			// bytes are then decoded as UTF-8.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/*****
	 * 读取sd里的file文件
	 * 
	 * @param file
	 */
	public static String readFromFile(Context context, String file) {
		boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()); // 判断sd卡是否存在
		try {
			if (sdCardExist) {
				String BusLastTimeInfoFile = file;
				File infoFile = new File(BusLastTimeInfoFile);
				String res = "";
				if (infoFile.exists()) {
					InputStream instream = new BufferedInputStream(
							new FileInputStream(infoFile));// 装饰器模式（对其功能进行增强）
					InputStreamReader inputreader = new InputStreamReader(
							instream, "UTF-8");
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						// Lines are joined with no separator, so line breaks are dropped.
						res += line;
					}
					buffreader.close();
					instream.close();

				} else {
					// A missing file is created empty, and the marker text is returned instead of
					// content.
					infoFile.createNewFile();
					res = "No File error ";
				}
				return res;

			} else {
				Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
				return "SD Card error";
			}
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			return e.toString();
		}

	}
}
