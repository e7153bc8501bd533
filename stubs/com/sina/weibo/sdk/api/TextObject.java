// Stand-in for the Weibo SDK's TextObject (one-letter fields as its callers use them): the text of
// a share. d is the title, e the description, g the text sent.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String d;
	public String e;
	public String g;
}
