package com.dalrator.sdk.ui.stage.protocole;

/**
 * Result of a report sent to the server (RequestProcessor calls it back).
 */
public interface ReportInterface {

	/**
	 * reportSuccess reports success; reportUnSuccess reports failure.
	 */
	public void reportSuccess();

	public void reportUnSuccess();

}
