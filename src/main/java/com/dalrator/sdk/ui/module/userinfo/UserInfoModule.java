/*
 * Builds a personal profile screen on top of the base module: a header with avatar, post,
 * follower, following and point counts plus a figure for newly earned points, and below it a
 * four-tab ViewPager of fragments with a sliding underline. The lifecycle hooks initUserInfo,
 * afterGetUserInfo and updateUserInfoUi each only post a message to the handler, which reads the
 * stored user-info string from the login adapter and fills the header views. Because the handler
 * dereferences those views, setUserInfo() must inflate and bind them before any message is
 * handled. On ayRecycle the current points are saved under a per-user key, so the next display can
 * show how many were gained since.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.FavoriteFragment;
import com.dalrator.sdk.ui.fragment.FollowersFragment;
import com.dalrator.sdk.ui.fragment.FollowingFragment;
import com.dalrator.sdk.ui.fragment.MyFragmentPagerAdapter;
import com.dalrator.sdk.ui.fragment.SwitchFragment;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;

public class UserInfoModule extends UserInfo_Base {
	/**
	 * Static flag that the base class sets when it shows the login UI; while it is true the base's
	 * spotliveOnResume skips saveUserInfo, and nothing in this file resets it.
	 */
	public static boolean isLogining = false;
	boolean loginOut = false;
	LinearLayout userInfoLayout, userInfoLayout_viewpager;
	LinearLayout user_info_jifen_layout;
	// 我的头像
	private SpotliveImageView userinfo_userImage;
	// 帖子数量
	private TextView_Login userinfo_fatie_count;
	// 粉丝数量
	private TextView_Login userinfo_be_follow_count;
	// 关注数量
	private TextView_Login userinfo_follow_count;
	// 积分数量
	private TextView_Login userinfo_jifen;
	private TextView_Login userinfo_userName, userinfo_provide;
	// 签到积分
	private TextView_Login userinfo_jifen_new;
	// userinfo
	private static final int setUserInfoMsg = 1;

	AyButton txt_youhuiquan;

	/**
	 * The avatar is a square a quarter of the screen wide, e.g. 1080 px wide gives 270 x 270;
	 * initUserInfoView reuses this width for the name and provider labels.
	 */
	public UserInfoModule(Context context) {
		super(context);
		this.mustLogin = true;

		int w = SpotliveTabBarRootActivity.getScreenWidth() / 4;

		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(w);
		displaySize.setHeight(w);
	}

	/**
	 * Click handler for a tab header that only moves the pager to a fixed page; the underline and
	 * colours then change in MyOnPageChangeListener.onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	private TextView_Login favoriteActivity, followersActivity, followingActivity, switchHistoryActivity;
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private int position_two;// 页卡1 -> 页卡3 偏移量
	private int position_three;// 页卡1 -> 页卡4 偏移量

	/**
	 * Binds the four tab headers with indexes 0 to 3, in the same order as the fragments are added
	 * in InitViewPager. It must run before InitViewPager, which colours favoriteActivity.
	 */
	private void InitTextView() {
		favoriteActivity = (TextView_Login) userInfoLayout_viewpager.findViewById(ResourceIndex.getResourceId("R.id.tv_tab_activity"));
		followersActivity = (TextView_Login) userInfoLayout_viewpager.findViewById(ResourceIndex.getResourceId("R.id.tv_tab_groups"));
		followingActivity = (TextView_Login) userInfoLayout_viewpager.findViewById(ResourceIndex.getResourceId("R.id.tv_tab_following"));
		switchHistoryActivity = (TextView_Login) userInfoLayout_viewpager.findViewById(ResourceIndex.getResourceId("R.id.tv_tab_friends"));
		favoriteActivity.setClickable(true);
		followersActivity.setClickable(true);
		followingActivity.setClickable(true);
		switchHistoryActivity.setClickable(true);
		favoriteActivity.setOnClickListener(new MyOnClickListener(0));
		followersActivity.setOnClickListener(new MyOnClickListener(1));
		followingActivity.setOnClickListener(new MyOnClickListener(2));
		switchHistoryActivity.setOnClickListener(new MyOnClickListener(3));
	}

	/**
	 * 初始化ViewPager页卡内容
	 */
	private void InitViewPager() {
		// The four fragments are added in tab order, so the position a header passes to
		// setCurrentItem selects the matching fragment.
		mPager = (ViewPager) userInfoLayout_viewpager.findViewById(ResourceIndex.getResourceId("R.id.vPager"));
		fragmentsList = new ArrayList<Fragment>();
		Fragment favoriteFragment = FavoriteFragment.newInstance(context);
		Fragment followersFragment = FollowersFragment.newInstance(context);
		Fragment followingFragment = FollowingFragment.newInstance(context);
		Fragment myEventFragment = SwitchFragment.newInstance(context);
		fragmentsList.add(favoriteFragment);
		fragmentsList.add(followersFragment);
		fragmentsList.add(followingFragment);
		fragmentsList.add(myEventFragment);
		// Fragments are managed by the activity on top of ActivityStack.
		mPager.setAdapter(new MyFragmentPagerAdapter(ActivityStack.lastReference().get()//
				.getSupportFragmentManager(), fragmentsList));

		// The page listener is attached only after this call, so no onPageSelected fires for page
		// 0; the first header is therefore coloured here by hand, matching currIndex's starting
		// value of 0.
		mPager.setCurrentItem(0);
		favoriteActivity.setTextColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.login_bg_color")));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画
	 */
	private void InitWidth() {
		// Centres the underline in the first quarter-screen tab and precomputes how far it must
		// slide to reach each other tab.
		ivBottomLine = (ImageView) userInfoLayout_viewpager.findViewById(ResourceIndex.getResourceId("R.id.iv_bottom_line"));

		// The layout params width is used directly as pixels, so the layout has to give the line a
		// fixed width.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		// The cast requires the module's context to be an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		double parentWidth = screenW / 4d;
		// Example: a 1080 px screen gives 270 px tabs; a 90 px line gets a left margin of (270 -
		// 90) / 2 = 90.
		offset = (int) ((parentWidth - bottomLineWidth) / 2d);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bottomLineWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(offset, 0, 0, 0);
		ivBottomLine.setLayoutParams(lp);

		// Slide distances are whole tab widths from the first tab: with 270 px tabs they are 270,
		// 540 and 810, and they add to the left margin.
		position_one = (int) (screenW / 4d);
		position_two = position_one * 2;
		position_three = position_one * 3;

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Chooses the start and end of the slide from the old page (currIndex) and the new one,
		 * turns the old header black and the new one the highlight colour. With fill-after the
		 * line stays where it stopped, so the next slide's start value matches; e.g. going from
		 * page 1 to 3 slides from 270 to 810 on a 1080 px screen.
		 */
		@Override
		public void onPageSelected(int position) {

			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					followersActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					followingActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, 0, 0, 0);
					switchHistoryActivity.setTextColor(Color.BLACK);
				}
				favoriteActivity.setTextColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.login_bg_color")));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					favoriteActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					followingActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_one, 0, 0);
					switchHistoryActivity.setTextColor(Color.BLACK);
				}

				followersActivity.setTextColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.login_bg_color")));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					favoriteActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					followersActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three, position_two, 0, 0);
					switchHistoryActivity.setTextColor(Color.BLACK);
				}
				followingActivity.setTextColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.login_bg_color")));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_three, 0, 0);
					favoriteActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_three, 0, 0);
					followersActivity.setTextColor(Color.BLACK);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_three, 0, 0);
					followingActivity.setTextColor(Color.BLACK);
				}
				switchHistoryActivity.setTextColor(context.getResources().getColor(ResourceIndex.getResourceId("R.color.login_bg_color")));
				break;
			}
			// Updated only after the switch, because every branch above compares against the page
			// being left.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);

			ivBottomLine.startAnimation(animation);
		}

	}

	/**
	 * Returns the points stored for the current user key, or 0 when nothing is stored or the value
	 * is not an integer.
	 */
	private int getLastPoints() {
		int lastPoints = 0;
		VarSetting vs = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(//
				userInfo_points_name, userInfo_points_domain);
		if (null != vs) {
			try {
				lastPoints = Integer.parseInt(vs.getValue());
			} catch (Exception e) {

			}
		}
		return lastPoints;
	}

	/**
	 * Does nothing until setUserInfo has filled both the key and the current points, so no value
	 * is written under an empty key.
	 */
	private void savePoints() {
		if ("".equals(userInfo_points_current) || "".equals(userInfo_points_name)) {
			return;
		}
		MousekeTools.getAppSettingHandler().writeSetting(//
				userInfo_points_name, userInfo_points_current, userInfo_points_domain);
	}

	/**
	 * Settings key in the form socialId-provider, set by setUserInfo; points are tracked per
	 * account.
	 */
	private String userInfo_points_name = "";
	private static final String userInfo_points_domain = "userInfo_points_domain";
	private String userInfo_points_current = "";

	/**
	 * A field holding the literal text "null" becomes empty; the space is always kept, so with
	 * both fields missing the title is a single space.
	 */
	private String getTitle(UserInfo userinfo) {
		return (userinfo.getLastname().equals("null") ? "" : userinfo.getLastname()) + " "
				+ (userinfo.getFirstname().equals("null") ? "" : userinfo.getFirstname());
	}

	/**
	 * Parses the stored user info and fills the header; an unparsable string gives null and leaves
	 * the views untouched.
	 */
	private void setUserInfo(String userInfor) {
		UserInfo userinfo = UserInfo.getUserInfo(userInfor);
		if (null != userinfo) {
			// The key must be set before getLastPoints runs below, since that lookup reads it.
			userInfo_points_name = userinfo.getSocialId() + "-" + userinfo.getProvider();
			userInfo_points_current = userinfo.getPoint();
			int currentPoint = 0;
			try {
				// A non-numeric point value counts as 0.
				currentPoint = Integer.parseInt(userinfo.getPoint());
			} catch (Exception e) {

			}
			// New points are the rise since the last save, never negative: stored 120 and now 150
			// shows 30; now 100 shows 0.
			int newScore = currentPoint - getLastPoints();
			newScore = newScore < 0 ? 0 : newScore;
			userinfo_fatie_count.setText(userinfo.getPost());
			userinfo_be_follow_count.setText(userinfo.getFollower());
			userinfo_follow_count.setText(userinfo.getFollowing());
			userinfo_jifen.setText(userinfo.getPoint());
			userinfo_jifen_new.setText(newScore + "");
			userinfo_userName.setText(userinfo.getShowName());
			userinfo_provide.setText(userinfo.getProvider());
			setTitle(getTitle(userinfo));
			userinfo.showPersonImg(userinfo_userImage, true, true);
		}
	}

	/**
	 * Binds the header views and sizes them; name and provider share one width-limited params
	 * object so both centre under the avatar.
	 */
	private void initUserInfoView() {

		userinfo_userImage = (SpotliveImageView) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_userImage"));
		int width = displaySize.getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
		lp.rightMargin = (int) MousekeTools.getRightSize(10, 0, 0);
		userinfo_userImage.setLayoutParams(lp);
		userinfo_userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates every click handler here, so quick repeated taps do not
				// open the next level twice.
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "10029", "", null);
				}
			}
		});

		userinfo_fatie_count = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_fatie_count"));

		userinfo_follow_count = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_follow_count"));

		userinfo_be_follow_count = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_be_follow_count"));

		userinfo_jifen = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_jifen"));
		user_info_jifen_layout = (LinearLayout) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.user_info_jifen_layout"));
		int padding = (int) MousekeTools.getRightSize(10, 0, 0);
		user_info_jifen_layout.setPadding(padding, padding, padding, padding);

		userinfo_jifen_new = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_jifen_add"));

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		userinfo_userName = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_userName"));
		userinfo_userName.setLayoutParams(lp1);
		userinfo_userName.setGravity(Gravity.CENTER_HORIZONTAL);

		userinfo_provide = (TextView_Login) userInfoLayout.findViewById(ResourceIndex.getResourceId("R.id.userinfo_provide"));
		userinfo_provide.setLayoutParams(lp1);
		userinfo_provide.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Builds the screen in a fixed order: title buttons, header, pager layout, both added to
	 * currentLayout, then InitWidth, InitTextView and InitViewPager, each relying on views made by
	 * the earlier steps.
	 */
	private void setUserInfo() {

		hideBackBtn();
		modifyQrcodeToLogout();

		userInfoLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.user_infos"), null);
		initUserInfoView();

		userInfoLayout_viewpager = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.userinfos_main"), null);

		int padding = (int) MousekeTools.getRightSize(5, 0, 0);
		currentLayout.setPadding(padding, padding, padding, padding);
		currentLayout.addView(userInfoLayout);
		currentLayout.addView(userInfoLayout_viewpager, params);

		InitWidth();
		InitTextView();
		InitViewPager();

	}

	/**
	 * Turns the title bar's left button into a link to the next level with id "10038".
	 */
	private void editMoreToYouhuiquan() {

		txt_youhuiquan = (AyButton) title_layout.findViewById(ResourceIndex.getResourceId("R.id.title_left_name"));
		txt_youhuiquan.setText("我的优惠券");
		txt_youhuiquan.setTranBgBtn(context);

		txt_youhuiquan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "10038", "", null);
				}
			}
		});
	}

	/**
	 * super runs first to set the title, possibly show the login UI and set up the scanner icon;
	 * setUserInfo() then switches that icon to logout. The posted message is handled after this
	 * method returns, when the views exist.
	 */
	@Override
	public void initUserInfo(AyTransaction transaction) {
		super.initUserInfo(transaction);
		setUserInfo();
		sendSetUserInfoMsg();
		editMoreToYouhuiquan();
	}

	/**
	 * Replaces the base version, which would call updateUserInfoUi, with a direct post of the
	 * refresh message.
	 */
	@Override
	public void afterGetUserInfo(String userinfo) {
		sendSetUserInfoMsg();
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendSetUserInfoMsg();
	}

	/**
	 * Adds this screen's views to allViewsInLayout after the base's own entries, so the base
	 * teardown handles them too.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(userInfoLayout);
		allViewsInLayout.add(userInfoLayout_viewpager);
		allViewsInLayout.add(user_info_jifen_layout);
		allViewsInLayout.add(ivBottomLine);
		allViewsInLayout.add(favoriteActivity);
		allViewsInLayout.add(followersActivity);
		allViewsInLayout.add(switchHistoryActivity);
		allViewsInLayout.add(followingActivity);
		allViewsInLayout.add(userinfo_userImage);
		allViewsInLayout.add(userinfo_fatie_count);
		allViewsInLayout.add(userinfo_follow_count);
		allViewsInLayout.add(userinfo_be_follow_count);
		allViewsInLayout.add(userinfo_jifen);
		allViewsInLayout.add(userinfo_userName);
		allViewsInLayout.add(userinfo_provide);
		allViewsInLayout.add(userinfo_jifen_new);
	}

	/**
	 * Saves the current points as the baseline for the next new-points figure.
	 */
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		savePoints();
	}

	/**
	 * Posting defers the refresh to the handler's looper instead of updating the views within the
	 * caller.
	 */
	private void sendSetUserInfoMsg() {
		Message msg = new Message();
		msg.what = setUserInfoMsg;
		handler.sendMessage(msg);
	}

	/*
	 * msg处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case setUserInfoMsg:
				String userInfo = DalratorLoginAdapter.getUserInfoStr();
				if (null != userInfo) {
					setUserInfo(userInfo);
				}
				break;
			}
		}
	};

	/**
	 * Avatar size set in the constructor and read by initUserInfoView.
	 */
	BitmapDisplaySize displaySize;

	/**
	 * Repurposes the title's scanner icon as a logout button, overriding the scanner click that
	 * the base's editQrcode may have set.
	 */
	private void modifyQrcodeToLogout() {
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceIndex.getResourceId("R.drawable.login_out"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					logoutQuren();
				}
			}
		});
	}
}
