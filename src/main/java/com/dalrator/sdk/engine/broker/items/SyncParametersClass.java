package com.dalrator.sdk.engine.broker.items;

/**
 * Parameters of one sync request, read by Req_Read_SyncStatus(SyncParametersClass).
 */
public class SyncParametersClass {
	/**
	 * Sent with an Ayforce header when true.
	 */
	public boolean ayforce = false;
	/**
	 * How many levels below the parent the server returns; 0 is not sent.
	 */
	public int deepness = 0;
	public boolean dumpAll;
	/**
	 * Child change date of the parent; "0" asks for everything.
	 */
	public String modifyTime;
	public String nextLevelParentId;
	/**
	 * A boxed Long, so it stays null until set, unlike the primitive fields.
	 */
	public Long offsetId;
	/**
	 * 1 first sync, 2 update, 3 history (Req_Read_SyncStatus.sync, update, history).
	 */
	public int operation;
	public String useAsMacro;
	/**
	 * Defaults to 1, while every other field starts at false, 0 or null.
	 */
	public int embedTapImg = 1;
}
