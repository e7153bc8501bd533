package com.dalrator.sdk.beans.handler;

/**
 * One dazibao (wall post) to send: title, text (subtitle), the action code, the poster's email or
 * user id and the name of the attached image.
 */
public class Dazibao {

	/**
	 * Form name the post is sent under: "dazibao", or "forum" when a forum level opened the
	 * dazibao module. Set before the module is built.
	 */
	public static String FROM_NAME = "dazibao";

	/**
	 * The fields are set only by the constructor, so a post never changes after it is built. Null
	 * arguments are kept as null.
	 */
	private String title;
	private String subtitle;
	private String action;
	private String email;
	private String image;

	public Dazibao(String title, String subtitle, String action, String email, String image) {
		this.title = title;
		this.subtitle = subtitle;
		this.action = action;
		this.email = email;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getAction() {
		return action;
	}

	public String getEmail() {
		return email;
	}

	public String getImage() {
		return image;
	}
}
