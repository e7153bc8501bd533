/*
 * Runs a phone-number sign-in screen as a three-page pager. Page 0 signs in with phone and
 * password, page 1 sends phone, SMS code and password for a new or existing account, and page 2
 * uploads profile fields after registration. The chosen country (+86 with 11 digits or +33 with 9)
 * is shared state that every page reads when it builds a login id; only the French tag is prefixed
 * to the number. The register flag, set through changeViewPager2 by the user's choice and by the
 * SMS button's server check, decides which page-1 rows show and where a finished submission leads.
 * A referral code comes from typing, a live QR scan or a picked image, and recommend binds it
 * while bandTuijianmaIng keeps the activity from finishing.
 */
package com.dalrator.sdk.ui.stage;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.TelLoginTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.module.yuemei.entity.Client;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;
import com.dalrator.sdk.ui.view.IndexViewPager;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUiActivity extends DalratorActivity implements LoginInterface, ActionSheet.ActionSheetListener {
    /**
     * Static handle to the running instance, assigned as the last step of onCreate once every page
     * is built.
     */
    public static FragmentActivity loginUiActivity;
    /**
     * Static flag set only by needLoginFromLoginActivity and cleared in onDestroy; while set,
     * onResume leaves the top module layout alone and onDestroy does not pop the activity stack.
     */
    private static boolean loginFromClickBtn;
    private TextView_Login area_name;
    private TextView_Login area_title;
    private TextView_Login birth;
    private TextView_Login birthTitle;
    private ImageView codeImg;
    /**
     * Index order matters: 0 is the China label and 1 the France label, and onOtherButtonClick and
     * initPhoneTagInfo map those same indexes to the tag and digit count.
     */
    private String[] countryArray;
    /**
     * Sex choices shown in the action sheet, index 0 the localized "men" text that getSexStr
     * compares against to produce "M".
     */
    String[] currentStr;
    private EditText_Login displayName;
    private TextView_Login displayNameTitle;
    private EditText_Login firstName;
    private TextView_Login firstNameTitle;
    private String hint_enter;
    private EditText_Login lastName;
    private TextView_Login lastNameTitle;
    /**
     * Last values read from the form when a button is pressed; they are filled on each click, not
     * kept in sync with the fields.
     */
    private String loginId;
    private String loginPsd;
    private String loginPsdAg;
    private String loginSmsCode;
    LoginViewPagerAdapter loginViewPagerAdapter;
    IndexViewPager loginViewpager;
    LinearLayout loginViewpager1;
    LinearLayout loginViewpager2;
    LinearLayout loginViewpager3;
    ImageView login_back;
    TextView login_title;
    RelativeLayout login_title_layout;
    /**
     * Square size for the back icon, built in initLoginViewpager before initLoginViewpagerTitle
     * applies it to login_back.
     */
    RelativeLayout.LayoutParams params_title_icon_left;
    private String part2DisplayName;
    private EditText_Login part2DisplayNameEdit;
    private EditText_Login phone;
    private TextView_Login phone_tag;
    private TextView_Login phone_title;
    private EditText_Login psd;
    private TextView_Login psd_title;
    private TextView_Login registerTxt;
    TextView sex;
    private TextView_Login sexTitle;
    private EditText_Login tuijian_code;
    private AyButton viewpager1LoginBtn;
    private LinearLayout.LayoutParams viewpager1_titleP;
    private TextView_Login viewpager1_txt_xieyi;
    TextView_Login viewpager2_area_name;
    TextView_Login viewpager2_area_title;
    EditText_Login viewpager2_code_num;
    TextView_Login viewpager2_code_title;
    GetCodeForSMSButton viewpager2_getcode;
    TextView_Login viewpager2_hasRegister;
    private LinearLayout viewpager2_name_layout;
    EditText_Login viewpager2_phone;
    TextView_Login viewpager2_phone_tag;
    TextView_Login viewpager2_phone_title;
    EditText_Login viewpager2_psd;
    EditText_Login viewpager2_psd_ag;
    private LinearLayout viewpager2_psd_ag_layout;
    TextView_Login viewpager2_psd_ag_title;
    TextView_Login viewpager2_psd_title;
    private AyButton viewpager2_registerBtn;
    private LinearLayout viewpager2_tuijian_layout;
    private TextView_Login viewpager2_txt_xieyi;
    private AyButton viewpager3_registerBtn;
    private TextView_Login viewpager_1_forget_psd;
    private String chinaTag = String.valueOf("+86");
    /**
     * Starts as the China tag; initPhoneTagInfo and the country sheet replace it, and every
     * login-id builder compares it against franceTag.
     */
    private String phoneTag = this.chinaTag;
    private String franceTag = String.valueOf("+33");
    /**
     * Maximum digits the phone fields accept, paired with phoneTag: 11 for +86, 9 for +33.
     */
    private int phoneLength = 11;
    /**
     * True after the register link, false after the forgotten-password link, and overwritten by
     * the SMS check result.
     */
    private boolean isNewUser = false;
    /**
     * Decides whether the nickname and referral rows show on page 1, whether checkPart2Complete
     * requires a nickname, and whether a successful submission moves on to page 2.
     */
    boolean register = false;
    /**
     * Once the SMS check reports a new user this stays true, and changeViewPager2 then forces
     * register to true whatever the caller passed.
     */
    private boolean isNewUserFromNet = false;
    /**
     * True while the referral binding started by recommend is pending; loginSuccess and the page-1
     * clear callback skip finishing or returning to page 0 while it is set.
     */
    private boolean bandTuijianmaIng = false;
    /**
     * Codes stored in action_current so onOtherButtonClick knows which array the tapped index
     * belongs to.
     */
    final int action_chooseSex = 1000;
    final int action_chooseCountry = 1001;
    final int action_chooseQrcode = 1002;
    final int action_qrcode_soon = 1003;
    final int action_qrcode_img = 1004;
    /**
     * -1 means no sheet has been opened yet, which falls to the default branch of
     * onOtherButtonClick.
     */
    int action_current = -1;
    /**
     * Index 0 leads to scanner() for a live scan and index 1 to scannerImg() for decoding a picked
     * picture.
     */
    String[] chooseQrcodeArray = new String[]{"直接扫描", "选图扫描"};
    /**
     * Writes the picked date into birth as year-month-day with month and day padded to two digits.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at 0, so monthOfYear 8 becomes 9 and is padded to "09".
            int mis = monthOfYear + 1;
            StringBuffer bff_y = new StringBuffer();
            if (mis < 10) {
                bff_y.append("0").append(mis);
            } else {
                bff_y.append(mis);
            }
            StringBuffer bff_dayOfMonth = new StringBuffer();
            if (dayOfMonth < 10) {
                bff_dayOfMonth.append("0").append(dayOfMonth);
            } else {
                bff_dayOfMonth.append(dayOfMonth);
            }
            // With monthOfYear 8 and dayOfMonth 7 the text ends in "-09-07"; the year is written
            // as given.
            LoginUiActivity.this.birth.setText(year + "-" + bff_y.toString() + "-" + bff_dayOfMonth.toString());
        }
    };

    /**
     * Pager adapter over a fixed list of already inflated views, so each page keeps its field
     * contents while it is off screen.
     */
    public class LoginViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public LoginViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the container; the view stays in mListViews and is added
            // back by instantiateItem.
            container.removeView(this.mListViews.get(position));
        }

        @Override
        public int getCount() {
            return this.mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which is why isViewFromObject can compare
            // by identity.
            container.addView(this.mListViews.get(position), 0);
            return this.mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Builds the title bar, inflates the three pages in pager order and attaches the adapter.
     */
    private void initLoginViewpager() {
        // Integer arithmetic: a title bar height of 50 gives a 35 by 35 icon box.
        int bar_w = AppHelper.titleBarHeight * 7 / 10;
        this.params_title_icon_left = new RelativeLayout.LayoutParams(bar_w, bar_w);
        this.params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        this.loginViewpager = (IndexViewPager) findViewById(ResourceIndex.getResourceId("R.id.login_viewpager"));
        // Passes the inverse of AppFlags.loginPagerLocked to the pager.
        this.loginViewpager.setScanScroll(!AppFlags.loginPagerLocked);
        // Must run after params_title_icon_left is built, because the back icon takes those layout
        // params.
        initLoginViewpagerTitle();
        List<View> loginViewpagerList = new ArrayList<>();
        initLoginViewpager1();
        initLoginViewpager2();
        initLoginViewpager3();
        // Runs after all pages are inflated because initPhoneTagInfo writes into area_name,
        // viewpager2_area_name and both phone tag views.
        initCountryArray();
        loginViewpagerList.add(this.loginViewpager1);
        loginViewpagerList.add(this.loginViewpager2);
        loginViewpagerList.add(this.loginViewpager3);
        this.loginViewPagerAdapter = new LoginViewPagerAdapter(loginViewpagerList);
        this.loginViewpager.setAdapter(this.loginViewPagerAdapter);
    }

    /**
     * Labels come from string resources in China, France order, then the country from
     * ServiceEngine's current states, when present, picks the initial tag.
     */
    private void initCountryArray() {
        this.countryArray = new String[]{MousekeTools.getTextFromResId(this, "_china_"), MousekeTools.getTextFromResId(this, "_france_")};
        // With no current states the defaults stay: +86 and 11 digits.
        if (ServiceEngine.getSE().currentStates != null) {
            initPhoneTagInfo(ServiceEngine.getSE().currentStates.getCountry());
        }
    }

    /**
     * Sets tag, digit count and area labels on pages 0 and 1; the phone length filters were
     * already applied during page setup and are changed again only by the country sheet.
     */
    private void initPhoneTagInfo(String coentryStr) {
        if (coentryStr != null) {
            // A null country changes nothing; any non-null value other than "FR" selects China.
            if (coentryStr.equals("FR")) {
                this.phoneTag = this.franceTag;
                this.phoneLength = 9;
                this.area_name.setText(this.countryArray[1]);
                this.viewpager2_area_name.setText(this.countryArray[1]);
            } else {
                this.phoneTag = this.chinaTag;
                this.phoneLength = 11;
                this.area_name.setText(this.countryArray[0]);
                this.viewpager2_area_name.setText(this.countryArray[0]);
            }
            this.phone_tag.setText(this.phoneTag);
            this.viewpager2_phone_tag.setText(this.phoneTag);
        }
    }

    /**
     * Themes the title bar: the default theme colors first, then a fixed background and white text
     * when one of the app checks matches, tested in order so the first match wins.
     */
    private void initLoginViewpagerTitle() {
        this.login_title = (TextView) findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
        this.login_title_layout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
        this.login_title_layout.setBackgroundColor(AppHelper.themeColor);
        this.login_title.setTextColor(AppHelper.textColor);
        if (CurrentApp.currentAppIsKuaigou()) {
            this.login_title_layout.setBackgroundColor(ThemeColors.orangeStrong);
            this.login_title.setTextColor(ThemeColors.white);
        } else if (WuliushijieTools.isHuozhuOnWuliushijie()) {
            this.login_title_layout.setBackgroundColor(ThemeColors.coralRed);
            this.login_title.setTextColor(ThemeColors.white);
        } else if (WuliushijieTools.isSijiOnWuliushijie()) {
            this.login_title_layout.setBackgroundColor(ThemeColors.vermilion);
            this.login_title.setTextColor(ThemeColors.white);
        }
        // Title bar height comes from AppHelper, so the bar and the back icon box both scale from
        // titleBarHeight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.titleBarHeight);
        this.login_back = (ImageView) this.login_title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
        // Sets the back icon's visibility and click behaviour from AppHelper.specialModeFlag
        // before its size is applied.
        editLeftIcon(this.login_back);
        this.login_back.setLayoutParams(this.params_title_icon_left);
        this.login_title_layout.setLayoutParams(params);
        this.login_title.setTextSize(AppHelper.titleTextSize);
        this.login_title.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._login_first_")));
        this.login_title.setSingleLine();
    }

    /**
     * Inflates page 0 and wires its area picker, phone mirroring, links to page 1 and the password
     * sign-in button.
     */
    private void initLoginViewpager1() {
        this.loginViewpager1 = (LinearLayout) View.inflate(this, ResourceIndex.getResourceId("R.layout.login_ui_viewpager_1"), null);
        this.area_title = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_area"));
        this.area_name = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_area_name"));
        this.area_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The country sheet opens only for these two app checks; elsewhere the area label
                // cannot be changed from here.
                if (CurrentApp.currentAppIsPizzas() || CurrentApp.cAisZizhuan()) {
                    LoginUiActivity.this.action_current = LoginUiActivity.this.action_chooseCountry;
                    LoginUiActivity.this.showActionSheet(LoginUiActivity.this.countryArray);
                }
            }
        });
        this.phone_title = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_title"));
        this.phone = (EditText_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_name"));
        this.phone.setTextColor(ThemeColors.mediumGray);
        // Copies each change of the page-0 phone into the page-1 phone and puts the cursor at its
        // end, so page 1 opens with the same number.
        this.phone.setAyEditTextChangeListener(new AyEditText.AyEditTextChangeListener() {
            @Override
            public void onEditTextChange() {
                String s = LoginUiActivity.this.phone.getText().toString().trim();
                LoginUiActivity.this.viewpager2_phone.setText(s);
                LoginUiActivity.this.viewpager2_phone.setSelection(s.length());
            }
        });
        this.phone_tag = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_tag"));
        this.phone_tag.setText(this.phoneTag);
        this.psd_title = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_psd"));
        this.psd = (EditText_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_phone_psd_value"));
        this.viewpager1_txt_xieyi = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_xieyi_txt_click"));
        this.registerTxt = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.registration"));
        this.viewpager_1_forget_psd = (TextView_Login) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_forget_psd"));
        this.viewpager1LoginBtn = (AyButton) this.loginViewpager1.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_1_login"));
        // Button colors come from the resolved theme color, with light gray and white as the other
        // two states.
        this.viewpager1LoginBtn.setSpecialBtnByTitleLayoutColor(this, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        this.viewpager1LoginBtn.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._login_")));
        // Link and agreement colors depend on the app check: coral red or vermilion for that app's
        // two roles, the resolved theme color otherwise.
        if (CurrentApp.currentAppIsWuliushijie()) {
            this.viewpager_1_forget_psd.setTextColor(ThemeColors.coralRed);
            this.viewpager1_txt_xieyi.setTextColor(ThemeColors.coralRed);
            if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                this.registerTxt.setTextColor(ThemeColors.coralRed);
                this.registerTxt.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            } else {
                this.registerTxt.setTextColor(ThemeColors.vermilion);
                this.registerTxt.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            }
        } else {
            this.viewpager_1_forget_psd.setTextColor(ThemeColors.resolveThemeColor());
            this.registerTxt.setTextColor(ThemeColors.resolveThemeColor());
            this.viewpager1_txt_xieyi.setTextColor(ThemeColors.resolveThemeColor());
        }
        // Applied with phoneLength as it is at this moment, which is the 11-digit default because
        // initCountryArray runs later.
        setTxtLength(this.phoneLength, this.phone);
        this.psd.setHint(this.hint_enter);
        this.area_title.setText(MousekeTools.getTextFromResId(this, "_login_region_"));
        this.phone_title.setText(MousekeTools.getTextFromResId(this, "_login_phone_"));
        this.psd_title.setText(MousekeTools.getTextFromResId(this, "_login_psd_"));
        this.viewpager1_txt_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AvoidDoubleClick.clickAble gates the handler, so a quick second tap does
                // nothing.
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.showXieyiOfApp(LoginUiActivity.this);
                }
            }
        });
        // Opens page 1 as a new account, sets its labels through changeViewPager2 and clears the
        // password and code fields.
        this.registerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginUiActivity.this.isNewUser = true;
                LoginUiActivity.this.loginViewpager.setCurrentItem(1);
                LoginUiActivity.this.changeViewPager2(LoginUiActivity.this.isNewUser);
                LoginUiActivity.this.resetViewpager2();
            }
        });
        // Same path as the register link but with isNewUser false, so page 1 shows the
        // existing-account labels unless isNewUserFromNet is already set.
        this.viewpager_1_forget_psd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginUiActivity.this.isNewUser = false;
                LoginUiActivity.this.loginViewpager.setCurrentItem(1);
                LoginUiActivity.this.changeViewPager2(LoginUiActivity.this.isNewUser);
                LoginUiActivity.this.resetViewpager2();
            }
        });
        this.viewpager1LoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: length of the id, then password length, then empty fields;
                // only if all pass does sign-in start.
                if (AvoidDoubleClick.clickAble()) {
                    String loginId = LoginUiActivity.this.phone.getText().toString().trim();
                    // French numbers are sent with their country prefix
                    if (!(LoginUiActivity.this.phoneTag.equals(LoginUiActivity.this.chinaTag) || !LoginUiActivity.this.phoneTag.equals(LoginUiActivity.this.franceTag))) {
                        loginId = LoginUiActivity.this.phoneTag + LoginUiActivity.this.phone.getText().toString().trim();
                    }
                    LoginUiActivity.this.loginId = LoginUiActivity.this.getLoginId(loginId);
                    LoginUiActivity.this.loginPsd = LoginUiActivity.this.psd.getText().toString().trim();
                    // A Chinese id of 11 digits passes; a French id is "+33" plus up to 9 digits,
                    // so 9 digits give 12 characters and pass, while 7 digits give 10 and show the
                    // phone hint.
                    if (LoginUiActivity.this.loginId != null && LoginUiActivity.this.loginId.length() < 11) {
                        Toast.makeText(LoginUiActivity.this, MousekeTools.getTextFromResId(LoginUiActivity.this, "login_enter_phone_tishi"), Toast.LENGTH_SHORT).show();
                    } else if (LoginUiActivity.this.loginPsd == null || LoginUiActivity.this.loginPsd.length() >= 6) {
                        if (LoginUiActivity.this.loginId.equals("") || LoginUiActivity.this.loginPsd.equals("")) {
                            Toast.makeText(LoginUiActivity.this, MousekeTools.getTextFromResId(LoginUiActivity.this, ResourceIndex.getResourceId("R.string._incomplete_information_")), Toast.LENGTH_SHORT).show();
                        } else {
                            // The SMS code argument is null, marking a password sign-in; this
                            // activity is passed as the callback target, so loginSuccess or
                            // loginUnSuccess report the outcome.
                            new TelLoginTask(LoginUiActivity.this.loginId, LoginUiActivity.this.loginPsd, null, LoginUiActivity.this, null, LoginUiActivity.this, new SpotliveModule.ClearSmsLoginUiListener() {
                                @Override
                                public void clear() {
                                    if (LoginUiActivity.this.phone != null) {
                                        LoginUiActivity.this.phone.setText("");
                                    }
                                    if (LoginUiActivity.this.psd != null) {
                                        LoginUiActivity.this.psd.setText("");
                                    }
                                }
                            }).execute(new String[0]);
                        }
                    } else {
                        Toast.makeText(LoginUiActivity.this, MousekeTools.getTextFromResId(LoginUiActivity.this, "login_enter_psd_tishi"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Replaces every existing filter on the field with a single length limit.
     */
    private void setTxtLength(int max, EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * Inflates page 1 and wires the SMS code button, the referral code picker and the submit
     * button that sends phone, code and password.
     */
    private void initLoginViewpager2() {
        this.loginViewpager2 = (LinearLayout) View.inflate(this, ResourceIndex.getResourceId("R.layout.login_ui_viewpager_2"), null);
        this.viewpager2_area_title = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_area_title"));
        this.viewpager2_area_name = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_area_name"));
        this.viewpager2_phone_title = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_title"));
        this.viewpager2_phone = (EditText_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_name"));
        this.viewpager2_code_title = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_code_title"));
        this.viewpager2_code_num = (EditText_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_code_num"));
        this.viewpager2_getcode = (GetCodeForSMSButton) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_check_btn"));
        this.viewpager2_psd_title = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_psd"));
        this.viewpager2_psd = (EditText_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_psd_value"));
        this.viewpager2_psd_ag_title = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_psd_ag"));
        this.viewpager2_psd_ag = (EditText_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_psd_value_ag"));
        this.viewpager2_txt_xieyi = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_xieyi_txt_click"));
        this.viewpager2_registerBtn = (AyButton) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_register"));
        this.viewpager2_hasRegister = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_hasid"));
        this.viewpager2_registerBtn.setSpecialBtnByTitleLayoutColor(this, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        this.viewpager2_registerBtn.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._register_")));
        this.viewpager2_phone.setTextColor(ThemeColors.mediumGray);
        this.viewpager2_phone_tag = (TextView_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_phone_tag"));
        this.viewpager2_phone_tag.setText(this.phoneTag);
        this.part2DisplayNameEdit = (EditText_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_display_name"));
        this.tuijian_code = (EditText_Login) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_tuijian_code"));
        // For this app check the referral hint says the code may be typed or scanned and is
        // required; no check here enforces that.
        if (CurrentApp.cAisRuide()) {
            this.tuijian_code.setHint("请输入或扫描(必填)");
        }
        this.codeImg = (ImageView) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_tuijian_choose"));
        // Stores action_chooseQrcode before showing the sheet so the tapped index is read against
        // chooseQrcodeArray.
        this.codeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUiActivity.this.action_current = LoginUiActivity.this.action_chooseQrcode;
                LoginUiActivity.this.showActionSheet(LoginUiActivity.this.chooseQrcodeArray);
            }
        });
        this.viewpager2_psd_ag_layout = (LinearLayout) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_psd_ag_layout"));
        this.viewpager2_name_layout = (LinearLayout) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_display_layout"));
        this.viewpager2_tuijian_layout = (LinearLayout) this.loginViewpager2.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_2_tuijian_layout"));
        // register is still false when this runs from onCreate, so with client function the
        // nickname and referral rows start hidden until changeViewPager2 shows them.
        if (SpotliveModule.hasClientFuction()) {
            this.viewpager2_psd_ag_layout.setVisibility(View.GONE);
            if (this.register) {
                this.viewpager2_name_layout.setVisibility(View.VISIBLE);
                this.viewpager2_tuijian_layout.setVisibility(View.VISIBLE);
            } else {
                this.viewpager2_name_layout.setVisibility(View.GONE);
                this.viewpager2_tuijian_layout.setVisibility(View.GONE);
            }
        } else {
            this.viewpager2_psd_ag_layout.setVisibility(View.VISIBLE);
            this.viewpager2_name_layout.setVisibility(View.GONE);
            this.viewpager2_tuijian_layout.setVisibility(View.GONE);
        }
        if (CurrentApp.currentAppIsWuliushijie()) {
            this.viewpager2_txt_xieyi.setTextColor(ThemeColors.coralRed);
            if (WuliushijieTools.isHuozhuOnWuliushijie()) {
                this.viewpager2_hasRegister.setTextColor(ThemeColors.coralRed);
                this.viewpager2_hasRegister.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            } else {
                this.viewpager2_hasRegister.setTextColor(ThemeColors.vermilion);
                this.viewpager2_hasRegister.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"));
            }
        } else {
            this.viewpager2_hasRegister.setTextColor(ThemeColors.resolveThemeColor());
            this.viewpager2_txt_xieyi.setTextColor(ThemeColors.resolveThemeColor());
        }
        this.viewpager2_code_num.setHint(MousekeTools.getTextFromResId(this, "login_hint_sms"));
        setTxtLength(this.phoneLength, this.viewpager2_phone);
        // SMS codes are limited to 6 characters.
        setTxtLength(6, this.viewpager2_code_num);
        this.viewpager2_getcode.setDefaultStyle(this, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        this.viewpager2_txt_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.showXieyiOfApp(LoginUiActivity.this);
                }
            }
        });
        this.viewpager2_getcode.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._login_get_code_")));
        // Callbacks from the SMS button: onClick supplies the phone number, checkUser delivers
        // whether it is a new account, and checkOver signals the button has finished.
        this.viewpager2_getcode.setSMSBtnListener(new GetCodeForSMSButton.SMSBtnListener() {
            @Override
            public String onClick() {
                // The phone field is locked while the request is running so the number cannot
                // change under it; checkOver unlocks it.
                LoginUiActivity.this.viewpager2_phone.setEnabled(false);
                String loginId = LoginUiActivity.this.viewpager2_phone.getText().toString().trim();
                // Same prefix rule as the sign-in button, built from the page-1 phone field.
                if (!(LoginUiActivity.this.phoneTag.equals(LoginUiActivity.this.chinaTag) || !LoginUiActivity.this.phoneTag.equals(LoginUiActivity.this.franceTag))) {
                    loginId = LoginUiActivity.this.phoneTag + LoginUiActivity.this.viewpager2_phone.getText().toString().trim();
                }
                return loginId;
            }

            // Both fields take the result, so from now on changeViewPager2 keeps register true
            // when the number is new.
            @Override
            public void checkUser(boolean isNewUser) {
                LoginUiActivity.this.isNewUser = isNewUser;
                LoginUiActivity.this.isNewUserFromNet = isNewUser;
                LoginUiActivity.this.changeViewPager2(isNewUser);
            }

            @Override
            public void checkOver() {
                LoginUiActivity.this.viewpager2_phone.setEnabled(true);
            }
        });
        // Returns to page 0 without clearing page-1 fields.
        this.viewpager2_hasRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginUiActivity.this.loginViewpager.setCurrentItem(0);
            }
        });
        // Reads every page-1 field, then checks password length, required fields, password
        // confirmation and nickname before submitting.
        this.viewpager2_registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    String loginId = LoginUiActivity.this.viewpager2_phone.getText().toString().trim();
                    if (!(LoginUiActivity.this.phoneTag.equals(LoginUiActivity.this.chinaTag) || !LoginUiActivity.this.phoneTag.equals(LoginUiActivity.this.franceTag))) {
                        loginId = LoginUiActivity.this.phoneTag + LoginUiActivity.this.viewpager2_phone.getText().toString().trim();
                    }
                    LoginUiActivity.this.loginId = LoginUiActivity.this.getLoginId(loginId);
                    LoginUiActivity.this.loginPsd = LoginUiActivity.this.viewpager2_psd.getText().toString().trim();
                    LoginUiActivity.this.loginSmsCode = LoginUiActivity.this.viewpager2_code_num.getText().toString().trim();
                    LoginUiActivity.this.loginPsdAg = LoginUiActivity.this.viewpager2_psd_ag.getText().toString().trim();
                    LoginUiActivity.this.part2DisplayName = LoginUiActivity.this.part2DisplayNameEdit.getText().toString().trim();
                    // Password length is checked first: fewer than 6 characters shows the password
                    // hint even if other fields are empty.
                    if (LoginUiActivity.this.loginPsd == null || LoginUiActivity.this.loginPsd.length() >= 6) {
                        // Phone, password and SMS code are required; nickname and referral code
                        // are not checked here.
                        if (LoginUiActivity.this.loginId.equals("") || LoginUiActivity.this.loginPsd.equals("") || LoginUiActivity.this.loginSmsCode.equals("")) {
                            Toast.makeText(LoginUiActivity.this, MousekeTools.getTextFromResId(LoginUiActivity.this, ResourceIndex.getResourceId("R.string._incomplete_information_")), Toast.LENGTH_SHORT).show();
                        } else if (SpotliveModule.hasClientFuction() || LoginUiActivity.this.loginPsd.equals(LoginUiActivity.this.loginPsdAg)) {
                            // Stops when a new account with a visible nickname row has no
                            // nickname.
                            if (LoginUiActivity.this.checkPart2Complete()) {
                                // Submits with the SMS code, so this call covers both a new
                                // account and an existing one; success still arrives through
                                // loginSuccess.
                                TelLoginTask task = new TelLoginTask(LoginUiActivity.this.loginId, LoginUiActivity.this.loginPsd, LoginUiActivity.this.loginSmsCode,
                                        LoginUiActivity.this, null, LoginUiActivity.this, new SpotliveModule.ClearSmsLoginUiListener() {
                                            @Override
                                            public void clear() {
                                                if (LoginUiActivity.this.phone != null) {
                                                    LoginUiActivity.this.phone.setText("");
                                                }
                                                if (LoginUiActivity.this.psd != null) {
                                                    LoginUiActivity.this.psd.setText("");
                                                }
                                                // A new account without client function goes on to
                                                // the profile page; all other cases try the referral
                                                // binding.
                                                if (LoginUiActivity.this.register && !SpotliveModule.hasClientFuction()) {
                                                    LoginUiActivity.this.loginViewpager.setCurrentItem(2);
                                                } else {
                                                    // recommend sets bandTuijianmaIng when it starts a
                                                    // request, so the check below keeps the pager on
                                                    // page 1 while binding is pending.
                                                    LoginUiActivity.this.recommend(false, LoginUiActivity.this.tuijian_code.getText().toString().trim());
                                                    if (!LoginUiActivity.this.bandTuijianmaIng) {
                                                        LoginUiActivity.this.loginViewpager.setCurrentItem(0);
                                                    }
                                                }
                                                // Stops the SMS countdown so the button is ready for
                                                // another request.
                                                if (LoginUiActivity.this.viewpager2_getcode != null) {
                                                    LoginUiActivity.this.viewpager2_getcode.stopTimer();
                                                }
                                            }
                                        });
                                // The nickname is handed to the task before it runs.
                                task.setUserName(LoginUiActivity.this.part2DisplayName);
                                task.execute(new String[0]);
                            }
                        } else {
                            MousekeTools.showToast("密码输入不一致", LoginUiActivity.this);
                        }
                    } else {
                        Toast.makeText(LoginUiActivity.this, MousekeTools.getTextFromResId(LoginUiActivity.this, "login_enter_psd_tishi"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fails only when all three hold: registering, the nickname row shown, and the nickname empty
     * after trim; then it shows the prompt and returns false.
     */
    private boolean checkPart2Complete() {
        if (!this.register || this.viewpager2_name_layout.getVisibility() == View.GONE || !this.part2DisplayNameEdit.getText().toString().trim().equals("")) {
            return true;
        }
        AyDialog.showSimpleMsgOnlyOk(this, "请输入昵称");
        return false;
    }

    /**
     * Returns false when a user is already signed in; otherwise marks the launch with
     * loginFromClickBtn, opens this screen and returns true, so callers stop their action.
     */
    public static boolean needLoginFromLoginActivity(Context c) {
        if (DalratorLoginAdapter.hasLogin()) {
            return false;
        }
        Intent intent = new Intent();
        loginFromClickBtn = true;
        intent.setClass(c, LoginUiActivity.class);
        c.startActivity(intent);
        return true;
    }

    /**
     * Binds a referral code in two requests: fetch the signed-in user's clients, then, if
     * Client.canBand accepts the code against that list, send the binding.
     */
    private void recommend(final boolean hideDialog, final String tuijiancode) {
        // Nothing happens without client function or with a null or empty code, and
        // bandTuijianmaIng stays as it was.
        if (SpotliveModule.hasClientFuction() && tuijiancode != null && !"".equals(tuijiancode)) {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(this);
            task.hideDialog(hideDialog);
            UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
            // Without locally stored user info no request is made and bandTuijianmaIng is not set.
            if (userInfo != null) {
                task.setRequestUrl(AppHelper.myClientsUrl, TaskJsonBody.makeYuemeiGetMyClients(1, userInfo.getUserId()));
                task.setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Parses the client list from the response and asks whether this code may
                        // be bound.
                        if (Client.canBand(tuijiancode, Client.getClients(response))) {
                            Task_Body_JsonEntity task = new Task_Body_JsonEntity(LoginUiActivity.this);
                            task.hideDialog(hideDialog);
                            task.setRequestUrl(AppHelper.recommendUrl, TaskJsonBody.makeYuemeiRecommend(tuijiancode));
                            task.setResponseListener(new BaseTask.ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    // Binding done; clearing the flag lets a later loginSuccess
                                    // callback finish the activity.
                                    LoginUiActivity.this.bandTuijianmaIng = false;
                                }

                                @Override
                                public void onFailed(String errorCode) {
                                    // On a failed binding the dialog closes the activity after the
                                    // user confirms; the finish call's exceptions are ignored.
                                    LoginUiActivity.this.bandTuijianmaIng = false;
                                    AyResponseTool.getErrorCode(errorCode);
                                    AyDialog.showSimpleMsgOnlyOk(LoginUiActivity.this, "绑定推荐人失败", new AyDialog.AyDialogListener() {
                                        @Override
                                        public void afterClick() {
                                            try {
                                                LoginUiActivity.this.finish();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            });
                            task.execute();
                            return;
                        }
                        // Reached when canBand rejects the code; the dialog closes the activity
                        // after confirmation.
                        AyDialog.showSimpleMsgOnlyOk(LoginUiActivity.this, "不能绑定自己的被推荐人!", new AyDialog.AyDialogListener() {
                            @Override
                            public void afterClick() {
                                try {
                                    LoginUiActivity.this.finish();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String errorCode) {
                        // Failing to fetch the client list ends binding silently, with no message.
                        LoginUiActivity.this.bandTuijianmaIng = false;
                    }
                });
                task.execute();
                // Set after the first request is started, and read right after recommend returns
                // by the page-1 clear callback.
                this.bandTuijianmaIng = true;
            }
        }
    }

    /**
     * Inflates page 2 and wires the sex sheet, the date picker and the button that uploads profile
     * fields.
     */
    private void initLoginViewpager3() {
        this.loginViewpager3 = (LinearLayout) View.inflate(this, ResourceIndex.getResourceId("R.layout.login_ui_viewpager_3"), null);
        this.lastName = (EditText_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_lastname"));
        this.firstName = (EditText_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_firstname"));
        this.displayNameTitle = (TextView_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_display"));
        this.displayName = (EditText_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_display_enter"));
        this.sexTitle = (TextView_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_sex"));
        this.sex = (TextView) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_sex_choose"));
        this.birthTitle = (TextView_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_birth"));
        this.birth = (TextView_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_birth_choose"));
        this.viewpager3_registerBtn = (AyButton) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_register"));
        this.viewpager3_registerBtn.setSpecialBtnByTitleLayoutColor(this, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        this.viewpager3_registerBtn.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._register_")));
        this.lastNameTitle = (TextView_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_lastname_title"));
        this.firstNameTitle = (TextView_Login) this.loginViewpager3.findViewById(ResourceIndex.getResourceId("R.id.login_viewpager_3_firstname_title"));
        this.lastNameTitle.setText(MousekeTools.getTextFromResId(this, "login_xing"));
        this.firstNameTitle.setText(MousekeTools.getTextFromResId(this, "login_ming"));
        // These app checks ask for the real family and given name; others use the common enter
        // hint read in onCreate.
        if (CurrentApp.cAisZhaohuoer() || CurrentApp.cAisZhaohuoer_booth()) {
            this.lastName.setHint("请输入真实姓");
            this.firstName.setHint("请输入真实名");
        } else {
            this.lastName.setHint(this.hint_enter);
            this.firstName.setHint(this.hint_enter);
        }
        String displayNameStr = MousekeTools.getTextFromResId(this, "login_nicheng");
        // For these app checks the display-name label is replaced by a fixed text.
        if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsLanzhuanggui_logistics()) {
            displayNameStr = "饭店名称";
        }
        this.displayNameTitle.setText(displayNameStr);
        this.displayName.setHint(this.hint_enter);
        this.sexTitle.setText(MousekeTools.getTextFromResId(this, "login_sex"));
        this.birthTitle.setText("生日");
        this.birth.setHint(MousekeTools.getTextFromResId(this, "hint_choose"));
        // Records action_chooseSex so onOtherButtonClick reads the index from currentStr.
        this.sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUiActivity.this.action_current = LoginUiActivity.this.action_chooseSex;
                LoginUiActivity.this.showActionSheet(LoginUiActivity.this.currentStr);
            }
        });
        // Opens a date picker starting on today.
        this.birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUiActivity.this.showDialog();
            }
        });
        // Requires family name and display name, builds the profile JSON and uploads it as the
        // requestData entry.
        this.viewpager3_registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    try {
                        // The cast result is not used; a failing cast is only logged.
                        GetUserInfoInterface getUserInfoInterface = (GetUserInfoInterface) LoginUiActivity.this;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String lastName = LoginUiActivity.this.lastName.getText().toString().trim();
                    String firstName = LoginUiActivity.this.firstName.getText().toString().trim();
                    String displayName = LoginUiActivity.this.displayName.getText().toString().trim();
                    // Given name may be empty; family name and display name may not.
                    if (lastName.equals("") || displayName.equals("")) {
                        Toast.makeText(LoginUiActivity.this, MousekeTools.getTextFromResId(LoginUiActivity.this, ResourceIndex.getResourceId("R.string._incomplete_information_")), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stays null if building the JSON throws, and is then put into params as null.
                    String jsonString = null;
                    Map<String, String> params = new HashMap<>();
                    try {
                        JSONObject js = new JSONObject();
                        // The birth, contact, email, organization and street keys are always sent
                        // as empty strings; only names, gender and username carry form values.
                        js.put("birthDay", "");
                        js.put("birthMonth", "");
                        js.put("birthYear", "");
                        js.put("contactPhone", "");
                        js.put("email", "");
                        js.put("firstName", firstName);
                        js.put("gender", LoginUiActivity.this.getSexStr(LoginUiActivity.this.sex.getText().toString().trim()));
                        js.put("lastName", lastName);
                        js.put("organization", "");
                        js.put("street", "");
                        js.put("username", displayName);
                        jsonString = js.toString();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // The whole profile travels as one string under requestData, with no files
                    // attached.
                    params.put("requestData", jsonString);
                    UploadFilesAndMapTask task = new UploadFilesAndMapTask(LoginUiActivity.this, null, params);
                    task.setCurrentUrl(AppHelper.editUserInfoUrl);
                    // On success clears page 0, returns the pager there and saves user info; a
                    // failure leaves the form as it is.
                    task.setResponseListener(new BaseTask.ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            if (LoginUiActivity.this.phone != null) {
                                LoginUiActivity.this.phone.setText("");
                            }
                            if (LoginUiActivity.this.psd != null) {
                                LoginUiActivity.this.psd.setText("");
                            }
                            // Page 0 is shown before saving, so the user lands on the sign-in
                            // page.
                            LoginUiActivity.this.loginViewpager.setCurrentItem(0);
                            DalratorLoginAdapter.tagEditUserInfo();
                            GetUserInfoInterface getUserInfoInterface;
                            try {
                                getUserInfoInterface = (GetUserInfoInterface) LoginUiActivity.this;
                            } catch (Exception e) {
                                e.printStackTrace();
                                getUserInfoInterface = null;
                            }
                            // A null interface is passed when this activity cannot be cast to
                            // GetUserInfoInterface.
                            DalratorLoginAdapter.saveUserInfo(LoginUiActivity.this, getUserInfoInterface);
                        }

                        @Override
                        public void onFailed(String errorCode) {
                        }
                    });
                    task.execute(new String[0]);
                }
            }
        });
    }

    /**
     * A null array shows nothing; taps go to onOtherButtonClick, and tapping outside the sheet
     * cancels it.
     */
    private void showActionSheet(String[] stringArray) {
        if (stringArray != null) {
            ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("Cancel").setOtherButtonTitles(stringArray).setCancelableOnTouchOutside(true).setListener(this).show();
        }
    }

    private void showDialog() {
        createDateDialog().show();
    }

    /**
     * Uses the device's current date as the starting selection.
     */
    private DatePickerDialog createDateDialog() {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(this, this.dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * In special mode the back icon is hidden and its click does nothing, so this screen cannot be
     * left that way; otherwise it shows the configured back icon.
     */
    private void editLeftIcon(ImageView backIcon) {
        backIcon.setEnabled(true);
        backIcon.setClickable(true);
        if (AppHelper.specialModeFlag) {
            backIcon.setVisibility(View.GONE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setImageResource(AppHelper.titleBackIcon);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppHelper.specialModeFlag) {
                    LoginUiActivity.this.finish();
                }
            }
        });
    }

    /**
     * Maps the sex label to the server code: empty gives "", the localized "men" text gives "M",
     * and any other text gives "F".
     */
    private String getSexStr(String string) {
        String sexStr = "";
        if (string.equals("")) {
            return sexStr;
        }
        boolean sex = string.equals(MousekeTools.getTextFromResId(this, "login_men"));
        if (sex) {
            return "M";
        }
        return "F";
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // action_current records which sheet or picker is open, and index is read against the
        // array that was shown for it.
        switch (this.action_current) {
            case action_chooseSex:
                this.sex.setText(this.currentStr[index]);
                return;
            case action_chooseCountry:
                this.area_name.setText(this.countryArray[index]);
                this.viewpager2_area_name.setText(this.countryArray[index]);
                // Index 0 selects China and 11 digits, index 1 France and 9; the area labels above
                // are set from the same index.
                switch (index) {
                    case 0:
                        this.phoneTag = this.chinaTag;
                        this.phoneLength = 11;
                        break;
                    case 1:
                        this.phoneTag = this.franceTag;
                        this.phoneLength = 9;
                        break;
                }
                // Both phone fields get the new limit, so switching to France cuts any longer
                // number to 9 digits.
                setTxtLength(this.phoneLength, this.phone);
                setTxtLength(this.phoneLength, this.viewpager2_phone);
                this.phone_tag.setText(this.phoneTag);
                this.viewpager2_phone_tag.setText(this.phoneTag);
                return;
            // After this branch scanner or scannerImg overwrites action_current, so a later sheet
            // tap must set it again.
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
                return;
        }
    }

    /**
     * Picks an image from external storage; onActivityResult decodes it under the same request
     * code.
     */
    private void scannerImg() {
        this.action_current = this.action_qrcode_img;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), DazibaoModule.RESULT_DECODE_IMAGE_ZXING);
    }

    /**
     * Opens the live scanner; its result comes back under RESULT_YX_CODE_tuijian.
     */
    private void scanner() {
        this.action_current = this.action_qrcode_soon;
        Intent intent = new Intent();
        intent.setClass(this, QrCodeScannerActivity.class);
        // The action value is read by QrCodeScannerActivity to choose its mode.
        intent.putExtra("qrcode_action_key", QrCodeScannerActivity.action_YX_code_tuijian);
        startActivityForResult(intent, DazibaoModule.RESULT_YX_CODE_tuijian);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two sources of referral codes: a picked image decoded here, and a code returned
        // by the live scanner.
        super.onActivityResult(requestCode, resultCode, data);
        // The path of the picked image is read from the media "_data" column. If no cursor is
        // returned, the URI path is used instead.
        if ((requestCode == DazibaoModule.RESULT_LOAD_IMAGE || requestCode == DazibaoModule.RESULT_DECODE_IMAGE_ZXING) && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = new String[]{"_data"};
            // Queries only the file path column of the picked item.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor == null) {
                picturePath = selectedImage.getPath();
            } else {
                // An exception while reading the cursor leaves picturePath null, and nothing
                // further happens.
                try {
                    cursor.moveToFirst();
                    picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                } catch (Exception e) {
                }
            }
            // A path is decoded to a bitmap and then read as a QR image; either step failing shows
            // the no-parsing message.
            if (picturePath != null) {
                Bitmap scanBitmap = AyQrcodeModule.decodeScanImage(picturePath);
                // The picture's QR code is the referral code; an undecodable picture counts as no code.
                String code = scanBitmap == null ? null : AyQrcodeModule.readQRImage(scanBitmap);
                if (code == null) {
                    Toast.makeText(this, getResources().getString(ResourceIndex.getResourceId("R.string.scanner_no_parsing")), Toast.LENGTH_SHORT).show();
                } else {
                    this.tuijian_code.setText(code);
                }
            }
        } else if (requestCode == DazibaoModule.RESULT_YX_CODE_tuijian && resultCode == RESULT_OK) {
            // The scanner hands the code back under the extra key yx_backCodeKey, which fills the
            // referral field.
            this.tuijian_code.setText(data.getStringExtra("yx_backCodeKey"));
        }
    }

    /**
     * Sets register and the page-1 button and link texts, then shows the row set that fits: with
     * client function the nickname and referral rows only when registering, otherwise only the
     * password confirmation row.
     */
    private void changeViewPager2(boolean isNewer) {
        this.register = isNewer;
        // A new user reported by the SMS check overrides the caller, so after that the
        // forgotten-password link still shows the registration form.
        if (this.isNewUserFromNet) {
            isNewer = this.isNewUserFromNet;
            this.register = isNewer;
        }
        if (isNewer) {
            this.viewpager2_registerBtn.setText(MousekeTools.getTextFromResId(this, "login_register"));
            this.viewpager2_hasRegister.setText(MousekeTools.getTextFromResId(this, "login_has_id"));
        } else {
            this.viewpager2_registerBtn.setText(MousekeTools.getTextFromResId(this, "login_ok"));
            this.viewpager2_hasRegister.setText(MousekeTools.getTextFromResId(this, "login_remember_psd"));
        }
        if (SpotliveModule.hasClientFuction()) {
            this.viewpager2_psd_ag_layout.setVisibility(View.GONE);
            if (this.register) {
                this.viewpager2_name_layout.setVisibility(View.VISIBLE);
                this.viewpager2_tuijian_layout.setVisibility(View.VISIBLE);
                return;
            }
            this.viewpager2_name_layout.setVisibility(View.GONE);
            this.viewpager2_tuijian_layout.setVisibility(View.GONE);
            return;
        }
        this.viewpager2_psd_ag_layout.setVisibility(View.VISIBLE);
        this.viewpager2_name_layout.setVisibility(View.GONE);
        this.viewpager2_tuijian_layout.setVisibility(View.GONE);
    }

    /**
     * Clears the password, confirmation and code fields but keeps the phone number.
     */
    private void resetViewpager2() {
        this.viewpager2_psd.setText("");
        this.viewpager2_psd_ag.setText("");
        this.viewpager2_code_num.setText("");
    }

    /**
     * Clears the two static DalratorLoginAdapter fields, pops the activity stack unless a flag or
     * a button-driven launch says not to, then resets loginFromClickBtn.
     */
    @Override
    protected void onDestroy() {
        DalratorLoginAdapter.transaction = null;
        DalratorLoginAdapter.ayModuleUpdateInterface = null;
        if (!(AppHelper.featureFlagTwo || AppHelper.specialModeFlag || loginFromClickBtn)) {
            ActivityStack.popAndFinish();
        }
        // Reset on every destroy so the next launch starts unmarked unless
        // needLoginFromLoginActivity marks it again.
        loginFromClickBtn = false;
        super.onDestroy();
    }

    /**
     * Order matters: the sex choices and enter hint are read before initLoginViewpager because
     * pages 0 and 2 use hint_enter during setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIndex.getResourceId("R.layout.login_ui_viewpager"));
        initWindow();
        this.currentStr = new String[]{MousekeTools.getTextFromResId(this, "login_men"), MousekeTools.getTextFromResId(this, "login_women")};
        this.hint_enter = MousekeTools.getTextFromResId(this, "login_hint_enter");
        initLoginViewpager();
        // Published only after every view exists, so code using the static handle sees a fully
        // built screen.
        loginUiActivity = this;
    }

    /**
     * Marks user info for editing, then saves it; once the save reports back the activity closes,
     * unless a referral binding is still pending.
     */
    @Override
    public void loginSuccess() {
        DalratorLoginAdapter.tagEditUserInfo();
        DalratorLoginAdapter.saveUserInfo(this, new GetUserInfoInterface() {
            @Override
            public void afterGetUserInfo(String userId) {
                // While binding runs the activity stays open; the binding callbacks either clear
                // the flag or close the activity after a dialog.
                if (!LoginUiActivity.this.bandTuijianmaIng) {
                    LoginUiActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void loginUnSuccess() {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Returns its input unchanged; every login id passes through here before being stored in
     * loginId.
     */
    private String getLoginId(String pId) {
        return pId;
    }

    /**
     * When not launched through needLoginFromLoginActivity, hides the module layout of the
     * activity on top of ActivityStack; any exception is ignored and the screen stays as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loginFromClickBtn) {
            try {
                ActivityStack.peek().getModuleLayout().setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
