/*
 * Mutable width and height pair, both zero by default, with a readable toString.
 */
package com.dalrator.sdk.beans;

public class DownloadImageSize{
	public int w = 0;
	public int h = 0;
	
	public String toString(){
		return "DownloadImageSize [w=" + w + ", h=" + h + "]";
	}
}
