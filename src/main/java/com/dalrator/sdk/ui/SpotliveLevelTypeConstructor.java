package com.dalrator.sdk.ui;

import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.stage.base.OnlyForVideoActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;

/**
 * Each factory method stores the new delegate in dalratorStageDelegate before returning it, so the
 * field always holds the most recently made instance.
 */
public class SpotliveLevelTypeConstructor {
	DalratorStageDelegate dalratorStageDelegate;

	private DalratorStageDelegate allocDefaultActivity() {
		dalratorStageDelegate = new UIViewAcitivity();
		return dalratorStageDelegate;
	}

	private DalratorStageDelegate allocDefaultNoTranslateActivity() {
		dalratorStageDelegate = new OnlyForVideoActivity();
		return dalratorStageDelegate;
	}

	public DalratorStageDelegate makeInstance() {
		return allocDefaultActivity();
	}

	public DalratorStageDelegate makeQrcodeInstance() {
		dalratorStageDelegate = new QrCodeScannerActivity();
		return dalratorStageDelegate;
	}
	
	/**
	 * Returns an OnlyForVideoActivity rather than the default UIViewAcitivity.
	 */
	public DalratorStageDelegate makeVideoInstance(){
		return allocDefaultNoTranslateActivity();
	}
}
