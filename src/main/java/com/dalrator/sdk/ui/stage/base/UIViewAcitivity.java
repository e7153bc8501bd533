/*
 * Hosts one module view inside an activity whose page settings come from the "next_ui" shared
 * preferences rather than from the intent. onCreate loads the type, ids and theme, builds an
 * AyTransaction from them and calls initMainUi. initMainUi asks SpotLiveEngine.instance for a
 * SpotliveModule, hands it the intent extras and saved state, sets it as the content view and
 * starts it with the transaction. After that, lifecycle callbacks, the back key, broadcast
 * messages and activity results are forwarded to that module. The activity registers with
 * ListenerManager in onCreate and unregisters in onDestroy, where it also stops the transaction's
 * tasks and recycles the module.
 */
package com.dalrator.sdk.ui.stage.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.broadcast.IListener;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.imagecache.SmartImageTask;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.Serializable;

@SuppressLint("ResourceAsColor")
public class UIViewAcitivity extends DalratorActivity implements IListener,
		DalratorStageDelegate {
	/**
	 * notifyAllActivity maps these two payloads to hideTitle and showTitle instead of passing them
	 * on to the module.
	 */
	public static final String showTitle_notify = "showTitle_notify";
	public static final String hideTitle_notify = "hideTitle_notify";
	/**
	 * initMainUi reads the intent extra through the same "transmit" literal, so both must stay
	 * equal.
	 */
	public static final String transmitKey = "transmit";

	/**
	 * Stays null when the engine instance is missing or returns no module, and onDestroy sets it
	 * back to null, so lifecycle callbacks check it before use.
	 */
	public SpotliveModule spotliveModule;

	/**
	 * Must run after onCreate has filled type, theme, spotLayout and transaction. The object,
	 * transmit, saved state and task tag are set before setContentView and initSpotliveModuleUi,
	 * and setAndStart runs last.
	 */
	private void initMainUi(Bundle savedInstanceState) {
		Intent intent = getIntent();
		spotliveModule = SpotLiveEngine.instance.makeModuleTypeInstance(type,
				theme, spotLayout, this);
		if (spotliveModule != null) {
			Bundle bundle = intent.getExtras();
			// The same extra feeds two setters: it becomes the module's object only when the
			// module has none yet, and whenever extras exist it is cast to Transmit for
			// setTransmit.
			if (spotliveModule.getObject() == null && bundle != null) {
				Serializable object = bundle
						.getSerializable("transmit");
				spotliveModule.setObject((Object) object);
			}
			if (bundle != null) {
				Transmit transmit = (Transmit) bundle
						.getSerializable("transmit");
				spotliveModule.setTransmit(transmit);
			}
			spotliveModule.setSavedInstanceState(savedInstanceState);
			spotliveModule.setTaskTag(taskTag);
			setContentView(spotliveModule);
			spotliveModule.initSpotliveModuleUi();
			if(MousekeTools.isTaokeH5()){
				spotliveModule.hideTitle() ;
			}
			// When specialModeFlag is set, initWindow is skipped and the window keeps its default
			// setup.
			if (!AppHelper.specialModeFlag)
				initWindow();
			// The extra defaults to false, so the middle image appears only when the caller asks
			// for it.
			if (intent.getBooleanExtra("showTitle_img_middle", false))
				spotliveModule.showImgMiddle();
			spotliveModule.setAndStart(transaction);
		}
	}

	/**
	 * These fields are loaded from SpotLiveEngine.userInfo in onCreate. Missing keys default to 0
	 * or "".
	 */
	private Long itemId;
	private Long spotLayout;
	private int type;
	private String theme;
	private Long parentId;
	private AyTransaction transaction;

	@Override
	protected void afterPressedHome() {
		super.afterPressedHome();
		if (spotliveModule != null)
			spotliveModule.watchHome();
	}

	@Override
	public SpotliveModule getModuleLayout() {
		return spotliveModule;
	}

	@Override
	public void notifyAllActivity(Object message) {
		if (spotliveModule == null)
			return;
		if (message == null)
			return;
		if (message.equals(hideTitle_notify)) {
			spotliveModule.hideTitle();
		} else if (message.equals(showTitle_notify)) {
			spotliveModule.showTitle();
		} else {
			spotliveModule.getBroadCastMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// Gallery picks turn the content Uri into a file path through the MediaStore DATA column.
		// With no cursor, the Uri's own path is used. An exception leaves picturePath null, and
		// then nothing is sent.
		if ((requestCode == DazibaoModule.RESULT_LOAD_IMAGE || requestCode == DazibaoModule.RESULT_DECODE_IMAGE_ZXING)
				&& resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor == null) {
				picturePath = selectedImage.getPath();
			} else {
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (picturePath != null) {
				spotliveModule.sendInitImageMessage(picturePath);
			}
		} else if (requestCode == DazibaoModule.RESULT_TAKE_PHOTO
				&& resultCode == RESULT_OK) {
			// The camera screen returns the saved file path under the DalratorCamera.ImagePath
			// key.
			String imagePath = data
					.getStringExtra(DalratorCamera.ImagePath);
			spotliveModule.sendInitImageMessage(imagePath);
		} else if (requestCode == DazibaoModule.RESULT_CropImage
				&& resultCode == RESULT_OK) {
			String cropImagePath = data.getStringExtra("after_crop_image");
			// Crop results go through sendCropImageMessage instead of sendInitImageMessage.
			spotliveModule.sendCropImageMessage(cropImagePath);
		} else if (requestCode == DazibaoModule.RESULT_Address_info
				&& resultCode == RESULT_OK) {
			String addressInfo = data.getStringExtra("addressInfo");
			spotliveModule.sendInitImageMessage(addressInfo);
		} else if (requestCode == DazibaoModule.RESULT_Common_Route
				&& resultCode == RESULT_OK) {
			String addressInfo = data.getStringExtra("commonRoute");
			spotliveModule.sendInitImageMessage(addressInfo);
		} else if (requestCode == DazibaoModule.RESULT_Suyun_Time
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("time_choosed");
			spotliveModule.sendInitImageMessage(timeChoosed);
		} else if (requestCode == DazibaoModule.RESULT_posting_success
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("post_result");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_MM_choose_city
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("WLSJ_chooseAddress");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_MM_choose_kind
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("MM_chooseKind");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_LazyBoss_choose_kind
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("LazyBoss_chooseKind");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_LazyBoss_choose_kind
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("LazyBoss_chooseKind");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_LazyBoss_choose_city
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("LazyBoss_chooseCity");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_LoveCity_choose_shangquan
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("LoveCity_chooseShangquan");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_Address_From
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("address_from");
			spotliveModule.sendInitImageMessage(timeChoosed);

		} else if (requestCode == DazibaoModule.RESULT_MM_choose_location
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("MM_choosePoint");
			spotliveModule.sendInitImageMessage(timeChoosed);
		} else if (requestCode == DazibaoModule.RESULT_LazyBoss_peisongyuan
				&& resultCode == RESULT_OK) {
			// No extra is read here, and the empty string alone tells the module this request
			// finished.
			spotliveModule.sendInitImageMessage("");
		} else if (requestCode == DazibaoModule.RESULT_Search_keyword
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("searchKeyWord_back");
			spotliveModule.sendInitImageMessage(timeChoosed);
		} else if (requestCode == DazibaoModule.RESULT_YX_CODE_tuijian
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("yx_backCodeKey");
			spotliveModule.sendInitImageMessage(timeChoosed);
		} else if (requestCode == DazibaoModule.RESULT_Date
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("choose_date");
			spotliveModule.sendInitImageMessage(timeChoosed);
		} else if (requestCode == DazibaoModule.RESULT_Choose_SingleCity
				&& resultCode == RESULT_OK) {
			String timeChoosed = data.getStringExtra("chooseSingleCity");
			spotliveModule.sendInitImageMessage(timeChoosed);
			} else if (requestCode == DazibaoModule.RESULT_Choose_Single_bottom
					&& resultCode == RESULT_OK) {
				String timeChoosed = data.getStringExtra("choose_single_bottom");
				spotliveModule.sendInitImageMessage(timeChoosed);
			} else if (requestCode == DazibaoModule.RESULT_share_back
					&& resultCode == RESULT_OK) {
				String timeChoosed = data.getStringExtra("platform_Tag");
				spotliveModule.sendInitImageMessage(timeChoosed);
			} else if (requestCode == DazibaoModule.RESULT_input_password
					&& resultCode == RESULT_OK) {
				String timeChoosed = data.getStringExtra("inputPassWord");
				spotliveModule.sendInitImageMessage(timeChoosed);
		}
		// 银联支付返回
		try {
			// Runs after the requestCode chain for every non-null result, whatever the request
			// code, and returns when "pay_result" is null or empty. Matching is case-insensitive:
			// success, fail and cancel call the matching module hook and pick the dialog text. Any
			// other value leaves str empty but still shows the dialog. Exceptions, such as those
			// from a null extras bundle, are caught and printed.
			String str = "";
			Bundle bundle = data.getExtras();
			String result = bundle.getString("pay_result");
			if(result==null || result.equals("")){
				return;
			}
			if(result.equalsIgnoreCase("success")){
				str = "支付成功！";
				spotliveModule.onYinlianSuccess();
			}else if(result.equalsIgnoreCase("fail")){
				str = "支付失败！";
				spotliveModule.onYinlianFailed();
			}else if(result.equalsIgnoreCase("cancel")){
				str = "用户取消了支付";		
				spotliveModule.onYinlianCancel();
			}
			AyDialog.showSimpleMsgOnlyOk(this, str);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager close_oom = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		MousekeTools.setConfigCallback(close_oom);
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = getSharedPreferences("next_ui",
					Activity.MODE_PRIVATE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		type = SpotLiveEngine.userInfo.getInt("type", 0);
		itemId = SpotLiveEngine.userInfo.getLong("itemId", 0);
		theme = SpotLiveEngine.userInfo.getString("theme", "");
		spotLayout = SpotLiveEngine.userInfo.getLong("spotlayout", 0l);
		parentId = SpotLiveEngine.userInfo.getLong("parentId", 0);
		// Pushed before the UI is built. The back key later pops it through
		// ActivityStack.popAndFinish.
		ActivityStack.push(UIViewAcitivity.this);
		// Without an engine instance, no transaction or module is created, yet the activity still
		// registers as a listener below.
		if (SpotLiveEngine.instance != null) {
			if (type != 7) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (AppHelper.specialModeFlag)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			transaction = new AyTransaction(itemId, parentId);
			long spotLayoutId = spotLayout;
			// A numeric theme overrides the layout id. For example, theme "42" gives 42, while "0"
			// falls back to spotLayout. "" or "abc" throw NumberFormatException, which is caught
			// and also falls back to spotLayout.
			if (theme != null) {
				try {
					spotLayoutId = Long.parseLong(theme);
					if (spotLayoutId == 0) {
						spotLayoutId = spotLayout;
					}

				} catch (Exception e) {
					spotLayoutId = spotLayout;
				}
			}
			transaction.setSpotLayout(spotLayoutId);
			initMainUi(savedInstanceState);
		}
		// Paired with unRegisterListener in onDestroy, so broadcasts stop reaching a destroyed
		// activity.
		ListenerManager.getInstance().registerListtener(this);
	}

	@Override
	protected void onDestroy() {
		// The config callback is cleared before super.onDestroy. Image tasks are cancelled for
		// every type, and only the engine's transaction tasks depend on the type check below.
		MousekeTools.setConfigCallback(null);
		super.onDestroy();
		ListenerManager.getInstance().unRegisterListener(this);
		SmartImageTask.cancelAllTasks();
		if (SpotLiveEngine.instance != null) {
			if (transaction != null) {
				// module types 10020 and 10021 keep their tasks running
				boolean recylePage = true;
				if ((type == 10020 || type == 10021))
					recylePage = false;
				if (recylePage)
					SpotLiveEngine.instance.stopAsyncTask(transaction);
			}
		}
		// The module is recycled and both references are dropped, so the activity holds no module
		// or transaction after destruction.
		if (spotliveModule != null) {
			spotliveModule.ayRecycle();
			spotliveModule = null;
		}
		if (transaction != null) {
			transaction = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (spotliveModule == null || !spotliveModule.goBack())
				ActivityStack.popAndFinish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (spotliveModule != null)
			spotliveModule.spotliveOnPause();
	}

	@Override
	protected void onResume() {
		if (spotliveModule != null)
			spotliveModule.spotliveOnResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
