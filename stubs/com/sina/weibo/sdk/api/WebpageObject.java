// Stand-in for the Weibo SDK's WebpageObject (one-letter names as its callers use them): a web
// page link to share. a is the page URL, c_3 its id, d the title, e the description, g the
// default text; a(Bitmap) sets the thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {

	public String a;
	public String c_3;
	public String d;
	public String e;
	public String g;
	public byte[] thumbData;

	public void a(Bitmap thumb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
