/*
 * A base screen view that stacks a title bar, a content area and a login/registration overlay
 * inside one FrameLayout, and fills them from the local item store for an AyTransaction. The
 * one-argument constructor prepares the layout params, initSpotliveModuleUi builds and stacks the
 * views, and setAndStart binds the transaction, reads the stored "type" and "theme" values, and
 * either shows the login overlay or starts a DataEngine sync. The sync calls back into
 * syncComplete, which runs updateList to rebuild the title buttons from flags that setKongjian
 * derives from child item types. spotliveOnPause, spotliveOnResume and ayRecycle drive the slide
 * and background timers and the music player, and ActionSheet picks are routed through the shared
 * action_current code.
 */
package com.dalrator.sdk.ui.module.base;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.apps.duolacaiquan.AppConfig;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.pay_for_order.YinlianListener;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.tools.player.MusicPlayer;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.BackGroundViewModule;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.longcheng.ZappCity;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.subsidy.SaveLocalCarInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.module.yuemei.entity.Client;
import com.dalrator.sdk.ui.module.zizhuan.entity.SpecialDataDict;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.choose.ChooseSingleCityActivity;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deprecation suppression covers the no-argument Handler constructor and setBackgroundDrawable
 * used below; the implemented interfaces let this view receive sync completion, payment results,
 * module lifecycle calls, login results and ActionSheet picks directly.
 */
@SuppressWarnings("deprecation")
public class SpotliveModule extends FrameLayout implements SyncDataListener, YinlianListener, AyModuleUpdateInterface, LoginInterface, ActionSheet.ActionSheetListener{

	/**
	 * Preference key names; langKey_WellFar is read back through getWELLFARInfoByKey to pick the
	 * title on resume and to match a zapp entry's displayTitle.
	 */
	public static final String emailKey_WellFar = "emailKey_WellFar";
	public static final String langKey_WellFar = "wellfar_choose_lang";
	public static final String zappKey_WellFar = "wellfar_choose_zapp";
	
	/**
	 * Key looked up in the Transmit JSON by setTitleFromParent; when present, its value replaces
	 * the title worked out from the item store.
	 */
	public static final String titleTag = "title_tag_from_parent";//如果子界面设置了此tag，那么此界面的标题就显示为传递的标题

	/**
	 * Return codes of chooseOnBtn, also used as switch labels when a city result arrives in
	 * sendInitImageMessage.
	 */
	private static final int leftBtn = 1;
	private static final int rightBtn = 2;
	private static final int noneBtn = -1;
	
	/**
	 * Message codes for the handler below: playMp3 is posted 500 ms after each online updateList,
	 * updateMainUi by sentUpdateMainUiMessage.
	 */
	private static final int playMp3 = 1;
	private static final int updateMainUi = 2;
	
	/**
	 * Bottom layer of view_layout; showBg adds the BackGroundViewModule into it once and reuses it
	 * afterwards.
	 */
	protected LinearLayout backGroundLayout;
	
	/**
	 * FrameLayout, so children added later draw on top: background, then currentLayout, then the
	 * slide scroll view, then the no-data layer.
	 */
	public FrameLayout view_layout;
	
	/**
	 * Set by setAndStart; updateList, setKongjian, shouldShowNoDataLayout and the title builders
	 * dereference it, so setAndStart must run before any of them.
	 */
	public AyTransaction transaction;
	/**
	 * Refreshed by updateMyTitle from the transaction; shouldShowNoDataLayout skips its checks
	 * when this item's type is "202".
	 */
	public Item parentItem;
	private FragmentManager fragmentManager;
	public String taskTag;
	
	private BackGroundViewModule backGroundView;
	/**
	 * currentLayout is the plain content column; hasSlideCurrentLayout is the column inside the
	 * scroll view used when a slide banner is shown.
	 */
	public LinearLayout currentLayout;
	public LinearLayout hasSlideCurrentLayout;
	public ScrollView hasSlideLayout;
	public SlideViewModule slideViewModule;
	public Item item;
	public RefreshListView listView;
	private LinearLayout mainLayout;
	private String moduleTheme;
	private MusicPlayer mp;
	private LinearLayout noDataLayoutForNoValue;
	private TextView tv_nodata_desc;
	/**
	 * Copied from the stored "type" preference in setAndStart; it selects background, search,
	 * login and no-data behaviour throughout.
	 */
	private int typeShowUi;
	private DalratorStageDelegate stageDelegate;
	
	/**title*/
	protected TextView title_text;
	private AyButton title_left_btn;
	protected ImageView title_back;// 返回键
	protected AyButton title_right_btn;
	public ImageView title_qrcode;//扫码键
	private SpotliveImageView title_img_middle;
	public RelativeLayout title_layout;
	
	/**
	 * Title text size in SP; addTitle and resetTitle2Search apply it, and the right title button
	 * uses one less.
	 */
	public int currentTxtSize = AppConfig.defaultSpacing;
	/**
	 * Background control: canAddBg allows showBg to create the background view; showBgTag records
	 * that it exists and bgTimerHasStart whether its timer runs, so pause and resume toggle it
	 * only once.
	 */
	private boolean canAddBg = false;
	private boolean showBgTag = false;
	private boolean bgTimerHasStart = false;
	/**
	 * True only while spotliveOnPause has stopped the slide timer; spotliveOnResume restarts it
	 * and clears the flag, and updateList clears it after starting the timer.
	 */
	private boolean slideViewModuleTimerIsStrated = false;
	private boolean isUpdate = false;
	/**
	 * One-shot requests for a title button, set by setKongjian from child item types and cleared
	 * by updateList after the matching edit method runs.
	 */
	public boolean hasDazibao = false;
	private boolean dazibaoModule = false;
	public boolean hasSearch = false;
	public boolean hasQrcode = false;
	public boolean hasShare = false;
	private boolean showSlide = false;
	protected boolean slideLayoutHasShow = false;
	public boolean isSearch = false;
	/**
	 * When false, updateList never installs the search button and only the qrcode or dazibao
	 * buttons can appear.
	 */
	private boolean showSearchOnTitleLayout = true;
	/**
	 * Passed to DalratorLoginAdapter.needLogin; forced true for types 10018, 24, 25 and 31 in
	 * setAndStart.
	 */
	public boolean mustLogin = false;
	/**
	 * Every view fetched through findViewById(View, int) is recorded here so ayRecycle can unbind
	 * their drawables; ayRecycle sets it to null and the helper recreates it on the next lookup.
	 */
	public List<View> allViewsInLayout = new ArrayList<View>();
	private boolean hideDialog = false;
	public String titleName = "";
	/**
	 * Once resetTitle2Search turns the title into a search box, setTitle stops changing its text.
	 */
	boolean resetTitle = false;
	/**
	 * Remembered by hideTitle and showTitle because shouldShowNoDataLayout re-applies title
	 * visibility from it on every check.
	 */
	boolean hideTitle = false;
	/**
	 * Turned on by editInstantByOption7 whenever a chooseZapp slot carries relatedData.
	 */
	boolean showChooseCityZappAfterUpdate = false;
	boolean hasAdd = false;
	/**
	 * When false, setAndStart and loginSuccess skip syncData; set through syncDate(boolean).
	 */
	private boolean syncDate = true;
	public boolean hasMountData = false;
	
	/**
	 * Handler built with the no-argument constructor, so it runs on the looper of the thread that
	 * creates this view; messages from other threads are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case playMp3:
			{
				// Uses only the first item of type "510" under the current transaction; with none,
				// nothing plays.
				List<Item> items = MousekeTools.getItemsFromType(transaction.getTransactionId(), "510", 0);
				if(items.size() > 0){
					Item item_ = items.get(0);
					initMusicPlayer(item_);
				}
			}
			break;
			case updateMainUi:
			{
				// Runs the subclass hook on the handler's thread, which lets work started
				// elsewhere update views safely.
				updateChildUiByHandler();
			}
			break;
			default:
				break;
			}
		}
	};
	
	/**
	 * While true, spotliveOnResume leaves the login overlay visible; scanner and scannerImg set it
	 * before leaving for another activity.
	 */
	protected boolean bandTuijianmaIng = false;
	
	/******不同国家用不同tag*******/
	private String chinaTag = String.valueOf("+86");
	private String phoneTag = chinaTag;
	private String franceTag = String.valueOf("+33");
	/******不同国家用不同tag*******/
	
	private int phoneLength = 11;//在编辑框中不让输入多了
	/**
	 * isNewUser follows which page-one link was tapped; isNewUserFromNet is written only by the
	 * SMS button's checkUser callback; register is the mode changeViewPager2 finally applies to
	 * page two.
	 */
	private boolean isNewUser = false;
	private boolean isNewUserFromNet = false;//标记是来自服务器
	boolean register = false;
	
	/**
	 * Codes stored in action_current just before an ActionSheet or scanner opens, so
	 * onOtherButtonClick and sendInitImageMessage know what the result belongs to.
	 */
	final int action_chooseSex = 1000;
	final int action_chooseCountry = 1001;
	final int action_chooseQrcode = 1002;
	final int action_qrcode_soon = 1003;
	final int action_qrcode_img = 1004;
	int action_current = -1;
	
	/**
	 * Index 0 of this sheet starts the camera scanner and index 1 the gallery picker, matching the
	 * switch in onOtherButtonClick.
	 */
	String[] chooseQrcodeArray = new String[] {"直接扫描", "选图扫描"};
	
	/**
	 * Writes the picked date into the birth field as year-MM-dd with zero padding.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero based, so a picked month index 2 with day 5 ends as
			// "-03-05".
			monthOfYear += 1;
			StringBuffer month = new StringBuffer();
			if (monthOfYear < 10){
				month.append("0").append(String.valueOf(monthOfYear));
			}else{
				month.append(String.valueOf(monthOfYear));
			}
			StringBuffer day = new StringBuffer();
			if (dayOfMonth < 10){
				day.append("0").append(String.valueOf(dayOfMonth));
			}else{
				day.append(String.valueOf(dayOfMonth));
			}
			birth.setText(year + "-" + month.toString() + "-" + day.toString());
		}
	};
	
	public Context context;
	/**
	 * Sex choices shown in the sheet; the chosen index is written back into the sex field, and
	 * getSexStr later compares that text with the first entry.
	 */
	String[] currentStr;
	protected int titleIconSize;
	private RelativeLayout.LayoutParams params_title_icon_left, params_title_icon_right;
	public FrameLayout.LayoutParams params;
	public FrameLayout.LayoutParams params_title;
	
	/**
	 * Only this constructor prepares currentStr, the title icon params and the shared FrameLayout
	 * params that initSpotliveModuleUi, addTitle and the login title need.
	 */
	public SpotliveModule(Context context) {
		super(context);
		this.context = context;
		
        currentStr = new String[]{MousekeTools.getTextFromResId(context, "login_men"), MousekeTools.getTextFromResId(context, "login_women")};
		
		// Integer arithmetic: a maxListSize of 100 gives 70-pixel title icons.
		titleIconSize = AppConfig.maxListSize*7/10;
		params_title_icon_left = new RelativeLayout.LayoutParams(titleIconSize, titleIconSize);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		params_title_icon_right = new RelativeLayout.LayoutParams(titleIconSize, titleIconSize);
		params_title_icon_right.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		
		// params fills the parent and is reused for every stacked layer; params_title is full
		// width and maxListSize high.
		params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params_title = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, AppConfig.maxListSize);
	}

	/**
	 * Leaves params, currentStr and the icon layout params unset, so initSpotliveModuleUi cannot
	 * build on this path without them.
	 */
	public SpotliveModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void hideBackBtn() {
		if(title_back != null)
			title_back.setVisibility(GONE);
	}
	
	public void showBackBtn() {
		if(title_back != null)
			title_back.setVisibility(VISIBLE);
	}
	
	/**
	 * Only for apps where currentAppIsChihuo or currentAppIsChihuo_booth holds: swaps the title
	 * text for a fixed image and hides the text.
	 */
	public void showImgMiddle() {
		if(title_img_middle != null && (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth())){
			title_img_middle.setVisibility(VISIBLE);
			title_img_middle.setImageResource(ResourceIndex.getResourceId("R.drawable.title_img_mid_chihuo"));
			title_text.setVisibility(GONE);
		}
	}
	
	/**
	 * Must be called before setAndStart to stop the automatic sync there.
	 */
	protected void syncDate(boolean syncDate) {
		this.syncDate = syncDate;
	}
	
	/**
	 * Builds the view tree; the order matters because hideLoginUi needs title_back and
	 * title_qrcode from addTitle, and addTitle needs mainLayout.
	 */
	public void initSpotliveModuleUi(){
		view_layout = new FrameLayout(context);
		currentLayout = new LinearLayout(context);
		currentLayout.setOrientation(LinearLayout.VERTICAL);
		
		backGroundLayout = new LinearLayout(context);
		backGroundLayout.setOrientation(LinearLayout.VERTICAL);
		backGroundLayout.setBackgroundColor(ThemeColors.white);
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Gravity BOTTOM keeps content placed here at the bottom edge under the login overlay.
		underLoginUiViewLayout = new LinearLayout(context);
		underLoginUiViewLayout.setOrientation(LinearLayout.VERTICAL);
		underLoginUiViewLayout.setGravity(Gravity.BOTTOM);
		
		hasSlideLayout = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.spotlivemodule_slide_layout"), null);
		hasSlideCurrentLayout = (LinearLayout) hasSlideLayout.findViewById(ResourceIndex.getResourceId("R.id.hasSlideLayout"));

		// Creates loginUiLayout and all three login pages; it must come before loginUiLayout is
		// added below.
		initLoginViewpager();
		
		// Z-order of this FrameLayout: mainLayout at the bottom, underLoginUiViewLayout above it,
		// the login overlay on top; both upper layers start hidden.
		setLayoutParams(params);
		addView(mainLayout, params);
	    mainLayout.setBackgroundColor(ThemeColors.white);
	    addView(underLoginUiViewLayout, params);
		underLoginUiViewLayout.setVisibility(GONE);
		addView(loginUiLayout, params);
		loginUiLayout.setVisibility(GONE);
		// The title bar goes into the vertical mainLayout before view_layout, so it sits above the
		// content rather than over it.
		addTitle();
		mainLayout.addView(view_layout, params);
		
		view_layout.addView(backGroundLayout, params);
		view_layout.addView(currentLayout, params);
		// The slide scroll view stays hidden until showSlide or showSlidelayout is called.
		view_layout.addView(hasSlideLayout, params);
		hasSlideLayout.setVisibility(GONE);
		hideLoginUi();
		//如果是搜索，返回的时候需要重置
		if(SpotLiveEngine.userInfo.getBoolean("search", false))
			SpotLiveEngine.userInfo.edit().putBoolean("search", false).commit();
		
		// Added last, so the no-data message draws above every content layer when shown.
		initNoDataFromLocalDbLayout();
		view_layout.addView(noDataLayoutForNoValue, params);
		hideNoDataLayoutForNoValue();
	}
	
	/**
	 * Binds the transaction and decides what the screen shows: title, slide banner, background,
	 * search and login rules, then either the login overlay, the no-data message or a sync.
	 */
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		
		// In the special mode for Taoke H5 apps the sync runs without a progress dialog.
		if(AppConfig.specialModeFlag && MousekeTools.isTaokeH5())
			hideDialog(true);

		updateMyTitle(transaction);
		
		// With the new-goods banner the method returns at once, skipping hasAdd, background, login
		// checks and sync; showSlide must be set before this call for the banner to start here.
		if(showSlide && slideViewModule != null){
			if(slideViewModule.showNewGoodsBanner){
				slideViewModule.setAndStart(null, context);
				slideLayoutHasShow = true;
				return;
			}
			slideViewModule.setAndStart(transaction, context);
			slideLayoutHasShow = true;
		}

		hasAdd = true;
		
		typeShowUi = SpotLiveEngine.userInfo.getInt("type", 0);
		moduleTheme = SpotLiveEngine.userInfo.getString("theme", "");
		
		// A theme that does not parse as a number stays 0, so an empty theme behaves like theme
		// "0" below.
		long themeId = 0L;
		try {
			themeId = Long.parseLong(moduleTheme);
		} catch (Exception e) {
		}
		
		// Background is allowed for type 1 with any theme but 1, e.g. type 1 theme "3" gets it,
		// type 1 theme "1" does not.
		if(1 == typeShowUi && themeId != 1L) {
			canAddBg = true;
		}
		
		showBg();
		
		// Type 1 with theme 7, 2, 0 or 6 keeps search off the title bar; updateList honours this
		// flag.
		if(1 == typeShowUi 
				&& (themeId == 7L || themeId == 2L || themeId == 0L || themeId == 6L))
			showSearchOnTitleLayout = false;	
		
		if(10018 == typeShowUi){
			dazibaoModule = true;
			mustLogin = true;
			showSearchOnTitleLayout = false;
		}
		if(typeShowUi == 25 || typeShowUi == 24 || typeShowUi == 31)
			mustLogin = true;
		
		// Nothing is loaded for the invalid transaction id; only the parent title is applied.
		if(transaction.getTransactionId().longValue() - AppConfig.invalidId.longValue() != 0L){
			// Types 1, 8 and 12 keep their own background; every other type gets the drawable set
			// here behind the module.
			if(typeShowUi != 1 && typeShowUi != 8 && typeShowUi != 12)
				setBackgroundResource(ResourceIndex.getResourceId("R.drawable.toumingtu_03"));
			
			// Offline, no sync is tried and only the no-data layer decision runs; online, the sync
			// result later reaches syncComplete and updateList.
			if(DalratorLoginAdapter.needLogin(transaction, this, mustLogin))
				showLoginUi();
			else{
				hideLoginUi();
				if(APNType.getAPNType(context) == APNType.NoNet){
					
					if(shouldShowNoDataLayout())
						showNodataLayout();	
					else
						hideNodataLayout();
				}
				else{
					if(syncDate)
						syncData();
				}
			}
		}
		// Runs last so a title passed from the parent screen overrides the one updateMyTitle set.
		setTitleFromParent();
	}
	
	/**
	 * Reads the item's option7 JSON and reports which title button has interfaceViewType.fuction
	 * "chooseCity": the left slot is checked first and wins, a null item, non-JSON text or parse
	 * error gives noneBtn.
	 */
	private int chooseOnBtn(Item item){
		if(item != null){
			String jsonString = item.getOption7();
			if(MousekeTools.isJsonString(jsonString)){
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject.has("leftNavBtn")){
						JSONObject leftBtn = jsonObject.getJSONObject("leftNavBtn");
						if(leftBtn.has("interfaceViewType")){
							JSONObject interfaceViewType = leftBtn.getJSONObject("interfaceViewType");
							if(interfaceViewType.has("fuction")){
								String fuction = interfaceViewType.getString("fuction");
								if(fuction != null){
								    if(fuction.equals("chooseCity"))
									return SpotliveModule.leftBtn;
								}
							}
						}
					}
					if(jsonObject.has("rightNavBtn")){
						JSONObject rightBtn = jsonObject.getJSONObject("rightNavBtn");
						if(rightBtn.has("interfaceViewType")){
							JSONObject interfaceViewType = rightBtn.getJSONObject("interfaceViewType");
							if(interfaceViewType.has("fuction")){
								String fuction = interfaceViewType.getString("fuction");
								if(fuction != null){
								    if(fuction.equals("chooseCity"))
									return SpotliveModule.rightBtn;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return noneBtn;
	}
	
	/**
	 * Sets up a title button as a city picker; spotLayout 147 uses a one-level name and
	 * ChooseSingleCityActivity, 145 a two-level "first-second" pair and
	 * LazyBossChooseKindActivity; any other value leaves the button visible with no text or
	 * listener.
	 */
	private void initTitleBtnChooseCity(final AyButton btn, long spotLayout){
		btn.setVisibility(VISIBLE);
		btn.setTranBgBtn(context);
		
		String lazyBossLastCity = getLazyBossLastCity();
		if (spotLayout - 147L == 0L) {
			// With no saved city, the first entry of AppConfig.spareNames is saved and shown at
			// once and the picker opens immediately; the picked city returns through
			// sendInitImageMessage.
			if(lazyBossLastCity == null || "".equals(lazyBossLastCity)){
				String firstCity = null;
				if(AppConfig.spareNames != null && AppConfig.spareNames.length > 0)
					firstCity  = AppConfig.spareNames[0];
				saveLazyBossLastCity(firstCity, null);
				
				btn.setText(firstCity);
				
				Intent chooseCityIntent = new Intent();
				chooseCityIntent.setClass(context, ChooseSingleCityActivity.class);
				((FragmentActivity) context).startActivityForResult(chooseCityIntent, DazibaoModule.RESULT_Choose_SingleCity);
			}
			else{
				btn.setText(lazyBossLastCity);
			}
		
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!AvoidDoubleClick.clickAble())
						return;
					Intent chooseCityIntent = new Intent();
					chooseCityIntent.setClass(context, ChooseSingleCityActivity.class);
					((FragmentActivity) context).startActivityForResult(chooseCityIntent, DazibaoModule.RESULT_Choose_SingleCity);
				}
			});
		}
		else if (spotLayout - 145L == 0L) {
			// With nothing saved, the first region and its first sub-entry from
			// MM_Kind.LZRegionData are saved as "first-second" and the second part is shown before
			// the picker opens.
			if(lazyBossLastCity == null || "".equals(lazyBossLastCity)){
				String firstCity = "";
				String secondCity = "";
				if(MM_Kind.LZRegionData != null && MM_Kind.LZRegionData.size() > 0){
					MM_Kind kind = MM_Kind.LZRegionData.get(0);
					firstCity = kind.kindName.trim();
					List<MM_Tree> trees = kind.trees;
					if(trees != null && trees.size() > 0){
						secondCity = trees.get(0).name.trim();
					}
				}
				saveLazyBossLastCity(firstCity, secondCity);
				
				btn.setText(secondCity);
				Intent intent = new Intent();
				intent.putExtra("LazyBoss_choose_action", 2);
				intent.setClass(context, LazyBossChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_city);
			}
			else{
				// A saved "A-B" shows "B"; a value without exactly one dash leaves the button text
				// unchanged.
				String[] citys = lazyBossLastCity.split("-");
				if(citys.length == 2)
					btn.setText(citys[1].trim());
			}
		
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!AvoidDoubleClick.clickAble())
						return;
					Intent intent = new Intent();
					intent.putExtra("LazyBoss_choose_action", 2);
					intent.setClass(context, LazyBossChooseKindActivity.class);
					((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_city);
				}
			});
		}
	}
	
	/**
	 * 如果已经选过了，就不会弹出选择框；否则就会弹出选择框
	 * @return
	 */
	protected boolean haveChooseCityZapp(){
		// Reads the fixed key written by the one-argument saveChooseCityOfZappTag; any non-empty
		// value means a choice was already made.
		PreferenceUtil.init(context);
		String chooseCity = PreferenceUtil.getString("longcheng_choose_zapp", "");
		return !chooseCity.equals("");//已选
	}
	
	/**
	 * 是否已经选择过了，如果已经选过，就不提示了
	 * @param secretKey
	 * @return
	 */
	protected boolean haveChooseCityZapp(String secretKey){
		// Keyed form: pairs with the two-argument saveChooseCityOfZappTag, which stores a title
		// under the same key.
		PreferenceUtil.init(context);
		String chooseCity = PreferenceUtil.getString(secretKey, "");
		return !chooseCity.equals("");
	}
	
	protected void saveChooseCityOfZappTag(String secretKey){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("longcheng_choose_zapp", secretKey);
	}

	protected void saveChooseCityOfZappTag(String secretKey, String selectedTitle){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(secretKey, selectedTitle);
	}
	
	/**
	 * Static access to the same preference for callers that have only a Context.
	 */
	public static String getLazyBossLastCity(Context context){
		PreferenceUtil.init(context);
		return PreferenceUtil.getString("lazyboss_area_default", "");
	}
	
	public String getLazyBossLastCity(){
		PreferenceUtil.init(context);
		String chooseCity = PreferenceUtil.getString("lazyboss_area_default", "");
		return chooseCity;
	}

	/**
     * 保存为 pos-key；key为空时只保存pos
     * @param pos
     * @param key
     */
	private void saveLazyBossLastCity(String pos, String key){
		PreferenceUtil.init(context);
		if(key == null)//只保存一级界面
			PreferenceUtil.commitString("lazyboss_area_default", pos);
		else
			PreferenceUtil.commitString("lazyboss_area_default", pos + "-" + key);
	}
	
	protected void clearLazyBossLastCity(){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("lazyboss_area_default", "");
	}

	@Override
	public void updateList(){
		updateMyTitle(transaction);
		// For currentAppIsYangche with type 21 only the title is refreshed.
		if(CurrentApp.currentAppIsYangche() && typeShowUi == 21)
		    return;	
		
		if(APNType.getAPNType(context) == APNType.NoNet){
			if(shouldShowNoDataLayout())
				showNodataLayout();
			else
				hideNodataLayout();
		}
		else{
			if(shouldShowNoDataLayout())
				showNodataLayout();
			else
				hideNodataLayout();

			// For currentAppIsWuliushijie, a parent item with that exact option7 text gets a share
			// button, and setKongjian is skipped, so the flags keep their earlier values.
			if(CurrentApp.currentAppIsWuliushijie() && 
					(parentItem != null && parentItem.getOption7().equals("右上角添加分享"))
					)
				editRightBtn2Share(null);
			else
			    setKongjian();
			
			showBg();
			// At most one title action is installed per call because the checks form an else-if
			// chain: search first, then qrcode, then dazibao; each flag is cleared after use and
			// recomputed by setKongjian next time.
			if(showSearchOnTitleLayout){
				
				if(hasSearch){
					editSearch();
					hasSearch = false;
				}
				else if(hasQrcode){
					editQrcode();
					hasQrcode = false;
				}
				else if(hasDazibao){
					editDazibao();
					hasDazibao = false;
				}
			}
			else{
				if(hasQrcode){
					editQrcode();
					hasQrcode = false;
				}
				else if(hasDazibao){
					editDazibao();
					hasDazibao = false;
				}
				
			}
			isUpdate = true;
			
			// When setAndStart did not already start the banner, it starts here, then the timer
			// runs and the paused flag is cleared so pause can stop it again.
			if(showSlide){//跑马灯
				if (slideViewModule.showNewGoodsBanner) {
					if(!slideLayoutHasShow)
						slideViewModule.setAndStart(null, context);
					slideViewModule.startTimer();
					slideViewModuleTimerIsStrated = false;
				}
				else{
					if(!slideLayoutHasShow)
						slideViewModule.setAndStart(transaction, context);
					slideViewModule.startTimer();
					slideViewModuleTimerIsStrated = false;
				}
				
			}
			// Delayed 500 ms; the handler plays the first type "510" item, if any.
			handler.sendEmptyMessageDelayed(playMp3, 500L);
		}		
	}
	
	/**
	 * Turns the child item types under the transaction into title flags; flags are only ever set
	 * here, except hasQrcode which cAisJiazhuangxiu forces off.
	 */
	private void setKongjian() {
		new ArrayList<Item>();
		Long transactionId = transaction.getTransactionId();
		// For the default user id, when exactly one item remains after excluding
		// AppConfig.excludedType, that item's children are examined instead of the transaction's.
		if(AppConfig.defaultUserId.equals(transaction.getTransactionId())){
			List<Item> itemsApartFromType = MousekeTools.getItemsApartFromType(transaction.getTransactionId(), AppConfig.excludedType);
			if(itemsApartFromType.size() == 1)
				transactionId = itemsApartFromType.get(0).getItemId();
		}
		// Inside a dazibao module itself, no dazibao shortcut is requested.
		if(MousekeTools.getItemsFromType(transactionId, "18", 0).size() > 0 && !dazibaoModule)
			hasDazibao = true;
		if(MousekeTools.getItemsFromType(transactionId, "13", 0).size() > 0)
			hasQrcode = true;
		if(CurrentApp.cAisJiazhuangxiu())
			hasQrcode = false;
		if(MousekeTools.getItemsFromType(transactionId, "14", 0).size() > 0)
			hasShare = true;
		if(MousekeTools.getItemsFromType(transactionId, "22", 0).size() > 0)
			hasSearch = true;
	}
	
	/**
	 * Title comes from the first item's screen title when the transaction has items, otherwise
	 * from the parent item's own title; setTitle then drops empty text and "Home".
	 */
	private void updateMyTitle(AyTransaction transaction) {
		if(transaction != null){
			parentItem = MousekeTools.getItemWithTransaction(transaction);
			if(parentItem != null){
				long transactionId = transaction.getTransactionId();
				String title;
				if(transactionId != AppConfig.invalidId.longValue()){
					List<Item> allItems = MousekeTools.getAllItems(transactionId);
					title = allItems != null && allItems.size() > 0 ? allItems.get(0).getScreentitle() : parentItem.getTitle();
				}
				else
					title = parentItem.getTitle();
				setTitle(title);
			}
		}
	}
	
	/**
	 * Decides whether the no-data layer should show and, as a side effect, re-applies title
	 * visibility from hideTitle; a parent of type "202" always returns false.
	 */
	private boolean shouldShowNoDataLayout() {
		boolean show = false;
		if(parentItem == null || !parentItem.getType().equals("202")){
			int size = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1).size();
			if(hideTitle)
				title_layout.setVisibility(GONE);
			else
				title_layout.setVisibility(VISIBLE);
			// With items present, the layer shows only for type 1 with theme "14" while offline;
			// with none, it shows unless the type is in the excluded list or theme is "9" (e.g.
			// type 3, theme "" gives true).
			if(size != 0){
				if(typeShowUi == 1 && moduleTheme != null && moduleTheme.equals("14")
						&& APNType.getAPNType(context) == APNType.NoNet)
					show = true;
			}
			else if(typeShowUi != 8 && typeShowUi != 10 && typeShowUi != 202 && typeShowUi != 10018
					&& typeShowUi != 10019 && typeShowUi != 24 && typeShowUi != 25 && typeShowUi != 9
					&& typeShowUi != 21 && (moduleTheme == null || !moduleTheme.equals("9")))
				show = true;
		}
		return show;
	}
	
	/**
	 * Inflates the no-data layer; its image is shown only when cAisZizhuan holds.
	 */
	private void initNoDataFromLocalDbLayout() {
		noDataLayoutForNoValue = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.no_data_layout"), null);
		tv_nodata_desc = (TextView) noDataLayoutForNoValue.findViewById(ResourceIndex.getResourceId("R.id.no_data_text"));
		ImageView noDataImg = (ImageView) noDataLayoutForNoValue.findViewById(ResourceIndex.getResourceId("R.id.no_data_img"));
		if(CurrentApp.cAisZizhuan())
			noDataImg.setVisibility(VISIBLE);
		else
			noDataImg.setVisibility(GONE);
	}
	
	/**
	 * Visibility changes only between VISIBLE and GONE; a layer left INVISIBLE elsewhere is not
	 * touched by these helpers.
	 */
	private void hideNoDataLayoutForNoValue() {
		if(noDataLayoutForNoValue != null && noDataLayoutForNoValue.getVisibility() == VISIBLE)
			noDataLayoutForNoValue.setVisibility(GONE);
	}
	
	private void showNoDataLayoutForNoValue() {
		if(noDataLayoutForNoValue != null && noDataLayoutForNoValue.getVisibility() == GONE)
			noDataLayoutForNoValue.setVisibility(VISIBLE);
	}
	
	private void showNodataForNoNetLayout() {
		if(noDataLayoutForNoValue != null && noDataLayoutForNoValue.getVisibility() == GONE)
			noDataLayoutForNoValue.setVisibility(VISIBLE);
	}
	
	/**
	 * Both branches reveal the same layer; the text is set separately through setNodataDesc.
	 */
	public void showNodataLayout() {
		if(APNType.getAPNType(context) == APNType.NoNet)
			showNodataForNoNetLayout();
		else
			showNoDataLayoutForNoValue();
	}
	
	public void hideNodataLayout() {
		hideNoDataLayoutForNoValue();
	}
	
	/**
	 * Ignored for cAisZizhuan apps.
	 */
	public void setNodataDesc(String desc) {
		if(!CurrentApp.cAisZizhuan() && tv_nodata_desc != null)
			tv_nodata_desc.setText(desc);
	}

	/**
	 * 子界面进行更新时清空子界面的缓存
	 */
	public void clearChildMemery() {
	}

	/**
	 * The background view is created only on the first call; later calls restart it with the
	 * current transaction and start its timer, which spotliveOnPause can then stop.
	 */
	private void showBg(){
		if(canAddBg){
			if(backGroundView == null){
				backGroundView = new BackGroundViewModule(context);
				backGroundLayout.addView(backGroundView, params);
				backGroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			showBgTag = true;
			backGroundView.setAndStart(transaction, context);
			backGroundView.startTimer();

			bgTimerHasStart = true;
		}
	}
	
	/**
	 * setAndStart can only turn this on, so a subclass that turns it on must do so before
	 * setAndStart or updateList.
	 */
	protected void canAddBg(boolean canAddBg) {
		this.canAddBg = canAddBg;
	}
	
	public void bgToTranstlate(){
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Size is one seventh of the screen width, e.g. 1080 gives 154 by 155 with 38-pixel margins;
	 * added to this FrameLayout, it floats above all layers, and each call adds another button.
	 */
	protected void addMove2TopBtn(OnClickListener listener) {
		ImageView moveToTop = new ImageView(context);
		addView(moveToTop);
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 7;
		moveToTop.setImageResource(ResourceIndex.getResourceId("R.drawable.move_to_the_top"));
		FrameLayout.LayoutParams moveParams = new FrameLayout.LayoutParams(size, size + 1);
		moveParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		moveParams.leftMargin = moveParams.bottomMargin = size / 4;
		moveToTop.setLayoutParams(moveParams);
		moveToTop.setOnClickListener(listener);
	}
	
	@Override
	public void ayRecycle() {
		mpOnDestory();
		if(SearchModule.selectItem != null)
			SearchModule.selectItem = null;
		
		if(allViewsInLayout == null)
			allViewsInLayout = new ArrayList<View>();
		
		clearChildMemery();
		
		allViewsInLayout.add(slideViewModule);
		allViewsInLayout.add(title_layout);
		allViewsInLayout.add(currentLayout);
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(loginUiLayout);
		allViewsInLayout.add(hasSlideLayout);
		allViewsInLayout.add(hasSlideCurrentLayout);
		allViewsInLayout.add(underLoginUiViewLayout);
		allViewsInLayout.add(view_layout);
		allViewsInLayout.add(noDataLayoutForNoValue);
		
		allViewsInLayout.add(title_text);
		allViewsInLayout.add(title_qrcode);
		allViewsInLayout.add(title_back);
		
		allViewsInLayout.add(tv_nodata_desc);
		allViewsInLayout.add(login_title);
		allViewsInLayout.add(login_title_layout);
		allViewsInLayout.add(login_back);
		allViewsInLayout.add(this);

		for (View view : allViewsInLayout) {
			MousekeTools.unbindDrawables(view);
		}
		allViewsInLayout.clear();
		allViewsInLayout = null;
		
		if(stageDelegate != null){
			stageDelegate = null;
		}
		
		if(listView != null)
			listView = null;
		
		// Only asks the runtime to collect; the list and references above are what free the views.
		System.gc();
	}
	
	/**
	 * Default reports nothing handled.
	 */
	public boolean goBack(){
		return false;
	}
	
	@Override
	public void spotliveOnPause(){
		if(slideViewModule != null && showSlide && !slideViewModuleTimerIsStrated){
			slideViewModule.stopTimer();
			slideViewModuleTimerIsStrated = true;
		}
		
		if(showBgTag && bgTimerHasStart){
			backGroundView.stopTimer();
			bgTimerHasStart = false;
		}
		
		mpOnPause();
	}

	@Override
	public void spotliveOnResume(){
		
		if(!DalratorLoginAdapter.hasLogin() && DalratorLoginAdapter.needLogin(transaction, this, mustLogin))
			showLoginUi();
		else if(!bandTuijianmaIng)//在绑定推荐码状态不隐藏界面；扫码界面关闭后会调用到此方法
			hideLoginUi();

		if(CurrentApp.currentAppIsYangche()){
		    initSpecialTitle(titleName);
		}
		
		if(slideViewModule != null && showSlide && slideViewModuleTimerIsStrated){
			slideViewModule.startTimer();
			slideViewModuleTimerIsStrated = false;
		}
		
		if(backGroundView != null && showBgTag && !bgTimerHasStart){
			backGroundView.startTimer();
			bgTimerHasStart = true;
		}

		mpOnResu();
		
		// For cAisWELLFAR apps, a type "22" item with chooseZapp relatedData makes the title
		// follow the stored language choice.
		if(transaction != null && transaction.getTransactionId() != null){
			List<Item> items_ = MousekeTools.getItemsFromType(transaction.getTransactionId(), "22", 0);
			if(items_ != null && items_.size() > 0){
				Item item = items_.get(0);
				JSONObject option7Json = getRelatedDataJson(item);
				if(CurrentApp.cAisWELLFAR() && option7Json != null)
					setTitle(getWELLFARInfoByKey(langKey_WellFar));
			}
		}
	}
	
	/**
	 * One player is created lazily and reused; the URL is a fixed prefix followed by the item's
	 * option3.
	 */
	private void initMusicPlayer(Item item) {
		if(item != null){
			if(mp == null)
				mp = new MusicPlayer(null);
			String url = "http://media.example" + item.getOption3();
			mp.playUrl(url);
		}
	}
	
	/**
	 * Player wrappers do nothing until initMusicPlayer has created the player.
	 */
	private void mpOnDestory() {
		if(mp != null)
			mp.stop();
	}
	
	private void mpOnPause() {
		if(mp != null)
			mp.pause();
	}
	
	private void mpOnResu() {
		if(mp != null)
			mp.play();
	}

	/**
	 * Receives a text result from another activity: a scanned code, a picked image path, or a city
	 * choice "first|second"; action_current decides the code handling, then a type "22" item
	 * decides the city handling.
	 */
	public void sendInitImageMessage(String filePath) {
		if(!TextUtils.isEmpty(filePath)) {
			switch (action_current) {
			case action_qrcode_soon:
				tuijian_code.setText(filePath);
				break;
			case action_qrcode_img:
			{
				// Decodes the picked image; unreadable images show a toast and stop before any
				// city handling.
				String content = AyQrcodeModule.readQRImage(AyQrcodeModule.decodeScanImage(filePath));
				if(content == null) {
					Toast.makeText(context, getResources().getString(ResourceIndex.getResourceId("R.string.scanner_no_parsing")),
							Toast.LENGTH_SHORT).show();
					return;
				}
				tuijian_code.setText(content);
				break;
			}
			default:
				break;
			}
			if(transaction != null) {
				List<Item> searchItemList = MousekeTools.getItemsFromType(transaction.getTransactionId(), "22", 0);
				if(searchItemList != null && searchItemList.size() > 0) {
					Item searchItem = searchItemList.get(0);
					// For the item with this fixed title, currentAppIsLanzhuanggui apps put the
					// city on the left button and others on the right; booth variants skip the
					// update.
					if(searchItem.getTitle().equals("选择城市界面1")){
						if(!CurrentApp.currentAppIsLanzhuanggui_booth() && !CurrentApp.currentAppIsChuchengzhuangyuan_booth()){
						    // "A|B" splits into two parts: the button shows "B" and "A-B" is
						    // saved; any other part count hides the button.
						    String[] pathListStr = filePath.split("\\|");

						    int pathSize = pathListStr.length;
						    if(CurrentApp.currentAppIsLanzhuanggui()){
							    if(pathSize == 2){
								    String pathListStrItem1 = pathListStr[1].trim();
								    title_left_btn.setText(pathListStrItem1);
								    saveLazyBossLastCity(pathListStr[0].trim(), pathListStr[1].trim());
								    title_left_btn.setVisibility(VISIBLE);
							    }
							    else{
									title_left_btn.setVisibility(GONE);
							    }
						    }
							else{
								if(pathSize == 2){
								    if(!CurrentApp.currentAppIsLanzhuanggui()){
									    String pathListStrItem1 = pathListStr[1].trim();
							            title_right_btn.setText(pathListStrItem1);
								        saveLazyBossLastCity(pathListStr[0].trim(), pathListStr[1].trim());
								        title_right_btn.setVisibility(VISIBLE);
							        }
								    else{
								    	title_right_btn.setVisibility(GONE);
								    }
								}
							    else{
									title_right_btn.setVisibility(GONE);
							    }
						    }
						}
					}
					else{
						// Otherwise the item's option7 names the button; there, one part is a
						// one-level city saved without a dash, and more than two parts hide the
						// button.
						int chooseOnBtn = chooseOnBtn(searchItem);

						String[] pathListStr = filePath.split("\\|");

						int pathSize = pathListStr.length;
						String pathListStrItem0;
						String pathListStrItem1;
						switch (chooseOnBtn) {
						case leftBtn:
							if(pathSize == 2){
								pathListStrItem1 = pathListStr[1].trim();
								title_left_btn.setText(pathListStrItem1);
								saveLazyBossLastCity(pathListStr[0].trim(), pathListStr[1].trim());
								title_left_btn.setVisibility(VISIBLE);
							}
							else if(pathSize == 1){//一级城市
								pathListStrItem0 = pathListStr[0].trim();
								title_left_btn.setText(pathListStrItem0);
								saveLazyBossLastCity(pathListStr[0].trim(), null);
								title_left_btn.setVisibility(VISIBLE);
							}
							else
								title_left_btn.setVisibility(GONE);
							break;
						case rightBtn:
							if(pathSize == 2){
								pathListStrItem1 = pathListStr[1].trim();
								title_right_btn.setText(pathListStrItem1);
								saveLazyBossLastCity(pathListStr[0].trim(), pathListStr[1].trim());
								title_right_btn.setVisibility(VISIBLE);
							}
							else if(pathSize == 1){//一级城市
								pathListStrItem0 = pathListStr[0].trim();
								title_right_btn.setText(pathListStrItem0);
								saveLazyBossLastCity(pathListStr[0].trim(), null);
								title_right_btn.setVisibility(VISIBLE);
							}
							else
								title_right_btn.setVisibility(GONE);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Override point run on the handler's thread after sentUpdateMainUiMessage.
	 */
	protected void updateChildUiByHandler(){}
	
	protected void sentUpdateMainUiMessage(){
		handler.sendEmptyMessage(updateMainUi);
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (action_current) {
			case action_chooseSex:
				sex.setText(currentStr[index]);
				break;
			case action_chooseCountry:
				area_name.setText(countryArray[index]);
				viewpager2_area_name.setText(countryArray[index]);
				// Index 0 selects +86 with 11 digits, index 1 +33 with 9; both pages' prefix
				// labels and length filters are updated so they stay in step.
				switch (index) {
					case 0:
						phoneTag = chinaTag;
						phoneLength = 11;
						break;
					case 1:
						phoneTag = franceTag;
						phoneLength = 9;
						break;
					default:
						break;
				}
				setTxtLength(phoneLength, phone);
				setTxtLength(phoneLength, viewpager2_phone);
				phone_tag.setText(phoneTag);
				viewpager2_phone_tag.setText(phoneTag);
				break;
			case action_chooseQrcode:
				switch (index) {
					case 0:
						scanner();
						return;
					case 1:
						scannerImg();
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	/**
	 * setFilters replaces any filters the field already had with this single length limit.
	 */
	private void setTxtLength(int length, EditText mEditText) {
		//限制最大长度
		InputFilter[] filters = {new InputFilter.LengthFilter(length)};
		mEditText.setFilters(filters);
	}

	/**
	 * The scan result is expected back through sendInitImageMessage with action_qrcode_soon, which
	 * writes it into the referral field.
	 */
	private void scanner() {
		bandTuijianmaIng = true;
		action_current = action_qrcode_soon;
		Intent intent = new Intent();
		intent.setClass(context, QrCodeScannerActivity.class);
		intent.putExtra("qrcode_action_key", QrCodeScannerActivity.action_YX_code_tuijian);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_YX_CODE_tuijian);
	}

	/**
	 * The picked image path comes back through sendInitImageMessage and is decoded there.
	 */
	private void scannerImg() {
		bandTuijianmaIng = true;
		action_current = action_qrcode_img;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//相册图库
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
	}

	public void sendCropImageMessage(String filePath) {

	}
	
	/**
	 * 设置父界面传递过来的标题
	 */
	private void setTitleFromParent() {
		Transmit transmit_ = null;
		try{
			transmit_ = (Transmit) getObject();
		}catch(Exception e){
		}
		if(transmit_ != null){
			String jsonString = transmit_.jsonString;
			if(jsonString != null){
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject.has(SpotliveModule.titleTag)){
						String title_ = jsonObject.getString(SpotliveModule.titleTag);
						setTitle(title_);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike the String form, this does not filter empty or "Home" titles.
	 */
	public void setTitle(int resId) {
		if(!resetTitle)
			title_text.setText(resId);
	}

	/**
	 * Ignores empty text and "Home" so a generic label never overwrites a screen title.
	 */
	public void setTitle(String title) {
		if(!TextUtils.isEmpty(title) && !title.equals("Home") 
				&& !resetTitle//重置标题为搜索框后不再更改
				)
			title_text.setText(title);
	}

	@Override
	public void loginSuccess() {
		initLoginUserInfo();
		if(transaction != null && syncDate)
			syncData();
	}

	@Override
	public void loginUnSuccess() {
	}

	@Override
	public void onYinlianCancel() {

	}

	@Override
	public void onYinlianFailed() {

	}

	@Override
	public void onYinlianSuccess() {

	}
	
	@Override
	public void syncComplete() {
		try {
			updateList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes this view as the listener, so completion arrives at syncComplete; hideDialog controls
	 * the progress dialog.
	 */
	public void syncData() {
		hasMountData = true;
		DataEngine.getDE().syncData(transaction, context, hideDialog, this);
	}
	
	/**
	 * Returns relatedData from the first slot whose fuction is "chooseZapp", checking left, then
	 * right, then obstacleView; null when none has it or option7 is not JSON.
	 */
	protected String getRelatedData(Item item) {
		String jsonString = null;
		if(item != null){
			String option7_ = item.getOption7();
			if(MousekeTools.isJsonString(option7_)){
				try {
					JSONObject jsonObject = new JSONObject(option7_);
					if(jsonObject.has("leftNavBtn")){
						JSONObject leftNavBtn = jsonObject.getJSONObject("leftNavBtn");
						if(leftNavBtn.has("interfaceViewType")){
							JSONObject interfaceViewType = leftNavBtn.getJSONObject("interfaceViewType");
							if(interfaceViewType.has("fuction")){
								String fuction = interfaceViewType.getString("fuction");
								if(fuction != null){
								    if(fuction.equals("chooseZapp")){
								    	if(leftNavBtn.has("relatedData")){
								    		return leftNavBtn.getString("relatedData");
								    	}
								    }
								}
							}
						}
					}
					if(jsonObject.has("rightNavBtn")){
						JSONObject rightNavBtn = jsonObject.getJSONObject("rightNavBtn");
						if(rightNavBtn.has("interfaceViewType")){
							JSONObject interfaceViewType = rightNavBtn.getJSONObject("interfaceViewType");
							if(interfaceViewType.has("fuction")){
								String fuction = interfaceViewType.getString("fuction");
								if(fuction != null){
								    if(fuction.equals("chooseZapp")){
								    	if(rightNavBtn.has("relatedData")){
								    		return rightNavBtn.getString("relatedData");
								    	}
								    }
								}
							}
						}
					}
					if(jsonObject.has("obstacleView")){
						JSONObject obstacleView = jsonObject.getJSONObject("obstacleView");
						if(obstacleView.has("interfaceViewType")){
							JSONObject interfaceViewType = obstacleView.getJSONObject("interfaceViewType");
							if(interfaceViewType.has("fuction")){
								String fuction = interfaceViewType.getString("fuction");
								if(fuction != null){
								    if(fuction.equals("chooseZapp")){
								    	if(obstacleView.has("relatedData")){
								    		jsonString = obstacleView.getString("relatedData");
								    	}
								    }
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonString;
	}
	
	/**
	 * Parses the text from getRelatedData; null when it is missing or not JSON.
	 */
	protected JSONObject getRelatedDataJson(Item item){
		JSONObject option7Json = null;
		if(item != null){
			String option7 = getRelatedData(item);
			if(MousekeTools.isJsonString(option7)){
				try {
					option7Json = new JSONObject(option7);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return option7Json;
	}

	/**
	 * Plain holders set by the creator; object is read as a Transmit by setTitleFromParent.
	 */
	private Object object;
	private Bundle savedInstanceState;
	private Transmit transmit;
	
	public Object getObject() {
		return object;
	}
	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}
	public Transmit getTransmit() {
		return transmit;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

	public void setTransmit(Transmit transmit) {
		this.transmit = transmit;
	}
	
	public void setTaskTag(String taskTag) {
		this.taskTag = taskTag;
	}
	
/***************************登录注册begin*********************************************/
	private ImageView codeImg;
	private TextView login_title;
	private TextView_Login registerTxt;
	private RelativeLayout login_title_layout;
	private ImageView login_back;//返回键
	
	private TextView_Login area_title;
	private TextView_Login area_name;
	private TextView_Login phone_tag;
	private TextView_Login phone_title;
	private EditText_Login phone;
	private TextView_Login psd_title;
	private EditText_Login psd;
	private TextView_Login viewpager_1_forget_psd;
	private AyButton viewpager1LoginBtn;
	private TextView_Login viewpager1_txt_xieyi;
	/**
	 * underLoginUiViewLayout lies under the login overlay; loginUiLayout is the overlay holding
	 * the three-page pager.
	 */
	public LinearLayout underLoginUiViewLayout;
	public LinearLayout loginUiLayout;//登录ui
	LoginViewPagerAdapter loginViewPagerAdapter;
	IndexViewPager loginViewpager;
	private String[] countryArray;
	
	/**
	 * Pages are added as pager index 0 (password login), 1 (SMS code register or reset) and 2
	 * (profile); initCountryArray runs after pages one and two because it writes into their area
	 * fields.
	 */
	private void initLoginViewpager(){
		
		loginUiLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.login_ui_viewpager"), null);
		loginViewpager = (IndexViewPager) findViewById(loginUiLayout, ResourceIndex.getResourceId("R.id.login_viewpager"));
		// AppFlags.scanScrollLocked decides whether the user can swipe between pages; the buttons
		// move pages regardless.
		loginViewpager.setScanScroll(!AppFlags.scanScrollLocked);
		hint_enter = MousekeTools.getTextFromResId(context, "login_hint_enter");
		initLoginViewpagerTitle();
		
		List<View> views = new ArrayList<View>();
		initLoginViewpager1();
		initLoginViewpager2();
		initLoginViewpager3();
        
        initCountryArray();
		
		views.add(loginViewpager1);
		views.add(loginViewpager2);
		views.add(loginViewpager3);
		
		loginViewPagerAdapter = new LoginViewPagerAdapter(views);
		loginViewpager.setAdapter(loginViewPagerAdapter);
	}
	
	/**
	 * Index order matches onOtherButtonClick: 0 China, 1 France.
	 */
	private void initCountryArray(){
		countryArray = new String[] {
				MousekeTools.getTextFromResId(context, "_china_"),
				MousekeTools.getTextFromResId(context, "_france_")
		};
		if(ServiceEngine.getSE().currentStates != null)
			initPhoneTagInfo(ServiceEngine.getSE().currentStates.getCountry());
	}
	
	/**
	 * "FR" selects +33 with 9 digits; any other non-null code selects +86 with 11; null leaves the
	 * defaults.
	 */
	private void initPhoneTagInfo(String countryCode) {
		if(countryCode != null){
			if(countryCode.equals("FR")){
				phoneTag = franceTag;
				phoneLength = 9;
				area_name.setText(countryArray[1]);
				viewpager2_area_name.setText(countryArray[1]);
			}
			else{
				phoneTag = chinaTag;
				phoneLength = 11;
				area_name.setText(countryArray[0]);
				viewpager2_area_name.setText(countryArray[0]);
			}
			phone_tag.setText(phoneTag);
		}
	}

	private void initLoginViewpager1(){
		loginViewpager1 = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.login_ui_viewpager_1"), null);
		area_title = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_area"));
		area_name = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_area_name"));
		// Only currentAppIsPizzas and cAisZizhuan apps can change the country.
		area_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CurrentApp.currentAppIsPizzas() || CurrentApp.cAisZizhuan()){
					action_current = action_chooseCountry;
					showActionSheet(countryArray);
				}
			}
		});
		phone_title = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_title"));
		phone = (EditText_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_name"));
		phone.setTextColor(ThemeColors.mediumGray);
		// Mirrors the page-one number into page two and keeps the cursor at its end, so switching
		// to page two keeps the number.
		phone.setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {
			
			@Override
			public void onEditTextChange() {
				String value = phone.getText().toString().trim();
				viewpager2_phone.setText(value);
				viewpager2_phone.setSelection(value.length());
			}
		});
		phone_tag = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_tag"));
		phone_tag.setText(phoneTag);
		psd_title = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_psd"));
		psd = (EditText_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_psd_value"));
		viewpager1_txt_xieyi = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_xieyi_txt_click"));
		registerTxt = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.registration"));
		viewpager_1_forget_psd = (TextView_Login) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_forget_psd"));
		viewpager1LoginBtn = (AyButton) findViewById(loginViewpager1, ResourceIndex.getResourceId("R.id.login_viewpager_1_login"));
		viewpager1LoginBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		viewpager1LoginBtn.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._login_")));

        if(CurrentApp.currentAppIsWuliushijie()){
            viewpager_1_forget_psd.setTextColor(ThemeColors.coralRed);
            viewpager1_txt_xieyi.setTextColor(ThemeColors.coralRed);
			if(WuliushijieTools.isHuozhuOnWuliushijie()){
                registerTxt.setTextColor(ThemeColors.coralRed);
                registerTxt.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            }
            else{
                registerTxt.setTextColor(ThemeColors.vermilion);
                registerTxt.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            }
        }
        else{
            viewpager_1_forget_psd.setTextColor(ThemeColors.resolveThemeColor());
            registerTxt.setTextColor(ThemeColors.resolveThemeColor());
            viewpager1_txt_xieyi.setTextColor(ThemeColors.resolveThemeColor());
        }
		
		setTxtLength(phoneLength, phone);
		psd.setHint(hint_enter);
		
		area_title.setText(MousekeTools.getTextFromResId(context, "_login_region_"));
		phone_title.setText(MousekeTools.getTextFromResId(context, "_login_phone_"));
		psd_title.setText(MousekeTools.getTextFromResId(context, "_login_psd_"));

		viewpager1_txt_xieyi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				MousekeTools.showXieyiOfApp(context);
			}
		});
		
		// Register and forgot-password both open page two with cleared secrets; only the mode
		// passed to changeViewPager2 differs.
		registerTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isNewUser = true;
				loginViewpager.setCurrentItem(1);
				resetViewpager2();
				changeViewPager2(isNewUser);
			}
		});
		
		viewpager_1_forget_psd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isNewUser = false;
				loginViewpager.setCurrentItem(1);
				resetViewpager2();
				changeViewPager2(isNewUser);
			}
		});
		
		viewpager1LoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				// With the French prefix the number becomes "+33" plus the digits, e.g. 9 digits
				// become a 12-character id; the Chinese prefix is never added.
				String orig_loginId = phone.getText().toString().trim();
				
				if(!phoneTag.equals(chinaTag)){
					if(phoneTag.equals(franceTag)){
						orig_loginId = phoneTag + phone.getText().toString().trim();//法国要加"+33"
					}
				}
				loginId = getLoginId(orig_loginId);
				loginPsd = psd.getText().toString().trim();
				// Checked in order: id shorter than 11, password shorter than 6, then empty
				// fields; the first failure shows its toast and stops.
				if(loginId != null && loginId.length()<11){
					Toast.makeText(context, MousekeTools.getTextFromResId(context, "login_enter_phone_tishi"), Toast.LENGTH_SHORT).show();
				}else if(loginPsd != null && loginPsd.length()<6){
					Toast.makeText(context, MousekeTools.getTextFromResId(context, "login_enter_psd_tishi"), Toast.LENGTH_SHORT).show();
				}else if(loginId.equals("") || loginPsd.equals("")){
					Toast.makeText(context, MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._incomplete_information_")), Toast.LENGTH_SHORT).show();
				}else{
					GetUserInfoInterface userInfoInterface_ = null;
					try{
						// Passes this view as the user-info receiver only when a subclass
						// implements GetUserInfoInterface; otherwise the failed cast leaves it
						// null.
						userInfoInterface_ = (GetUserInfoInterface) SpotliveModule.this;
					}catch(Exception e){
						e.printStackTrace();
					}
	
					// On success the task calls clear, which empties both fields and hides the
					// overlay.
					TelLoginTask telLoginTask = new TelLoginTask(loginId, loginPsd, null, context, userInfoInterface_, SpotliveModule.this, new ClearSmsLoginUiListener() {
						@Override
						public void clear() {
							if(phone != null)
						    	phone.setText("");
						    if(psd != null)
						    	psd.setText("");
						    hideLoginUi();
						}
					});
					telLoginTask.execute();
				}
			}
		});
	}
	
	TextView_Login viewpager2_hasRegister;
	TextView_Login viewpager2_area_title;
	TextView_Login viewpager2_area_name;
	TextView_Login viewpager2_phone_title;
	EditText_Login viewpager2_phone;
	TextView_Login viewpager2_code_title;
	EditText_Login viewpager2_code_num;
	GetCodeForSMSButton viewpager2_getcode;
	TextView_Login viewpager2_psd_title;
	EditText_Login viewpager2_psd;
	TextView_Login viewpager2_psd_ag_title;
	EditText_Login viewpager2_psd_ag;
	TextView_Login viewpager2_phone_tag;
	
	private TextView_Login viewpager2_txt_xieyi;
	private AyButton viewpager2_registerBtn;
	private LinearLayout viewpager2_name_layout;
	private LinearLayout viewpager2_psd_ag_layout;
	private LinearLayout viewpager2_tuijian_layout;
	private EditText_Login part2DisplayNameEdit, tuijian_code;
	private String part2DisplayName;
	/**
	 * Builds page two; for apps where hasClientFuction holds, the confirm-password row is hidden
	 * and name and referral rows follow register, and for other apps only the confirm row shows.
	 */
	private void initLoginViewpager2(){
		loginViewpager2 = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.login_ui_viewpager_2"), null);
		viewpager2_area_title = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_area_title"));
		viewpager2_area_name = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_area_name"));
		viewpager2_phone_title = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_title"));
		viewpager2_phone = (EditText_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_name"));
		viewpager2_code_title = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_code_title"));
		viewpager2_code_num = (EditText_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_code_num"));
		viewpager2_getcode = (GetCodeForSMSButton) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_check_btn"));
		viewpager2_psd_title = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_psd"));
		viewpager2_psd = (EditText_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_psd_value"));
		viewpager2_psd_ag_title = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_psd_ag"));
		viewpager2_psd_ag = (EditText_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_psd_value_ag"));
		viewpager2_txt_xieyi = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_xieyi_txt_click"));
		viewpager2_registerBtn = (AyButton) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_register"));
		viewpager2_hasRegister = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_hasid"));
		
		viewpager2_registerBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		viewpager2_registerBtn.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._register_")));
		viewpager2_phone.setTextColor(ThemeColors.mediumGray);
		
		viewpager2_phone_tag = (TextView_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_tag"));
		viewpager2_phone_tag.setText(phoneTag);
		
		part2DisplayNameEdit = (EditText_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_display_name"));
		tuijian_code = (EditText_Login) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_tuijian_code"));
		// For cAisRuide apps the hint marks the referral code as required, matching
		// checkPart2Complete.
		if(CurrentApp.cAisRuide())
			tuijian_code.setHint("请输入或扫描(必填)");
		codeImg = (ImageView) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_tuijian_choose"));
		codeImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				action_current = action_chooseQrcode;
				showActionSheet(chooseQrcodeArray);
			}
		});
		
		viewpager2_psd_ag_layout = (LinearLayout) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_psd_ag_layout"));
		viewpager2_name_layout = (LinearLayout) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_display_layout"));
		viewpager2_tuijian_layout = (LinearLayout) findViewById(loginViewpager2, ResourceIndex.getResourceId("R.id.login_viewpager_2_tuijian_layout"));
		if(hasClientFuction()){
			viewpager2_psd_ag_layout.setVisibility(GONE);
			if(register){
				viewpager2_name_layout.setVisibility(VISIBLE);
				viewpager2_tuijian_layout.setVisibility(VISIBLE);
			}
			else{
				viewpager2_name_layout.setVisibility(GONE);
				viewpager2_tuijian_layout.setVisibility(GONE);
			}
		}
		else{
			viewpager2_psd_ag_layout.setVisibility(VISIBLE);
			viewpager2_name_layout.setVisibility(GONE);
			viewpager2_tuijian_layout.setVisibility(GONE);
		}
        if(CurrentApp.currentAppIsWuliushijie()){
            viewpager2_txt_xieyi.setTextColor(ThemeColors.coralRed);
            if(WuliushijieTools.isHuozhuOnWuliushijie()){
                viewpager2_hasRegister.setTextColor(ThemeColors.coralRed);
                viewpager2_hasRegister.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            }
            else{
                viewpager2_hasRegister.setTextColor(ThemeColors.vermilion);
                viewpager2_hasRegister.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            }
        }
        else{
            viewpager2_hasRegister.setTextColor(ThemeColors.resolveThemeColor());
            viewpager2_txt_xieyi.setTextColor(ThemeColors.resolveThemeColor());
        }
		viewpager2_registerBtn.setTextColor(ThemeColors.white);
		
		viewpager2_code_num.setHint(MousekeTools.getTextFromResId(context, "login_hint_sms"));
		
		setTxtLength(phoneLength, viewpager2_phone);
		
		viewpager2_txt_xieyi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				MousekeTools.showXieyiOfApp(context);
			}
		});

		viewpager2_getcode.setDefaultStyle(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		viewpager2_getcode.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._login_get_code_")));
		// The button asks for the phone id, then reports whether the server treats it as a new
		// user; the phone field stays locked from the request until checkOver.
		viewpager2_getcode.setSMSBtnListener(new GetCodeForSMSButton.SMSBtnListener() {  
			
			@Override
			public String onClick() {
				viewpager2_phone.setEnabled(false);
				String orig_loginId = viewpager2_phone.getText().toString().trim();
				
				// Same prefix rule as page one, so the code is requested for the same id format
				// the login uses.
				if(!phoneTag.equals(chinaTag)){
					if(phoneTag.equals(franceTag)){
						orig_loginId = phoneTag + viewpager2_phone.getText().toString().trim();//法国要加"+33"
					}
				}
				return orig_loginId;
			}

			@Override
			public void checkUser(boolean isNewUser_) {
				// A server answer of "new user" is kept in isNewUserFromNet and overrides later
				// mode switches in changeViewPager2.
				isNewUser = isNewUser_;
				isNewUserFromNet = isNewUser_;
				changeViewPager2(isNewUser_);
			}

			@Override
			public void checkOver() {
				viewpager2_phone.setEnabled(true);
			}
		});
		
		viewpager2_hasRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginViewpager.setCurrentItem(0);
			}
		});
		
		viewpager2_registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				String orig_loginId = viewpager2_phone.getText().toString().trim();
				
				if(!phoneTag.equals(chinaTag)){
					if(phoneTag.equals(franceTag)){
						orig_loginId = phoneTag + viewpager2_phone.getText().toString().trim();//法国要加"+33"
					}
				}
				
				loginId = getLoginId(orig_loginId);
				loginPsd = viewpager2_psd.getText().toString().trim();
				loginSmsCode = viewpager2_code_num.getText().toString().trim();
				loginPsdAg = viewpager2_psd_ag.getText().toString().trim();
				part2DisplayName = part2DisplayNameEdit.getText().toString().trim();

				// Checked in order: password shorter than 6, then empty id, password or SMS code,
				// then, for other apps, matching passwords, then checkPart2Complete.
				if(loginPsd != null && loginPsd.length()<6){
					Toast.makeText(context, MousekeTools.getTextFromResId(context, "login_enter_psd_tishi"), Toast.LENGTH_SHORT).show();
				}else if(loginId.equals("") || loginPsd.equals("") || loginSmsCode.equals("")){
					Toast.makeText(context, MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._incomplete_information_")), Toast.LENGTH_SHORT).show();
				}else{
					if(!hasClientFuction()){
						if (!loginPsd.equals(loginPsdAg)) {
							MousekeTools.showToast("密码输入不一致", context);
							return;
						}
					}
					
					if(checkPart2Complete()){
						// No user-info receiver is passed here; after success the clear callback
						// saves user info itself when it finishes on page zero.
						TelLoginTask task = new TelLoginTask(loginId, loginPsd, loginSmsCode, context, null, SpotliveModule.this, new ClearSmsLoginUiListener() {
							@Override
							public void clear() {
							    if(phone != null)
							    	phone.setText("");
							    if(psd != null)
							    	psd.setText("");
							    // A new user on other apps continues to the profile page;
							    // otherwise the pager returns to page zero, the overlay hides,
							    // user info is saved and the referral code, if any, is bound.
							    if(register && !hasClientFuction())
							    	loginViewpager.setCurrentItem(2);
							    else{
									loginViewpager.setCurrentItem(0);
									hideLoginUi();
									
								    GetUserInfoInterface userInfoInterface_ = null;
									try{
										userInfoInterface_ = (GetUserInfoInterface) SpotliveModule.this;
									}catch(Exception e){
										e.printStackTrace();
									}
									DalratorLoginAdapter.tagEditUserInfo();
									DalratorLoginAdapter.saveUserInfo(context, userInfoInterface_);
									
									bandTuijianmaIng = false;
									hideLoginUi();
									recommend(true, tuijian_code.getText().toString().trim());
							    }
								// Stops the SMS countdown after either path.
								if(viewpager2_getcode != null)
									viewpager2_getcode.stopTimer();
							}
						});
						task.setUserName(part2DisplayName);
						task.execute();
					}
				}
			}

		});
	}
	
	/**
	 * Clears password, confirmation and SMS code but keeps the phone number.
	 */
	private void resetViewpager2() {
		viewpager2_psd.setText("");
		viewpager2_psd_ag.setText("");
		viewpager2_code_num.setText("");
	}
	
	/**
	 * Only new users are checked: a visible name row must be filled, and for cAisRuide apps a
	 * visible referral row too; each miss shows a dialog and returns false.
	 */
	private boolean checkPart2Complete() {
		if(register){//新用户需要填写完整信息
			if(viewpager2_name_layout.getVisibility() != GONE && part2DisplayNameEdit.getText().toString().trim().equals("")){
				AyDialog.showSimpleMsgOnlyOk(context, "请输入昵称");
				return false;
			}
			if(CurrentApp.cAisRuide() && viewpager2_tuijian_layout.getVisibility() != GONE && tuijian_code.getText().toString().trim().equals("")){
				AyDialog.showSimpleMsgOnlyOk(context, "请输入推荐码");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Once the server has reported a new user, that wins over the argument, so both links then
	 * show register mode.
	 */
	private void changeViewPager2(boolean isNewUser_){
		register = isNewUser_;
		if(isNewUserFromNet){//标记是来自服务器的
			register = isNewUserFromNet;
			isNewUser_ = isNewUserFromNet;
		}

		if(isNewUser_){
			viewpager2_registerBtn.setText(MousekeTools.getTextFromResId(context, "login_register"));
			viewpager2_hasRegister.setText(MousekeTools.getTextFromResId(context, "login_has_id"));
		}
		else{
			viewpager2_registerBtn.setText(MousekeTools.getTextFromResId(context, "login_ok"));
			viewpager2_hasRegister.setText(MousekeTools.getTextFromResId(context, "login_remember_psd"));
		}
		
		if(hasClientFuction()){
			viewpager2_psd_ag_layout.setVisibility(GONE);
			if(register){
				viewpager2_name_layout.setVisibility(VISIBLE);
				viewpager2_tuijian_layout.setVisibility(VISIBLE);
			}
			else{
				viewpager2_name_layout.setVisibility(GONE);
				viewpager2_tuijian_layout.setVisibility(GONE);
			}
		}
		else{
			viewpager2_psd_ag_layout.setVisibility(VISIBLE);
			viewpager2_name_layout.setVisibility(GONE);
			viewpager2_tuijian_layout.setVisibility(GONE);
		}
	}
	
	private LinearLayout.LayoutParams viewpager1_titleP;
	/**
	 * The login overlay has its own title bar built from the same layout ids as the main title;
	 * the left icon shares the constructor's layout params.
	 */
	private void initLoginViewpagerTitle(){
		login_title = (TextView) loginUiLayout.findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) loginUiLayout.findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(AppConfig.themeColor);
		login_title.setTextColor(AppConfig.textColor);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppConfig.maxListSize);
		login_back = (ImageView) login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
        editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(titleParams);
		login_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConfig.defaultSpacing);
		login_title.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._login_first_")));
		login_title.setSingleLine();
	}
	
	/**
	 * Builds the profile page; sex and birth open pickers whose results come back through
	 * onOtherButtonClick and dateListener.
	 */
	private void initLoginViewpager3(){
		loginViewpager3 = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.login_ui_viewpager_3"), null);
		
		lastName = (EditText_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_lastname"));
		firstName = (EditText_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_firstname"));
		displayNameTitle = (TextView_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_display"));
		displayName = (EditText_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_display_enter"));
		sexTitle = (TextView_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_sex"));
		sex = (TextView) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_sex_choose"));
		birthTitle = (TextView_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_birth"));
		birth = (TextView_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_birth_choose"));
		viewpager3_registerBtn = (AyButton) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_register"));
		viewpager3_registerBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
		viewpager3_registerBtn.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._register_")));
		
		lastNameTitle = (TextView_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_lastname_title"));
		firstNameTitle = (TextView_Login) findViewById(loginViewpager3, ResourceIndex.getResourceId("R.id.login_viewpager_3_firstname_title"));
		
		lastNameTitle.setText(MousekeTools.getTextFromResId(context, "login_xing"));
		firstNameTitle.setText(MousekeTools.getTextFromResId(context, "login_ming"));

		if(CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth()){
			lastName.setHint("请输入真实姓");
			firstName.setHint("请输入真实名");
		}
		else{
			lastName.setHint(hint_enter);
			firstName.setHint(hint_enter);
		}
		
		String nickText = MousekeTools.getTextFromResId(context, "login_nicheng");
		// For currentAppIsLanzhuanggui and its booth and logistics variants, the display-name row
		// is labelled as a restaurant name.
		if(CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsLanzhuanggui_logistics())
			nickText = "饭店名称";
		displayNameTitle.setText(nickText);

		displayName.setHint(hint_enter);
		sexTitle.setText(MousekeTools.getTextFromResId(context, "login_sex"));
		birthTitle.setText("生日");
		
		birth.setHint(MousekeTools.getTextFromResId(context, "hint_choose"));
		
		sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 action_current = action_chooseSex;
				 showActionSheet(currentStr);
			}
		});
		
		birth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		viewpager3_registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				String lastName1 = lastName.getText().toString().trim();
				String firstName1 = firstName.getText().toString().trim();
				String displayName1 = displayName.getText().toString().trim();
				String jsonString = null;
				
				// Last name and display name are required; first name may be empty.
				if(lastName1.equals("") || displayName1.equals(""))
					Toast.makeText(context, MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._incomplete_information_")), Toast.LENGTH_SHORT).show();
				else{
					// The server expects one "requestData" field holding a JSON profile; fields
					// not collected here are sent as empty strings.
					Map<String, String> body = new HashMap<String, String>();
					try {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("birthDay", "");
						jsonObj.put("birthMonth", "");
						jsonObj.put("birthYear", "");
						jsonObj.put("contactPhone", "");
						jsonObj.put("email", "");
						jsonObj.put("firstName", firstName1);
						jsonObj.put("gender", getSexStr(sex.getText().toString().trim()));
						jsonObj.put("lastName", lastName1);
						jsonObj.put("organization", "");
						jsonObj.put("street", "");
						jsonObj.put("username", displayName1);
						
						jsonString = jsonObj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}			
					body.put("requestData", jsonString);
					
					UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, null, body);
					uploadFilesAndMapTask.setCurrentUrl(ServerConfig.profileEditUrl);
					uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {
						
						// On success the pager returns to page zero, user info is refreshed and
						// saved, and the overlay closes; failures leave the page as it is.
						@Override
						public void onSuccess(String jsonString) {
							if(phone != null)
						    	phone.setText("");
						    if(psd != null)
						    	psd.setText("");
							loginViewpager.setCurrentItem(0);
								
							DalratorLoginAdapter.tagEditUserInfo();
							
						    GetUserInfoInterface userInfoInterface_ = null;
							try{
								userInfoInterface_ = (GetUserInfoInterface) SpotliveModule.this;
							}catch(Exception e){
								e.printStackTrace();
							}
							DalratorLoginAdapter.saveUserInfo(context, userInfoInterface_);
							
							hideLoginUi();
						}
						
						@Override
						public void onFailed(String jsonString) {
						}
					});
					uploadFilesAndMapTask.execute();
				}
			}
		});
	}
	
	/**
	 * Empty text gives "", text equal to the localized male label gives "M", and any other text
	 * gives "F".
	 */
	private String getSexStr(String jsonString) {
		String sexStr = "";
		if(!jsonString.equals("")){
			if(jsonString.equals(MousekeTools.getTextFromResId(context, "login_men")))
				sexStr = "M";
			else
				sexStr = "F";
		}
		return sexStr;
	}

	/**
	 * Only for apps where hasClientFuction holds and a non-empty code with a locally stored user:
	 * fetches the user's clients first and binds the code only when Client.canBand accepts it,
	 * otherwise shows a dialog.
	 */
	private void recommend(final boolean hideDialog_, final String code){
		if(!hasClientFuction() || code == null || "".equals(code))
			return;
		
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		task_Body_JsonEntity.hideDialog(hideDialog_);
		UserInfo userInfo_ = DalratorLoginAdapter.getUserInfoFromLocal();
		if(userInfo_ != null){
			String userId = userInfo_.getUserId();
			task_Body_JsonEntity.setRequestUrl(ServerConfig.sponsorshipFarmUrl, TaskJsonBody.makeYuemeiGetMyClients(1, userId));
			task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String jsonString) {
					List<Client> clientList = Client.getClients(jsonString);
					if(Client.canBand(code, clientList)){
						Task_Body_JsonEntity entity1 = new Task_Body_JsonEntity(context);
						entity1.hideDialog(hideDialog_);
						entity1.setRequestUrl(ServerConfig.sponsorshipTieUrl, TaskJsonBody.makeYuemeiRecommend(code));
						entity1.setResponseListener(new BaseTask.ResponseListener() {
							@Override
							public void onSuccess(String jsonString) {
							}
							@Override
							public void onFailed(String jsonString) {
								AyResponseTool.getErrorCode(jsonString);
								AyDialog.showSimpleMsgOnlyOk(context, "绑定推荐人失败");
							}
						});
						entity1.execute();
					}
					else{
						AyDialog.showSimpleMsgOnlyOk(context, "不能绑定自己的被推荐人!");
					}
				}
				
				@Override
				public void onFailed(String jsonString) {
				}
			});
			task_Body_JsonEntity.execute();
		}
	}
	
	private EditText_Login lastName;
	private EditText_Login firstName;
	private TextView_Login displayNameTitle;
	private EditText_Login displayName;
	private TextView_Login sexTitle;
	private TextView sex;
	private TextView_Login birthTitle;
	private TextView_Login birth;
	private TextView_Login lastNameTitle;
	private TextView_Login firstNameTitle;
	private AyButton viewpager3_registerBtn;
	private String hint_enter;//输入相关信息
	
	LinearLayout loginViewpager1;
	LinearLayout loginViewpager2;
	LinearLayout loginViewpager3;
    private String loginId;
    private String loginPsd;
    private String loginSmsCode;
    private String loginPsdAg;
    
    private void showDialog() {
        DatePickerDialog dialog = createDateDialog();
        dialog.show();
    }

    /**
     * The dialog opens on today's date.
     */
    private DatePickerDialog createDateDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog result = new DatePickerDialog(context, dateListener, year, month, day);
        return result;
    }
    
	/**
	 * Callback TelLoginTask receives; the implementations here clear the forms and move the pager
	 * after a successful login or registration.
	 */
	public interface ClearSmsLoginUiListener{
		void clear();
	}

	/**
	 * The context must be a FragmentActivity; picks go to onOtherButtonClick, so callers set
	 * action_current first.
	 */
	private void showActionSheet(String[] arrary){
        if (arrary != null) {
            ActionSheet.createBuilder(context, ((FragmentActivity)context).getSupportFragmentManager())
                    .setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles(arrary)
                    .setCancelableOnTouchOutside(true)
                    .setListener(this).show();
        }
	}
	
    /**
     * Needs title_back and title_qrcode from addTitle; the title buttons become clickable again
     * before the afterHideLoginUi hook runs.
     */
    public void hideLoginUi() {
        if (loginUiLayout != null) {
    		title_back.setClickable(true);
    		title_qrcode.setClickable(true);
    		loginUiLayout.setVisibility(View.GONE);
    		if(mainLayout != null)
    			mainLayout.setVisibility(View.VISIBLE);

    		afterHideLoginUi();
		}
    }
    
    public void afterHideLoginUi(){}

    /**
     * Title buttons stop responding while the overlay hides mainLayout, then the afterShowLoginUi
     * hook runs.
     */
    public void showLoginUi() {
        if (loginUiLayout != null) {
    		title_back.setClickable(false);
    		title_qrcode.setClickable(false);
    		
            loginUiLayout.setVisibility(View.VISIBLE);
    		if(mainLayout != null)
    			mainLayout.setVisibility(View.GONE);
    		
    		afterShowLoginUi();
		}
    }
    
    public void afterShowLoginUi(){}

	public void hideLoginTitleLayout(){
		if(login_title_layout != null)
			login_title_layout.setVisibility(GONE);
	}
	
	/**
	 * Serves the fixed list of login pages; instantiateItem returns the page view itself, so
	 * isViewFromObject is an identity check.
	 */
	public class LoginViewPagerAdapter extends PagerAdapter{  
	       
	    private List<View> mListViews;
	   
	    public LoginViewPagerAdapter(List<View> mListViews) {  
	        this.mListViews = mListViews;//构造方法，参数是我们的页卡
	    }       
	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView(mListViews.get(position));//删除页卡  
	    }   
	      
	    @Override  
	    public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡  
	        container.addView(mListViews.get(position), 0);//添加页卡  
	        return mListViews.get(position);  
	    }  
	  
	    @Override  
	    public int getCount() {              
	        return  mListViews.size();//返回页卡的数量  
	    }  
	      
	    @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) {   
	        return arg0==arg1;
	    }  
	} 
	
	/**
	 * Identity mapping kept as the single place where the login id is derived.
	 */
	private String getLoginId(String loginId_){
		return loginId_;
	}

	/***************************登录注册end*********************************************/
	public static boolean hasClientFuction(){
		return CurrentApp.cAisZizhuan() || CurrentApp.cAisKayidai() || CurrentApp.cAisRuide();
	}

    @Override
    public void showProgressDialog() {

    }
    
	/**
	 * Bypasses setTitle's filters, so null becomes an empty title and "Home" is shown as given.
	 */
	@Override
	public void setAyTitle(String titleName){
		this.titleName = titleName;
		if(CurrentApp.currentAppIsYangche())
			initSpecialTitle(titleName);
		else if(title_text != null){
		    if(titleName == null)
			    title_text.setText("");
		    else
			    title_text.setText(titleName);
		}
	}
		
	/**
	 * The flag keeps shouldShowNoDataLayout from showing the title bar again.
	 */
	public void hideTitle(){
		if(title_layout != null) {
			hideTitle = true;
			title_layout.setVisibility(GONE);
		}
	}
	
	public void hideTitleTxt() {
		if(title_text != null)
			title_text.setVisibility(GONE);
	}

	public void showTitle(){
		if(title_layout != null){
			hideTitle = false;
			title_layout.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Sets the flag that setAndStart, updateList and pause use; calling it before setAndStart lets
	 * the banner start there.
	 */
	public void showSlide() {
		showSlide = true;
		hasSlideLayout.setVisibility(VISIBLE);
	}
	
	/**
	 * Marks the banner active while allowing its layout to stay hidden.
	 */
	public void showSlide(boolean hide) {
		showSlide = true;
		if(hide)
			hasSlideLayout.setVisibility(GONE);
		else
			hasSlideLayout.setVisibility(VISIBLE);
	}
	
	public void showSlidelayout() {
		hasSlideLayout.setVisibility(VISIBLE);
	}
	
	public void hideSlidelayout() {
		hasSlideLayout.setVisibility(GONE);
	}
	
	public boolean isUpdate() {
		return isUpdate;
	}
	
	public boolean spotliveModuleHasAdd() {
		return hasAdd;
	}
	
	/**
	 * Used by the next syncData call to decide whether a progress dialog appears.
	 */
	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}
	
	public void watchHome() {}
	
	/**
	 * Turns the title text into a search box: width is the screen minus two icons (1080 and 70
	 * give 940), padding and icon gap are a seventh of an icon, the icon half its size.
	 */
	protected void resetTitle2Search(OnClickListener searchListener){
		resetTitle = true;
		RelativeLayout.LayoutParams params_ = new RelativeLayout.LayoutParams(SpotliveTabBarRootActivity.getScreenWidth() - titleIconSize * 2, titleIconSize);
		params_.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title_text.setLayoutParams(params_);
		
		GradientDrawable normalBtnShape = ShapeTool.getNormalBtnShape(context, ThemeColors.slateGray, ThemeColors.white);
		
		// setBackground exists only from API 16, so older devices use the deprecated call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			title_text.setBackground(normalBtnShape);
		else
			title_text.setBackgroundDrawable(normalBtnShape);
		
		title_text.setGravity(Gravity.CENTER_VERTICAL);
		title_text.setTextColor(ThemeColors.mediumGray);
		title_text.setHint("搜索");
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);
		title_text.setPadding(titleIconSize / 7, 0, titleIconSize / 7, 0);
		title_text.setCompoundDrawablePadding(titleIconSize / 7);
		Drawable searchIcon = MousekeTools.setDrawableSize(context, ResourceIndex.getResourceId("R.drawable.search_icon_gray"), titleIconSize / 2);
		title_text.setCompoundDrawables(searchIcon, null, null, null);
		
		if(searchListener != null)
			title_text.setOnClickListener(searchListener);
	}
	
	/**
	 * For that one transaction id the title shows the locally selected car as "main-child", or a
	 * prompt when none is selected; any exception leaves the title unchanged.
	 */
	private void initSpecialTitle(String title){
	try{	
		if(transaction.getTransactionId() - 228761 == 0){
			SaveLocalCarInfo mSaveLocalCarInfo = SaveLocalCarInfo.getSelectCars(SaveLocalCarInfo.getLocalCarsList(context));
			if(mSaveLocalCarInfo == null){
				title_text.setText("选择车型");
			}
			else{
				String mainBrandName = mSaveLocalCarInfo.mainName;
				String subBrandName = mSaveLocalCarInfo.childName;
				title_text.setText(mainBrandName + "-" + subBrandName);
			}
		}
		else{
		    if(title_text != null){
		    	if(title == null)
		    	    title_text.setText("");
		    	else
			        title_text.setText(title);
		    }
		}
		
	}catch(Exception e){}
	}

	/**title*/
	private void addTitle(){
		title_layout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.window_title"), null);
		
		title_img_middle = (SpotliveImageView) findViewById(title_layout, ResourceIndex.getResourceId("R.id.title_img_middle"));
		title_layout.setLayoutParams(params_title);
		title_text = (TextView) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
		int paddingH = titleIconSize * 3 / 2;
		title_text.setPadding(paddingH, 0, paddingH, 0);
		title_text.setSingleLine();
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);
		
		title_right_btn = (AyButton) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_right"));
		title_right_btn.setTextSize(currentTxtSize - 1);
		
		title_layout.setBackgroundColor(AppConfig.themeColor);
		title_text.setTextColor(AppConfig.textColor);

		title_back = (ImageView) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
		title_back.setLayoutParams(params_title_icon_left);

		title_left_btn = (AyButton) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_left_name"));
		
		editLeftIcon(title_back);
		
		title_qrcode = (ImageView) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_qrcode"));
		title_qrcode.setLayoutParams(params_title_icon_right);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		// The right icon starts hidden; updateList or editInstantByOption7 reveal it with an
		// action.
		title_qrcode.setVisibility(GONE);
		mainLayout.addView(title_layout, params_title);
	}
	
	/**
	 * Use this instead of parent.findViewById so the view is unbound by ayRecycle.
	 */
	public View findViewById(View parent, int id) {
		View child = parent.findViewById(id);
		if(allViewsInLayout == null)
			allViewsInLayout = new ArrayList<View>();
		allViewsInLayout.add(child);
		return child;
	}
	
	public ImageView getBackIcon(){
		return title_back;
	}
	
	/**
	 * In special mode, currentAppIsKuaigou and currentAppIsQrcode apps show a menu icon and other
	 * apps hide it; otherwise it is a back icon that pops the activity stack.
	 */
	private void editLeftIcon(ImageView left_icon){
		left_icon.setEnabled(true);
		left_icon.setClickable(true);
		if(AppConfig.specialModeFlag){
            if(CurrentApp.currentAppIsKuaigou() || CurrentApp.currentAppIsQrcode()){
			    left_icon.setImageResource(AppConfig.menuIconRes);
            }
            else{
                left_icon.setVisibility(GONE);
            }
		}
		else{
			left_icon.setVisibility(VISIBLE);
			left_icon.setImageResource(AppConfig.backIconRes);
		}
		
		left_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				if(!AppConfig.specialModeFlag)
					ActivityStack.popAndFinish();
				else if(CurrentApp.currentAppIsKuaigou()){
					MousekeTools.displayNextUi(null, null, 10064, "", null, SpotLiveEngine.userInfo, context);
				}
            	else if(CurrentApp.currentAppIsQrcode()){
            		MousekeTools.displayNextUi(null, null, 10016, "", null, SpotLiveEngine.userInfo, context);
            	}
			}
		});
	}
	
	/**
	 * A null body opens the share screen with no content.
	 */
	protected void editRightBtn2Share(final ShareBody shareBody){
		title_right_btn.setVisibility(VISIBLE);
		title_right_btn.setText("分享");
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				if(shareBody == null)
				    SpotLiveEngine.startShareActivity(context, null, null);
				else
                    SpotLiveEngine.startShareActivity(context, shareBody);
			}
		});
	}
	
    /**
     * 标题右侧扫码键
     */
    private void editQrcode() {
        title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.scanner_icon"));
        title_qrcode.setVisibility(VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!AvoidDoubleClick.clickAble())
        			return;
                Intent intent = new Intent();
                intent.setClass(context, QrCodeScannerActivity.class);
                context.startActivity(intent);
            }
        });
    }
	
    /**
     * 标题左侧扫描商品键
     */
    private void editLeftIcon2Qrcode() {
		if(CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth())
			title_back.setImageResource(ResourceIndex.getResourceId("R.drawable.qrcode_chihuo"));
		else
			title_back.setImageResource(ResourceIndex.getResourceId("R.drawable.qrcode_product_white"));
		title_back.setVisibility(VISIBLE);
		
		title_back.setEnabled(true);
		title_back.setClickable(true);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				Intent intent = new Intent();
                intent.setClass(context, QrCodeScannerActivity.class);
                intent.putExtra("qrcode_action_key", QrCodeScannerActivity.action_Tiaoxingma_check_ProductDetails);
                context.startActivity(intent);
            
			}
		});
    }
	
    /**
     * 扫描商品
     */
    private void editSearchToScannerProduct() {
    	if(CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth())
    		title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.qrcode_chihuo"));
    	else
    		title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.qrcode_product_white"));
		title_qrcode.setVisibility(VISIBLE);
		
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				Intent intent = new Intent();
                intent.setClass(context, QrCodeScannerActivity.class);
                intent.putExtra("qrcode_action_key", QrCodeScannerActivity.action_Tiaoxingma_check_ProductDetails);
                context.startActivity(intent);
            
			}
		});
    }
    
    /**
     * Opens the first type "18" child as type 10018 and marks this module as dazibao, so
     * setKongjian stops requesting the button.
     */
    private void editDazibao() {
        title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.forum"));
        title_qrcode.setVisibility(VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!AvoidDoubleClick.clickAble())
        			return;
            	
            	List<Item> getChildItemList = MousekeTools.getItemsFromType(transaction.getTransactionId(), "18", 0);
    			if(getChildItemList.size() > 0){
    				Long itemId = getChildItemList.get(0).getItemId();
    				displayNextLevel(itemId, getChildItemList.get(0).getParentId(), "10018", "", null);
    				dazibaoModule = true;
    			}
            }
        });
    }
    
    /**
     * Called only after setKongjian found a type "22" item, so the first one exists; JSON option7
     * is handled by editInstantByOption7, plain items by their exact title.
     */
    private void editSearch() {
    	List<Item> getChildItemList = MousekeTools.getItemsFromType(transaction.getTransactionId(), "22", 0);
    	final Item item = getChildItemList.get(0);
    	String jsonString = item.getOption7();
    	if(MousekeTools.isJsonString(jsonString)){
    		// The chooser is shown automatically only while no language choice has been stored.
    		editInstantByOption7(canBack(item), TextUtils.isEmpty(getWELLFARInfoByKey(langKey_WellFar)));
    	}
    	else{
    		String name = item.getTitle();
    		if(name.equals("选择城市界面1")){
    			if(CurrentApp.currentAppIsLanzhuanggui())
    				editLeftCityRightSearch();
    			else
    				editLazyBossHomePageSearch();
    		}
    		else if (name.equals("扫描商品")) {
    			if(CurrentApp.currentAppIsChihuo()){
    				editLeftIcon2Qrcode();
    				title_qrcode.setImageResource(AppConfig.searchIconRes);
    				title_qrcode.setVisibility(View.VISIBLE);
    				title_qrcode.setEnabled(true);
    				title_qrcode.setClickable(true);
    				title_qrcode.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						if(!AvoidDoubleClick.clickAble())
    							return;
    						Long transactionId = transaction.getTransactionId();
    						Item item_ = MousekeTools.getItemsFromType(transactionId, "22", 0).get(0);
    						// For the default user id the item's own id is the target; otherwise
    						// the transaction id.
    						MousekeTools.displayNextUi(transactionId.longValue() - AppConfig.defaultUserId.longValue() == 0L
    								? item_.getItemId() : transactionId,
    								transaction.getParentId(), 10096, "", null, SpotLiveEngine.userInfo, context);
    					}
    				});
    			}
    			else
    			    editSearchToScannerProduct();
			}
        		else {
            		title_qrcode.setImageResource(AppConfig.searchIconRes);
            		title_qrcode.setVisibility(View.VISIBLE);
            		title_qrcode.setEnabled(true);
            		title_qrcode.setClickable(true);
            		title_qrcode.setOnClickListener(new OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				if(!AvoidDoubleClick.clickAble())
            					return;
            				
            				// The item is re-read at click time, so the screen opened follows the
            				// latest store contents.
            				Item item_ = MousekeTools.getItemsFromType(transaction.getTransactionId(), "22", 0).get(0);
            				String name = item_.getTitle();
            				if(name.equals("搜索云商品")
            						|| name.equals("搜索商品-懒掌柜")){
    				    		MousekeTools.displayNextUi(item_.getItemId(), item_.getParentId(), 10096, "",
    				    				null, SpotLiveEngine.userInfo, context);
            				}
            				else if(name.equals("搜索云商家") || name.equals("搜索商家-懒掌柜")){
                				MousekeTools.displayNextUi(item_.getItemId(), item_.getParentId(), 10095, "",
                						null, SpotLiveEngine.userInfo, context);
            					
            				}else{
            					displayNextLevel(item_.getItemId(), item_.getParentId(), "22", "", null);
            				}
            			}
            		});
        		}
    	}
    }
    
    /**
     * 初始化标题左侧城市按钮，右侧搜索
     */
    private void editLeftCityRightSearch(){
		title_left_btn.setVisibility(VISIBLE);
		title_left_btn.setTranBgBtn(context);
    	
    	String lazyBossLastCity = getLazyBossLastCity();
		if(lazyBossLastCity == null || "".equals(lazyBossLastCity)){
			String firstCity = "", secondCity = "";
			if(MM_Kind.LZRegionData != null && MM_Kind.LZRegionData.size() > 0){
				MM_Kind kind = MM_Kind.LZRegionData.get(0);
				firstCity = kind.kindName.trim();
				List<MM_Tree> trees = kind.trees;
				if(trees != null && trees.size() > 0){
					secondCity = trees.get(0).name.trim();
				}
			}
			saveLazyBossLastCity(firstCity, secondCity);
			title_left_btn.setText(secondCity);
			Intent intent = new Intent();
			intent.putExtra("LazyBoss_choose_action", 2);
			intent.setClass(context, LazyBossChooseKindActivity.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_city);
		}
		else{
			String[] citys = lazyBossLastCity.split("-");
			if(citys.length == 2)
				title_left_btn.setText(citys[1].trim());
		}
    	
		title_left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				Intent intent = new Intent();
				intent.putExtra("LazyBoss_choose_action", 2);
				intent.setClass(context, LazyBossChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_city);
    		
			}
		});
    	
    	title_qrcode.setImageResource(AppConfig.searchIconRes);
    	title_qrcode.setVisibility(View.VISIBLE);
    	title_qrcode.setEnabled(true);
    	title_qrcode.setClickable(true);
    	title_qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				
				MousekeTools.displayNextUi(null, null, 10096, "",
						null, SpotLiveEngine.userInfo, context);
			}
		});
    }
    
    /**
     * 初始化标题右侧城市按钮
     */
    private void editLazyBossHomePageSearch(){
    	title_right_btn.setVisibility(VISIBLE);
    	title_right_btn.setTranBgBtn(context);
    	
    	String lazyBossLastCity = getLazyBossLastCity();
		if(lazyBossLastCity == null || "".equals(lazyBossLastCity)){
			String firstCity = "", secondCity = "";
			if(MM_Kind.LZRegionData != null && MM_Kind.LZRegionData.size() > 0){
				MM_Kind kind = MM_Kind.LZRegionData.get(0);
				firstCity = kind.kindName.trim();
				List<MM_Tree> trees = kind.trees;
				if(trees != null && trees.size() > 0){
					secondCity = trees.get(0).name.trim();
				}
			}
			saveLazyBossLastCity(firstCity, secondCity);
			title_right_btn.setText(secondCity);
			Intent intent = new Intent();
			intent.putExtra("LazyBoss_choose_action", 2);
			intent.setClass(context, LazyBossChooseKindActivity.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_city);
		}
		else{
			String[] citys = lazyBossLastCity.split("-");
			if(citys.length == 2)
				title_right_btn.setText(citys[1].trim());
		}
    	
    	title_right_btn.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(!AvoidDoubleClick.clickAble())
    				return;
    			Intent intent = new Intent();
    			intent.putExtra("LazyBoss_choose_action", 2);
    			intent.setClass(context, LazyBossChooseKindActivity.class);
    			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_LazyBoss_choose_city);
    			
    		}
    	});
    }
    
    /**
     * Returns whether a logged-in user is stored locally and caches it in loginUserInfo.
     */
    protected boolean initLoginUserInfo() {
    	loginUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		return loginUserInfo != null;
	}
    protected UserInfo loginUserInfo;
    
    public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
	
	public void getBroadCastMessage(Object packetAction){
	}
	
	/**
	 * A null layout becomes 0; typeCode must be numeric, as Integer.parseInt throws otherwise.
	 */
	public void displayNextLevel(Long target, Long parentId, String typeCode, String screenTitle, Long spotLayout) {
		if(spotLayout == null)
			spotLayout = 0l;
		MousekeTools.displayNextUi(target, parentId, Integer.parseInt(typeCode), screenTitle, spotLayout, SpotLiveEngine.userInfo, context);
	}
    
  	/**
  	 * Configures the title from the first type "22" item's option7 JSON, checking the left, right
  	 * and obstacleView slots in turn; search, chooseCity and scanProduct apply only when canBack_
  	 * is false, while chooseZapp applies on the left always and on the right or obstacle only when
  	 * canBack_ is true.
  	 */
  	protected void editInstantByOption7(boolean canBack_, boolean displayChooseCity){
  		boolean needBack_ = false;
		List<Item> getChildItemList = MousekeTools.getItemsFromType(transaction.getTransactionId(), "22", 0);
		if(getChildItemList == null || getChildItemList.size() == 0)
			return;
		
  		Item item = getChildItemList.get(0);
  		String option7 = item.getOption7();
  		if(MousekeTools.isJsonString(option7)){
  			try {
  				JSONObject option7Json = new JSONObject(option7);
  			
  	    		if(option7Json.has("leftNavBtn")){
  	    			JSONObject leftNavBtn = option7Json.getJSONObject("leftNavBtn");
  	    			if(leftNavBtn.has("interfaceViewType")){
  	    				JSONObject interfaceViewType = leftNavBtn.getJSONObject("interfaceViewType");
  	    				if(interfaceViewType.has("fuction")){
  	    					String fuction = interfaceViewType.getString("fuction");
  	    					if(fuction != null){
  	    						if(fuction.equals("search") && !canBack_){
  	    							// The item is changed in place before its button is wired, so
  	    							// displayNextModule later opens the layout and type given
  	    							// here.
  	    							applyLayoutAndType(item, interfaceViewType);
									initLeft2Search(item);
  	    						}
  	    						else if(fuction.equals("chooseCity") && !canBack_){
  	    							initTitleBtnChooseCity(title_left_btn, parseLayout(interfaceViewType));
									
									if(CurrentApp.currentAppIsScanner())
										title_back.setVisibility(GONE);
  	    						}
  	    						else if(fuction.equals("scanProduct") && !canBack_)
  	    							edit2Qrcode(title_back);
  	    						else if(fuction.equals("chooseZapp")){
  	    							applyLayoutAndType(item, interfaceViewType);
  	    	  	    				if(leftNavBtn.has("relatedData")){
  	    	  	    					if(!showChooseCityZappAfterUpdate)
  	    	  	    					    showChooseCityZappAfterUpdate = true;
  	    	  	    					initChooseCityOfZapp(getZappCitys(leftNavBtn.getString("relatedData")), item);
  	    	  	    				}
  	    	  	    			}
  	    					}
  	    				}
  	    			}
  	    	    }
  	    		if(option7Json.has("rightNavBtn")){
  	    			JSONObject rightNavBtn = option7Json.getJSONObject("rightNavBtn");
  	    			if(rightNavBtn.has("interfaceViewType")){
  	    				JSONObject interfaceViewType = rightNavBtn.getJSONObject("interfaceViewType");
  	    				if(interfaceViewType.has("fuction")){
  	    					String fuction = interfaceViewType.getString("fuction");
  	    					if(fuction != null){
  	    						if(fuction.equals("search") && !canBack_){
  	    							applyLayoutAndType(item, interfaceViewType);
  	    							initRigth2Search(item);
  	    						}
  	    						else if(fuction.equals("chooseCity") && !canBack_){
  	  								initTitleBtnChooseCity(title_right_btn, parseLayout(interfaceViewType));
  	    						}
  	    						else if(fuction.equals("scanProduct") && !canBack_)
  	    							edit2Qrcode(title_qrcode);
  	    						else if(fuction.equals("chooseZapp") && canBack_){
  	    							applyLayoutAndType(item, interfaceViewType);
  	    	  	    				if(rightNavBtn.has("relatedData")){
  	    	  	    					if(!showChooseCityZappAfterUpdate)
  	    	  	    					    showChooseCityZappAfterUpdate = true;
  	    	  	    					initChooseCityOfZapp(getZappCitys(rightNavBtn.getString("relatedData")), item);
  	    	  	    				}
  	    						}
  	    					}
  	    				}
  	    			}
  	    	    }
  	    		if(option7Json.has("obstacleView")){
  	    			JSONObject obstacleView = option7Json.getJSONObject("obstacleView");
  	    			if(obstacleView.has("interfaceViewType")){
  	    				JSONObject interfaceViewType = obstacleView.getJSONObject("interfaceViewType");
  	    				if(interfaceViewType.has("fuction")){
  	    					String fuction = interfaceViewType.getString("fuction");
  	    					if(fuction != null){
  	    						if(fuction.equals("search") && !canBack_){
  	    							applyLayoutAndType(item, interfaceViewType);
  	    							initRigth2Search(item);
  	    						}
  	    						else if(fuction.equals("chooseCity") && !canBack_){
  	    							initTitleBtnChooseCity(title_right_btn, parseLayout(interfaceViewType));
  	    						}
  	    						else if(fuction.equals("scanProduct") && !canBack_)
  	    							edit2Qrcode(title_qrcode);
  	    						else if(fuction.equals("chooseZapp") && canBack_){
  	    							applyLayoutAndType(item, interfaceViewType);
  	    							if(obstacleView.has("relatedData")){
  	    								if(!showChooseCityZappAfterUpdate)
  	    									showChooseCityZappAfterUpdate = true;
  	    								// relatedData that is not JSON throws here and, via the
  	    								// shared catch, ends the method.
  	    								JSONObject jsonObject = new JSONObject(obstacleView.getString("relatedData"));
  	    								if(jsonObject.has("specialRules")){
  	    									JSONObject specialRulesJsonObject = jsonObject.getJSONObject("specialRules");
  	    									if(specialRulesJsonObject.has("remodify")){
  	    										// "YES" makes tapping the title rerun this method
  	    										// with both flags true so the chooser can be
  	    										// reopened; any other value replaces the title
  	    										// listener with one that does nothing.
  	    										needBack_ = specialRulesJsonObject.getString("remodify").equals("YES");
  	    										if(needBack_)
  	    											title_text.setOnClickListener(new View.OnClickListener() {
  	    												@Override
  	    												public void onClick(View v) {
  	    													if(!AvoidDoubleClick.clickAble())
  	    														return;
  	    													editInstantByOption7(true, true);
  	    												}
  	    											});
  	    										else
  	    											title_text.setOnClickListener(new View.OnClickListener() {
  	    												@Override
  	    												public void onClick(View v) {
  	    												}
  	    											});
  	    									}
  	    								}
  	    								initChooseCityOfZapp(getZappCitys(obstacleView.getString("relatedData")), item, needBack_, displayChooseCity);
  	    							}
  	    						}
  	    					}
  	    				}
  	    			}
  	    	    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
  		}
	}
  	
  	/** 读取 interfaceViewType 中的 layout 和 type 写入 item */
  	private void applyLayoutAndType(Item item, JSONObject interfaceViewType) throws JSONException {
  		if(interfaceViewType.has("layout")){
  			String layout = interfaceViewType.getString("layout");
  			try{
  				item.setSpotLayout(Long.parseLong(layout));
  			}catch(Exception e){}
  			item.setOption1(layout);
  		}
  		if(interfaceViewType.has("type"))
  			item.setType(interfaceViewType.getString("type"));
  	}
  	
  	/** 读取 interfaceViewType 中的 layout，无法解析时为0 */
  	private long parseLayout(JSONObject interfaceViewType) throws JSONException {
  		long spotLayout = 0l;
  		if(interfaceViewType.has("layout")){
  			String layout = interfaceViewType.getString("layout");
  			try{
  				spotLayout = Long.parseLong(layout);
  			}catch(Exception e){}
  		}
  		return spotLayout;
  	}
    
    /**
     * True only when relatedData's specialRules.remodify is exactly "YES"; missing, empty or other
     * values give false.
     */
    protected boolean canBack(Item item){
    	if(item != null){
    		JSONObject option7Json = getRelatedDataJson(item);
    		if(option7Json != null && option7Json.has("specialRules")){
    			try {
					JSONObject jsonObject = option7Json.getJSONObject("specialRules");
					if(jsonObject.has("remodify")){
						String remodifyBooleanString = jsonObject.getString("remodify");
						if(!TextUtils.isEmpty(remodifyBooleanString))
							return remodifyBooleanString.equals("YES");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return false;
    }
  	
  	private void edit2Qrcode(ImageView img_qrcode) {
  		if(CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth())
  			img_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.qrcode_chihuo"));
  		else
  			img_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.qrcode_product_white"));
		img_qrcode.setVisibility(VISIBLE);
        img_qrcode.setEnabled(true);
        img_qrcode.setClickable(true);
        img_qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
                Intent intent = new Intent();
                intent.setClass(context, QrCodeScannerActivity.class);
                intent.putExtra("qrcode_action_key", QrCodeScannerActivity.action_Tiaoxingma_check_ProductDetails);
                context.startActivity(intent);
			}
		});
  	}
	
  	/**
  	 * Both search helpers capture the item, so the click opens whatever layout and type
  	 * applyLayoutAndType wrote into it.
  	 */
  	private void initLeft2Search(final Item item) {
		title_back.setImageResource(AppConfig.searchIconRes);
		title_back.setVisibility(View.VISIBLE);
		title_back.setEnabled(true);
		title_back.setClickable(true);
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				item.displayNextModule(context);
			}
		});
  	}
  	
  	private void initRigth2Search(final Item item) {
  		title_qrcode.setImageResource(AppConfig.searchIconRes);
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AvoidDoubleClick.clickAble())
					return;
				item.displayNextModule(context);
			}
		});
  	}
  	
	/**
	 * Titles the screen with the entry whose secretKey matches the app key and whose displayTitle
	 * equals the stored language; the chooser then opens when haveChooseZapp is true, or when no
	 * value is stored under the app key, and only if displayChooseCity is set.
	 */
	private void initChooseCityOfZapp(List<ZappCity> zappCitys, Item item, boolean haveChooseZapp, boolean displayChooseCity){
		if(zappCitys == null)
			return;
		for (ZappCity zappCity : zappCitys) {
			if(zappCity.secretKey.equals(SpotLiveEngine.SecretKey)
					&& zappCity.displayTitle.equals(getWELLFARInfoByKey(langKey_WellFar))){
				titleName = zappCity.displayTitle;
				setTitle(titleName);
			}
		}
		
		if(haveChooseZapp){
			if(zappCitys.size() > 0 && item != null){
	    		if(displayChooseCity)
	    		    item.displayNextModule(context);
			}
		}
		else{
			if(!haveChooseCityZapp(SpotLiveEngine.SecretKey)){
				if(zappCitys.size() > 0 && item != null){
		    		if(displayChooseCity)
		    		    item.displayNextModule(context);
		    		}
			}
		}
	}
	
	/**
	 * Titles the screen with displayName of the entry matching the app key, and opens the chooser
	 * once while the fixed choose key is still empty.
	 */
	private void initChooseCityOfZapp(List<ZappCity> zappCitys, Item item){
		for (ZappCity zappCity : zappCitys) {
			String secretKey = zappCity.secretKey;
			if(secretKey.equals(SpotLiveEngine.SecretKey)){
				titleName = zappCity.displayName;
				setTitle(titleName);
			}
		}
		if(!haveChooseCityZapp()){//没选过城市时弹出一次选择
			if(zappCitys.size() > 0 && item != null){
	    		item.displayNextModule(context);
	    		}
		}
	}
	
	/**
	 * Builds entries from "chooseZappArray"; non-JSON input or a missing array gives an empty
	 * list, and a parse error midway keeps the entries read before it.
	 */
	protected List<ZappCity> getZappCitys(String sdkLocalJsonString){
		List<ZappCity> zappCitys = new ArrayList<ZappCity>();
		if(MousekeTools.isJsonString(sdkLocalJsonString)){
			try {
				JSONObject jsonObject = new JSONObject(sdkLocalJsonString);
				if(jsonObject.has("chooseZappArray")){
					JSONArray jsonArray = jsonObject.getJSONArray("chooseZappArray");
					int length = jsonArray.length();
		
					ZappCity zappCity;
					for(int i = 0; i < length; i ++){
						zappCity = new ZappCity();
						JSONObject zappObject = jsonArray.getJSONObject(i);
						
						if(zappObject.has("displayName"))
							zappCity.displayName = zappObject.getString("displayName");
						if(zappObject.has("realName"))
							zappCity.realName = zappObject.getString("realName");
						
						if(zappObject.has("displayTitle"))
							zappCity.displayTitle = zappObject.getString("displayTitle");
						if(zappObject.has("realTitle"))
							zappCity.realTitle = zappObject.getString("realTitle");
						
						// secretKey defaults to an empty string so the equals checks in
						// initChooseCityOfZapp always have a value to call on.
						if(zappObject.has("secretKey"))
							zappCity.secretKey = zappObject.getString("secretKey");
						else
							zappCity.secretKey = "";
						
						// The nested dictionary is parsed with JSON.parseObject into
						// SpecialDataDict.
						if(zappObject.has("specialDataDict"))
							zappCity.specialDataDict = JSON.parseObject(zappObject.getString("specialDataDict"), SpecialDataDict.class);
						
						zappCitys.add(zappCity);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return zappCitys;
	}
	
	protected void saveWELLFARInfoByKey(String key, String value){
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(key, value);
	}
	
	/**
	 * Never returns null: a missing or null stored value becomes an empty string.
	 */
	protected String getWELLFARInfoByKey(String key){
		PreferenceUtil.init(context);
		String infoByKey = PreferenceUtil.getString(key, "");
		if(infoByKey == null)
			infoByKey = "";
		return infoByKey;
	}
	
    /**所有分类列表都有的背景图片*/
	public BackGroundViewModule getBackGroundViewModule() {
		return backGroundView;
	}
}
