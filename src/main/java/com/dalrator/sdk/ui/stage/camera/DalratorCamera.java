/*
 * Runs a full-screen camera screen that previews through a SurfaceView, lets the user take a
 * photo, switch between front and back cameras, toggle the torch or pick an existing gallery
 * image, and returns the chosen file path to the caller. The surface callbacks open and release
 * the one Camera held in mCamera, and the button handlers, changeCamera, openEye and closeEye all
 * work on that same field. A shot goes takePicture, then pictureCallback, then save, which
 * rotates, recompresses and writes a JPEG to external storage and hands back its path; a gallery
 * pick goes through onActivityResult instead. Both routes put the path under the ImagePath extra
 * of the one result Intent made in onCreate and then finish the activity.
 */
package com.dalrator.sdk.ui.stage.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AnimaTextView;
import com.dalrator.sdk.ui.view.AnimaTextView.EndOfAnimationListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds at most one Camera at a time; mCamera is null before the surface exists and after it is
 * destroyed, so the two picture handlers check it before calling takePicture.
 */
public class DalratorCamera extends DalratorActivity {
	/**
	 * Extra key, the string "imgPath", under which both a captured photo and a gallery pick reach
	 * the caller.
	 */
	public static String ImagePath = "imgPath";
	/**
	 * Set by the CameraView constructor and reused by changeCamera to attach a newly opened camera
	 * to the same preview surface.
	 */
	private SurfaceHolder holder = null;
	private Camera mCamera = null;
	private Bitmap mBitmap = null;
	private String imgPath;
	private CameraView cv;
	/**
	 * 1 while the default back camera is in use and 0 after switching to the front one;
	 * changeCamera reads it to choose which facing to look for and flips it only when such a
	 * camera is found.
	 */
	private int cameraPosition = 1;
	private Intent intent;
	ImageView shanguangdeng_btn;
	private ImageView take_photo_btn, change_btn, ok_btn;
	private ImageView folder_btn;
	private RelativeLayout take_photo_layout;
	/**
	 * Plain int flags: light_state 0 means the next tap on the torch button tries to turn the
	 * torch on and 1 means it turns it off; xuanzhuan_state alternates between 0 and 1 on each
	 * switch tap.
	 */
	int state_light_open = 0, state_light_close = 1, state_xuanzhuan_before = 0, state_xuanzhuan_after = 1;
	int light_state = state_light_open, xuanzhuan_state = state_xuanzhuan_before;
	/**
	 * Request code of the gallery pick; onActivityResult handles only results carrying it.
	 */
	private static int RESULT_LOAD_IMAGE = 0;
	AnimaTextView animaTextView;
	/**
	 * Icon sizes in pixels, computed in onCreate from 140, 90 and 60 by MousekeTools.getRightSize.
	 */
	int other_imgSize, folder_imageSize, take_photo_imageSize;
	Bitmap light_open, light_close, xuanzhuan_before, xuanzhuan_after,
			folder_bm, back;

	/**
	 * Preview surface whose callbacks drive the camera lifecycle: open on create, reconfigure
	 * after a successful autofocus on change, release on destroy.
	 */
	class CameraView extends SurfaceView {
		public CameraView(Context context) {
			super(context);
			holder = getHolder();
			holder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Camera.open() with no argument opens the first back-facing camera, which
					// matches the starting cameraPosition of 1.
					mCamera = Camera.open();
					try {
						mCamera.setPreviewDisplay(holder);

						mCamera.setDisplayOrientation(MousekeTools
								.getPreviewDegree(DalratorCamera.this));
						mCamera.startPreview();
					} catch (IOException e) {
						// If the surface cannot be attached the camera is released at once and the
						// field cleared.
						mCamera.release();
						mCamera = null;
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					// Reconfiguration waits for a successful focus; a failed focus leaves the
					// settings made in surfaceCreated as they are.
					mCamera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success) {
								initCamera();
								camera.cancelAutoFocus();
							}
						}
					});

				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
			});
			// Push-buffer type is needed for camera preview on old platform levels and is ignored
			// on newer ones.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		/**
		 * Rebuilds the parameters (size from the supported list, JPEG at quality 90, flash off,
		 * continuous focus, 90-degree orientation) and restarts the preview. Any exception,
		 * including setParameters rejecting a value, is only logged and the steps after it are
		 * skipped.
		 */
		@SuppressLint("InlinedApi")
		private void initCamera() {
			try {
				Parameters parameters = mCamera.getParameters();
				List<Size> mSupportedPreviewSize = parameters
						.getSupportedPreviewSizes();
				// Example: with supported sizes 1920x1080 and 1280x720 the loop below takes
				// 1920x1080.
				int tempWidth = 0;
				int tempHeight = 0;
				// 多于一个尺寸时取第一个有效尺寸，否则为0
				if (mSupportedPreviewSize.size() > 1) {
					for (Size size : mSupportedPreviewSize) {
						if (size.width >= 0 && size.height >= 0) {
							tempWidth = size.width;
							tempHeight = size.height;
							break;
						}
					}
				}
				parameters.setPreviewSize(tempWidth, tempHeight);
				try {
					// A picture-size failure is swallowed so the remaining settings are still
					// applied.
					parameters.setPictureSize(tempWidth, tempHeight);
				} catch (Exception e) {
				}

				parameters.setPictureFormat(PixelFormat.JPEG);
				// Raw key for the camera's own JPEG encoder quality, separate from the
				// recompression quality chosen later in save.
				parameters.set("jpeg-quality", 90);

				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				// 连续对焦
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				// Must come before setParameters, because below level 8 it writes the rotation
				// into these parameters.
				setDispaly(parameters, mCamera);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				mCamera.cancelAutoFocus();
			} catch (Exception e) {
				AyLog.d("DalratorCamera", e.getMessage());
			}
		}

		private void setDispaly(Parameters parameters, Camera camera) {
			// Build.VERSION.SDK is the API level as a string; from level 8 the preview display is
			// rotated, below it only the rotation parameter for captured pictures is set.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				setDisplayOrientation(camera, 90);

			} else {
				parameters.setRotation(90);
			}

		}

		// 实现的图像的正确显示
		private void setDisplayOrientation(Camera camera, int angle) {
			// Looking the method up by name means a device without it fails here, where the
			// exception is only logged, rather than at a direct call.
			java.lang.reflect.Method downPolymorphic;
			try {
				downPolymorphic = camera.getClass().getMethod(
						"setDisplayOrientation", new Class[] { int.class });
				if (downPolymorphic != null)
					downPolymorphic.invoke(camera, new Object[] { angle });
			} catch (Exception e1) {
				Log.e("Came_e", "图像出错");
			}
		}
	}

	/**
	 * Receives the JPEG bytes from takePicture; when the camera reports a format other than JPEG
	 * nothing is returned and the activity stays open.
	 */
	public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			AyLog.d("camdbg", "onPictureTaken");
			if (camera.getParameters().getPictureFormat() == ImageFormat.JPEG) {
				imgPath = save(data);
				intent.putExtra(ImagePath, imgPath);
				// A null path from save reports RESULT_CANCELED, while the extra is still put, as
				// null, in the same Intent.
				DalratorCamera.this.setResult(imgPath != null ? Activity.RESULT_OK
						: Activity.RESULT_CANCELED, intent);
				finish();
			}
		}
	};

	/**
	 * Decodes the shot as RGB_565, rotates it upright by the preview degree, then recompresses it
	 * into a timestamped file under dalrator/dalratorCamera on external storage.
	 */
	private String save(byte[] data) {
		BufferedOutputStream outputStream = null;
		BitmapFactory.Options optionsImage = new BitmapFactory.Options();
		optionsImage.inPreferredConfig = Bitmap.Config.RGB_565; // 保存Bitmap的编码方式
		// These two flags let the decoder drop and re-decode pixel memory; the platform ignores
		// both from API 21.
		optionsImage.inPurgeable = true;
		optionsImage.inInputShareable = true;
		optionsImage.inJustDecodeBounds = false;
		mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				optionsImage);
		/* 转正 */
		Matrix matrix = new Matrix();
		int in_w = mBitmap.getWidth();
		int in_h = mBitmap.getHeight();
		/* 转正 */
		matrix.setRotate(MousekeTools.getPreviewDegree(DalratorCamera.this));
		// The rotated copy replaces mBitmap, so w and h below are after rotation: a 1280x720
		// capture turned by 90 degrees gives w 720 and h 1280.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, in_w, in_h, matrix, true);// 被旋转圖像

		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		String fileFolderPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + (File.separator + "/dalrator/dalratorCamera");
		File jpgFileFolder = new File(fileFolderPath);
		if (!jpgFileFolder.exists()) {
			// mkdirs also creates the "dalrator" parent when it is absent.
			jpgFileFolder.mkdirs();
		}
		// The name has one-second resolution, so two captures in the same second share a file;
		// createNewFile then leaves it and FileOutputStream overwrites it.
		imgPath = "/dalrator_android_"
				+ DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";// 给文件命名 当前时期
		File jpgFile = new File(fileFolderPath + imgPath);
		// From here imgPath holds the full path rather than just the file name.
		imgPath = jpgFile.getPath();
		try {
			jpgFile.createNewFile();
			int options = 100;
			// Quality falls as pixels rise: 400x400 (160000) keeps 100; 640x480 (307200) gives
			// 20480000/307200 = 66 by integer division; 1600x1280 (2048000) gives 10, which the
			// floor below lifts to 30.
			if (204800 < w * h) {
				options = 20480000 / (w * h);
			}
			// 像素越多质量越低，最低30
			if (options < 30) {
				options = 30;
			}

			outputStream = new BufferedOutputStream(
					new FileOutputStream(jpgFile));
			if (mBitmap != null && !mBitmap.isRecycled()) {
				// A false return from compress nulls the path, which pictureCallback turns into
				// RESULT_CANCELED.
				if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, options,
						outputStream)) {
					imgPath = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			imgPath = null;
		} finally {
			// Flush and close run even after a failure, and an error here also clears imgPath.
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					imgPath = null;
				}
			}
		}
		// The path is null when writing failed.
		return imgPath;
	}

	public DalratorCamera() {
	}

	/**
	 * Builds the screen: a FrameLayout with the CameraView under the inflated control layout,
	 * icons loaded by ResourceIndex name and scaled, and a click listener on each of the five
	 * buttons. Creating the CameraView is what later brings the surface callbacks that open the
	 * camera.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The one result Intent shared by pictureCallback and onActivityResult.
		intent = new Intent();

		take_photo_imageSize = (int) MousekeTools.getRightSize(140, 0, 0);
		folder_imageSize = (int) MousekeTools.getRightSize(90, 0, 0);
		other_imgSize = (int) MousekeTools.getRightSize(60, 0, 0);

		light_open = MousekeTools.getAyBitmap(AppHelper.loadRawBitmap(this,
				ResourceIndex.getResourceId("R.drawable.camera_light_open")),
				other_imgSize, other_imgSize);
		light_close = MousekeTools.getAyBitmap(AppHelper.loadRawBitmap(
				DalratorCamera.this, ResourceIndex
						.getResourceId("R.drawable.camera_light_close")),
				other_imgSize, other_imgSize);
		// The switch icons are 71/56 as wide as tall; if other_imgSize were 56 they would be 71 by
		// 56.
		xuanzhuan_before = MousekeTools.getAyBitmap(AppHelper.loadRawBitmap(
				DalratorCamera.this, ResourceIndex
						.getResourceId("R.drawable.camera_xuanzhuan_before")),
				other_imgSize * 71 / 56, other_imgSize);
		xuanzhuan_after = MousekeTools.getAyBitmap(AppHelper.loadRawBitmap(
				DalratorCamera.this, ResourceIndex
						.getResourceId("R.drawable.camera_xuanzhuan_after")),
				other_imgSize * 71 / 56, other_imgSize);
		back = MousekeTools.getAyBitmap(AppHelper.loadRawBitmap(
				DalratorCamera.this,
				ResourceIndex.getResourceId("R.drawable.camera_delay")),
				folder_imageSize, folder_imageSize);

		FrameLayout mFrameLayout = new FrameLayout(this);
		cv = new CameraView(this);
		// Added first, so the preview is drawn beneath the control layout.
		mFrameLayout.addView(cv);
		take_photo_layout = (RelativeLayout) View.inflate(this,
				ResourceIndex.getResourceId("R.layout.take_photo_layout"), null);
		mFrameLayout.addView(take_photo_layout);
		setContentView(mFrameLayout);

		take_photo_btn = (ImageView) take_photo_layout
				.findViewById(ResourceIndex
						.getResourceId("R.id.take_photo_btn"));
		take_photo_btn
				.setImageBitmap(MousekeTools.getAyBitmap(AppHelper
						.loadRawBitmap(DalratorCamera.this,
								ResourceIndex.getResourceId("R.drawable.camera")),
						take_photo_imageSize, take_photo_imageSize));
		take_photo_btn.setEnabled(true);
		take_photo_btn.setClickable(true);

		folder_btn = (ImageView) take_photo_layout
				.findViewById(ResourceIndex.getResourceId("R.id.folder_btn"));
		// Reads the first row of the media store to show a gallery thumbnail; when cursor is null
		// the thumbnail is skipped.
		String[] proj = { MediaStore.Images.Media.DATA };
		// Sort order is null, so which image comes first is up to the provider.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String imagePath = "";
			try {
				imagePath = cursor.getString(column_index);
				cursor.close();
				folder_bm = MousekeTools.getAyBitmap(
						BitmapFactory.decodeFile(imagePath), folder_imageSize,
						folder_imageSize);
			} catch (Exception e) {
			}
		}
			// Without a thumbnail the button keeps the layout's own image but still opens the
			// gallery.
			if (folder_bm != null) {
				folder_btn.setImageBitmap(folder_bm);
			}
			folder_btn.setClickable(true);
			folder_btn.setEnabled(true);
			ok_btn = (ImageView) take_photo_layout
					.findViewById(ResourceIndex.getResourceId("R.id.ok_btn"));
			ok_btn.setImageBitmap(back);
			ok_btn.setClickable(true);
			ok_btn.setEnabled(true);
			change_btn = (ImageView) take_photo_layout
					.findViewById(ResourceIndex
							.getResourceId("R.id.xuanzhuan_btn"));
			change_btn.setImageBitmap(xuanzhuan_before);
			change_btn.setEnabled(true);
			change_btn.setClickable(true);
			shanguangdeng_btn = (ImageView) take_photo_layout
					.findViewById(ResourceIndex
							.getResourceId("R.id.shanguangdeng_btn"));
			shanguangdeng_btn.setImageBitmap(light_close);
			shanguangdeng_btn.setEnabled(true);
			shanguangdeng_btn.setClickable(true);
			shanguangdeng_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Icon and state change only when openEye reports torch support; on a camera
					// without torch the button stays as it was.
					if (light_state == state_light_open) {
						if (openEye()) {
							shanguangdeng_btn.setImageBitmap(light_open);
							light_state = state_light_close;
						}
					} else {
						shanguangdeng_btn.setImageBitmap(light_close);
						light_state = state_light_open;
						closeEye();
					}
				}
			});
			change_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The torch is switched off first because changeCamera is about to release the
					// camera that holds it.
					if (light_state == state_light_close) {
						shanguangdeng_btn.setImageBitmap(light_close);
						light_state = state_light_open;
						closeEye();
					}
					// The icon swap and flag flip happen before changeCamera and do not depend on
					// whether a camera of the other facing exists.
					if (xuanzhuan_state == state_xuanzhuan_before) {
						change_btn.setImageBitmap(xuanzhuan_before);
						xuanzhuan_state = state_xuanzhuan_after;
					} else {
						change_btn.setImageBitmap(xuanzhuan_after);
						xuanzhuan_state = state_xuanzhuan_before;
					}
					changeCamera();
				}
			});

			animaTextView = (AnimaTextView) take_photo_layout
					.findViewById(ResourceIndex.getResourceId("R.id.animatxt"));

			// Delayed shot: starts the AnimaTextView zoom animation set up with 12 and takes the
			// picture only in its end listener, and only if a camera is still held then.
			ok_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					animaTextView.setAnimationTime(12, DalratorCamera.this);
					animaTextView
							.setAnimationListener(new EndOfAnimationListener() {
								@Override
								public void afterEndOfAnimation() {
									if (mCamera != null) {
										Log.i("camdbg", "mCamera.takePicture");

										mCamera.takePicture(null, null,
												pictureCallback);
									}
								}
							});
					animaTextView.startZoomAnimation();
				}
			});

			// 选择本地图片
			folder_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picked image comes back in onActivityResult under RESULT_LOAD_IMAGE.
					Intent i = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				}
			});

			take_photo_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shoots only when AvoidDoubleClick.clickAble() returns true; otherwise the
					// tap is ignored.
					if (AvoidDoubleClick.clickAble()) {
						if (mCamera != null) {
							Log.i("camdbg", "mCamera.takePicture");

							mCamera.takePicture(null, null, pictureCallback);
						}
					}

				}
			});

	}

	/**
	 * Recycles each icon bitmap that is still live and the last captured bitmap, then hands the
	 * control layout to MousekeTools.unbindDrawables; the camera itself is released in
	 * surfaceDestroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (light_open != null && !light_open.isRecycled()) {
			light_open.recycle();
			light_open = null;
		}
		if (light_close != null && !light_close.isRecycled()) {
			light_close.recycle();
			light_close = null;
		}
		if (xuanzhuan_before != null && !xuanzhuan_before.isRecycled()) {
			xuanzhuan_before.recycle();
			xuanzhuan_before = null;
		}
		if (xuanzhuan_after != null && !xuanzhuan_after.isRecycled()) {
			xuanzhuan_after.recycle();
			xuanzhuan_after = null;
		}
		if (folder_bm != null && !folder_bm.isRecycled()) {
			folder_bm.recycle();
			folder_bm = null;
		}
		if (back != null && !back.isRecycled()) {
			back.recycle();
			back = null;
		}

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		MousekeTools.unbindDrawables(take_photo_layout);
	}

	/**
	 * Scans camera ids for the facing opposite to cameraPosition, releases the current camera and
	 * opens the match on the same holder. If no camera of that facing exists the loop ends with
	 * the camera and cameraPosition unchanged. mCamera must be non-null, as getParameters is
	 * called on it in every pass.
	 */
	private void changeCamera() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			if (cameraPosition == 1) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(i);
					try {
						mCamera.setPreviewDisplay(holder);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// Portrait turns the preview by 90 degrees, landscape by 0.
					if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						parameters.set("orientation", "portrait");
						mCamera.setDisplayOrientation(90);
					} else {
						parameters.set("orientation", "landscape");
						mCamera.setDisplayOrientation(0);
					}

					mCamera.startPreview();
					// Set only after the new camera is previewing, so the next call looks for the
					// back camera.
					cameraPosition = 0;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(i);
					try {
						mCamera.setPreviewDisplay(holder);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						parameters.set("orientation", "portrait");
						mCamera.setDisplayOrientation(90);
					} else {
						parameters.set("orientation", "landscape");
						mCamera.setDisplayOrientation(0);
					}

					mCamera.startPreview();
					// Back to 1, so the next call looks for the front camera again.
					cameraPosition = 1;
					break;
				}
			}

		}
	}

	/**
	 * Opens the default camera only if none is held; the torch mode is then set on whichever
	 * camera is current, if that camera supports it.
	 */
	public boolean openEye() {
		// A camera reopened here after surfaceDestroyed uses the default id and is not attached to
		// the preview surface.
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		Camera.Parameters mCParameters = mCamera.getParameters();
		mCamera.startPreview();
		mCParameters = mCamera.getParameters();
		List<String> flashModes = mCParameters.getSupportedFlashModes();
		// getSupportedFlashModes returns null when the camera has no flash, so both null and a
		// list without torch give false.
		if (flashModes == null || !flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
			return false;
		}
		mCParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(mCParameters);
		return true;
	}

	/**
	 * Always returns true; mCamera must be non-null, since it is used without a check.
	 */
	public boolean closeEye() {
		Camera.Parameters mCParameters = mCamera.getParameters();
		mCParameters = mCamera.getParameters();
		mCParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(mCParameters);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a pick with RESULT_OK and data is handled; a cancelled pick leaves the camera
		// screen open.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String imgDecodableString = null;
			// With no cursor the Uri's own path is used; if the path ends up null nothing is
			// returned and the screen stays open.
			if (cursor == null) {
				imgDecodableString = selectedImage.getPath();
			} else {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imgDecodableString = cursor.getString(columnIndex);
				cursor.close();

			}
			// 获取到图片
			if (imgDecodableString != null) {
				intent.putExtra(ImagePath, imgDecodableString);
				DalratorCamera.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}

		}

	}
}
