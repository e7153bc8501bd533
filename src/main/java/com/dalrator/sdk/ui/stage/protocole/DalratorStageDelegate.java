package com.dalrator.sdk.ui.stage.protocole;

/**
 * Marks an activity that can show a level (UIViewAcitivity, the qrcode scanner, the video stage).
 * SpotLiveEngine.makeLevelTypeInstance builds one and getLevelTypeInstanceClass hands its class to
 * the intent that opens the level.
 */
public interface DalratorStageDelegate {

}
