package com.dalrator.sdk.ui.module.protocole;

/**
 * A module registered with SpotliveModelHandler for its transaction: it is told the level title
 * and asked to refresh once the level data arrive.
 */
public interface AyModuleUpdateInterface {

	public void setAyTitle(String titleName);

	public void updateList();

	public void showProgressDialog();

}
