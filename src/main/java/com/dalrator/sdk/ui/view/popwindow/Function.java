package com.dalrator.sdk.ui.view.popwindow;

/**
 * One entry of a FunctionPopWindow: its icon, its name and the action number the caller switches
 * on.
 */
public class Function {

	/**
	 * imgRes 0 makes FunctionPopWindow hide the icon.
	 */
	public int action;
	public int imgRes;
	public String name;

}
