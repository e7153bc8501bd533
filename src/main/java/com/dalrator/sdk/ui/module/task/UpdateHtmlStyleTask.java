/*
 * Keeps a local copy of a server-provided layout document up to date. A request in update mode
 * fetches the document's timestamp and compares it with the one kept in SpotLiveEngine.userInfo.
 * If they differ, a second instance is created in getStyle mode, and its response body is written
 * to the file whose path getHtmlStyleFilePath returns. The cmd field, set through setCMD, decides
 * which branch the shared success listener runs.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.Environment;

import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UpdateHtml;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHtmlStyleTask {

	public static final int getWH = 1;
	public static final int getTimeLine = 2;

	/**
	 * Folder and file name are fixed when the class loads, so the file name uses
	 * ServerConfig.htmlStyleName as it was at that moment.
	 */
	private static final String htmlStyleFOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/dalrator_html/";
	private static final String targetFilePath = ServerConfig.htmlStyleName
			+ "_layout.txt";

	private static final int CMD_update = 1;
	private static final int CMD_getStyle = 2;

	private final String timeStampkey = "timestamp";

	Context context;
	String op = "layout";
	int sid = 0;
	int type = 1;

	/**
	 * Defaults to the timestamp check; only the follow-up instance switches to CMD_getStyle.
	 */
	int cmd = CMD_update;

	public UpdateHtmlStyleTask(String op, int merchId, int type, Context context) {
		this.context = context;
		this.op = op;
		this.sid = merchId;
		this.type = type;
		this.context = context;
	}

	public static String getHtmlStyleFilePath() {
		return htmlStyleFOLDER + targetFilePath;
	}

	/**
	 * Returns the timestamp field as a string, or an empty string when the reply has no such field
	 * or is not JSON.
	 */
	private String getTimeFromJson(String result) {
		String timeStampValue = "";
		try {
			JSONObject jObject = new JSONObject(result);
			if (jObject.has(timeStampkey)) {
				String timeStamp = jObject.getString(timeStampkey);
				timeStampValue = timeStamp;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timeStampValue;

	}

	private String getTimeStampFromFile() {
		return SpotLiveEngine.userInfo.getString(timeStampkey, "");
	}

	/**
	 * True when nothing is stored yet or the stored and fetched timestamps differ; e.g. stored ""
	 * forces a download, while stored "5" against fetched "5" skips it.
	 */
	private boolean needUpdate(String head, String header_in_head) {
		if (head == null || "".equals(head) || !head.equals(header_in_head)) {
			return true;
		}
		return false;
	}

	private void saveTimestamp(String header) {
		SpotLiveEngine.userInfo.edit().putString(timeStampkey, header).commit();
	}

	private void setCMD(int cmd) {
		this.cmd = cmd;
	}

	/**
	 * Replaces any existing file and writes the content as UTF-8; I/O failures are only logged.
	 */
	private void writeHtmlStyle2File(String content) {
		File foloery = new File(htmlStyleFOLDER);
		if (null == foloery || foloery.exists() || foloery.mkdir()
				|| foloery.isDirectory()) {
			String filePath = htmlStyleFOLDER + targetFilePath;
			File htmlStyleFile = new File(filePath);
			if (null != htmlStyleFile) {
				if (htmlStyleFile.exists()) {
					htmlStyleFile.delete();
				}
				OutputStreamWriter outputStreamWriter;
				try {
					outputStreamWriter = new OutputStreamWriter(
							new FileOutputStream(htmlStyleFile), "UTF-8");
					try {
						outputStreamWriter.write(content);
						outputStreamWriter.flush();
						outputStreamWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the query from op, sid and type and posts the request on the ThreadEngine; the
	 * listener below handles the reply later.
	 */
	public void sendRequest() {
		String url = ServerConfig.documentUrl + "?op=" + op + "&sid=" + sid
				+ "&type=" + type;
		HttpPost httpPost = new HttpPost(url);
		Req_UpdateHtml req_UpdateHtml = new Req_UpdateHtml();
		req_UpdateHtml.processHttpParams(httpPost, null);
		AyRunnable ayRunnable = new AyRunnable(context, httpPost);
		ayRunnable.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {

				switch (cmd) {
				case CMD_update:
					String header = getTimeFromJson(result);
					// read the stored timestamp before it is overwritten
					String header_in_file = getTimeStampFromFile();
					// The new timestamp is stored before the follow-up download runs, so a failed
					// download is not repeated until the server timestamp changes again.
					saveTimestamp(header);
					boolean needUpdate = needUpdate(header_in_file, header);
					if (needUpdate) {
						// The follow-up reuses op and sid but always asks for type getWH.
						UpdateHtmlStyleTask task = new UpdateHtmlStyleTask(op,
								sid, UpdateHtmlStyleTask.getWH, context);
						task.setCMD(CMD_getStyle);
						task.sendRequest();
					}
					break;
				case CMD_getStyle:
					writeHtmlStyle2File(result);
					break;
				}
			}

			// Failures in either mode are ignored.
			@Override
			public void onFailed(String result) {
			}

		});
		ThreadEngine.getTe().postRunnable(ayRunnable);
	}

}
