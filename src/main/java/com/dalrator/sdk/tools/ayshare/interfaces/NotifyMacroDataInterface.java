package com.dalrator.sdk.tools.ayshare.interfaces;

/**
 * Told when a macro level's data has been saved to the database (RequestProcessor calls it after
 * SaveDataToDbTask finishes), so the module can redraw from the new data.
 */
public interface NotifyMacroDataInterface {
	/**
	 * Takes no data; implementers re-read what they need from the database.
	 */
	void notifyMacro();
}
