/*
 * Runs a two-page audit screen: page 0 shows the review timeline and any review comment, and page
 * 1 holds the application form with two pickers and four photo slots. The cached user record sets
 * the first audit state. On resume, the login adapter is asked for fresh info, and
 * afterGetUserInfo passes the stored audit record through the handler into the form. Photos go
 * from the camera activity to the crop activity and arrive in sendCropImageMessage, where they are
 * added to uploadFiles. Submitting validates every field, copies the values into the v_ fields,
 * builds a JSON post map and runs an AuditTask. A successful reply makes the form read-only, and
 * currentAuditState 1 blocks pickers, photos and submit.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserAuditInfo;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.RegistrationItemView;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.functions.audit.AuditTask.AuditSuccessListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as the GetUserInfoInterface callback that receives fresh user info, and as the ActionSheet
 * listener for both pickers.
 */
public class AuditModule extends SpotliveModule implements
		GetUserInfoInterface, ActionSheet.ActionSheetListener {

	/**
	 * Pages go into lists in this order, so index 0 is the timeline page and index 1 is the form
	 * page.
	 */
	private ScrollView firstLayout, secondLayout;
	private AyListView firstListView;
	private TextView unSuccessComment;

	private LinearLayout mainLayout;
	private TextView company_info;
	private TextView company_apply, picture_title;
	private ImageView take_photo_code, take_photo_license, take_photo_id_card,
			take_photo_last;
	/**
	 * Each form item is listed again in formEnable, setViewTouchListener, the background loop,
	 * updateAuditInfo and canModifyInfo, so a new field must be added to every one of those lists.
	 */
	private RegistrationItemView organizationNameView;
	private RegistrationItemView legalRepresentativeView;
	private RegistrationItemView organizationPhoneView;
	private RegistrationItemView organizationAddresView;
	private RegistrationItemView zipCodeView;
	private RegistrationItemView contactNameView;
	private RegistrationItemView contactIDView;
	private RegistrationItemView contactPhoneView;
	private RegistrationItemView contactEmailView;

	/**
	 * Shows the display label of the user type; allInfoComplete turns it into the upload code with
	 * UserAuditInfo.getUploadUserType.
	 */
	private RegistrationItemView audit_user_type;
	private RegistrationItemView certificateTypeView;
	private RegistrationItemView businessRegisterIDView;
	private RegistrationItemView organizationIDView;
	private RegistrationItemView taxRegistrationIDView;
	private RegistrationItemView computerIDView;
	private RegistrationItemView otherCertificateNameView;
	private RegistrationItemView otherCertificateIDView;
	private TextView apply_info;
	private RelativeLayout_Login submitLayout;
	private TextView_Login submit;
	/**
	 * Holds the submission in flight; subMit cancels an unfinished one before it starts the next.
	 */
	private AuditTask auditTask;

	/**
	 * The cursor bar under the two tab titles, despite the name; page changes slide it with a
	 * TranslateAnimation.
	 */
	private LinearLayout imageView;

	private TextView textView1, textView2;
	/**
	 * The cursor's side gap in pixels, set by initeCursor together with bmWidth.
	 */
	private int offSet;
	private int bmWidth;
	/**
	 * The page the cursor now sits under; it is compared with the new page to pick the animation.
	 */
	private int currentItem;
	private Animation animation;
	private ViewPager viewPager;
	private TextView txt_xieyi, txt_xieyi_desc;
	
	private TimelineAdapter timelineAdapter;


	/**
	 * Copies of the form values taken during validation; getPostMap and canModifyInfo read these
	 * copies, not the views, so a passing allInfoComplete must run first.
	 */
	private String v_userType;
	private String v_certificateType;
	private String v_organizationName;
	private String v_legalRepresentative;
	private String v_organizationPhone;
	private String v_organizationAddres;
	private String v_zipCode;
	private String v_contactName;
	private String v_contactID;
	private String v_contactEmail;
	private String v_contactPhone;
	private String v_businessRegisterID;
	private String v_organizationID;
	private String v_taxRegistrationID;
	private String v_computerID;
	/**
	 * The two other-certificate copies are set only inside checkOtherCertificate, which is the
	 * last check in the chain.
	 */
	private String v_otherCertificateName;
	private String v_otherCertificateID;

	public AuditModule(Context context) {
		// After super(context), field initializers such as the colours and the text size run
		// before initUserInfo; auditUserInfo has no initializer, so the value set here is kept.
		super(context);
		initUserInfo();
	}

	private void initUserInfo() {
		// Loads the cached user only once; if the adapter has no stored string, auditUserInfo
		// stays null and initFirstLayout falls back to state 0.
		if (auditUserInfo == null) {
			String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
			if (userInfoStr != null) {
				auditUserInfo = UserInfo.getUserInfo(userInfoStr);
			}
		}
	}

	/**
	 * Pads form labels: a four-character label gets two blocks, a five-character label gets one
	 * and the six-character ID label gets none, so all the labels reach the same visual length.
	 */
	public static final String oneChina = "    ";

	@Override
	public void setAndStart(AyTransaction initTransaction) {
		// When login is needed, the overlay is shown and the shared isLogining flag is set, which
		// stops spotliveOnResume from fetching user info; the rest of the setup still runs.
		if (DalratorLoginAdapter.needLogin(initTransaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		}
		setTitle("资质审核");
		mainLayout = (LinearLayout) LinearLayout.inflate(context,
				ResourceIndex.getResourceId("R.layout.audit_layout_main"), null);
		currentLayout.addView(mainLayout, params);
		imageView = (LinearLayout) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.audit_cursor"));
		textView1 = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.audit_textView1"));
		textView2 = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.audit_textView2"));

		textView1.setTextSize(currentModuleTextSize + 1);
		textView2.setTextSize(currentModuleTextSize + 1);

		// Both pages must be inflated before the next three calls, which reach into their views;
		// formEnable(false) keeps the fields locked until a user type is picked or stored audit
		// data arrives.
		initFirstLayout();
		initSecondLayout();
		hidePictureMainLayout();
		formEnable(false);
		setViewTouchListener();

		// The position in this list is the page index used by the tabs, by the cursor animation
		// and by every setCurrentItem call.
		lists.add(firstLayout);
		lists.add(secondLayout);

		// Needs imageView, both tab titles and color_select, so it must run after they are set.
		initeCursor();
		myAdapter = new MyAdapter(lists);
		viewPager = (ViewPager) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.audit_viewpager"));
		viewPager.setAdapter(myAdapter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Deltas are relative to the cursor's laid-out spot. With a 720-pixel screen,
				// offSet is 18 and bmWidth is 324, so going from page 0 to page 1 moves the bar 0
				// → 36 + 324 = 360, the start of the second half; going back runs 360 → 0.
				switch (arg0) {
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2
								+ bmWidth, 0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4
								+ bmWidth * 2, 0, 0, 0);
					}
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2
								+ bmWidth, 0, 0);

					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4 + bmWidth
								* 2, offSet * 2 + bmWidth, 0, 0);
					}
					break;
				}
				// Updated before the animation starts, so onAnimationEnd colours the title of the
				// new page.
				currentItem = arg0;
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						switch (currentItem) {
						case 0:
							textView1.setTextColor(color_select);
							textView2.setTextColor(color_unselect);
							break;
						case 1:
							textView2.setTextColor(color_select);
							textView1.setTextColor(color_unselect);
							break;
						default:
							break;
						}

					}
				});
				animation.setDuration(300);
				// Keeps the bar at its end position; without it the bar would jump back under the
				// first tab after the 300 ms run.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			}
		});

		// Tab taps only change the page; the page-change listener above does the sliding and
		// recolouring.
		textView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * Opens the application notes; viewing them sets hasCheckAuditInfo, which the user-type picker
	 * requires.
	 */
	private AyButton audit_info;

	private void initSecondLayout() {
		secondLayout = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.audit_layout_second"), null);
		audit_info = (AyButton) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_info"));
		audit_info.setSpecialBtn(context, ThemeColors.white,
				ThemeColors.lightGray, color_select);
		audit_info.setText("单位数字证书办理流程及须知");
		audit_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAuditInfo();
			}
		});

		picture_title = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_picture_title"));
		txt_xieyi_desc = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_xieyi_txt"));
		txt_xieyi = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_xieyi_txt_click"));

		picture_title.setTextSize(currentModuleTextSize - 1);
		txt_xieyi_desc.setTextSize(currentModuleTextSize - 1);
		txt_xieyi.setTextSize(currentModuleTextSize - 1);
		// Underlines the agreement link by setting the flag on its paint directly.
		txt_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		txt_xieyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (AvoidDoubleClick.clickAble()) {
					// The file name and the title go into static ShowHtmlModule fields before the
					// screen opens, the same route showAuditInfo uses.
					ShowHtmlModule.toubiaobao_FlieName = "audit_xieyi.html";
					ShowHtmlModule.htmlTitle = "协议条款";
					MousekeTools.displayNextUi(null,
							null,
							10048, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});

		pictureMainLayout = (LinearLayout) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_picture_main"));
		audit_user_type = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_user_type"));
		userType_title = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_user_type_title"));
		userType_title.setTextSize(currentModuleTextSize);
		submitLayout = (RelativeLayout_Login) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_submit_layout"));
		submit = (TextView_Login) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_submit"));
		submit.setTextColor(ThemeColors.white);

		// The layout and its label share one listener, so a tap on either one submits.
		submitLayout.setOnClickListener(submitListener);
		submit.setOnClickListener(submitListener);

		take_photo_code = (ImageView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_code"));
		take_photo_license = (ImageView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_license"));
		take_photo_id_card = (ImageView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_id_card"));
		take_photo_last = (ImageView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_last"));

		// Each tile is half of the screen width minus the page's side padding, and one fifth of
		// the screen high; each image is two thirds of the tile height. For a 720×1280 screen with
		// 20 pixels of padding per side, tiles are 340×256 and images are 256*2/3 = 170 high in
		// integer math.
		int layoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 5;
		int imagePadding = secondLayout.getPaddingLeft()
				+ secondLayout.getPaddingRight();
		LinearLayout.LayoutParams layoutParamd_pic = new LinearLayout.LayoutParams(
				(SpotliveTabBarRootActivity.getScreenWidth() - imagePadding) / 2,
				layoutHeight);
		// One LayoutParams object serves all four images, and layoutParamd_pic serves all four
		// tiles, so a later change to either object alters every slot.
		RelativeLayout.LayoutParams imageViewParam = (RelativeLayout.LayoutParams) take_photo_code
				.getLayoutParams();
		imageViewParam.height = layoutHeight * 2 / 3;
		take_photo_code.setLayoutParams(imageViewParam);
		take_photo_license.setLayoutParams(imageViewParam);
		take_photo_id_card.setLayoutParams(imageViewParam);
		take_photo_last.setLayoutParams(imageViewParam);

		// Images and tiles all use clickListener, but only the four image ids choose a photo slot
		// there.
		take_photo_code.setOnClickListener(clickListener);
		take_photo_license.setOnClickListener(clickListener);
		take_photo_id_card.setOnClickListener(clickListener);
		take_photo_last.setOnClickListener(clickListener);

		take_photo_layout_1 = (RelativeLayout) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_layout_1"));
		take_photo_layout_2 = (RelativeLayout) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_layout_2"));
		take_photo_layout_3 = (RelativeLayout) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_layout_3"));
		take_photo_layout_4 = (RelativeLayout) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.take_photo_layout_4"));

		take_photo_layout_1.setLayoutParams(layoutParamd_pic);
		take_photo_layout_2.setLayoutParams(layoutParamd_pic);
		take_photo_layout_3.setLayoutParams(layoutParamd_pic);
		take_photo_layout_4.setLayoutParams(layoutParamd_pic);

		take_photo_layout_1.setOnClickListener(clickListener);
		take_photo_layout_2.setOnClickListener(clickListener);
		take_photo_layout_3.setOnClickListener(clickListener);
		take_photo_layout_4.setOnClickListener(clickListener);

		apply_info = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info"));
		apply_info.setTextSize(currentModuleTextSize);
		businessRegisterIDView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info_registation_number"));
		organizationIDView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info_code"));
		taxRegistrationIDView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info_login_number"));
		computerIDView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info_jsj_code"));
		otherCertificateNameView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info_other_name"));
		otherCertificateIDView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_info_other_number"));

		company_apply = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply"));
		company_apply.setTextSize(currentModuleTextSize);
		certificateTypeView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_apply_type"));

		company_info = (TextView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_info"));
		company_info.setTextSize(currentModuleTextSize);
		organizationNameView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_name"));
		legalRepresentativeView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_manager"));
		organizationPhoneView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_phone"));
		organizationAddresView = (RegistrationItemView) findViewById(
				secondLayout,
				ResourceIndex.getResourceId("R.id.audit_company_address"));
		zipCodeView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_zip_code"));
		contactNameView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_user_name"));
		contactIDView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_user_Id_card_number"));
		contactPhoneView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_user_tel"));
		contactEmailView = (RegistrationItemView) findViewById(secondLayout,
				ResourceIndex.getResourceId("R.id.audit_user_email"));

		// These input limits match the exact lengths that the check methods demand, taken from the
		// constants at the end of the class.
		contactPhoneView.setTxtLength(phoneNumberCount);
		zipCodeView.setTxtLength(zipCodeCount);
		contactIDView.setTxtLength(contactIDLength);
		organizationIDView.setTxtLength(organizationIDLength);
		taxRegistrationIDView.setTxtLength(taxRegistrationIDLength);
		computerIDView.setTxtLength(computerIDLength);

		organizationNameView.setName("单位名称" + oneChina + oneChina);
		legalRepresentativeView.setName("法定代表人" + oneChina);
		organizationPhoneView.setName("单位电话" + oneChina + oneChina);
		organizationAddresView.setName("单位地址" + oneChina + oneChina);
		zipCodeView.setName("邮政编码" + oneChina + oneChina);
		contactNameView.setName("经办人姓名" + oneChina);
		contactIDView.setName("经办人身份证");
		contactPhoneView.setName("经办人手机" + oneChina);
		contactEmailView.setName("经办人邮箱" + oneChina);

		audit_user_type.setTextViewName("请选择用户类型");
		// The picker is refused until the notes have been viewed; the dialog's button opens the
		// notes, which also marks them as viewed.
		audit_user_type.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AuditModule.hasCheckAuditInfo) {
					AyDialog ayDialog = new AyDialog(context);
					ayDialog.show("温馨提示", "您在查看申请须知后才能完成如下步骤！");
					ayDialog.setListener(new AyDialogListener() {

						@Override
						public void afterClick() {
							showAuditInfo();
						}
					});
				} else {
					currentActionSheetType = actionSheet_userType;
					showActionSheet();
				}
			}
		});

		certificateTypeView.setTextViewName("数字证书业务类型");
		// This picker has no notes check, but showActionSheet still blocks it while a review is
		// running.
		certificateTypeView.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				currentActionSheetType = actionSheet_certificateType;
				showActionSheet();
			}
		});

		businessRegisterIDView.setName("工商印业执照注册号");
		// Leading spaces pad these shorter labels toward the length of the nine-character
		// business-registration label.
		organizationIDView.setName("            组织机构代码");
		taxRegistrationIDView.setName("            税务登记证号");
		computerIDView.setName("                计算机代码");
		otherCertificateNameView.setName("            其它证件名称");
		otherCertificateIDView.setName("            其它证件号码");

		organizationNameView.setEditHint("请输入");
		legalRepresentativeView.setEditHint("请输入");
		organizationPhoneView.setEditHint("请输入");
		organizationAddresView.setEditHint("请输入");
		zipCodeView.setEditHint("六位有效数字");
		contactNameView.setEditHint("请输入");
		contactIDView.setEditHint("请输入(18位)");
		contactPhoneView.setEditHint("十一位有效数字");
		contactEmailView.setEditHint("请输入");
		audit_user_type.setEditHint("请选择");

		certificateTypeView.setEditHint("请选择");

		businessRegisterIDView.setEditHint("或其它批准成立证照号码");
		organizationIDView.setEditHint("请输入(9位)");
		taxRegistrationIDView.setEditHint("仅北京地税用户(15位)");
		computerIDView.setEditHint("仅北京地税用户(8位)");

		otherCertificateNameView.setEditHint("如果没有可不填");
		otherCertificateIDView.setEditHint("如果没有可不填");

		legalRepresentativeView.setTextLines(1);
		organizationPhoneView.setTextLines(1);
		zipCodeView.setTextLines(1);
		contactNameView.setTextLines(1);
		contactIDView.setTextLines(1);
		contactPhoneView.setTextLines(1);
		contactEmailView.setTextLines(1);

		businessRegisterIDView.setTextLines(1);
		organizationIDView.setTextLines(1);
		taxRegistrationIDView.setTextLines(1);
		computerIDView.setTextLines(1);

		otherCertificateNameView.setTextLines(1);
		otherCertificateIDView.setTextLines(1);

		legalRepresentativeView.setValueType(InputType.TYPE_CLASS_TEXT);
		organizationPhoneView.setValueType(InputType.TYPE_CLASS_NUMBER);
		zipCodeView.setValueType(InputType.TYPE_CLASS_NUMBER);
		contactNameView.setValueType(InputType.TYPE_CLASS_TEXT);
		contactIDView.setValueType(InputType.TYPE_CLASS_TEXT);
		contactPhoneView.setValueType(InputType.TYPE_CLASS_NUMBER);
		contactEmailView.setValueType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		businessRegisterIDView.setValueType(InputType.TYPE_CLASS_NUMBER);
		taxRegistrationIDView.setValueType(InputType.TYPE_CLASS_NUMBER);
		otherCertificateNameView.setValueType(InputType.TYPE_CLASS_TEXT);
		otherCertificateIDView.setValueType(InputType.TYPE_CLASS_NUMBER);

		// The drawable id is looked up once and shared by every item.
		int bgId = ResourceIndex.getResourceId("R.drawable.audit_item_bg");
		organizationNameView.setBg(bgId);
		legalRepresentativeView.setBg(bgId);
		organizationPhoneView.setBg(bgId);
		organizationAddresView.setBg(bgId);
		zipCodeView.setBg(bgId);
		contactNameView.setBg(bgId);
		contactIDView.setBg(bgId);
		contactPhoneView.setBg(bgId);
		contactEmailView.setBg(bgId);
		certificateTypeView.setBg(bgId);
		audit_user_type.setBg(bgId);
		businessRegisterIDView.setBg(bgId);
		organizationIDView.setBg(bgId);
		taxRegistrationIDView.setBg(bgId);
		computerIDView.setBg(bgId);
		otherCertificateNameView.setBg(bgId);
		otherCertificateIDView.setBg(bgId);
	}

	AyDialog ayDialog;

	// 未选择用户类型时，触摸任一表单项都先提示选择用户类型
	private void setViewTouchListener() {
		// One dialog is reused, and the isShowing check keeps the repeated events of a single
		// touch from stacking dialogs.
		ayDialog = new AyDialog(context);
		OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// v_userType is assigned only in allInfoComplete. Returning false leaves the event
				// unconsumed, so the field still handles it after the prompt.
				if (!eachInfoComplete(v_userType) && ayDialog != null
						&& !ayDialog.isShowing()) {
					ayDialog.show("请先选择用户类型", null);
				}
				return false;
			}
		};
		certificateTypeView.setTouchListener(touchListener);
		organizationNameView.setTouchListener(touchListener);
		legalRepresentativeView.setTouchListener(touchListener);
		organizationPhoneView.setTouchListener(touchListener);
		organizationAddresView.setTouchListener(touchListener);
		zipCodeView.setTouchListener(touchListener);
		contactNameView.setTouchListener(touchListener);
		contactIDView.setTouchListener(touchListener);
		contactEmailView.setTouchListener(touchListener);
		contactPhoneView.setTouchListener(touchListener);
		businessRegisterIDView.setTouchListener(touchListener);
		organizationIDView.setTouchListener(touchListener);
		taxRegistrationIDView.setTouchListener(touchListener);
		computerIDView.setTouchListener(touchListener);
		otherCertificateNameView.setTouchListener(touchListener);
		otherCertificateIDView.setTouchListener(touchListener);
	}

	OnClickListener submitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A failing run has usually shown the specific check's toast already; this adds the
			// general "incomplete" toast on top.
			boolean infoCompelet = allInfoComplete();
			if (!infoCompelet) {
				Toast.makeText(context, "信息不完整", Toast.LENGTH_SHORT).show();
			} else {
				subMit();
			}
		}
	};

	private boolean allInfoComplete() {
		// Reads every field into the copies, then checks them with short-circuit &&, so only the
		// first failing check shows its toast and the later ones never run. Tax ID, computer ID
		// and the other-certificate pair are optional; every other field is required.
		v_userType = UserAuditInfo.getUploadUserType(audit_user_type.getValue());
		v_certificateType = certificateTypeView.getValue();
		v_organizationName = organizationNameView.getValue();
		v_legalRepresentative = legalRepresentativeView.getValue();
		v_organizationPhone = organizationPhoneView.getValue();
		v_organizationAddres = organizationAddresView.getValue();
		v_zipCode = zipCodeView.getValue();
		v_contactName = contactNameView.getValue();
		v_contactID = contactIDView.getValue();
		v_contactEmail = contactEmailView.getValue();
		v_contactPhone = contactPhoneView.getValue();
		v_businessRegisterID = businessRegisterIDView.getValue();
		v_organizationID = organizationIDView.getValue();
		v_taxRegistrationID = taxRegistrationIDView.getValue();
		v_computerID = computerIDView.getValue();

		return eachInfoComplete(v_certificateType)
				&& eachInfoComplete(v_userType)
				&& eachInfoComplete(v_organizationName)
				&& eachInfoComplete(v_legalRepresentative)
				&& eachInfoComplete(v_organizationPhone)
				&& eachInfoComplete(v_organizationAddres)
				&& checkZipCode()
				&& eachInfoComplete(v_contactName)
				&& checkContactId()
				&& checkPhoneNumber()
				&& checkEmail()
				&& eachInfoComplete(v_businessRegisterID)
				&& checkOrganizationID()
				&& checkTaxRegistrationID()
				&& checkComputerID()
				&& checkOtherCertificate()
				;
	}

	private boolean checkZipCode() {
		// Emptiness is checked first, so length() never runs on null. "10008" has five characters
		// and fails with the six-digit prompt.
		boolean correct = false;
		v_zipCode = zipCodeView.getValue();
		if (!eachInfoComplete(v_zipCode)) {
			Toast.makeText(context, "请输入邮政编码", Toast.LENGTH_SHORT).show();
		} else if (v_zipCode.length() != zipCodeCount) {
			Toast.makeText(context, "请输入" + zipCodeCount + "位邮政编码",
					Toast.LENGTH_SHORT).show();
		} else {
			correct = true;
		}
		return correct;
	}

	private boolean checkContactId() {
		boolean correct = false;
		v_contactID = contactIDView.getValue();
		if (!eachInfoComplete(v_contactID)) {
			Toast.makeText(context, "请输入身份证号码", Toast.LENGTH_SHORT).show();
		} else if (v_contactID.length() != contactIDLength) {
			Toast.makeText(context, "请输入" + contactIDLength + "位身份证号码",
					Toast.LENGTH_SHORT).show();
		} else {
			correct = true;
		}
		return correct;
	}

	private boolean checkPhoneNumber() {
		// The pattern check runs before the length check, so a value that is wrong in both ways
		// gets the format message.
		boolean correct = false;
		v_contactPhone = contactPhoneView.getValue();
		if (!eachInfoComplete(v_contactPhone)) {
			Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!CheckPhoneNO.usingPatternRegex(v_contactPhone)) {
			Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else if (v_contactPhone.length() != phoneNumberCount) {
			Toast.makeText(context, "请输入" + phoneNumberCount + "位手机号码",
					Toast.LENGTH_SHORT).show();
		} else {
			correct = true;
		}
		return correct;
	}

	private boolean checkEmail() {
		// Only "" counts as missing here; a null value goes on to the format check.
		boolean correct = false;
		v_contactEmail = contactEmailView.getValue();
		if ("".equals(v_contactEmail)) {
			Toast.makeText(context, "请输入经办人邮箱", Toast.LENGTH_SHORT).show();
		} else if (!EmailAddressIslegal.isEmail(v_contactEmail)) {
			Toast.makeText(context, "邮箱格式错误", Toast.LENGTH_SHORT).show();
		} else {
			correct = true;
		}
		return correct;
	}

	private boolean checkOrganizationID() {
		boolean correct = false;
		v_organizationID = organizationIDView.getValue();
		if (!eachInfoComplete(v_organizationID)) {
			Toast.makeText(context, "请输入组织机构代码", Toast.LENGTH_SHORT).show();
		} else if (v_organizationID.length() != organizationIDLength) {
			Toast.makeText(context, "请输入" + organizationIDLength + "位组织机构代码",
					Toast.LENGTH_SHORT).show();
		} else {
			correct = true;
		}
		return correct;
	}

	private boolean checkTaxRegistrationID() {
		// Optional field: "" passes, but a filled value must have exactly 15 characters, so
		// "12345" fails.
		boolean correct = true;
		v_taxRegistrationID = taxRegistrationIDView.getValue();
		if (eachInfoComplete(v_taxRegistrationID)
				&& v_taxRegistrationID.length() != taxRegistrationIDLength) {
			Toast.makeText(context,
					"请输入" + taxRegistrationIDLength + "位税务登记号",
					Toast.LENGTH_SHORT).show();
			correct = false;
		}
		return correct;
	}

	private boolean checkComputerID() {
		// Optional like the tax ID: a filled value must have exactly 8 characters.
		boolean correct = true;
		v_computerID = computerIDView.getValue();
		if (eachInfoComplete(v_computerID)
				&& v_computerID.length() != computerIDLength) {
			Toast.makeText(context, "请输入" + computerIDLength + "位计算机代码",
					Toast.LENGTH_SHORT).show();
			correct = false;
		}
		return correct;
	}

	private boolean checkOtherCertificate() {
		// Name and number must come together or not at all; a name without a number, or a number
		// without a name, fails with a prompt for the missing one.
		boolean correct = true;
		v_otherCertificateName = otherCertificateNameView.getValue();
		v_otherCertificateID = otherCertificateIDView.getValue();
		if (eachInfoComplete(v_otherCertificateName)) {
			if (!eachInfoComplete(v_otherCertificateID)) {
				Toast.makeText(context, "请输入证件号码", Toast.LENGTH_SHORT).show();
				correct = false;
			}
		} else if (eachInfoComplete(v_otherCertificateID)) {
			Toast.makeText(context, "请输入证件名称", Toast.LENGTH_SHORT).show();
			correct = false;
		}
		return correct;
	}

	private boolean eachInfoComplete(String value) {
		// Null and "" count as missing, while whitespace such as " " counts as filled.
		return value != null && !"".equals(value);
	}

	private void editImage(String imagePath) {
		// Starts the crop activity with the raw photo path under before_crop_image and with
		// DazibaoModule's crop request code. The context must be a FragmentActivity, or the cast
		// throws ClassCastException.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	private void formEnable(boolean enable) {
		// Covers every input item except audit_user_type, which stays usable so that a type can be
		// chosen first.
		certificateTypeView.setLayoutEnable(enable);
		organizationNameView.setLayoutEnable(enable);
		legalRepresentativeView.setLayoutEnable(enable);
		organizationPhoneView.setLayoutEnable(enable);
		organizationAddresView.setLayoutEnable(enable);
		zipCodeView.setLayoutEnable(enable);
		contactNameView.setLayoutEnable(enable);
		contactIDView.setLayoutEnable(enable);
		contactEmailView.setLayoutEnable(enable);
		contactPhoneView.setLayoutEnable(enable);
		businessRegisterIDView.setLayoutEnable(enable);
		organizationIDView.setLayoutEnable(enable);
		taxRegistrationIDView.setLayoutEnable(enable);
		computerIDView.setLayoutEnable(enable);
		otherCertificateNameView.setLayoutEnable(enable);
		otherCertificateIDView.setLayoutEnable(enable);
	}

	private Map<String, String> getPostMap() {
		// Reads the v_ copies, so it must follow a passing allInfoComplete. All values go into one
		// JSON object, stored as the single map entry "submit".
		Map<String, String> map = new HashMap<String, String>();
		JSONObject object = new JSONObject();
		try {
			// loginName is the social id, or "" when no user is cached.
			String platformUserId = "";

			if (auditUserInfo != null) {
				platformUserId = auditUserInfo.getSocialId();
			}
			object.put("appKey", SpotLiveEngine.SecretKey);
			object.put("userType", v_userType);
			object.put("loginName", platformUserId);
			object.put("certificateType", v_certificateType);
			object.put("organizationName", v_organizationName);
			object.put("legalRepresentative", v_legalRepresentative);
			object.put("organizationPhone", v_organizationPhone);
			object.put("organizationAddres", v_organizationAddres);
			object.put("zipCode", v_zipCode);
			object.put("contactName", v_contactName);
			object.put("contactEmail", v_contactEmail);
			object.put("contactID", v_contactID);
			object.put("contactPhone", v_contactPhone);
			object.put("businessRegisterID", v_businessRegisterID);
			object.put("organizationID", v_organizationID);
			object.put("taxRegistrationID", v_taxRegistrationID);
			object.put("computerID", v_computerID);
			object.put("otherCertificateName", v_otherCertificateName);
			// In org.json, a null value removes the key instead of storing null.
			object.put("otherCertificateID", v_otherCertificateID);
		} catch (JSONException e) {
			// After a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
		String value = object.toString();
		map.put("submit", value);

		return map;
	}

	/**
	 * Read from resources while the object is built, before initUserInfo, so the colours are ready
	 * for initeCursor and the page listener.
	 */
	private int color_select = getResources().getColor(
			ResourceIndex.getResourceId("R.color.audit_color_select"));
	private int color_unselect = getResources().getColor(
			ResourceIndex.getResourceId("R.color.audit_color_unselect"));

	/**
	 * 0 means no stored application (updateAuditInfo returns early) and 1 means under review
	 * (isAuditing); other values allow editing.
	 */
	int currentAuditState = 0;
	/**
	 * The value of a record's imgForm field that marks its photos as already uploaded.
	 */
	String hasUploadImg = "1";
	private RelativeLayout take_photo_layout_1;
	private RelativeLayout take_photo_layout_2;
	private RelativeLayout take_photo_layout_3;
	private RelativeLayout take_photo_layout_4;
	private TextView userType_title;
	private LinearLayout pictureMainLayout;

	private boolean isAuditing() {
		return currentAuditState == 1;
	}

	/**
	 * 图片宽度不大于高度时，按指定角度旋转图片。
	 * 
	 * @param dgree
	 *            旋转角度
	 * @param myimage
	 *            原图
	 * @return 处理后的图片
	 */
	private Bitmap rotateBitmap(int dgree, Bitmap myimage) {
		// Every caller passes 0, which gives an identity matrix; landscape images skip
		// createBitmap and come back as given.
		if (myimage.getWidth() <= myimage.getHeight()) {
			Matrix m = new Matrix();
			m.reset();
			m.setRotate(dgree);
			myimage = Bitmap.createBitmap(myimage, 0, 0, myimage.getWidth(),
					myimage.getHeight(), m, true);
		}
		return myimage;
	}

	/**
	 * The slot chosen by the last photo tap, which the handler reads when the cropped image
	 * arrives; 0 matches no slot.
	 */
	private int choosePicture = 0;

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AvoidDoubleClick.clickAble()) {
				// While a review is running, taps only show the waiting dialog.
				if (isAuditing()) {
					showAuditingDialog();
				} else {
					// Stops spotliveOnResume from fetching user info when the camera screen
					// closes, which could reload the stored record over the form; the handler
					// clears the flag once the image is stored.
					hasGetUserInfo = true;
					int id = v.getId();
					// Only the four image ids set a slot; a tap on any other view, such as a
					// surrounding tile, leaves choosePicture as it was.
					if (id == ResourceIndex.getResourceId("R.id.take_photo_code")) {
						choosePicture = picture_1;
					} else if (id == ResourceIndex.getResourceId("R.id.take_photo_license")) {
						choosePicture = picture_2;
					} else if (id == ResourceIndex.getResourceId("R.id.take_photo_id_card")) {
						choosePicture = picture_3;
					} else if (id == ResourceIndex.getResourceId("R.id.take_photo_last")) {
						choosePicture = picture_4;
					}

					// Opens the camera with RESULT_TAKE_PHOTO; sendInitImageMessage handles the
					// raw path and chains it into cropping.
					Intent intent = new Intent();
					intent.setClass(context, DalratorCamera.class);
					((FragmentActivity) context).startActivityForResult(intent,
							DazibaoModule.RESULT_TAKE_PHOTO);
				}
			}
		}
	};
	/**
	 * MyAdapter keeps this same list, so the order in which setAndStart adds the pages fixes their
	 * indexes.
	 */
	private List<View> lists = new ArrayList<View>();
	private MyAdapter myAdapter;
	/**
	 * Message codes that the handler switches on.
	 */
	private final int initImage = 0;
	private final int updateInfo = 1;

	/**
	 * The page objects are the views themselves, which is why isViewFromObject compares identity.
	 * instantiateItem adds the stored view and destroyItem removes it, so each page view is reused
	 * and never rebuilt.
	 */
	class MyAdapter extends PagerAdapter {
		List<View> viewLists;

		public MyAdapter(List<View> viewLists) {
			this.viewLists = viewLists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View view, int position, Object obj) {
			((ViewPager) view).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}

	private void initeCursor() {
		// Splits the screen width into two cursors with a margin of 1/40 of the width on each side
		// of each. Width 720 gives offSet 18 and bmWidth (720 − 72) / 2 = 324; height 1280 gives a
		// bar 1280 / 150 = 8 pixels high.
		offSet = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		bmWidth = (SpotliveTabBarRootActivity.getScreenWidth() - offSet * 4) / 2;

		int h = SpotliveTabBarRootActivity.getScreenHeight() / 150;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bmWidth,
				h);
		params.leftMargin = offSet;
		imageView.setLayoutParams(params);
		imageView.setBackgroundColor(color_select);
		// Starts under tab 0, with tab 0 coloured as selected, to match the ViewPager's first
		// page.
		currentItem = 0;
		textView1.setTextColor(color_select);
		textView2.setTextColor(color_unselect);
	}

	/**
	 * True between a photo tap and the handling of its cropped image.
	 */
	private boolean hasGetUserInfo = false;
	
	@Override
	public void spotliveOnResume() {
		
		// The login overlay follows the login state on every resume.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		
		// No fetch while login is pending or while a photo is being taken; otherwise this module
		// is passed as the callback whose afterGetUserInfo fills the screen.
		if (!UserInfoModule.isLogining && !hasGetUserInfo) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Drops queued image and audit-info messages, so none of them reaches the views after
		// clearing.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	// 已提交过审核时，加载显示服务器上已有的审批信息
	private void updateAuditInfo(UserAuditInfo uploadFile) {
		// State 0 means no stored application, so the form keeps its locked, empty state.
		boolean notAuditing = (currentAuditState == 0) ? true : false;
		if (notAuditing) {
			return;
		}
		formEnable(true);
		// Past the early return, notAuditing is false, so this sets the flag and a user with
		// stored data skips the notes prompt.
		if (!hasCheckAuditInfo) {
			hasCheckAuditInfo = !notAuditing;
		}
		// Fields are editable unless the state is 1; the two type pickers below are set with false
		// in every state.
		boolean editable = !isAuditing();
		setDefaultPicture(uploadFile);

		organizationNameView.setValue(uploadFile.getOrganizationName(),
				editable);
		legalRepresentativeView.setValue(
				uploadFile.getLegalRepresentative(), editable);
		organizationPhoneView.setValue(uploadFile.getOrganizationPhone(),
				editable);
		organizationAddresView.setValue(
				uploadFile.getOrganizationAddres(), editable);
		zipCodeView.setValue(uploadFile.getZipCode(), editable);
		contactNameView.setValue(uploadFile.getContactName(), editable);
		contactIDView.setValue(uploadFile.getContactID(), editable);
		contactPhoneView.setValue(uploadFile.getContactPhone(), editable);
		contactEmailView.setValue(uploadFile.getContactEmail(), editable);
		String showUserType = UserAuditInfo.getShowUserType(uploadFile
				.getUserType());
		// The photo section is shown only for the "新用户" label, the same test that
		// onOtherButtonClick uses.
		if (showUserType != null && showUserType.equals("新用户")) {
			showPictureMainLayout();
		} else {
			hidePictureMainLayout();
		}
		audit_user_type.setValue(showUserType, false);
		certificateTypeView.setValue(uploadFile.getCertificateType(),
				false);
		businessRegisterIDView.setValue(
				uploadFile.getBusinessRegisterID(), editable);
		organizationIDView.setValue(uploadFile.getOrganizationID(),
				editable);
		taxRegistrationIDView.setValue(
				uploadFile.getTaxRegistrationID(), editable);
		computerIDView.setValue(uploadFile.getComputerID(), editable);
		otherCertificateNameView.setValue(
				uploadFile.getOtherCertificateName(), editable);
		otherCertificateIDView.setValue(
				uploadFile.getOtherCertificateID(), editable);
	}

	private void hidePictureMainLayout() {
		if (pictureMainLayout != null) {
			pictureMainLayout.setVisibility(View.GONE);
		}
		if (picture_title != null) {
			picture_title.setVisibility(View.GONE);
		}
	}

	private void showPictureMainLayout() {
		if (pictureMainLayout != null) {
			pictureMainLayout.setVisibility(View.VISIBLE);
		}
		if (picture_title != null) {
			picture_title.setVisibility(View.VISIBLE);
		}
	}

	private void setDefaultPicture(UserAuditInfo uploadFile) {
		String imgForm = uploadFile.getImgForm();
		int resId;
		// One flag covers all four slots: if imgForm equals hasUploadImg every slot shows the
		// uploaded marker, otherwise every slot shows the camera prompt.
		if (imgForm != null && imgForm.equals(hasUploadImg)) {
			resId = ResourceIndex.getResourceId("R.drawable.has_upload");
		} else {
			resId = ResourceIndex.getResourceId("R.drawable.take_photo");
		}
		take_photo_code.setImageResource(resId);
		take_photo_id_card.setImageResource(resId);
		take_photo_last.setImageResource(resId);
		take_photo_license.setImageResource(resId);
	}

	private void initFirstLayout() {
		firstLayout = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.audit_layout_first"), null);
		firstListView = (AyListView) findViewById(firstLayout,
				ResourceIndex.getResourceId("R.id.audit_layout_first_listview"));
		
		firstListView.setDividerHeight(0);
		unSuccessComment = (TextView) findViewById(firstLayout,
				ResourceIndex.getResourceId("R.id.audit_layout_first_comment"));
		unSuccessComment.setTextSize(currentModuleTextSize);
		// Hidden until afterGetUserInfo finds a review comment.
		unSuccessComment.setVisibility(View.GONE);
		unSuccessComment.setTextColor(ThemeColors.scarletRed);

		// The state comes from the cached user, or stays 0 if there is none; afterGetUserInfo
		// later replaces it with the fresh value.
		if(auditUserInfo != null){
			currentAuditState = auditUserInfo.getAuditState();
		}
		
		timelineAdapter = new TimelineAdapter(context);
		timelineAdapter.setState(currentAuditState);
		firstListView.setAdapter(timelineAdapter);
		
		firstListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Tapping the first timeline row jumps to the form page.
				if (arg2 == 0) {
					viewPager.setCurrentItem(1);
				}
			}
		});
	}
	
	

	private UserInfo auditUserInfo;
	/**
	 * Values for currentActionSheetType, which onOtherButtonClick reads to know which list the
	 * chosen index belongs to; 0 means no picker.
	 */
	private static final int actionSheet_userType = 1;
	private static final int actionSheet_certificateType = 2;
	private int currentActionSheetType = 0;

	private void showActionSheet() {
		AyLog.d("审核中", "currentAuditState --> "+currentAuditState);
		if (isAuditing()) {
			showAuditingDialog();
		} else {
			String[] userStr = null;

			// onOtherButtonClick calls the same getter again to map the index back, so both calls
			// must return the same order; if the type matches neither case, no sheet is shown.
			switch (currentActionSheetType) {
			case actionSheet_userType:
				userStr = UserAuditInfo.getShowUserType();
				break;
			case actionSheet_certificateType:
				userStr = UserAuditInfo.getSertificateTypes();
				break;
			}
			if (userStr != null) {
				ActionSheet.createBuilder(context,
						((FragmentActivity) context).getSupportFragmentManager())
						.setCancelButtonTitle("Cancel")
						.setOtherButtonTitles(userStr)
						.setCancelableOnTouchOutside(true).setListener(this)
						.show();
			}
		}
	}
	

	private void showAuditingDialog() {
		new AyDialog(context).show("正在审核中,请稍后...", null);

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String userType;
		String certificateType;
		switch (currentActionSheetType) {
		case actionSheet_userType:
			// Picking a user type unlocks the form, and the chosen label shows or hides the photo
			// section.
			formEnable(true);
			userType = UserAuditInfo.getShowUserType()[index];
			audit_user_type.setValue(userType);
			if (userType.equals("新用户")) {
				showPictureMainLayout();
			} else {
				hidePictureMainLayout();
			}
			break;
		case actionSheet_certificateType:
			certificateType = UserAuditInfo.getSertificateTypes()[index];
			certificateTypeView.setValue(certificateType);
			break;
		}

	}

	/**
	 * Static, so it is shared by every AuditModule instance and stays true for the rest of the
	 * process once set.
	 */
	private static boolean hasCheckAuditInfo = false;

	private void showAuditInfo() {
		if (AvoidDoubleClick.clickAble()) {
			// The flag is set before the notes screen opens, and only when the click guard lets
			// the tap through.
			hasCheckAuditInfo = true;
			ShowHtmlModule.toubiaobao_FlieName = "audit_check.html";
			MousekeTools.displayNextUi(null,
					null,
					10048, "", null,
					SpotLiveEngine.userInfo, context);
		}

	}

	private AuditSuccessListener auditListener = new AuditSuccessListener() {

		@Override
		public void afterUpdateSuccess(String result) {
			boolean isOK;
			try {
				// Success means an "error" value of 0 in the JSON reply. Bad JSON or a missing key
				// is caught and printed, with no toast.
				JSONObject object = new JSONObject(result);
				int status = object.getInt("error");
				if (status == 0) {
					isOK = true;
				} else {
					isOK = false;
				}

				if (isOK) {
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					// On success the view returns to the timeline, the state becomes 1 and the
					// timeline redraws before the form is refilled.
					viewPager.setCurrentItem(0);
					timelineAdapter.setState(1);
					currentAuditState = 1;
					timelineAdapter.notifyDataSetChanged();
					// currentAuditState was just set to 1, so isAuditing() is true and editable is
					// false: the refilled fields come back read-only.
					boolean editable = isAuditing() ? (!true) : (!false);
					canModifyInfo(editable);
				} else {
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private void canModifyInfo(boolean isModifiyAble) {
		// Refills from the v_ copies rather than from a server record, sets both type fields
		// non-editable and marks the notes as viewed.
		formEnable(true);
		hasCheckAuditInfo = true;
		organizationNameView.setValue(v_organizationName, isModifiyAble);
		legalRepresentativeView.setValue(v_legalRepresentative,
				isModifiyAble);
		organizationPhoneView.setValue(v_organizationPhone,
				isModifiyAble);
		organizationAddresView.setValue(v_organizationAddres,
				isModifiyAble);
		zipCodeView.setValue(v_zipCode, isModifiyAble);
		contactNameView.setValue(v_contactName, isModifiyAble);
		contactIDView.setValue(v_contactID, isModifiyAble);
		contactPhoneView.setValue(v_contactPhone, isModifiyAble);
		contactEmailView.setValue(v_contactEmail, isModifiyAble);
		audit_user_type.setValue(
				UserAuditInfo.getShowUserType(v_userType), false);
		certificateTypeView.setValue(v_certificateType, false);
		businessRegisterIDView.setValue(v_businessRegisterID,
				isModifiyAble);
		organizationIDView.setValue(v_organizationID, isModifiyAble);
		taxRegistrationIDView.setValue(v_taxRegistrationID,
				isModifiyAble);
		computerIDView.setValue(v_computerID, isModifiyAble);
		otherCertificateNameView.setValue(v_otherCertificateName,
				isModifiyAble);
		otherCertificateIDView.setValue(v_otherCertificateID,
				isModifiyAble);
	}

	private void subMit() {
		if (isAuditing()) {
			showAuditingDialog();
		} else {
			// An unfinished earlier task is cancelled with interruption before a new one takes its
			// place.
			if (auditTask != null && !auditTask.isCancelled()) {
				auditTask.cancel(true);
				auditTask = null;
			}

			// New users must have at least four entries in uploadFiles; the count is of entries,
			// with one added per cropped image. Other user types send no files.
			boolean isNewUser = audit_user_type.getValue().equals(
					"新用户") ? true : false;
			if (isNewUser) {
				if (uploadFiles == null) {
					Toast.makeText(context, "请按提示上传所有图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (uploadFiles.size() < 4) {
					Toast.makeText(context, "请按提示上传所有图片",
							Toast.LENGTH_SHORT).show();
					return;
				}

				auditTask = new AuditTask(uploadFiles, getPostMap(), context);
			} else {
				auditTask = new AuditTask(null, getPostMap(), context);
			}
			// The task's result reaches auditListener, which updates the timeline and the form.
			auditTask.setListener(auditListener);
			auditTask.execute();
		}
	}

	/**
	 * The last decoded photo, shown in the chosen slot.
	 */
	private Bitmap showBm;

	@Override
	public void sendCropImageMessage(String cropImagePath) {
		// A null path is ignored; otherwise the path is stored and the image work runs inside the
		// handler.
		super.sendCropImageMessage(cropImagePath);

		AyLog.d("CropImagePath", "cropPath => " + cropImagePath);
		Message message = new Message();
		message.what = initImage;
		if (cropImagePath != null) {
			imagePath = cropImagePath;
			handler.sendMessage(message);
		}
	}

	@Override
	public void sendInitImageMessage(String initImagePath) {
		// The raw photo goes straight to cropping; only a cropped path becomes an upload entry.
		super.sendInitImageMessage(initImagePath);
		editImage(initImagePath);
		return;
	}

	private String imagePath;
	/**
	 * Null until the first image arrives; each entry's fileName names the upload field for its
	 * slot.
	 */
	private List<UploadFile> uploadFiles;

	/**
	 * Handler() binds to the looper of the thread that builds the module, and both message types
	 * are handled there.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case initImage:
				// Clearing the flag lets the next resume fetch user info again.
				hasGetUserInfo = false;
				
				if (imagePath != null) {
					if (showBm != null && showBm.isRecycled()) {
						showBm.recycle();
						showBm = null;
					}

					if (uploadFiles == null) {
						uploadFiles = new ArrayList<UploadFile>();
					}

					// Decodes the whole file at its full size, with no sampling options.
					showBm = BitmapFactory.decodeFile(imagePath);

					UploadFile file = new UploadFile();
					// Slot to upload field: 1 → imgCodeCertificate, 2 → imgBusinessLicense, 3 →
					// imgContactID, 4 → imgForm.
					switch (choosePicture) {
					case picture_1:
						take_photo_code.setImageBitmap(rotateBitmap(0, showBm));
						file.fileName = "imgCodeCertificate";
						break;
					case picture_2:
						take_photo_license
								.setImageBitmap(rotateBitmap(0, showBm));
						file.fileName = "imgBusinessLicense";
						break;
					case picture_3:
						take_photo_id_card
								.setImageBitmap(rotateBitmap(0, showBm));
						file.fileName = "imgContactID";
						break;
					case picture_4:
						take_photo_last.setImageBitmap(rotateBitmap(0, showBm));
						file.fileName = "imgForm";
						break;
					default:
						break;
					}
					file.filePath = imagePath;
					uploadFiles.add(file);

				}

				break;
			case updateInfo:
				// obj holds the UserAuditInfo posted by sendUpdateAuditInfoMsg.
				UserAuditInfo uploadFile = (UserAuditInfo) msg.obj;
				updateAuditInfo(uploadFile);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * The base text size, two below AppHelper.defaultSpacing; tab titles use one more and the
	 * notes texts one less. With a defaultSpacing of 16 this gives 14, titles 15 and notes 13.
	 */
	private int currentModuleTextSize = AppHelper.defaultSpacing - 2;

	private void sendUpdateAuditInfoMsg(UserAuditInfo uploadFile) {
		// A null record is only logged, and the form is left untouched.
		if (uploadFile == null) {
			AyLog.d("UserAuditInfo", "info == null");
		} else {
			AyLog.d("UserAuditInfo", "info != null 发送信息");
			AyLog.d("UserAuditInfo", uploadFile.toString());
			Message message = new Message();
			message.what = updateInfo;
			message.obj = uploadFile;
			handler.sendMessage(message);
		}
	}

	@Override
	public void afterGetUserInfo(String userInfoStr) {

		// A null string keeps the previous auditUserInfo; with no user at all the state becomes 0
		// and the comment's visibility is left as it was.
		if (userInfoStr != null) {
			auditUserInfo = UserInfo.getUserInfo(userInfoStr);
		}
		int currentState = 0;

		if (auditUserInfo != null) {

			currentState = auditUserInfo.getAuditState();
			String reviewComment = auditUserInfo
					.getReviewComment();
			if (reviewComment == null || "".equals(reviewComment)) {
				unSuccessComment.setVisibility(View.GONE);
			} else {
				unSuccessComment.setVisibility(View.VISIBLE);
				unSuccessComment.setText(reviewComment);
			}
		}
		// The timeline and currentAuditState are updated before the record is posted, so
		// updateAuditInfo sees the new state.
		timelineAdapter.setState(currentState);
		currentAuditState = currentState;
		AyLog.d("UserAuditInfo", "发送设置界面信息时 currentAuditState -->"+currentAuditState);
		timelineAdapter.notifyDataSetChanged();
		sendUpdateAuditInfoMsg(auditUserInfo != null ? auditUserInfo.getAuditInfo() : null);
	}

	/**
	 * Photo slots start at 1, so the initial choosePicture value of 0 matches none of them.
	 */
	private static final int picture_1 = 1;
	private static final int picture_2 = 2;
	private static final int picture_3 = 3;
	private static final int picture_4 = 4;

	/**
	 * Exact lengths that the check methods require, also used as input limits on the matching
	 * fields.
	 */
	private static final int taxRegistrationIDLength = 15;
	private static final int computerIDLength = 8;
	private static final int zipCodeCount = 6;
	private static final int phoneNumberCount = 11;
	private static final int contactIDLength = 18;
	private static final int organizationIDLength = 9;

}
