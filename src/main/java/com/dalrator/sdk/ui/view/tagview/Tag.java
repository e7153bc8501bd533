package com.dalrator.sdk.ui.view.tagview;

import java.io.Serializable;

/**
 * One tag of a TagListView (e.g. an attribute value of a product): its id, title, whether it is
 * chosen and whether it can be chosen at all.
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private boolean isChecked;
	private boolean canClick = true;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isCanClick() {
		return canClick;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}
}
