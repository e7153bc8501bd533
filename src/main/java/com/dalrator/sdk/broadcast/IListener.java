/*
 * Callback contract for pushing one update payload, of any type, to listeners.
 */
package com.dalrator.sdk.broadcast;

public interface IListener {

	/**
	 * 通知所有的Activity界面更新
	 */
	public void notifyAllActivity(Object data);

}
