package com.dalrator.sdk.ui.module.suyun;

/**
 * One row of a delivery order's progress: the stop it belongs to (pathStep), the shipment status
 * it reaches, its text and time, whether it is done, the inTransit flag sent with the status
 * change, and whether an unloading photo is asked for (with its local path once taken).
 */
public class SuyunProcess {
	public int pathStep;
	public int orderState;
	public String processDesc;
	public String time;
	public boolean hasComplete;
	/**
	 * Sent with the status change exactly as it is stored here.
	 */
	public String inTransit;
	public boolean needUploadImg;
	/**
	 * Read only when needUploadImg is set.
	 */
	public String imgPath;
}
