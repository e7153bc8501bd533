/*
 * Builds one request from an HttpExchange, reading the whole body and gunzipping it when
 * Content-Encoding says gzip. A multipart body passes its file parts to the StandIn's store
 * method, keeping the returned path under each field name, and its text fields go into the
 * parameters. Otherwise, a body starting with "{" is parsed as JSON, and other non-empty text that
 * does not start with "[" is parsed as a form. Query pairs are added to the parameters last and
 * never replace a body value.
 */
package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One request to the server stand-in: method, path, query, headers, body, and the parameters read
 * from a JSON body, a form or a multipart body (whose files are stored and served back).
 */
public final class Request {
	public final String method;
	public final String path;
	public final String body;
	public final Map<String, String> query = new HashMap<String, String>();
	/** Multipart file fields: field name -> the path the stored file is served under. */
	public final Map<String, String> files = new HashMap<String, String>();
	private final Map<String, List<String>> headers;
	private final JSONObject params = new JSONObject(true);

	Request(StandIn standIn, HttpExchange ex) throws Exception {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		headers = ex.getRequestHeaders();
		byte[] raw = read(ex.getRequestBody());
		if ("gzip".equalsIgnoreCase(header("Content-Encoding"))) {
			raw = read(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
		}
		String contentType = header("Content-Type") == null ? "" : header("Content-Type");
		if (contentType.startsWith("multipart/")) {
			body = "";
			readMultipart(standIn, raw, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else {
			body = new String(raw, StandardCharsets.UTF_8);
			String trimmed = body.trim();
			if (trimmed.startsWith("{")) {
				try {
					params.putAll(JSON.parseObject(trimmed));
				} catch (Exception notJson) {
					// kept as text in body
				}
			} else if (!trimmed.isEmpty() && !trimmed.startsWith("[")) {
				parseForm(trimmed, params);
			}
		}
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			JSONObject qp = new JSONObject(true);
			parseForm(q, qp);
			for (String k : qp.keySet()) {
				query.put(k, qp.getString(k));
				if (!params.containsKey(k)) {
					params.put(k, qp.getString(k));
				}
			}
		}
	}

	/** The JSON body's fields, or the form / multipart text fields, plus the query. */
	public JSONObject params() {
		return params;
	}

	public String param(String name) {
		return params.getString(name);
	}

	public String header(String name) {
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
				return e.getValue().get(0);
			}
		}
		return null;
	}

	public String cookie(String name) {
		String all = header("Cookie");
		if (all != null) {
			for (String c : all.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
					return c.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/** The app the request is made for: the header the app sends its secret key in. */
	public String appKey() {
		return header("Aysecret");
	}

	private static void parseForm(String form, JSONObject into) throws Exception {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!k.isEmpty()) {
				into.put(k, v);
			}
		}
	}

	private void readMultipart(StandIn standIn, byte[] raw, String boundary) throws Exception {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null) {
				continue;
			}
			if (fileName != null) {
				files.put(name, standIn.store(fileName, bytes));
			} else {
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 2;
		return head.substring(start, head.indexOf('"', start));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
