package com.dalrator.sdk.ui.module.protocole;

/**
 * A module registered with SpotliveModelHandler for its transaction: it is told the level title,
 * asked to refresh once the level data arrive, and follows its screen's life (pause, resume, and
 * recycle when the screen goes away).
 */
public interface AyModuleUpdateInterface {

	public void setAyTitle(String titleName);

	public void updateList();

	public void showProgressDialog();

	/**
	 * These follow the screen's onPause and onResume, so work stopped in one can restart in the
	 * other.
	 */
	public void spotliveOnPause();

	public void spotliveOnResume();

	/** frees what the module holds (timers, players, bitmaps) when its screen is destroyed */
	public void ayRecycle();

}
