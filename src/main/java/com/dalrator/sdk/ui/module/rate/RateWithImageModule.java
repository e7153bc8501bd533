/*
 * Shows the list of ratings for one product, booth or user and lets the current user write a new
 * rating with up to three cropped photos. Callers choose the target through the static fields
 * rateProduct, rateMerchants or rateUserInfo before setAndStart runs. setAndStart builds both
 * layouts and requests the first page of ratings. The handler runs refresh and clear steps later,
 * on its looper. A new rating's photos go through an action sheet, the camera or gallery, and the
 * cropper into imagesUrl and the grid. Sending posts the photos plus a JSON requestData field, and
 * a successful reply's pageData replaces the list.
 */
package com.dalrator.sdk.ui.module.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.DalratorRatings;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.RatingTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.RateOperationTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.EmojiParser;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;
import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen module that also receives the ratings results and the photo-source choice from the
 * action sheet, because it implements both listener interfaces.
 */
public class RateWithImageModule extends SpotliveModule implements RatingListener, ActionSheet.ActionSheetListener {

	/**
	 * These static fields are shared by every instance and must be set before setAndStart.
	 * initRateParameter checks rateProduct first, then rateMerchants. rateUserInfo switches the
	 * header, the upload URL and the fetch path to the user-rating variant.
	 */
	public static Merchants rateMerchants;
	public static MerchantsProduct rateProduct;
	public static String currentOrderNumber; // 订单评价

	/**
	 * Maximum message length. It drives the input LengthFilter, the "/200" counter and the hint
	 * text.
	 */
	private static final int totalCount = 200;

	private LinearLayout headView;
	private LinearLayout sendRatingLayout;
	private RelativeLayout ratingLayout;
	private RelativeLayout ratingTitleLayout;
	private RatingBar ratingBar;
	private AyButton ratingTotal;
	private TextView txt_evaluation;

	// 发送评分
	private RatingBar sendRatingBar;
	private TextView ratingTitle;
	private AyEditText sendRatingEditText;

	/**
	 * Message codes for the handler. They must stay distinct so handleMessage can tell a form
	 * reset from a score refresh.
	 */
	private final int clearRating = 1;
	private final int refreshRating = 2;

	private int rateId;
	private String rateIdName;
	private int rateType;// 商城的评价用rateId，但是具体是哪一个促成的交易是rateType
	private String rateUrl;

	/**
	 * Score shown in the header bar. refreshRating sets it from currentbody and falls back to 5.
	 */
	private float ratingScore = 0;
	private RatingAdapter ratingAdapter;
	private List<RateWithImageItem> ratingsList = new ArrayList<RateWithImageItem>();
	/**
	 * Next page to request. It starts at 1, and each successful fetch in syncRateS adds one to it.
	 */
	private int page = 1;

	private AyButton title_send;
	private RelativeLayout commentsTitleLayout;
	private ImageView backImg;
	private TextView fatie_screen_title;
	private LinearLayout commentsLayout;
	private EditText_Login msgContext;// 写评论输入框

	private View addFaceToolView;
	private SelectFaceHelper mFaceHelper;
	private boolean isVisbilityFace;// 是否显示表情面板
	private AyButton addRate;

	private ImageView icons;
	private LinearLayout.LayoutParams iconsParams;

	private CustomProgressDialog customProgressDialog;

	TextView countView;

	/**
	 * A Handler built without an explicit Looper runs handleMessage on the looper of the thread
	 * that created the module. Callers queue clearRating and refreshRating here instead of calling
	 * them directly. The refresh reads currentbody when it runs, not when it is queued.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case clearRating:
				clearRating(); // 清除添加的评论内容
				break;
			case refreshRating:
				refreshRating();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Grid sizing comes from the screen width. For example, a width of 1080 gives gridView_w 270
	 * and space 270/20 = 13 by integer division. currentStr holds the two action sheet labels, and
	 * the order camera, then file, must match the indexes in onOtherButtonClick.
	 */
	public RateWithImageModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		listLayout = new LinearLayout(context);

		imagesUrl = new ArrayList<String>();

		gridView_w = (SpotliveTabBarRootActivity.getScreenWidth()) / 4;
		space = gridView_w / 20;

		currentStr = new String[] { MousekeTools.getTextFromResId(context, "get_picture_camera"), MousekeTools.getTextFromResId(context, "get_picture_file") };
	}

	/**
	 * Creates the emoji helper on first use, then toggles the panel based on isVisbilityFace.
	 */
	View.OnClickListener faceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(context, addFaceToolView);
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

		// Deletes backwards from the cursor. substring(selection - 1) runs to the end of the text,
		// so a whole [tag] is removed only when the cursor sits right after a final "]". For
		// example, "hi[smile]" with the cursor at 9 gives substring "]", and lastIndexOf("[") is
		// 2, so 2..9 is deleted and "hi" is left. In every other case one character before the
		// cursor is removed. A cursor at 0 does nothing.
		@Override
		public void onFaceDeleted() {
			int selection = msgContext.getSelectionStart();
			String text = msgContext.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					msgContext.getText().delete(start, end);
					return;
				}
				msgContext.getText().delete(selection - 1, selection);
			}
		}
	};

	// 设置多少张
	private static final int IMG_count = 3;

	DalratorGridView dalratorGridView;
	LinearLayout imglayout;
	RelativeLayout send_rating_value_layout;
	ImageView ratingBack;
	AyButton rightBtn;
	AyButton send_rating_key;
	TextView totalTxtCount;
	TextView imageCountTag;
	TextView currentTxtCount;

	/**
	 * Starting value shown in the character counter before any text is typed.
	 */
	private int defaultCount = 0;

	RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
			bar.setRating(rating);
		}
	};

	UploadImageAdapter imageAdapter;
	String[] currentStr;

	/**
	 * When non-null, the screen rates this user rather than a product or booth. It also supplies
	 * the header's name, avatar, car number and phone.
	 */
	public static UserInfo rateUserInfo;

	/**
	 * Told about the result of an upload whose reply parsed: onSuccess after the success dialog is
	 * confirmed, onFailed on a non-zero err or a JSON parse error. A transport failure in the
	 * upload's onFailed does not call it.
	 */
	public static AfterRateListener afterRateListener;

	/**
	 * Controls whether the add button appears, and which no-data text checkHasRatings shows.
	 */
	public static boolean canRate = true;

	LinearLayout rateUserInfoHead;
	SpotliveImageView rateUserInfoHeadIcon;
	TextView_Login rateUserInfoHeadName;
	TextView_Login rateUserInfoHeadCarNumber;
	SpotliveImageView rightPhoneIcon;

	/**
	 * Wires the comment title bar inside commentsLayout: a back icon that only closes the emoji
	 * panel, and a send button. The send button converts the emoji text, rejects an empty message,
	 * shows a progress dialog and sends a DalratorRatings request tied to the current transaction.
	 */
	private void initCommentsTitleLayout() {
		backImg = (ImageView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.title_share"));
		backImg.setImageResource(ResourceIndex.getResourceId("R.drawable.back_icon"));
		backImg.setVisibility(View.VISIBLE);
		backImg.setClickable(true);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (isVisbilityFace) {
					hideFaceToolView();
				}
			}
		});

		fatie_screen_title = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.title_aylist"));
		commentsTitleLayout = (RelativeLayout) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.window_title_layout"));
		commentsTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.maxListSize));
		fatie_screen_title.setText(getResources().getString(ResourceIndex.getResourceId("R.string._pinglun_title_")));
		fatie_screen_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);

		title_send = (AyButton) findViewById(commentsTitleLayout, ResourceIndex.getResourceId("R.id.title_right"));
		title_send.setDefaultView(context);
		title_send.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._send_")));
		title_send.setTextSize(currentTxtSize - 1);
		title_send.setVisibility(View.VISIBLE);

		title_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// convertToMsg turns the emoji spans in the input back into plain message text.
				// The empty check is therefore done on the converted text.
				String msg = ParseEmojiMsgUtil.convertToMsg(msgContext.getText(), context);

				if (msg.length() == 0) {
					Toast.makeText(context, "请输入评价内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is attached to the top activity on ActivityStack. The RatingListener
				// callbacks below dismiss it and set it to null.
				customProgressDialog = new CustomProgressDialog((Context) ActivityStack.lastReference().get(), 0);
				customProgressDialog.show();
				// This module is passed as the listener. Its updateRating and ratingUnsuccess
				// callbacks close the dialog and reset the form.
				DalratorRatings ar = new DalratorRatings(0, msg, transaction.getTransactionId());
				RatingTools.sendRatingRequest(ar, RateWithImageModule.this, context);
			}
		});
	}

	/**
	 * Picks one of two header variants. Without rateUserInfo it inflates the overall-score block,
	 * which is the only variant with txt_evaluation. With a user it inflates a profile row whose
	 * sizes are fractions of the screen width: padding /80, avatar /5 square, phone icon /9
	 * square. ratingBar is assigned in both branches, so refreshRating can always use it.
	 */
	private void addNormalHeadView() {
		if (rateUserInfo == null) {
			ratingLayout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.rating_module_layout"), null);
			ratingBar = (RatingBar) ratingLayout.findViewById(ResourceIndex.getResourceId("R.id.rating_score_value"));
			ratingTotal = (AyButton) findViewById(ratingLayout, ResourceIndex.getResourceId("R.id.rating_score_name"));
			ratingTotal.setSpecialBtn(context, Color.rgb(215, 75, 55), ThemeColors.lightGray, ThemeColors.white);
			ratingTotal.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._overall_rating_")));
			txt_evaluation = (TextView) findViewById(ratingLayout, ResourceIndex.getResourceId("R.id.rating_score_value_num"));
			txt_evaluation.setTextColor(ThemeColors.tangerine);
			headView.addView(ratingLayout);
		} else {
			// For example, a screen width of 1080 gives 13 px padding, a 216 px avatar and a 120
			// px phone icon.
			int padingWH = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			rateUserInfoHead = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.wlsj_driver_nearby_item"), null);
			rateUserInfoHead.setPadding(padingWH, padingWH, padingWH, padingWH);
			int widthHeight = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthHeight, widthHeight);
			rateUserInfoHeadIcon = (SpotliveImageView) findViewById(rateUserInfoHead, ResourceIndex.getResourceId("R.id.driver_nearby_item_icon"));
			rateUserInfoHeadIcon.setLayoutParams(lp);
			rateUserInfoHeadIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ratingBar = (RatingBar) findViewById(rateUserInfoHead, ResourceIndex.getResourceId("R.id.driver_nearby_rating_bar"));
			rateUserInfoHeadName = (TextView_Login) findViewById(rateUserInfoHead, ResourceIndex.getResourceId("R.id.driver_nearby_item_name"));
			rateUserInfoHeadCarNumber = (TextView_Login) findViewById(rateUserInfoHead, ResourceIndex.getResourceId("R.id.driver_nearby_item_carnum"));
			findViewById(rateUserInfoHead, ResourceIndex.getResourceId("R.id.driver_nearby_dis")).setVisibility(View.GONE);

			rightPhoneIcon = (SpotliveImageView) findViewById(rateUserInfoHead, ResourceIndex.getResourceId("R.id.driver_nearby_item_right_icon"));
			rightPhoneIcon.setVisibility(View.VISIBLE);
			rightPhoneIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.wlsj_nearby_phone_icon"));
			int rightPhoneWidthHeight = SpotliveTabBarRootActivity.getScreenWidth() / 9;
			LinearLayout.LayoutParams lpRP = new LinearLayout.LayoutParams(rightPhoneWidthHeight, rightPhoneWidthHeight);
			rightPhoneIcon.setLayoutParams(lpRP);
			rightPhoneIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					AyDialog.showCallPhoneDialog(context, rateUserInfo.getPhone());
				}
			});

			rateUserInfoHeadName.setTextColor(Color.BLACK);
			rateUserInfo.showPersonImg(rateUserInfoHeadIcon);

			String name = "";
			name = rateUserInfo.getShowName();
			rateUserInfoHeadName.setText(name);
			// A null, empty or literal "null" car number is shown as "暂无".
			String carNumber = rateUserInfo.getCarNumber();
			if (carNumber == null || carNumber.equals("") || carNumber.equals("null"))
				carNumber = "暂无";
			rateUserInfoHeadCarNumber.setText("车牌号 : " + carNumber);
			headView.addView(rateUserInfoHead);
		}
	}

	/**
	 * Builds the list header: the variant block first, then the count line under it. The count
	 * starts at 0 until ratings arrive.
	 */
	private void initHeadView() {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		countView = new TextView(context);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		countView.setTextColor(ThemeColors.mediumGray);
		countView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));
		countView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		addNormalHeadView();

		headView.addView(countView);
		updateCountView(0);
	}

	/**
	 * Sets the request parameters from the static target. Product uses type 0, the product URL and
	 * the JSON key "product". Booth uses type 1, the booth URL and the key "booth". When only
	 * rateUserInfo is set, rateId stays 0, and the request path is instead chosen by the
	 * rateUserInfo checks in getPostMap, uploadFile and syncRateS.
	 */
	private void initRateParameter() {
		if (rateProduct != null) {
			rateId = rateProduct.getId();
			rateType = 0;
			rateUrl = AppHelper.rateProductUrl;
			rateIdName = "product";
		} else if (rateMerchants != null) {
			// The merchant id is a string here. Integer.parseInt throws NumberFormatException if
			// it is not numeric.
			rateId = Integer.parseInt(rateMerchants.getId());
			rateType = 1;
			rateUrl = AppHelper.rateBoothUrl;
			rateIdName = "booth";
		} else if (rateUserInfo != null) {

		}
	}

	private LinearLayout listLayout;
	int gridView_w;
	int space = 0;
	/**
	 * Drawable ids for the trailing grid tile: photo when no image has been added yet, add once at
	 * least one has.
	 */
	int add = ResourceIndex.getResourceId("R.drawable.upload_info_add");

	int photo = ResourceIndex.getResourceId("R.drawable.upload_info_photo");

	List<String> imagesUrl;

	UploadFilesAndMapTask uploadTask;

	/**
	 * Runs on the handler. With no body the score is 5. Otherwise priceRat is turned into a string
	 * and parsed, so 4.5 becomes 4.5f, and anything unparsable falls back to 5. The text label
	 * exists only in the non-user header, hence the null check.
	 */
	private void refreshRating() {
		if (currentbody == null) {
			ratingScore = 5;
		} else {
			try {
				ratingScore = Float.parseFloat(currentbody.getBodyInfo().priceRat + "");
			} catch (Exception e) {
				ratingScore = 5;
			}
		}
		ratingBar.setRating(ratingScore);
		if (txt_evaluation != null) {
			txt_evaluation.setText(MousekeTools.getRatingKey(ratingScore)
					+ MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._unit_points_")));
		}
	}

	/**
	 * Adds the header to the list before the list gets its adapter. The list is given weight 1 so
	 * it fills the space left in currentLayout.
	 */
	private void initRatingUi() {
		initHeadView();
		listView.addHeaderView(headView);
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ps.weight = 1;
		currentLayout.addView(listView, ps);
	}

	/**
	 * Builds the compose panel: photo grid, remaining-photo tag, back and send buttons, character
	 * counter, rating bar and message field. The panel is added to the module and hidden.
	 * showRatingLayout and hideRatingLayout toggle it later.
	 */
	private void initSendRatingLayout() {
		sendRatingLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.send_rating_layout"), null);

		imglayout = (LinearLayout) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_imglayout"));
		imglayout.setVisibility(View.VISIBLE);

		imageCountTag = (TextView) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_photos_tag"));
		imageCountTag.setTextColor(Color.GRAY);

		dalratorGridView = (DalratorGridView) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_gridview"));
		// The grid sits inside a scrolling layout. This call lets the parent keep intercepting
		// touches.
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);

		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		imageAdapter = new UploadImageAdapter();
		dalratorGridView.setAdapter(imageAdapter);

		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Only a tap on the trailing tile, at index imagesUrl.size(), does anything here.
				// Taps on the photos themselves are handled by the image's own listener in
				// UploadImageAdapter. At IMG_count photos a toast appears instead of the action
				// sheet.
				final int size = imagesUrl.size();
				AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);

				if (position == size) {
					if (size == IMG_count) {
						AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
						Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
					} else {
						showActionSheet();
					}
				}
			}
		});

		updateImageCountTag();

		send_rating_value_layout = (RelativeLayout) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_value_layout"));
		send_rating_value_layout.setVisibility(View.VISIBLE);

		ratingBack = (ImageView) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		ratingBack.setVisibility(View.VISIBLE);
		ratingBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				hideRatingLayout();
			}
		});
		ratingBack.setImageResource(AppHelper.backIconRes);

		rightBtn = (AyButton) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.title_right"));
		rightBtn.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._send_")));
		rightBtn.setTextSize(currentTxtSize - 1);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setTranBgBtn(context);

		currentTxtCount = (TextView) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_current_count"));
		totalTxtCount = (TextView) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_total_count"));

		currentTxtCount.setTextColor(ThemeColors.slateGray);
		totalTxtCount.setTextColor(ThemeColors.slateGray);
		// The counter starts at defaultCount. Typing updates it through the count-change listener
		// below.
		currentTxtCount.setText(defaultCount + "");
		totalTxtCount.setText("/" + totalCount);

		send_rating_key = (AyButton) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_title"));
		send_rating_key.setSpecialBtn(context, ThemeColors.scarletRed, ThemeColors.lightGray, ThemeColors.white);
		send_rating_key.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._rating_score_")));

		ratingTitle = (TextView) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
		ratingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);
		ratingTitleLayout = (RelativeLayout) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
		ratingTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.maxListSize));
		ratingTitleLayout.setBackgroundColor(AppHelper.themeColor);
		ratingTitle.setTextColor(AppHelper.textColor);
		ratingTitle.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.RatingScreenTitle")));
		sendRatingBar = (RatingBar) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.send_rating_bar"));
		sendRatingBar.setOnRatingBarChangeListener(ratingBarChangeListener);

		sendRatingEditText = (AyEditText) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.send_rating_msg"));
		sendRatingEditText.setSingleLine(false);
		sendRatingEditText.setLines(6);
		sendRatingEditText.setHint(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._rating_end_count_start_")) + " " + totalCount + " "
				+ MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._rating_end_count_end_")));
		// The filter caps input at totalCount characters, so the counter can never go past "/200".
		sendRatingEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalCount) });

		sendRatingEditText.setEnterTxtCountChangeListener(new AyEditText.EnterTxtCountChangeListener() {

			@Override
			public void onEnterTxtCountChange(int currentCount) {
				currentTxtCount.setText(currentCount + "");
			}
		});

		// Send requires non-empty converted text but allows zero photos. uploadFile then sends the
		// rating score, the text and any photos together.
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				String msg = ParseEmojiMsgUtil.convertToMsg(sendRatingEditText.getText(), context);

				if (msg.length() == 0) {
					MousekeTools.showToast(MousekeTools.getTextFromResId(context, "enter_rate_context"), context);
					return;
				}
				uploadFile();
			}
		});

		// params is provided by the base module. The panel is added before it is hidden, so it is
		// in the hierarchy when showRatingLayout makes it visible.
		addView(sendRatingLayout, params);
		sendRatingLayout.setVisibility(View.GONE);
	}

	/**
	 * Deletes the local image file at the given path. It is used when a photo is removed and when
	 * the panel closes.
	 */
	private void deleteImgCache(String imagePath) {
		File deleteImg = new File(imagePath);
		// 本地文件删除
		MousekeTools.deleteFile(deleteImg);
	}

	/**
	 * Back closes an open compose panel and consumes the event. Otherwise the base module handles
	 * back.
	 */
	@Override
	public boolean goBack() {
		if (sendRatingLayout != null && sendRatingLayout.getVisibility() == View.VISIBLE) {
			hideRatingLayout();
			return true;
		} else {
			return super.goBack();
		}
	}

	/**
	 * Sends the chosen image to the cropper. The cropped path comes back through
	 * sendCropImageMessage.
	 */
	private void editImage(String imagePath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	/**
	 * A newly captured or picked image is never stored directly. It always goes through the
	 * cropper first.
	 */
	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		editImage(imagePath);
	}

	/**
	 * Only cropped paths enter imagesUrl. The grid and the remaining-count tag are refreshed after
	 * each one.
	 */
	@Override
	public void sendCropImageMessage(String cropImagePath) {
		super.sendCropImageMessage(cropImagePath);
		AyLog.d("CropImagePath", "cropPath => " + cropImagePath);
		imagesUrl.add(cropImagePath);
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
		updateImageCountTag();
	}

	/**
	 * Adapter for the compose panel's photo grid. Every cropped path is a tile, followed by one
	 * add tile while there is still room.
	 */
	@SuppressWarnings("deprecation")
	class UploadImageAdapter extends BaseAdapter {

		int imageW = 0;

		FrameLayout.LayoutParams paramsIMG;
		AbsListView.LayoutParams paramsLayout;

		/**
		 * Tiles are square. For example, gridView_w 270 minus space 13 gives 257 px.
		 */
		public UploadImageAdapter() {
			imageW = gridView_w - space;
			paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
			paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
		}

		/**
		 * Count is size + 1 while below IMG_count, adding the trailing add tile. For example, 2
		 * photos give 3 cells. At exactly 3 photos the add tile is dropped and 3 cells are shown.
		 */
		@Override
		public int getCount() {
			int size = imagesUrl.size();
			if (size != IMG_count) {
				return size + 1;
			} else {
				return size;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new view each time, with no reuse. Index imagesUrl.size() is the add tile
		 * with no delete badge. Lower indexes show the decoded photo, and tapping one opens it
		 * full size in a dialog that closes when the image is tapped.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, ResourceIndex.getResourceId("R.layout.upload_info_item"), null);
			ImageView img = (ImageView) view.findViewById(ResourceIndex.getResourceId("R.id.upload_info_item_img"));
			img.setLayoutParams(paramsIMG);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(paramsLayout);

			int size = imagesUrl.size();

			ImageView delete = (ImageView) view.findViewById(ResourceIndex.getResourceId("R.id.upload_info_item_delete"));
			delete.setImageResource(ResourceIndex.getResourceId("R.drawable.upload_info_delete"));

			if (position == size) {// last position
				delete.setVisibility(View.GONE);
				if (size == 0) {
					img.setImageResource(photo);
				} else {
					img.setImageResource(add);
				}
			} else {

				delete.setVisibility(View.VISIBLE);
				// The bitmap is decoded from the local file path on every bind.
				img.setImageBitmap(WebImageCache.readBitMap(imagesUrl.get(position)));
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final AlertDialog dlg = new AlertDialog.Builder(context).create();
						ImageView imgView = new ImageView(context);
						imgView.setImageBitmap(WebImageCache.readBitMap(imagesUrl.get(position)));
						dlg.setView(imgView, 0, 0, 0, 0);
						dlg.show();
						imgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
					}
				});
			}

			// The delete badge opens a confirmation dialog for that tile's path.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AvoidDoubleClick.clickAble()) {
						return;
					}
					showDeleteImgDialog(imagesUrl.get(position));
				}
			});
			return view;
		}
	}

	/**
	 * Builds the form map with a single requestData entry holding JSON. Both price and quality
	 * ratings take the same compose-bar value, and message is added only when the converted text
	 * is non-empty. If a JSONException occurs, it is printed and whatever was added so far is
	 * still sent.
	 */
	private Map<String, String> getPostMap(int id) {
		Map<String, String> requestInfo = new HashMap<String, String>();

		JSONObject data = new JSONObject();

		try {
			// Product or booth ratings use rateIdName as the key for the id, for example
			// {"product": 12}.
			if (rateUserInfo == null) {
				data.put("operation", "write");
				data.put("id", 0);
				data.put(rateIdName, id);
				data.put("priceRating", sendRatingBar.getRating());
				data.put("qualityRating", sendRatingBar.getRating());

				String msg = ParseEmojiMsgUtil.convertToMsg(sendRatingEditText.getText(), context);

				if (msg.length() > 0) {
					data.put("message", msg);
				}

			} else {
				// User ratings send appId and userId instead, plus orderNumber only when
				// currentOrderNumber is set.
				data.put("operation", "write");
				data.put("id", 0);
				data.put("appId", SpotLiveEngine.AppId);
				if (currentOrderNumber != null) {
					data.put("orderNumber", currentOrderNumber);
				}
				data.put("userId", rateUserInfo.getId());
				data.put("priceRating", sendRatingBar.getRating());
				data.put("qualityRating", sendRatingBar.getRating());

				String msg = ParseEmojiMsgUtil.convertToMsg(sendRatingEditText.getText(), context);

				if (msg.length() > 0) {
					data.put("message", msg);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestInfo.put("requestData", data.toString());

		return requestInfo;
	}

	/**
	 * Uploads the photos and the form map in one request. The file field name depends on the
	 * count: "images" for one photo, "images[]" for several, and null for none, in which case the
	 * loop adds no files.
	 */
	private void uploadFile() {
		int size = imagesUrl.size();
		String fileName;

		List<UploadFile> uploadFiles = new ArrayList<UploadFile>();

		if (size == 1) {
			fileName = "images";
		} else if (size > 1) {
			fileName = "images[]";
		} else {
			fileName = null;
		}

		for (int i = 0; i < size; i++) {
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = fileName;
			uploadFile.filePath = imagesUrl.get(i);
			uploadFiles.add(uploadFile);
		}

		// getPostMap reads the bar and the text at this moment, so later edits do not change the
		// request.
		uploadTask = new UploadFilesAndMapTask(context, uploadFiles, getPostMap(rateId));

		// User ratings go to the member URL. Product and booth ratings use the rateUrl chosen in
		// initRateParameter.
		if (rateUserInfo != null) {
			uploadTask.setCurrentUrl(AppHelper.rateMemberUrl);
		} else {
			uploadTask.setCurrentUrl(rateUrl);
		}
		uploadTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {

			@Override
			public void onSuccess(final String result) {
				try {
					JSONObject resultjs = new JSONObject(result);
					// err 0 means success, and any other err means failure. A reply without an err
					// key leaves the screen unchanged and notifies nobody.
					if (resultjs.has("err")) {
						if (resultjs.getInt("err") == 0) {

							AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "rate_success"), new AyDialog.AyDialogListener() {

								@Override
								public void afterClick() {
									// After the success dialog is confirmed, the panel closes,
									// deleting the photo files, and the reply is parsed again. The
									// pageData it contains replaces the whole list and refreshes
									// the header score. If pageData is absent, getRateBody is
									// given null.
									hideRatingLayout();
									try {
										JSONObject resultjs = new JSONObject(result);
										RateBody body = RateBody.getRateBody(resultjs.has("pageData") ? resultjs.getString("pageData") : null);
										sendRefreshRatingMsg(body);
										if (body != null) {
											ratingsList = body.getRows();
											ratingAdapter.notifyRatings();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (afterRateListener != null) {
										afterRateListener.onSuccess();
									}
								}
							});

						} else {
							// A non-zero err shows the failure dialog and tells afterRateListener
							// right away.
							AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "rate_failed"));
							if (afterRateListener != null) {
								afterRateListener.onFailed();
							}
						}
					}
				} catch (JSONException e) {
					// An unparsable reply counts as a failure for afterRateListener. No dialog is
					// shown in this case.
					e.printStackTrace();
					if (afterRateListener != null) {
						afterRateListener.onFailed();
					}
				}

			}

			// A transport-level failure only shows the dialog. afterRateListener is not called
			// here.
			@Override
			public void onFailed() {
				AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "rate_failed"));
			}
		});
		uploadTask.execute();
	}

	/**
	 * Confirms removal of one photo. Per the inline comments, confirm is wired to the negative
	 * slot and cancel to the positive slot. Confirm removes the path from the list by value,
	 * deletes the file, and refreshes the tag and the grid.
	 */
	private void showDeleteImgDialog(final String absolutePath) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				(Context) ActivityStack.lastReference().get());
		builder.setTitle(MousekeTools.getTextFromResId(context, "address_edit_delete"));
		// 点击确认按钮
		builder.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				dialog.dismiss();
				imagesUrl.remove(absolutePath);
				deleteImgCache(absolutePath);
				updateImageCountTag();
				imageAdapter.notifyDataSetChanged();
			}
		});
		// 点击取消按钮
		builder.setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows how many photos can still be added, IMG_count - size. For example, one photo gives the
	 * "can_add" text + 2 + the "picture_zhang" text.
	 */
	private void updateImageCountTag() {
		int size = imagesUrl.size();
		String str = MousekeTools.getTextFromResId(context, "can_add") + (IMG_count - size) + MousekeTools.getTextFromResId(context, "picture_zhang");
		imageCountTag.setText(str);
	}

	/**
	 * The sheet's index order follows currentStr, and its result arrives in onOtherButtonClick
	 * because this module is the listener.
	 */
	private void showActionSheet() {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr)
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	/**
	 * Index 0 opens the in-app camera and index 1 opens the gallery picker. The request codes are
	 * shared with DazibaoModule, and the resulting image reaches sendInitImageMessage.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent = null;
		switch (index) {
		case 0:
			intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		default:
			break;
		}
	}

	/**
	 * Configures the title-bar add button, shown only while canRate is true, to slide the compose
	 * panel in.
	 */
	private void editQrcode2Rate() {

		addRate = (AyButton) findViewById(this, ResourceIndex.getResourceId("R.id.title_right"));
		if (canRate) {
			addRate.setVisibility(View.VISIBLE);
		} else {
			addRate.setVisibility(View.GONE);
		}

		addRate.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._add_")));
		addRate.setTranBgBtn(context);
		addRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					showRatingLayout();
				}
			}
		});
	}

	/**
	 * The order matters. The rate parameters are set before anything that sends a request, the
	 * compose panel is built before the list, and the header's rating bar exists before the queued
	 * refresh runs. The initial refresh sees a null currentbody, so it shows 5 until data arrives.
	 * The first fetch starts before ratingAdapter is assigned, and its callbacks use the adapter
	 * once they run.
	 */
	@Override
	public void setAndStart(final AyTransaction transaction) {
		this.transaction = transaction;
		// Fills rateId, rateType, rateUrl and rateIdName, which syncRateS and getPostMap read.
		initRateParameter();

		if (rateUserInfo != null) {
			if (CurrentApp.currentAppIsSanjinxing_Driver() || CurrentApp.currentAppIsSanjinxing()) {
				setTitle("车主信息");
			} else {
				setTitle("车主信息");
			}

		} else {
			setTitle(getResources().getString(ResourceIndex.getResourceId("R.string.RatingScreenTitle")));
		}

		initSendRatingLayout();

		initRatingUi();

		sendRefreshRatingMsg(currentbody);

		editQrcode2Rate();

		syncRateS(page);

		updateCountView(ratingsList.size());

		ratingAdapter = new RatingAdapter();
		listView.setAdapter(ratingAdapter);
	}

	/**
	 * Re-checks on every resume whether to show the no-data view.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		checkHasRatings();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	/**
	 * Adds this module's own views to the inherited allViewsInLayout collection after the base
	 * class has run its step.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(sendRatingLayout);
		allViewsInLayout.add(ratingLayout);
		allViewsInLayout.add(ratingBar);
		allViewsInLayout.add(sendRatingBar);
		allViewsInLayout.add(txt_evaluation);
		allViewsInLayout.add(ratingTitle);
		allViewsInLayout.add(sendRatingEditText);
		allViewsInLayout.add(ratingTitleLayout);
		allViewsInLayout.add(listLayout);
	}

	/**
	 * Called after a rating request succeeds. It closes the progress dialog if open, resets and
	 * hides the compose panel, and redraws the list.
	 */
	@Override
	public void updateRating() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		sendClearRatingMsg();
		hideRatingLayout();
		ratingAdapter.notifyRatings();
	}

	/**
	 * Called after a failed rating request. It does the same cleanup as success, then re-checks
	 * for an empty list instead of redrawing.
	 */
	@Override
	public void ratingUnsuccess() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		sendClearRatingMsg();
		hideRatingLayout();
		checkHasRatings();
	}

	/**
	 * After a delete it only closes the dialog and refreshes the list. The compose panel is left
	 * alone.
	 */
	@Override
	public void afterdeleteRating() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
		ratingAdapter.notifyRatings();
		checkHasRatings();
	}

	/**
	 * Builds "before count after" and enlarges and colors only the number. For example, "A " plus
	 * 12 plus " B" gives length 6, so the span covers 2..4, which is "12". AbsoluteSizeSpan with a
	 * single argument is in pixels, so the number's size is screenWidth/20 px.
	 */
	private void updateCountView(int count) {
		String beforeTxt = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._before_count_")) + " ";

		String afterTxt = " " + MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._after_count_"));
		String txt = beforeTxt + count + afterTxt;

		int beforeTxt_size = beforeTxt.length();
		int afterTxt_size = afterTxt.length();
		int txtSize = txt.length();
		SpannableString styledText = new SpannableString(txt);
		styledText.setSpan(new AbsoluteSizeSpan(SpotliveTabBarRootActivity.getScreenWidth() / 20), beforeTxt_size, txtSize - afterTxt_size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
		styledText.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed), beforeTxt_size, txtSize - afterTxt_size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The text is cleared, then the spanned string is appended, so that the styling is kept.
		countView.setText("");
		countView.append(styledText);
	}

	/**
	 * Latest parsed reply. It is set just before a refresh is queued and read by refreshRating
	 * when the handler runs.
	 */
	RateBody currentbody;

	/**
	 * Stores the body before queuing, so the refresh uses this body even if it was passed as null.
	 */
	private void sendRefreshRatingMsg(RateBody body) {
		currentbody = body;
		Message msg = new Message();
		msg.what = refreshRating;
		handler.sendMessage(msg);
	}

	private void sendClearRatingMsg() {
		Message msg = new Message();
		msg.what = clearRating;
		handler.sendMessage(msg);
	}

	/**
	 * Closing the panel also resets the text and rating through the handler and deletes every
	 * cropped photo file. Photos are never kept between panel openings.
	 */
	private void hideRatingLayout() {
		sendRatingLayout.startAnimation(AnimationTools.outToBottomAnimation());
		sendRatingLayout.setVisibility(View.GONE);
		sendClearRatingMsg();
		// The grid adapter is notified only when there was something to clear.
		if (imagesUrl != null && imagesUrl.size() != 0) {
			for (String imgPath : imagesUrl) {
				deleteImgCache(imgPath);
			}
			imagesUrl.clear();
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The panel visibility and isVisbilityFace change together, so faceClick's toggle stays in
	 * step.
	 */
	private void hideFaceToolView() {
		isVisbilityFace = false;
		addFaceToolView.setVisibility(View.GONE);
	}

	/**
	 * The soft keyboard is hidden so the emoji panel is not covered.
	 */
	private void showFaceToolView() {
		isVisbilityFace = true;
		addFaceToolView.setVisibility(View.VISIBLE);
		MousekeTools.hideSoftInputWindow(context);
	}

	/**
	 * The panel is made visible before the animation starts so that the animation can be seen.
	 */
	private void showRatingLayout() {
		sendRatingLayout.setVisibility(View.VISIBLE);
		sendRatingLayout.startAnimation(AnimationTools.inFromBottomAnimation());
	}

	/**
	 * Resets the compose form. It runs on the handler through sendClearRatingMsg.
	 */
	private void clearRating() {
		sendRatingEditText.setText("");
		sendRatingBar.setRating(0);
	}

	/**
	 * Caches one rating row's views and its image adapter so a recycled row skips inflating and
	 * lookups.
	 */
	class ViewHolder {
		SpotliveImageView spotliveImageView;
		DalratorGridView dalratorGridView;
		TextView txt_merchantsMsg;
		TextView txt_title;
		SpotliveImageView deleteImg;
		TextView txt_subTitle;
		TextView txt_data;
		RateUpdateImgAdapter imgAdapter;
	}

	/**
	 * Fetches ratings by one of two paths. Product and booth ratings use RateOperationTask with
	 * page, id and type. User ratings use a GET on ratingsByTypeUrl with the app id and user id,
	 * and that path sends no page. Failures are ignored on both paths.
	 */
	private void syncRateS(int page) {

		if (rateUserInfo == null) {
			RateOperationTask task = new RateOperationTask(context, page, rateId, rateType);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String reponseResult) {
					// The parameter page shadows the field, so the field is qualified to advance
					// the next page number.
					RateWithImageModule.this.page++;
					RateBody body = RateBody.getRateBody(reponseResult);
					if (body != null) {
						sendRefreshRatingMsg(body);
						// The fetched rows replace ratingsList rather than being appended to it.
						ratingsList = body.getRows();
						ratingAdapter.notifyRatings();
					}
				}

				@Override
				public void onFailed(String reponseResult) {
				}
			});
			task.execute();
		} else {
			Task_Body_JsonEntity getTask = new Task_Body_JsonEntity(context);
			// For example, app id A and user id 7 add "&zapp=A&id=7" to the base URL.
			String serverUrl = AppHelper.ratingsByTypeUrl + "&zapp=" + SpotLiveEngine.AppId + "&id=" + rateUserInfo.getId();
			getTask.setRequestUrl(serverUrl, null);
			getTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String responseResult) {
					RateWithImageModule.this.page++;
					RateBody body = RateBody.getRateBody(responseResult);
					if (body != null) {
						sendRefreshRatingMsg(body);
						ratingsList = body.getRows();
						ratingAdapter.notifyRatings();
					}
				}

				@Override
				public void onFailed(String reponseResult) {
				}
			});
			getTask.execute();

		}
	}

	/**
	 * Adapter for the ratings list, backed directly by the module's ratingsList field.
	 */
	class RatingAdapter extends BaseAdapter {
		LinearLayout itemLayout;
		RelativeLayout.LayoutParams userIconParams;
		/**
		 * Size seen by the last getCount call. notifyRatings passes it to the count line.
		 */
		int count;

		public RatingAdapter() {
			int widthHeight = SpotliveTabBarRootActivity.getScreenWidth() / 10;
			userIconParams = new RelativeLayout.LayoutParams(widthHeight, widthHeight);

		}

		@Override
		public int getCount() {
			// Reads the list each time, so replacing ratingsList takes effect on the next layout
			// pass.
			count = ratingsList.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView through ViewHolder. Every field that differs between rows is set on
		 * each bind: reply visibility and text, image grid, avatar and name, message and date. A
		 * recycled row therefore keeps nothing from its previous item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				itemLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.rate_with_img_list_item"), null);
				holder.spotliveImageView = (SpotliveImageView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_img_item_userId"));
				holder.spotliveImageView.setLayoutParams(userIconParams);
				holder.spotliveImageView.setBgTransparent(true);
				holder.txt_title = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_img_item_userName"));

				holder.deleteImg = (SpotliveImageView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_img_item_delete"));
				holder.deleteImg.setVisibility(View.GONE);

				holder.txt_subTitle = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_img_item_value"));
				holder.txt_data = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_img_item_createTime"));

				holder.txt_merchantsMsg = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_img_item_merchants"));

				holder.dalratorGridView = (DalratorGridView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rate_with_gridview"));
				holder.dalratorGridView.setGravity(Gravity.CENTER);
				holder.dalratorGridView.setVerticalSpacing(space);
				holder.dalratorGridView.setHorizontalSpacing(space);
				holder.txt_merchantsMsg.setTextColor(ThemeColors.slateGray);

				holder.txt_title.setTextColor(ThemeColors.slateGray);
				holder.txt_subTitle.setTextColor(ThemeColors.slateGray);
				holder.txt_data.setTextColor(ThemeColors.slateGray);

				int imageW = gridView_w - space;
				holder.imgAdapter = new RateUpdateImgAdapter(context, imageW);

				convertView = itemLayout;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The rating row's sections are filled from this item in order.
			final RateWithImageItem ratingItem = ratingsList.get(position);
			String merchantsMsg = ratingItem.getReply();
			if (merchantsMsg != null && !merchantsMsg.equals("")) {
				holder.txt_merchantsMsg.setVisibility(View.VISIBLE);
				holder.txt_merchantsMsg.setText("[商家回复]:" + merchantsMsg);
			} else {
				holder.txt_merchantsMsg.setVisibility(View.GONE);
			}

			// getImages is assumed non-null. An empty list hides the grid. Otherwise the row's own
			// image adapter gets the new images and is set on the grid again.
			List<MerchantsImage> imgList = ratingItem.getImages();
			if (imgList.size() == 0) {
				holder.dalratorGridView.setVisibility(View.GONE);
			} else {
				holder.dalratorGridView.setVisibility(View.VISIBLE);
				holder.imgAdapter.setImages(imgList);
				holder.dalratorGridView.setAdapter(holder.imgAdapter);
			}

			// The visitor data is parsed into a UserInfo. A null result hides the avatar, the name
			// and the delete icon.
			UserInfo userInfo = UserInfo.getUserInfo(ratingItem.getVisitor());

			if (userInfo != null) {
				holder.spotliveImageView.setVisibility(View.VISIBLE);
				holder.txt_title.setVisibility(View.VISIBLE);
				holder.txt_title.setText(userInfo.getDisplayName());
				userInfo.showPersonImg(holder.spotliveImageView);
				if (MousekeTools.isCurrentUser(userInfo.getSocialId(), userInfo.getProvider())) {
					holder.deleteImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!AvoidDoubleClick.clickAble()) {
								return;
							}
						}
					});
				}

			} else {
				holder.spotliveImageView.setVisibility(View.GONE);
				holder.txt_title.setVisibility(View.GONE);
				holder.deleteImg.setVisibility(View.GONE);
			}

			// The message is converted to emoji form and then to spans, so the text view shows
			// images instead of bracket codes.
			String msgs = ratingItem.getMessage();
			String parseMsg = EmojiParser.getInstance(context).parseEmoji(msgs);
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, parseMsg);
			holder.txt_subTitle.setText(spannableString);

			// The row shows the modify time, not the creation time, formatted by MousekeTools.
			String dateStr = MousekeTools.getDateFromTime(ratingItem.getModifyTime());
			holder.txt_data.setText(dateStr);

			return convertView;
		}

		/**
		 * notifyDataSetChanged is called before the count line is updated, then the no-data state
		 * is re-checked against the current ratingsList.
		 */
		public void notifyRatings() {
			this.notifyDataSetChanged();
			updateCountView(count);
			checkHasRatings();
		}
	}

	/**
	 * Implemented by whoever opens this screen to learn how the rating upload ended.
	 */
	public interface AfterRateListener {
		public void onSuccess();

		public void onFailed();
	}

	/**
	 * An empty non-null list hides the content and shows the no-data layout, inviting a rating
	 * when canRate is true and showing "暂无评价" otherwise. A null list takes the else branch and
	 * shows the content.
	 */
	private void checkHasRatings() {
		if (ratingsList != null && ratingsList.size() == 0) {
			showNodataLayout();
			currentLayout.setVisibility(View.GONE);
			if (canRate) {
				setNodataDesc(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._go_to_pingjia_")));
			} else {
				setNodataDesc("暂无评价");
			}
		} else {
			currentLayout.setVisibility(View.VISIBLE);
			hideNodataLayout();
		}
	}

}
