/*
 * Collects up to six photos and a comment of at most 200 characters, then uploads them together as
 * one request. setAndStart resolves the current item and calls initMain, which builds the grid,
 * text field and buttons. Tapping the trailing grid cell opens an action sheet; onOtherButtonClick
 * starts the camera or the gallery. sendInitImageMessage then sends the chosen image to the
 * cropper, and sendCropImageMessage appends the cropped path. The imagesUrl list is the shared
 * state: it drives the adapter's cell count, the count label, the upload file list and the file
 * deletion in ayRecycle.
 */
package com.dalrator.sdk.ui.module.takephoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionSheetListener so that showActionSheet can pass this instance as the listener
 * and receive the chosen button index in onOtherButtonClick.
 */
public class UploadInfoModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {
	LinearLayout mainLayout;
	TextView how_to_photo;
	TextView lookfor;

	TextView imageCountTag;
	// 图片最大添加张数
	private static final int IMG_count = 6;

	DalratorGridView dalratorGridView;
	UploadImageAdapter imageAdapter;
	ImageView add_IMG_icon;

	AyEditText commentEdit;
	private static final int commentMaxChars = 200;
	AyButton submit;
	AyDialog ayDialog;
	UploadFilesAndMapTask uploadTask;
	/**
	 * The order matters: onOtherButtonClick maps index 0 to the camera and index 1 to the gallery.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };
	/**
	 * Set in the constructor to gridView_w / 20 with integer division, e.g. screen width 1080
	 * gives gridView_w 270 and space 13; used for grid spacing, padding and cell size.
	 */
	int space = 0;// 间距大小
	int add = ResourceIndex.getResourceId("R.drawable.upload_info_add");
	int photo = ResourceIndex.getResourceId("R.drawable.upload_info_photo");

	// 当前图片地址
	List<String> imagesUrl = new ArrayList<String>();
	/**
	 * Field initializers run before the constructor body, so space can already be derived from
	 * this value.
	 */
	int gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / 4;

	public UploadInfoModule(Context context) {
		super(context);
		space = gridView_w / 20;
	}

	/**
	 * With no resolved item, shows the reminder text in a dialog; otherwise navigates to the next
	 * UI built from the item's id and parent id.
	 */
	private void coding(String reminder) {
		if (null == item) {
			new AyDialog(context).show("温馨提示", reminder);
		} else {
			MousekeTools.displayNextUi(
					item.getItemId(), item.getParentId(),
					10045, "", null,
					SpotLiveEngine.userInfo, context);
		}
	}

	/**
	 * Deletes the file behind every stored path but leaves the list itself unchanged.
	 */
	private void deleteAllCache() {

		int imgCount = imagesUrl.size();
		if (imgCount != 0) {
			for (int i = 0; i < imgCount; i++) {
				deleteImgCache(imagesUrl.get(i));
			}
		}

	}

	private void deleteImgCache(String path) {
		File file = new File(path);
		MousekeTools.deleteFile(file);
	}

	/**
	 * Opens the crop screen for the given path; context must be a FragmentActivity or the cast
	 * throws ClassCastException.
	 */
	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Wraps the comment in JSON under "requestData", e.g. the comment "ok" becomes requestData =
	 * {"comment":"ok"}.
	 */
	private Map<String, String> getPostMap() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("comment", commentEdit.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		AyLog.d("AuditTask", "提交的json-->" + json);
		map.put("requestData", json);
		return map;
	}

	/**
	 * Shows one cell per stored image plus one trailing cell that adds images.
	 */
	class UploadImageAdapter extends BaseAdapter {

		int imageW = 0;
		FrameLayout.LayoutParams paramsIMG;
		AbsListView.LayoutParams paramsLayout;

		public UploadImageAdapter() {
			// Cell side is the quarter-screen width minus the gap, e.g. 270 - 13 = 257 pixels.
			imageW = gridView_w - space;
			paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
			paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
		}

		@Override
		public int getCount() {
			// The extra cell is kept even at six images; tapping it then only shows a toast.
			return imagesUrl.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new view is inflated on every call and convertView is ignored, so each view's
			// listeners capture the current position.
			View view = View.inflate(context, ResourceIndex
					.getResourceId("R.layout.upload_info_item"), null);
			ImageView imageView = (ImageView) view.findViewById(ResourceIndex
					.getResourceId("R.id.upload_info_item_img"));
			imageView.setLayoutParams(paramsIMG);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(paramsLayout);
			int imageCount = imagesUrl.size();
			ImageView deleteImage = (ImageView) view
					.findViewById(ResourceIndex
							.getResourceId("R.id.upload_info_item_delete"));
			deleteImage
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.upload_info_delete"));

			// Trailing cell: shows the photo icon while the list is empty and the add icon after
			// that, with the delete button hidden.
			if (position == imageCount) {
				deleteImage.setVisibility(View.GONE);
				if (imageCount == 0) {
					imageView.setImageResource(photo);
				} else {
					imageView.setImageResource(add);
				}
			} else {
				// Image cell: loads the bitmap from its path; a tap shows it in a dialog that
				// closes when the image is tapped.
				deleteImage.setVisibility(View.VISIBLE);
				imageView
						.setImageBitmap(WebImageCache
								.readBitMap(imagesUrl.get(position)));

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final AlertDialog alertDialog = new AlertDialog.Builder(
								context).create();
						ImageView imageView = new ImageView(context);
						imageView.setImageBitmap(WebImageCache
								.readBitMap(imagesUrl.get(position)));
						alertDialog.setView(imageView, 0, 0, 0, 0);
						alertDialog.show();
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
					}
				});
			}

			// Passes the path rather than the position, because the dialog removes the entry by
			// value.
			deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						String absolutePath = imagesUrl.get(position);
						showDeleteImgDialog(absolutePath);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Must run before any call to updateImageCountTag, since that method writes to imageCountTag,
	 * which is assigned here.
	 */
	private void initMain() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.upload_info_module"),
				null);
		currentLayout.addView(mainLayout, params);
		imageCountTag = (TextView) findViewById(mainLayout, ResourceIndex
				.getResourceId("R.id.upload_info_photos_tag"));
		imageCountTag.setTextColor(Color.GRAY);
		dalratorGridView = (DalratorGridView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.upload_info_gridview"));
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		// A transparent selector stops the grid from highlighting a pressed cell.
		dalratorGridView.setSelector(new ColorDrawable(0));
		imageAdapter = new UploadImageAdapter();
		dalratorGridView.setAdapter(imageAdapter);

		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					int imgCount = imagesUrl.size();
					AyLog.d("UploadInfo", "size=>" + imgCount + " position=>"
							+ position + " count=>" + IMG_count);
					// Only the trailing cell is handled here; image cells set their own click
					// listeners in getView.
					if (position == imgCount) {
						if (imgCount == IMG_count) {
							AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
							Toast.makeText(getContext(),
									"已经添加了" + IMG_count + "张图片",
									Toast.LENGTH_SHORT).show();
						} else {
							showActionSheet();
						}
					}
				}
			}
		});

		// Shows the starting state: 0 added and 6 remaining.
		updateImageCountTag();

		commentEdit = (AyEditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.upload_info_comment_context"));
		commentEdit.setBackgroundColor(getResources().getColor(ResourceIndex.getResourceId("R.color.login_china_bg_color")));
		commentEdit.setLines(4);
		commentEdit.setGravity(Gravity.LEFT);
		commentEdit.setHint("限输入" + commentMaxChars + "个字符");
		// The length filter caps input at 200 characters, so getPostMap never sends a longer
		// comment.
		commentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				commentMaxChars) });
		commentEdit.setTextColor(ThemeColors.slateGray);
		commentEdit.setTextSize(AppHelper.defaultSpacing - 3);

		how_to_photo = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.upload_info_how_to_photo"));
		lookfor = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.upload_info_lookfor_title"));
		how_to_photo.setTextColor(ThemeColors.slateGray);
		lookfor.setTextColor(ThemeColors.slateGray);
		how_to_photo.setTextSize(AppHelper.defaultSpacing - 2);
		lookfor.setTextSize(AppHelper.defaultSpacing - 2);
		 // One drawable, sized to a twentieth of the screen width, is shared as the right-hand
		 // icon of both text views; setCompoundDrawables keeps the bounds already set, so
		 // setBounds is required.
		 Drawable drawable = getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.upload_info_help"));
		 int w = SpotliveTabBarRootActivity.getScreenWidth()/20;
		 drawable.setBounds(0, 0, w, w);
		 how_to_photo.setCompoundDrawables(null,null,drawable,null);
		 lookfor.setCompoundDrawables(null,null,drawable,null);
		submit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.upload_info_comment_send"));
		submit.setText("提交");
		submit.setTextSize(AppHelper.defaultSpacing-2);
		 submit.setSpecialBtn(context, ThemeColors.white, ThemeColors.lightGray,
		 Color.GRAY);

		lookfor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coding("正在筹备中...");
			}
		});

		how_to_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coding("正在筹备中...");
			}
		});

		// Returns early when a login is needed; otherwise starts the upload.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AvoidDoubleClick.clickAble()) {
					boolean needLogin = LoginUiActivity
							.needLoginFromLoginActivity(context);
					if (needLogin)
						return;
					uploadFile();// 提交到后台
				}
			}
		});

	}

	private void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * The negative button, labelled with the positive string, deletes the image: it removes the
	 * path, deletes the file, refreshes the label and then redraws the grid. The positive button
	 * only dismisses the dialog.
	 */
	private void showDeleteImgDialog(final String absolutePath) {
		new CustomDialog.Builder((Context) ActivityStack.lastReference().get())
				.setTitle("删除图片 ?").setNegativeButton(
						ResourceIndex.getResourceId("R.string.positive"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
									imagesUrl.remove(absolutePath);
									deleteImgCache(absolutePath);
									updateImageCountTag();
									imageAdapter.notifyDataSetChanged();
								}
							}
						}).setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
								}
							}
						}).create().show();
	}

	/**
	 * For example, with two images the label reads "已添加2张,还可以添加4张".
	 */
	private void updateImageCountTag() {
		int imgCount = imagesUrl.size();
		String tagStr = "已添加" + imgCount + "张,还可以添加"
				+ (IMG_count - imgCount) + "张";
		imageCountTag.setText(tagStr);
	}

	/**
	 * Does nothing when no images are selected, so a comment alone is never sent.
	 */
	private void uploadFile() {

		int imgCount = imagesUrl.size();
		if (imgCount != 0) {
			List<UploadFile> ufList = new ArrayList<UploadFile>();
			// fileName
			String fName = "images[]";
			// One image is sent under the field name "images"; two or more each use "images[]",
			// e.g. three files give three "images[]" entries.
			if (imgCount == 1) {
				fName = "images";
			}
			for (int i = 0; i < imgCount; i++) {
				UploadFile uFile = new UploadFile();
				uFile.fileName = fName;
				uFile.filePath = imagesUrl.get(i);
				ufList.add(uFile);
			}

			// The file list and the JSON map go out together in one task; the listener set below
			// handles the result.
			uploadTask = new UploadFilesAndMapTask(context, ufList,
					getPostMap());
			uploadTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

				@Override
				public void onSuccess(String result) {
					ayDialog = new AyDialog(context);
					try {
						// The success dialog appears only when "err" is present and equals 0, and
						// closing it pops the current activity. If "err" is missing, no dialog is
						// shown; a parse failure only prints a stack trace.
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.has("err")) {
							int err = jsonObj.getInt("err");
							if (err == 0) {
								ayDialog.show("温馨提示", "上传成功");
								ayDialog.setListener(new AyDialog.AyDialogListener() {
									@Override
									public void afterClick() {
										ActivityStack.popAndFinish();
									}
								});
							} else {
								ayDialog.show("温馨提示",
										"资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed() {
					ayDialog = new AyDialog(context);
					ayDialog.show("温馨提示", "资料上传失败,高清图片需在良好的网络环境(wifi)上传!");
				}
			});
			uploadTask.execute();
		}

	}

	/**
	 * After the base cleanup, deletes the files of all images still in the list.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		deleteAllCache();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 opens the camera after a 300 ms delay on a Handler; index 1 opens the system
		// gallery picker; any other index is ignored.
		switch (index) {
		case 0:
			final Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					((FragmentActivity) context).startActivityForResult(
							intent, DazibaoModule.RESULT_TAKE_PHOTO);
				}
			}, 300L);
			break;
		case 1:
			Intent i = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(i,
					DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		}
	}

	/**
	 * @Description 裁剪图片后的回调
	 */
	@Override
	public void sendCropImageMessage(String taketPhotoPath) {
		super.sendCropImageMessage(taketPhotoPath);
		AyLog.d("CropImagePath", "cropPath => " + taketPhotoPath);
		imagesUrl.add(taketPhotoPath);
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
		updateImageCountTag();
	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		editImage(path);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {

		// item may come back null, in which case coding shows a dialog instead of navigating.
		item = MousekeTools.getItemFromItemId(
				ayTransaction.getTransactionId(), ayTransaction.getParentId());
		setTitle("养车拍照");
		initMain();
	}

}
