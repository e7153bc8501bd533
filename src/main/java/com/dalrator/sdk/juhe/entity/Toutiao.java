package com.dalrator.sdk.juhe.entity;

/**
 * Fastjson fills these fields by name from each entry in the news response's "data" array.
 * Some entries carry a type, others only a category.
 */
public class Toutiao {
	/**
	 * Field names must equal the response keys, spelling and underscores included, or Fastjson
	 * leaves that field null.
	 */
	public String title;
	public String date;
	public String type;
	public String category;
	public String thumbnail_pic_s;
	public String url;
}
