package com.dalrator.standin;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the server stand-in sends back: a status, a content type and the bytes. */
public final class Reply {
	final int status;
	final String contentType;
	final byte[] body;
	/** Extra response headers (name, value), such as the cookies a login sets. */
	final List<String[]> headers = new ArrayList<String[]>();

	private Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Reply of(int status, String contentType, byte[] body) {
		return new Reply(status, contentType, body);
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds a response header; the same name may be added more than once (Set-Cookie). */
	public Reply header(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	/** An endpoint's answer: a Reply as it is, a String as text, anything else as JSON. */
	static Reply of(Object answer) {
		if (answer instanceof Reply) {
			return (Reply) answer;
		}
		if (answer == null) {
			return status(404, "not found");
		}
		String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
		return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
