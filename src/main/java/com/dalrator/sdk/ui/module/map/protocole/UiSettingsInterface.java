package com.dalrator.sdk.ui.module.map.protocole;

/**
 * The map's UI settings (zoom controls, gestures), as MapFunctionsInterface.getUiSettings hands
 * them out.
 */
public interface UiSettingsInterface {

}
