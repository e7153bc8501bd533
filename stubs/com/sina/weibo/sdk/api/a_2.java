// Stand-in for the Weibo SDK's WeiboMultiMessage, under the name its callers use: a is the text,
// b the image, c_3 the web page of one share.
package com.sina.weibo.sdk.api;

public class a_2 {

	public TextObject a;
	public ImageObject b;
	public WebpageObject c_3;
}
