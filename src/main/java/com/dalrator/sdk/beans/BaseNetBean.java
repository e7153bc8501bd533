/*
 * Serializable holder for a network reply's data string, error code, message, status and kind.
 */
package com.dalrator.sdk.beans;

import java.io.Serializable;

public class BaseNetBean implements Serializable {
	public String data;
	public int err;
	public String msg;
	public String status;
	public String kind;
}
