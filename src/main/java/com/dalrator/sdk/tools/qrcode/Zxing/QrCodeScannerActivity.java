/*
 * Runs a camera barcode scanner and acts on each decoded text according to an action code read in
 * onCreate. onResume builds a fresh CameraManager and opens the camera once a preview surface
 * exists, either directly or through surfaceCreated. Creating the CaptureActivityHandler in
 * initCamera is what starts scanning; decoded results come back through handleDecode. handleDecode
 * then opens a URL, looks up an order or product, or returns the code to the caller. onPause tears
 * this down in reverse order, and onActivityResult offers a second path that decodes a QR code
 * from a picked gallery image.
 */
package com.dalrator.sdk.tools.qrcode.Zxing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.neworder.BaseOrderDetails;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.qrcode.Zxing.camera.CameraManager;
import com.dalrator.sdk.tools.qrcode.Zxing.widgets.ViewfinderView;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScannerActivity extends DalratorActivity implements
		SurfaceHolder.Callback, DalratorStageDelegate{

	/**
	 * Rebuilt on every onResume and closed in onPause, so it must not be cached across a pause.
	 */
	private CameraManager cameraManager;
	/**
	 * Non-null only while scanning runs; it is cleared in onResume and onPause, and
	 * decodeOrStoreSavedBitmap uses null to mean results must be held.
	 */
	private CaptureActivityHandler handler;
	private Result savedResultToShow;
	private ViewfinderView viewfinderView;
	/**
	 * Records whether the preview surface currently exists. onResume reads it to choose between
	 * opening the camera now and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on each resume and passed unchanged into the CaptureActivityHandler
	 * constructor, as are the hints and character set.
	 */
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;

	private TextView_Login textview;
	private TextView qrCodeTitle;
	private ImageView qrCodeHistory;
	private RelativeLayout titleLayout;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private IntentSource source;
	private String appUrlInfoQrcode;//二维码 的url
	/**
	 * Kept so onDestroy can stop a lookup that is still running when the activity is destroyed.
	 */
	private GetAppInfoTask getLikeUrl;
	
	private ImageView qrCodeAbout;
	
	/**
	 * Kept so handleDecode can put the scanned code into it and return it as the activity result.
	 */
	private Intent intent;
	/************* 逻辑代码分段 *****************/
	private int action_current = action_default;

	public static final String action_Key = "qrcode_action_key";
	
	/** 默认跳到指定的 URL**/
	public static final int action_default = 1;
	/** 懒老板单据：扫码后查询单据并显示单据详情 */
	public static final int action_LazyBossSingleOrder_checkOnly = 2;
	/** 懒老板单据：扫码后查询单据并显示单据详情 */
	public static final int action_LazyBossSingleOrder_writeLocal = 3;
	/** 条形码跳转产品详情**/
	public static final int action_Tiaoxingma_check_ProductDetails = 4;
	/**扫码验券**/
	public static final int action_Voucher = 5; 
	/**扫码后将结果作为推荐码返回给调用方**/
	public static final int action_YX_code_tuijian = 6;
	/**扫码后按扫到的编码查询订单并显示订单详情**/
	public static final int action_Chihuo_scanner_ok = 7;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles an image picked for decoding. The file path is read from the MediaStore DATA
		// column, and the method returns silently if the query gives no cursor, no row or no path.
		// A readable code that passes checkUrl is looked up directly, without the creatNewAyfo
		// rewrite, and that task is not stored in getLikeUrl.
		if(requestCode == DazibaoModule.RESULT_DECODE_IMAGE_ZXING_onScanner && resultCode == RESULT_OK && data!=null){
			// 获取选中图片的路径
			AyLog.d("ImagePath", "上传本地图片入口:onActivityResult");
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}
			String picturePath = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
			}
			cursor.close();
			if (picturePath == null) {
				return;
			}
			
			Bitmap scanBitmap = AyQrcodeModule.decodeScanImage(picturePath);
			String QR_code = AyQrcodeModule.readQRImage(scanBitmap);
			
			if(QR_code == null){
				Toast.makeText(this,getResources().getString(ResourceIndex.getResourceId("R.string.scanner_no_parsing"))
						,Toast.LENGTH_SHORT).show();
			} else if (MousekeTools.checkUrl(QR_code)) {
				new GetAppInfoTask(QR_code, this).execute(new String[0]);
			} else {
				GetAppInfoTask.showLinkWebUrlDialog(QR_code, this);
			}
		}
	}
	
	
	/************* 逻辑代码分段 *****************/

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex.getResourceId("R.layout.scan"));
		this.initWindow();
		this.initWidgets();
		CrashApplication.getInstance().addActivity(this);
		intent = getIntent();
		// 逻辑分段
		action_current = intent.getIntExtra(action_Key, 0);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Transmit transmit = (Transmit) bundle.getSerializable("transmit");
			if(transmit!=null){
				try {
					JSONObject jsonObject = new JSONObject(transmit.jsonString);
					action_current = jsonObject.getInt(action_Key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// This must run after initWidgets, because initWidgets sets the title to "扫一扫" and this
		// switch replaces it only for voucher scanning.
		switch (action_current) {
		case action_Voucher:
			qrCodeTitle.setText("扫码验券");
			break;
		default:
			break;
		}
	}
	
	private void initWidgets(){
		this.viewfinderView = (ViewfinderView) findViewById(ResourceIndex
				.getResourceId("R.id.viewfinder_view"));
		textview = (TextView_Login) findViewById(ResourceIndex.getResourceId("R.id.shuoming"));
		textview.setTextColor(ThemeColors.white);
		textview.setText((getResources().getString(ResourceIndex.getResourceId("R.string.qrcode_text"))));
		
		// Top margin of the hint text, in pixels. For example, a 1080×1920 screen gives 1920/6 +
		// 1080*3/4 + 1920/40 = 320 + 810 + 48 = 1178.
		int top=(SpotliveTabBarRootActivity.getScreenHeight()/6)+(SpotliveTabBarRootActivity.getScreenWidth()*3/4)
				+(SpotliveTabBarRootActivity.getScreenHeight()/40) ;
		
		int padding = (int) MousekeTools.getRightSize(20.0f,0, 0);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params1.topMargin =top;
		textview.setLayoutParams(params1);
		textview.setPadding(padding, 0, 0, 0);
		titleLayout = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.maxListSize));
		titleLayout.setBackgroundColor(AppHelper.themeColor);
		qrCodeTitle = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		// 设置尺寸
		qrCodeTitle.setVisibility(View.VISIBLE);
		qrCodeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppHelper.defaultSpacing);

		qrCodeHistory = (ImageView) titleLayout
				.findViewById(ResourceIndex.getResourceId("R.id.title_share"));

		qrCodeTitle.setText("扫一扫");
		qrCodeTitle.setTextColor(AppHelper.textColor);
		qrCodeHistory.setImageResource(AppHelper.shareIconRes);

		// The title bar's share icon acts here as a close button; AvoidDoubleClick.clickAble gates
		// repeated taps before finishing.
		qrCodeHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					QrCodeScannerActivity.this.finish();
				}
			}
		});
		this.surfaceView = (SurfaceView) findViewById(ResourceIndex
				.getResourceId("R.id.preview_view"));
		this.surfaceHolder = surfaceView.getHolder();
		// Starts false, so the first onResume registers the surface callback instead of opening
		// the camera.
		this.hasSurface = false;
		this.inactivityTimer = new InactivityTimer(this);
		this.beepManager = new BeepManager(this);
		this.ambientLightManager = new AmbientLightManager(this);

		PreferenceManager.setDefaultValues(this,
				ResourceIndex.getResourceId("R.xml.preferences"), false);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new manager is needed because onPause closes the driver. The handler is nulled so that
		// initCamera builds a fresh one for this manager.
		this.cameraManager = new CameraManager(this);
		viewfinderView.setCameraManager(cameraManager);
		this.handler = null;
		this.resetStatusView();
		// If the surface survived the pause, the camera opens immediately; otherwise
		// surfaceCreated opens it later.
		if (hasSurface)
			this.initCamera(surfaceHolder);
		else
			this.surfaceHolder.addCallback(this);
		beepManager.updatePrefs();
		ambientLightManager.start(cameraManager);
		inactivityTimer.onResume();

		this.source = IntentSource.NONE;
		this.decodeFormats = null;
		this.characterSet = null;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
	}

	@Override
	protected void onPause() {
		// The handler is stopped and cleared before the camera driver is closed, so no decode
		// messages are posted against a closed camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeDriver();
		// The callback was registered in onResume only when no surface existed, so it is removed
		// only in that same case.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(ResourceIndex
					.getResourceId("R.id.preview_view"));
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		MousekeTools.stopAsyncTask(getLikeUrl);
		MousekeTools.unbindDrawables(textview);
		super.onDestroy();
	}

	/**
	 * The bitmap argument is ignored. Without a handler, the result is parked in
	 * savedResultToShow. With a handler, a new or parked result is posted as a decode_succeeded
	 * message and the parked slot is cleared. initCamera calls this with nulls so that only a
	 * parked result is sent.
	 */
	private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
		// Bitmap is not used
		if (handler == null) {
			savedResultToShow = result;
		} else {
			if (result != null) {
				savedResultToShow = result;
			}
			if (savedResultToShow != null) {
				Message message = Message.obtain(handler,
						ResourceIndex.getResourceId("R.id.decode_succeeded"),savedResultToShow);
				handler.sendMessage(message);
			}
			savedResultToShow = null;
		}
	}

	private String creatNewAyfo(String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path.equals("/ayrest/appinfo")) {
			String[] array = url.split("id=");
			url = AppHelper.baseUrl + "/ayfo" + "?id=" + array[1];
		} else if (path.equals("/ayfo")) {
			String[] array = url.split("id=");
			url = AppHelper.baseUrl + uri.getPath() + "?id=" + array[1];
		}
		return url;

	}

	/**
	 * Called with each decoded result. It shows the barcode, beeps, and shuts down the inactivity
	 * timer before dispatching on action_current.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode,
			float scaleFactor) {
		this.inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		this.beepManager.playBeepSoundAndVibrate();
		inactivityTimer.shutdown();
		appUrlInfoQrcode = rawResult.getText();
		switch (action_current) {
		case action_Voucher:
			MousekeTools.showToast("易享生活验券", this);
			break;
		case action_LazyBossSingleOrder_checkOnly:
			checkOrder(appUrlInfoQrcode, false);
			break;
		case action_LazyBossSingleOrder_writeLocal:
			checkOrder(appUrlInfoQrcode, true);
			break;
		case action_Tiaoxingma_check_ProductDetails:
			showProductDetails(appUrlInfoQrcode);
			break;
		case action_YX_code_tuijian:
			// Hands the raw scanned text back to the launching activity under "yx_backCodeKey" and
			// closes the scanner.
			intent.putExtra("yx_backCodeKey", appUrlInfoQrcode);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case action_Chihuo_scanner_ok:
			getOrderByScanner(appUrlInfoQrcode);
			break;
		// This empty case falls through on purpose, so the default action and unknown codes both
		// go to switchZApp.
		case action_default:

		default:
			switchZApp(appUrlInfoQrcode);
			break;
		}
	}
	
	/**
	 * Requests AppHelper.invoiceLookupUrl + the scanned text. A parsed order is placed in the
	 * static BaseOrderDetails.orderClass before the details frame opens. An unparsable response or
	 * a failure does nothing, and unlike checkOrder the scanner stays open.
	 */
	private void getOrderByScanner(final String orderId) {
		String url = AppHelper.invoiceLookupUrl + orderId;
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(this);
		task.setRequestUrl(url, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				OrderResponseItem temp = OrderResponseItem.getOrderResponseItem(response, null);
				if (temp == null) {
					return;
				}
				BaseOrderDetails.orderClass = temp;
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Chihuo_OrderDetails, QrCodeScannerActivity.this);
			}

			@Override
			public void onFailed(String failInfo) {

			}
		});
		task.execute();
	}

	/**
	 * 查询订单信息，成功后显示订单详情页面
	 * @param order_code 订单号
	 * @param isLaterShow 当前未使用
	 */
	private void checkOrder(final String order_code,final boolean isLaterShow) {
		// Requests AppHelper.invoiceUrl + the code. A parsed order is given role 3 and stored in
		// the static LazyBossOrderDetailsModule.orderClass, and only then is the next screen
		// opened and the scanner finished. A failure is ignored.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(this);
		task.setRequestUrl(AppHelper.invoiceUrl + order_code, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				OrderResponseItem temp = OrderResponseItem.getOrderResponseItem(response, null);
				if (temp != null) {
					temp.setRole(3);
					LazyBossOrderDetailsModule.orderClass = temp;
					MousekeTools.displayNextUi(null, null, 10109, "", null, SpotLiveEngine.userInfo, QrCodeScannerActivity.this);
					finish();
				}
			}

			@Override
			public void onFailed(String failInfo) {
				
			}
		});
		task.execute();
	}

	/**根据条码中的产品编码 去产品详情页面
	 */
	private void showProductDetails(final String code) {
		MerchantsTask task = new MerchantsTask("",
				7,
				code, 1, this);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String res) {
				// Only the first product in "options" is opened. A missing key or an empty list
				// shows nothing, while malformed JSON shows the "no matching product" dialog, as a
				// failed request does.
				try {
					JSONObject jsonObject = new JSONObject(res);
					if (jsonObject.has("options")) {
						List<MerchantsProduct> merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
						if (null != merchantsProducts && merchantsProducts.size()>0) {
							int options_id = merchantsProducts.get(0).getId();
							MerchantsProduct.showProductDetailsById(QrCodeScannerActivity.this,
									options_id+"");
						}
					}
				} catch (Exception e) {
					AyDialog.showSimpleMsgOnlyOk(QrCodeScannerActivity.this,
							"没有搜索到相关商品!");
				}
			}

			@Override
			public void onFailed(String fail) {
				AyDialog.showSimpleMsgOnlyOk(QrCodeScannerActivity.this,
						"没有搜索到相关商品!");
			}
		});
		task.execute();
	}

	/**判断是否是 Ayspot产生的url
	 * @param url
	 */
	private void switchZApp(String url) {
		// The check reads the field appUrlInfoQrcode rather than the parameter; handleDecode
		// passes the same value. A matching URL is rewritten and looked up through a task kept in
		// getLikeUrl, and any other text goes to the link dialog.
		if(MousekeTools.checkUrl(appUrlInfoQrcode)){
			appUrlInfoQrcode = creatNewAyfo(appUrlInfoQrcode);
			if(getLikeUrl!=null){
				getLikeUrl=null;
			}
			getLikeUrl = new GetAppInfoTask(appUrlInfoQrcode, QrCodeScannerActivity.this);
			getLikeUrl.execute(new String[] { appUrlInfoQrcode });
		}else{
			GetAppInfoTask.showLinkWebUrlDialog(appUrlInfoQrcode, QrCodeScannerActivity.this);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Returns early when there is no holder or the camera is already open, so repeated calls
		// from onResume and surfaceCreated open it only once.
		if (surfaceHolder == null) {
			return;
		}
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
			}
			// Flushes any result that was parked while the handler was null.
			decodeOrStoreSavedBitmap(null, null);
		} catch (IOException ioe) {

			return;
		} catch (RuntimeException e) {

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard avoids a second initCamera when the surface is created again while already
		// marked present.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}
	
	/**
	 * Rotations 0 and 90 map to landscape; 180, 270 and any other value map to reverse landscape.
	 */
	private int getCurrentOrientation() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_90:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		default:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
	}


	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	/**
	 * Queues a restart_preview message after delayMS only while a handler exists, but the
	 * viewfinder is made visible in either case.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(ResourceIndex.getResourceId("R.id.restart_preview"), delayMS);
		}
		resetStatusView();
	}
	
	/** 显示取景框**/
	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
	}
}
