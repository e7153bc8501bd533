/*
 * Provides a screen where the user writes a post title and body, inserts emoji from a face panel,
 * and attaches images taken by camera or picked from the gallery. Every image passes through a
 * cropper before its path is added to imagesUrl. The send button checks the body, then either
 * hands everything to ForumTools.postForum when the intent asked for a new forum post, or builds a
 * Dazibao JSON array and uploads it with the first image through UploadImageAndJsonToServer.
 * imagesUrl is shared by the grid adapter, the delete dialog, the upload task and onDestroy
 * cleanup, so its contents decide what is shown, sent and deleted. The outcome goes back to the
 * caller in the launching intent's post_result extra.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorClientDevice;
import com.dalrator.sdk.beans.handler.Dazibao;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DazibaoTools;
import com.dalrator.sdk.tools.dazibao.DazibaoContextItem;
import com.dalrator.sdk.tools.dazibao.DazibaoContextTools;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;
import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;

public class PostingActivity extends DalratorActivity implements
		ActionSheet.ActionSheetListener {
	public static final String TAG = "PostingActivity";
	/**
	 * Grid adapter that reads imagesUrl directly, so every change to the list must be followed by
	 * notifyDataSetChanged and checkHasImgs.
	 */
	UploadImageAdapter imageAdapter;
	/**
	 * Local paths of cropped images in the order they were added; grid position i shows
	 * imagesUrl.get(i), and the cell after the last one is the add button.
	 */
	List<String> imagesUrl;
	int gridView_w; // ImageView的高度，正方形，高度=宽度

	private View addFaceToolView;
	private DalratorGridView msgImgGridView;
	private ImageView backImg;
	private TextView fatie_screen_title;
	private ImageView icons;
	private ImageView images;
	private EditText_Login msgTitle;
	private EditText_Login msgContext;
	private LinearLayout.LayoutParams iconsParams;
	private RelativeLayout postingTitleLayout;

	AyButton title_right_btn;

	/**
	 * Key of the result extra put on the launching intent; its value is post_Ok or post_Failure.
	 */
	public static final String post_Result = "post_result";
	public static final String post_Failure = "post_failure";
	public static final String post_Ok = "post_ok";

	private CustomProgressDialog upload_progressDialog;

	/**
	 * Intent extra keys read in onCreate; a missing extra leaves 0, false or null.
	 */
	public static final String currentPostTransactionId = "currentPostTransactionId";

	boolean postNew = false;
	public static final String currentPostWay = "currentPostWay";
	public static final String currentPostForumId = "currentPostForumId";
	long postForumId;
	public static final String currentPostTopic = "currentPostTopic";
	String postTopic;

	/**
	 * Parent id given to the Item built in postOld; 0 when the extra is absent.
	 */
	private long transactionId;
	private Item currentItem;
	private Intent intent;

	/**
	 * Action sheet labels; index 0 opens the camera and index 1 the gallery, matching
	 * onOtherButtonClick.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };

	int space = 0;
	/**
	 * Icon for the add cell: photo when no image is attached yet, add once at least one is.
	 */
	int add = ResourceIndex.getResourceId("R.drawable.upload_info_add");
	int photo = ResourceIndex.getResourceId("R.drawable.upload_info_photo");
	/**
	 * Maximum number of images; 1 for the reply path and raised to 6 in onCreate for a new forum
	 * post.
	 */
	int IMG_count = 1;
	String msgTitleTxt;
	String msgContextTxt;

	/**
	 * Title text size; the body uses one size smaller.
	 */
	int currentTXTSize = AppHelper.defaultSpacing - 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIndex.getResourceId("R.layout.posting"));

		imagesUrl = new ArrayList<String>();

		// Each grid cell is a quarter of the screen width; for a 1080 px screen gridView_w is 270
		// and space is 270 / 20 = 13 after integer division.
		gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		space = gridView_w / 20;// 网格的间距与内边距

		this.intent = getIntent();
		transactionId = this.intent.getLongExtra(currentPostTransactionId, 0);
		postNew = this.intent.getBooleanExtra(currentPostWay, false);
		postForumId = this.intent.getLongExtra(currentPostForumId, 0);
		postTopic = this.intent.getStringExtra(currentPostTopic);
		// A new forum post allows six images, the reply path keeps the default of one.
		if (postNew) {
			IMG_count = 6;
		}
		AyLog.d(TAG, "transactionId => " + transactionId);

		// Must come after gridView_w, space and IMG_count are set, because the adapter built in
		// initMainLayout reads the first two in its constructor.
		initTitleLayout();
		initMainLayout();
	}

	/**
	 * Wires the back button, the screen title and the send button in the title bar.
	 */
	private void initTitleLayout() {
		backImg = (ImageView) findViewById(ResourceIndex
				.getResourceId("R.id.title_share"));
		backImg.setImageResource(AppHelper.backIconRes);
		backImg.setVisibility(View.VISIBLE);
		backImg.setClickable(true);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick throttles repeated taps so a quick double tap cannot finish
				// twice.
				if (AvoidDoubleClick.clickAble())
					finish();
			}
		});

		fatie_screen_title = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		title_right_btn = (AyButton) findViewById(ResourceIndex
				.getResourceId("R.id.title_right"));
		title_right_btn.setTranBgBtn(this);
		postingTitleLayout = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		postingTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				AppHelper.titleBarHeight));
		fatie_screen_title.setText(getResources().getString(
				ResourceIndex.getResourceId("R.string.fatie_screen_title")));
		fatie_screen_title.setTextSize(AppHelper.defaultSpacing);

		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setEnabled(true);
		title_right_btn.setClickable(true);
		title_right_btn.setText("发送");

		backImg.setImageResource(AppHelper.backIconRes);
		fatie_screen_title.setTextColor(AppHelper.textColor);

		// Picks the title bar colour from the engine key: two specific key values get fixed theme
		// colours, and any other key uses AppHelper.themeColor.
		if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_1"))
			postingTitleLayout.setBackgroundColor(ThemeColors.coralRed);
		else if (SpotLiveEngine.SecretKey.equals("SECRET_KEY_PLACEHOLDER_2"))
			postingTitleLayout.setBackgroundColor(ThemeColors.vermilion);
		else
			postingTitleLayout.setBackgroundColor(AppHelper.themeColor);

		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AvoidDoubleClick.clickAble()) {
					// checkMsgContext must run first because it fills msgTitleTxt and
					// msgContextTxt, which postForum and postOld read.
					boolean canPost = checkMsgContext();
					if (canPost) {
						if (postNew)
							postForum();
						else
							postOld();
					}
				}
			}
		});
	}

	/**
	 * Finds the input fields, the emoji and image icons and the image grid, sizes them from the
	 * screen width, and connects their listeners.
	 */
	private void initMainLayout() {
		addFaceToolView = findViewById(ResourceIndex
				.getResourceId("R.id.add_tool"));

		msgTitle = (EditText_Login) findViewById(ResourceIndex
				.getResourceId("R.id.posting_title"));
		msgContext = (EditText_Login) findViewById(ResourceIndex
				.getResourceId("R.id.posting_context"));

		msgTitle.setTextSize(currentTXTSize);
		msgContext.setTextSize(currentTXTSize - 1);

		if (CurrentApp.currentAppIsMingde()) {
			msgTitle.setHint("标题（选填）");
			msgContext.setHint("此刻的想法...");
		}

		msgContext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the EditText still places the
				// cursor and opens the keyboard after the face panel is hidden.
				hideFaceToolView();
				return false;
			}
		});

		msgTitle.setTextColor(ThemeColors.slateGray);
		msgTitle.setSingleLine();

		msgImgGridView = (DalratorGridView) findViewById(ResourceIndex
				.getResourceId("R.id.posting_gridview"));

		icons = (ImageView) findViewById(ResourceIndex
				.getResourceId("R.id.posting_icon"));

		images = (ImageView) findViewById(ResourceIndex
				.getResourceId("R.id.posting_image"));
		// Icons are one twelfth of the screen width; for 1080 px that is 90 px with 45 px side
		// margins and 22 px top and bottom margins. Both icons share this one LayoutParams object.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		iconsParams = new LinearLayout.LayoutParams(size, size);
		iconsParams.setMargins(size / 2, size / 4, size / 2, size / 4);
		icons.setLayoutParams(iconsParams);
		images.setLayoutParams(iconsParams);

		icons.setOnClickListener(faceClick);
		images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFaceToolView();
				// Passing the current count lets addPicture refuse once the limit is reached.
				int size = imagesUrl.size();
				addPicture(size);
			}
		});

		msgImgGridView.requestDisallowInterceptTouchEvent(false);
		msgImgGridView.setVerticalSpacing(space);
		msgImgGridView.setHorizontalSpacing(space);
		msgImgGridView.setPadding(space, space, space, space);
		msgImgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		imageAdapter = new UploadImageAdapter(this);
		msgImgGridView.setAdapter(imageAdapter);

		// The grid starts hidden because the list is empty; until the first image is added, the
		// image icon is the only way to add one.
		checkHasImgs();

		msgImgGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (AvoidDoubleClick.clickAble()) {
							int size = imagesUrl.size();
							AyLog.d("UploadInfo", "size=>" + size
									+ " position=>" + position + " count=>"
									+ IMG_count);
							// Only the trailing add cell reacts here; image cells handle their own
							// taps in getView.
							if (position == size) {
								addPicture(size);
							}
						}
					}
				});
	}

	private void checkHasImgs() {
		// An empty list hides the whole grid, including its add cell.
		if (imagesUrl.size() == 0)
			msgImgGridView.setVisibility(View.GONE);
		else
			msgImgGridView.setVisibility(View.VISIBLE);
	}

	private void addPicture(int size) {
		// For the reply path, with IMG_count 1, any add after the first image shows this toast
		// instead of the chooser.
		if (size == IMG_count) {
			AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
			Toast.makeText(this, "现在只支持最多" + IMG_count + "张图片", Toast.LENGTH_SHORT)
					.show();
		} else
			showActionSheet();
	}

	private void showActionSheet() {
		// The listener is this activity, so a choice arrives in onOtherButtonClick.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	private boolean checkMsgContext() {
		boolean canPost = true;

		// Both fields are trimmed; the title may stay empty, but an empty body blocks sending.
		msgTitleTxt = msgTitle.getText().toString().trim();
		msgContextTxt = msgContext.getText().toString().trim();

		if (msgContextTxt.equals("")) {
			Toast.makeText(PostingActivity.this, "请输入发帖内容", Toast.LENGTH_SHORT)
					.show();
			canPost = false;
		} else {
			// The text actually sent is converted from the raw, untrimmed Editable by
			// ParseEmojiMsgUtil, replacing the trimmed string.
			msgContextTxt = ParseEmojiMsgUtil.convertToMsg(
					msgContext.getText(), PostingActivity.this);
			AyLog.d(TAG, "msgContextTxt =>" + msgContextTxt);
		}

		return canPost;
	}

	/**
	 * Sends through ForumTools with the forum id, topic and all image paths. Only success sets a
	 * result and closes the screen; on failure the screen stays open.
	 */
	private void postForum() {
		ForumTools.postForum(PostingActivity.this, postForumId, postTopic,
				msgTitleTxt, msgContextTxt, imagesUrl,
				new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String listString) {
						intent.putExtra(post_Result, post_Ok);
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailed(String error) {
					}
				});
	}

	private void postOld() {
		String fileName;
		// The file field name passed to Dazibao is "file1" when at least one image is attached,
		// otherwise empty.
		if (imagesUrl.size() == 0)
			fileName = "";
		else
			fileName = "file1";

		// The Item has id 0, the transaction as parent, and the device's last known location.
		currentItem = new Item();
		currentItem.setItemId(0l);
		currentItem.setParentId(transactionId);
		currentItem.setOption2("");
		currentItem.setLatitude(SpotLiveEngine.instance.readLastKnownLocation()
				.getLatitude());
		currentItem.setLongitude(SpotLiveEngine.instance
				.readLastKnownLocation().getLongitude());
		String userId = "";
		// If the device lookup throws, the user id stays empty and posting goes on.
		try {
			userId = DalratorClientDevice.getDeviceInformation(this).getGmail();
		} catch (Exception e) {
		}

		Dazibao dazibao = new Dazibao(msgTitleTxt, msgContextTxt,
				"4", userId, fileName);
		// The task runs in the background; the progress dialog shown next is dismissed in
		// onPostExecute.
		new UploadImageAndJsonToServer(imagesUrl,
				DazibaoTools.makeDazibaoJson(dazibao, currentItem),
				AppHelper.postUrl).execute();

		upload_progressDialog = new CustomProgressDialog(
				PostingActivity.this, 0);
		upload_progressDialog.show();
	}

	private void showDeleteDazibaoDialog(final String absolutePath) {
		// The button labelled with R.string.positive deletes; the one labelled R.string.cancle
		// only closes the dialog.
		new CustomDialog.Builder(this).setTitle("删除图片 ?")
				.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
							// Removes the path from the list, deletes its file, refreshes the grid
							// and hides it if no image is left.
							imagesUrl.remove(absolutePath);
							deleteImgCache(absolutePath);
							imageAdapter.notifyDataSetChanged();
							checkHasImgs();
						}
					}
				})
				.setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
								}
							}
						}).create().show();
	}

	private void deleteImgCache(String absolutePath) {
		MousekeTools.deleteFile(new File(absolutePath));
	}

	private void deleteAllCache() {
		// Deletes the file of every path still listed.
		int size = imagesUrl.size();
		if (size != 0)
			for (int i = 0; i < size; i++)
				deleteImgCache(imagesUrl.get(i));
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open face panel; the next one leaves the screen.
		if (isVisbilityFace)
			hideFaceToolView();
		else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paths in imagesUrl are files produced for this screen. Those still listed are deleted
		// when the activity is destroyed; an image kept for a saved retry is taken off the list.
		deleteAllCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Gallery and ZXING results are handled the same way: the file path is read from the media
		// "_data" column of the returned URI.
		if (((requestCode == DazibaoModule.RESULT_LOAD_IMAGE) || (requestCode == DazibaoModule.RESULT_DECODE_IMAGE_ZXING))
				&& (resultCode == Activity.RESULT_OK) && intent != null) {
			AyLog.d("ImagePath", "上传本地图片入口:onActivityResult");
			Uri uri = intent.getData();
			String[] projection = new String[1];
			projection[0] = "_data";
			Cursor cursor = getContentResolver().query(uri,
					projection, null, null, null);
			String pathImage = null;
			if (cursor == null) {
				// Without a cursor the URI's own path is used.
				pathImage = uri.getPath();
			} else {
				try {
					// If the cursor cannot be read, the exception is swallowed, pathImage stays
					// null and the pick is ignored.
					cursor.moveToFirst();
					pathImage = cursor.getString(cursor.getColumnIndex(projection[0]));
					cursor.close();

				} catch (Exception e) {
				}
			}

			if (pathImage != null) {
				// Images from every source go through the cropper; only the crop result adds a
				// path to the list.
				editImage(pathImage);
			}
		} else if (requestCode == DazibaoModule.RESULT_TAKE_PHOTO
				&& resultCode == Activity.RESULT_OK) {
			// The camera screen returns the saved file path in the DalratorCamera.ImagePath extra.
			String picturePath = intent
					.getStringExtra(DalratorCamera.ImagePath);
			AyLog.d("ImagePath", "拍照上传图片入口:picturePath=" + picturePath);
			editImage(picturePath);
		} else if (requestCode == DazibaoModule.RESULT_CropImage
				&& resultCode == Activity.RESULT_OK) {
			String croppedPath = intent
					.getStringExtra("after_crop_image");
			// The cropped file is appended, so it appears just before the add cell.
			imagesUrl.add(croppedPath);
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}

			checkHasImgs();
		}
	}

	/**
	 * Opens the cropper on the picked or captured file; its result comes back under
	 * RESULT_CropImage.
	 */
	private void editImage(String picturePath) {
		Intent intent = new Intent(PostingActivity.this, CropImageActivity.class);
		intent.putExtra("before_crop_image", picturePath);
		startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	private boolean isVisbilityFace;

	private SelectFaceHelper mFaceHelper;
	View.OnClickListener faceClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The helper is created once, on the first tap, bound to the face panel view and
			// reporting to mOnFaceOprateListener.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(PostingActivity.this,
						addFaceToolView);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			if (isVisbilityFace) {
				hideFaceToolView();
			} else {
				showFaceToolView();
			}
		}
	};

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spannableString) {
			if (spannableString != null) {
				msgContext.append(spannableString);
			}
		}

		@Override
		public void onFaceDeleted() {
			// 光标所在位置
			int selectionStart = msgContext.getSelectionStart();
			String content = msgContext.getText().toString();
			if (selectionStart > 0) {
				String body = content.substring(selectionStart - 1);
				if ("]".equals(body) && content.lastIndexOf("[") >= 0) {
					int start = content.lastIndexOf("[");
					int end = selectionStart;
					msgContext.getText().delete(start, end);
					return;
				}
				msgContext.getText().delete(selectionStart - 1, selectionStart);
			}
		}
	};

	private void showFaceToolView() {
		// The keyboard is hidden so it does not cover the face panel.
		isVisbilityFace = true;
		addFaceToolView.setVisibility(View.VISIBLE);
		hideInputManager(this);
	}

	private void hideFaceToolView() {
		isVisbilityFace = false;
		addFaceToolView.setVisibility(View.GONE);
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param context
	 */
	public void hideInputManager(Context context) {
		// Any exception, such as having no focused view, is logged and ignored.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Posts the JSON array as the "data" parameter, plus the first image if one exists, to
	 * uploadUrl with the default headers. The response is handled in onPostExecute on the UI
	 * thread.
	 */
	class UploadImageAndJsonToServer extends
			AsyncTask<String, Integer, AyResponse> {

		private List<String> imgUrls;
		private String uploadUrl;
		private JSONArray obj;
		DazibaoContextItem contextItem;

		public UploadImageAndJsonToServer(List<String> imagesUrls,
				JSONArray obj, String url) {
			super();
			// postOld passes imagesUrl itself, so this field is the activity's own list and
			// removals here change what onDestroy deletes.
			if (imagesUrls != null)
				this.imgUrls = imagesUrls;
			this.obj = obj;
			this.uploadUrl = url;
		}

		@Override
		protected AyResponse doInBackground(String... arg0) {
			HttpPost httpPost = new HttpPost(uploadUrl);

			Req_DefaultHeader headerProcessor = new Req_DefaultHeader();
			headerProcessor.processHttpParams(httpPost, null);

			List<UploadFile> fileUrls = null;
			Map<String, String> params = new HashMap<String, String>();

			params.put("data", obj.toString());

			// Only the path at index 0 is attached; its upload file name is the last segment of
			// that path.
			if (imgUrls != null && imgUrls.size() > 0) {
				fileUrls = new ArrayList<UploadFile>();
				UploadFile bean = new UploadFile();
				String fileName = new File(imgUrls.get(0)).getName();
				bean.fileName = fileName;
				bean.filePath = imgUrls.get(0);
				fileUrls.add(bean);
			}

			return MousekeTools.sendUploadFileRequest(httpPost, fileUrls,
					params);

		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);

			if (upload_progressDialog != null
					&& upload_progressDialog.isShowing()) {
				upload_progressDialog.dismiss();
			}

			// The response is read as a JSON array whose first element is parsed as an int. For
			// "[15]" rstCode is 15, which means success; for "[0]" it is a failure. A body that is
			// not an array leaves root empty, parseInt throws, and rstCode becomes 0.
			int rstCode = -1;
			String responseStr = result.getContent();

			AyLog.d("大字报返回结果", responseStr);
			if (result.getResultCode() == 0) {
				try {
					String root = "";
					try {
						JSONArray jsonArray = new JSONArray(responseStr);
						int size = jsonArray.length();
						for (int i = 0; i < size; i++) {
							root = jsonArray.opt(0).toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					rstCode = Integer.parseInt(root);
				} catch (Exception e) {
					e.printStackTrace();
					rstCode = 0;
				}

				if (rstCode > 0) {
					intent.putExtra(post_Result, post_Ok);
				} else {
					intent.putExtra(post_Result, post_Failure);
				}
			} else {
				// On a non-zero result code the first image path is taken off the list and saved
				// to the database with the JSON and URL, so onDestroy keeps that file.
				contextItem = new DazibaoContextItem();
				if (imgUrls.size() > 0) {
					contextItem.setImageFilePath(imgUrls.remove(0));
				}
				contextItem.setJsonArrayString(obj.toString());
				contextItem.setUploadUrl(uploadUrl);

				DazibaoContextTools.saveSingleDazibaoToDb(contextItem,
						PostingActivity.this);
				Toast.makeText(PostingActivity.this, "上传失败", Toast.LENGTH_SHORT)
						.show();
				intent.putExtra(post_Result, post_Failure);
			}

			// Both outcomes finish with RESULT_OK, so callers must read the post_result extra to
			// tell success from failure.
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 opens the app camera, index 1 the system picker for external images; results
		// return to onActivityResult.
		switch (index) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(PostingActivity.this, DalratorCamera.class);
			startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					DazibaoModule.RESULT_LOAD_IMAGE);

			break;
		default:
			break;
		}
	}

	/**
	 * Shows one square cell per image plus a trailing add cell.
	 */
	class UploadImageAdapter extends BaseAdapter {
		Context context;
		AbsListView.LayoutParams paramsLayout;
		FrameLayout.LayoutParams paramsIMG;
		int imageW = 0;

		public UploadImageAdapter(Context context) {
			this.context = context;
			// Cells are gridView_w minus the spacing, for example 270 - 13 = 257 px, for both the
			// image and the cell.
			imageW = gridView_w - space;
			paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
			paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
		}

		public int getCount() {
			// One more than the image count, for the add cell.
			return imagesUrl.size() + 1;
		}

		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new cell is inflated on every call, so each cell gets listeners bound to its own
			// position.
			View view = View.inflate(context,
					ResourceIndex.getResourceId("R.layout.upload_info_item"),
					null);
			ImageView imageView = (ImageView) view.findViewById(ResourceIndex
					.getResourceId("R.id.upload_info_item_img"));
			imageView.setLayoutParams(paramsIMG);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			view.setLayoutParams(paramsLayout);

			int size = imagesUrl.size();
			ImageView delete = (ImageView) view.findViewById(ResourceIndex
					.getResourceId("R.id.upload_info_item_delete"));
			delete.setImageResource(ResourceIndex
					.getResourceId("R.drawable.upload_info_delete"));
			// The cell at index size is the add cell: no delete icon, and the photo icon when
			// empty or the add icon otherwise.
			if (position == size) {
				// 添加图片按钮
				delete.setVisibility(View.GONE);
				if (size == 0)
					imageView.setImageResource(photo);
				else
					imageView.setImageResource(add);

			} else {
				// 图片
				delete.setVisibility(View.VISIBLE);
				// The thumbnail is decoded from the local file path.
				imageView.setImageBitmap(WebImageCache
						.readBitMap(imagesUrl.get(position)));
				// Tapping an image opens it in a borderless dialog; tapping the enlarged image
				// closes it.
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

			// Attached on every cell, but the icon is GONE on the add cell, so it only fires for
			// image cells.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						showDeleteDazibaoDialog(imagesUrl.get(position));
					}
				}
			});
			return view;
		}
	}
}
