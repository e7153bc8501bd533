package com.dalrator.sdk.ui.stage.protocole;

/**
 * A background layout fed by the images of the current transaction.
 */
public interface DalratorBgLayoutInterface {

	/**
	 * @return how many background images the transaction holds
	 */
	public int getBgSizeFromTransaction();

}
