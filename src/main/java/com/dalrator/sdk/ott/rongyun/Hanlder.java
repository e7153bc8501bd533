/*
 * Holds the nested token, status code and user id from a token response.
 */
package com.dalrator.sdk.ott.rongyun;

public class Hanlder {
	public String token;
	public int code;
	public String userId;
}
