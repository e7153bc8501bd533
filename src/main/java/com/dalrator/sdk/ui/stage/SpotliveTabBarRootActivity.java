/*
 * Runs the app's root screen. A splash image is shown full screen while the best server host is
 * chosen. A one-time check request then sets H5 mode and starts a data sync, and the sync callback
 * builds a bottom bar of up to five radio buttons, each tied to a TabHost tab whose activity class
 * comes from the item's type. Selecting a button switches tabs and writes that item's level data
 * to the "next_ui" preferences. Much state is static (host, tab widget, owning instance,
 * transaction, icon cache, screen metrics), so the static reload path can rebuild the bar after an
 * app switch with tab tags that differ from the cleared ones.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.HomeTabBarDrawable;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.handler.ServerDataFromQrcode;
import com.dalrator.sdk.beans.merchants.FavoriteProductTool;
import com.dalrator.sdk.broadcast.ListenerManager;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.PostErrLog;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.broker.items.ServerDataSynchroHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.stage.base.BaseTabActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.photoview.MutipleTouchViewPager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SpotliveTabBarRootActivity extends BaseTabActivity implements
		android.widget.RadioGroup.OnCheckedChangeListener, SyncDataListener {

	/**
	 * Value written under the "tagOfBanner" preference once the guide pages have been shown;
	 * hasShowBanner compares the stored value against this constant.
	 */
	private static final String tagOfShowBanner = "tagOfShowBanner";
	private RadioGroup radioderGroup;
	private static TabHost mHost;
	private static TabWidget tabWidget;
	private Intent intent_0, intent_1, intent_2, intent_3, intent_4;
	private RadioButton radioButton_first, radioButton_second,
			radioButton_third, radioButton_fourth, radioButton_fifth;
	/**
	 * Suffix on every tab tag, e.g. "ONE0" and "TWO0". changeSwitch raises it before each reload,
	 * so the rebuilt tabs get new tags such as "ONE1". onCheckedChanged must look tabs up with the
	 * same current value.
	 */
	private static int switchAppState = 0;

	/**
	 * Task tag given to SpotLiveEngine.start in onCreate, kept static so the static reload can
	 * restart the engine with it.
	 */
	private static String tag;

	/**
	 * Set by reload and consumed by updateList, which then clears the old tabs before initUi adds
	 * the new ones.
	 */
	private static boolean reload = false;
	private LinearLayout isFullLayout;

	/**
	 * Screen metrics shared by getScreenWidth and getScreenHeight. reset clears them and onResume
	 * measures again; while null, the width and height persisted by saveDm are used.
	 */
	public static DisplayMetrics dm;
	/**
	 * Set true once startAyanimBottom2Up hides the splash, and back to false on create and in
	 * reset.
	 */
	public static boolean homePagePictureHasDimiss = false;

	/**
	 * Cleared by updateList when a reload has finished rebuilding the bar; this class only clears
	 * it.
	 */
	public static boolean isSwitching = false;

	/**
	 * The first n of the five buttons, where n is the item count, in bar order, so index i here
	 * matches position i in myNewsList.
	 */
	private List<RadioButton> radioButtons;
	/**
	 * All five inflated buttons, whether or not the current item count uses them.
	 */
	private List<RadioButton> radioBtnList;
	/**
	 * The running instance, used by the static reload path as context and as sync listener; it is
	 * assigned in onCreate, so reload needs onCreate to have run.
	 */
	private static SpotliveTabBarRootActivity main;
	/**
	 * Created in startAmin for the root parent id and passed to every syncData call, including the
	 * one made by reload.
	 */
	private static AyTransaction transaction;

	private static final int mostSize = 5;// 最多显示的按钮数量

	/**
	 * Icon pairs keyed by item id, filled as each tab icon finishes loading; created on first use
	 * and dropped in reset.
	 */
	public static Map<Long, HomeTabBarDrawable> tabBarDrawables;

	/**
	 * Bumps the tag counter before reloading, because initUi later names the new tabs from that
	 * counter; the reverse order would reuse the old names.
	 */
	public static OnReloadListener onReloadListener = new OnReloadListener() {
		@Override
		public void onReload(CustomProgressDialog reloadDialog) {
			SpotliveTabBarRootActivity.changeSwitch();
			SpotliveTabBarRootActivity.reload(reloadDialog);
		}
	};

	/**
	 * Progress dialog handed in by the reload caller; updateList dismisses it once the rebuilt bar
	 * is in place.
	 */
	private static CustomProgressDialog reloadDialog;

	/**
	 * Reset to false in onCreate so that each creation sends exactly one check request, even if
	 * more than one host callback reports success.
	 */
	private static boolean hasMountLevel = false;// 是否已发送过ayfo请求

	private static void changeSwitch() {
		switchAppState++;
	}

	/**
	 * Queued tasks are dropped before the engine restarts. The sync reports back through
	 * syncComplete on main, where the reload flag makes updateList clear the old tabs first.
	 */
	private static void reload(CustomProgressDialog dialog) {
		reload = true;
		reloadDialog = dialog;
		BaseTask.deleteAllTask();// 清除所有task队列
		SpotLiveEngine.instance.start(main, tag);
		ThemeColors.applyThemeColors();
		DataEngine.getDE().syncData(transaction, main, true, main);
	}

	public interface OnReloadListener {
		void onReload(CustomProgressDialog reloadDialog);
	}

	/**
	 * Needs setContentView to have run. The host and widget go into static fields, which reload
	 * and updateList use later.
	 */
	private void findHost() {
		mHost = main.getTabHost();
		tabWidget = mHost.getTabWidget();
		radioderGroup = (RadioGroup) findViewById(ResourceIndex
				.getResourceId("R.id.tab_radiogroup"));
		if (taokeApp()) {
			radioderGroup.setVisibility(View.GONE);// 隐藏底部栏
		}
	}

	// 限制底部按钮数量
	private void cutMoreItems() {
		// Example: with seven items the first five are copied into a new list that replaces
		// myNewsList, and items 5 and 6 are dropped; five or fewer are left untouched.
		if (myNewsList.size() > mostSize) {
			List<Item> temp = new ArrayList<Item>();
			for (int i = 0; i < mostSize; i++) {
				temp.add(myNewsList.get(i));
			}
			myNewsList.clear();
			myNewsList = temp;
		}
	}

	/**
	 * Items shown in the bar, in bar order; positions here match button indexes, key and
	 * lastPosition.
	 */
	private List<Item> myNewsList = new ArrayList<Item>();

	/**
	 * In H5 mode only type "2" items are kept, so the count can fall to zero and initUi then shows
	 * its empty-data dialog.
	 */
	private void initItemList(long sid) {
		// After an app switch the list is built again from the new app's root items only.
		myNewsList.clear();
		List<Item> itemList = MousekeTools.getShowItems(sid, 0, 1);
		for (Item item : itemList) {
			if (AppFlags.h5Mode) {// H5模式下只保留类型为2的条目
				if (item.getType().equals(String.valueOf(2))) {
					myNewsList.add(item);
				}
			} else {
				myNewsList.add(item);
			}
		}
	}

	/**
	 * Text size in sp, used for both the placeholder look and the item look of each button.
	 */
	private int radioBtn_size_sp = 10;

	// 设置TabBarItem Icon
	private void getTabBarItemIcon(final Item item, final RadioButton btn,
			PostImageState pis) {
		if (tabBarDrawables == null) {
			tabBarDrawables = new HashMap<Long, HomeTabBarDrawable>();
		}
		// The load completes later, possibly after the user changed tabs, so the selected or
		// unselected state is chosen when the callback runs, by comparing with the item at key.
		LoadImage.loadImage(
				MousekeTools.makeImageUrl(null, item.getTime(), pis),
				new ImageLoadingListener() {

					public void onLoadingCancelled(String arg0, View arg1) {
					}

					public void onLoadingComplete(String arg0, View arg1,
							Bitmap bitmap) {
						// On a null bitmap or a failed load nothing changes, and the button keeps
						// the placeholder icon set by initDefaultRadioButton.
						if (bitmap != null) {
							bitmap = MousekeTools.getAyBitmap(bitmap,
									AppHelper.tabIconSize, 0);
							int height = bitmap.getHeight();
							int width = bitmap.getWidth();
							HomeTabBarDrawable tabBarDrawable = new HomeTabBarDrawable();
							// A tall icon is read as a stacked pair: top half unselected, bottom
							// half selected. Example: a 40x90 bitmap has 90 > 60, so it becomes
							// two 40x45 halves. A 40x50 bitmap (50 <= 60) serves both states,
							// drawn in 40x40 bounds.
							if (height > 1.5 * width) {
								Bitmap sBitmap = MousekeTools.cutBitmap(bitmap,
										0, 0, width, height / 2);
								Bitmap usBitmap = MousekeTools.cutBitmap(
										bitmap, 0, height / 2, width,
										height / 2);

								Drawable drawable_selected = new BitmapDrawable(
										usBitmap);
								drawable_selected.setBounds(0, 0, width,
										height / 2);

								Drawable drawbale_unselected = new BitmapDrawable(
										sBitmap);
								drawbale_unselected.setBounds(0, 0, width,
										height / 2);

								tabBarDrawable
										.setSelect(drawable_selected);
								tabBarDrawable
										.setUnselect(drawbale_unselected);
								tabBarDrawable.setW(width);
								tabBarDrawable.setH(height / 2);
							} else {
								Drawable drawable_selected = new BitmapDrawable(
										bitmap);
								drawable_selected.setBounds(0, 0, width, width);
								tabBarDrawable.setSelect(drawable_selected);
								tabBarDrawable.setUnselect(drawable_selected);
								tabBarDrawable.setW(width);
								tabBarDrawable.setH(width);
							}
							// Cached so setRadioBtnTextColor can later swap states without loading
							// the image again.
							tabBarDrawables.put(item.getItemId(),
									tabBarDrawable);
							Drawable drawable = null;
							// key is the position of the selected tab, so only that button gets
							// the selected colour and drawable here.
							if (myNewsList.get(key).getItemId()
									.longValue() == item.getItemId()
									.longValue()) {
								// 已选中的高亮显示
								btn.setTextColor(tabBarDrawable.selectColor);
								drawable = tabBarDrawable.getSelect();
							} else {
								drawable = tabBarDrawable.getUnselect();
							}
							drawable.setBounds(0, 0, tabBarDrawable.getW(),
									tabBarDrawable.getH());
							// setCompoundDrawables draws with the drawable's existing bounds,
							// which is why bounds are set just before.
							btn.setCompoundDrawables(null, drawable, null, null);
						}
					}

					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
	}

	/**
	 * The image request uses the item sid as both id and sid. A failure while setting the title is
	 * caught, so the remaining buttons are still filled.
	 */
	private void setRadioButton(List<Item> itemArray, int key,
			final RadioButton btn) {
		final Item item = itemArray.get(key);
		PostImageState pis = new PostImageState();
		pis.setId(item.getItemSid());
		pis.setSid(item.getItemSid());
		pis.setAyNative("1");
		pis.setSize(AppHelper.imageSize);
		pis.setType("item");
		getTabBarItemIcon(item, btn, pis);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, radioBtn_size_sp);// 设置大小
		try {
			btn.setText(item.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Button ids are radio_firstId to radio_firstId + 4, which is 0 to 4; onCheckedChanged maps
	 * them back to positions. The Chihuo variants use a dark button layout.
	 */
	private void findAndSetRadioButtons() {
		radioButtons = new ArrayList<RadioButton>();
		int layId = ResourceIndex.getResourceId("R.layout.normal_radiobtn");
		if (CurrentApp.currentAppIsChihuo()
				|| CurrentApp.currentAppIsChihuo_booth()) {
			layId = ResourceIndex.getResourceId("R.layout.radio_black");
		}
		radioButton_first = (RadioButton) View.inflate(this, layId, null);
		radioButton_first.setId(radio_firstId);
		radioButton_second = (RadioButton) View.inflate(this, layId, null);
		radioButton_second.setId(radio_firstId + 1);
		radioButton_third = (RadioButton) View.inflate(this, layId, null);
		radioButton_third.setId(radio_firstId + 2);
		radioButton_fourth = (RadioButton) View.inflate(this, layId, null);
		radioButton_fourth.setId(radio_firstId + 3);
		radioButton_fifth = (RadioButton) View.inflate(this, layId, null);
		radioButton_fifth.setId(radio_firstId + 4);

		radioBtnList = new ArrayList<RadioButton>();
		radioBtnList.add(radioButton_first);
		radioBtnList.add(radioButton_second);
		radioBtnList.add(radioButton_third);
		radioBtnList.add(radioButton_fourth);
		radioBtnList.add(radioButton_fifth);

		initDefaultRadioButton();
	}

	/**
	 * Each button gets a placeholder icon, a title and a colour until its item data and icon
	 * arrive. The Chihuo variants use the dark text colour.
	 */
	private void initDefaultRadioButton() {
		for (int i = 0; i < radioBtnList.size(); i++) {
			RadioButton btn = radioBtnList.get(i);
			Drawable drawable = getResources().getDrawable(AppHelper.defaultTabIcon);
			drawable.setBounds(0, 0, AppHelper.tabIconSize, AppHelper.tabIconSize);
			btn.setCompoundDrawables(null, drawable, null, null);
			btn.setText(getResources().getString(
					ResourceIndex.getResourceId("R.string.tabbar_first")));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, radioBtn_size_sp);// 设置大小
			int defaultColor = ThemeColors.normalTextColor;
			if (CurrentApp.currentAppIsChihuo()
					|| CurrentApp.currentAppIsChihuo_booth()) {
				defaultColor = ThemeColors.darkTextColor;
			}
			btn.setTextColor(defaultColor);
		}

	}

	/**
	 * Picks the first n buttons for n from 0 to 5; a larger count picks none, which is why initUi
	 * trims the list first. Each picked button then gets the item at the same index.
	 */
	private void initRadioButton(List<Item> myNewsList) {
		int listSize = myNewsList.size();
		radioButtons.clear();
		switch (listSize) {
		case 0:
			break;
		case 1:
			radioButtons.add(radioButton_first);
			break;
		case 2:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			break;
		case 3:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			radioButtons.add(radioButton_third);
			break;
		case 4:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			radioButtons.add(radioButton_third);
			radioButtons.add(radioButton_fourth);
			break;
		case 5:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			radioButtons.add(radioButton_third);
			radioButtons.add(radioButton_fourth);
			radioButtons.add(radioButton_fifth);
			break;

		default:
			break;
		}
		for (int i = 0; i < radioButtons.size(); i++) {
			setRadioButton(myNewsList, i, radioButtons.get(i));
		}

	}

	/**
	 * The activity class comes from the engine for the item's type read as an int;
	 * Integer.parseInt throws NumberFormatException on a non-numeric type. In Chihuo variants only
	 * the first tab gets the middle-title extra.
	 */
	private Intent getIntentAtPosition(int position) {
		Intent itemIntent = new Intent(this, SpotLiveEngine.instance
				.getLevelTypeInstanceClass(Integer.parseInt(myNewsList.get(
						position).getType())));
		if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
			if (position == 0) {
				itemIntent.putExtra("showTitle_img_middle", true);
			}
		}
		return itemIntent;
	}

	private LinearLayout.LayoutParams getRadioP(int size) {
		// Example: a width of 1000 px over 3 buttons gives 333 px each; the 1 px left over by
		// integer division stays unused.
		int itemW = getScreenWidth() / size;
		return new LinearLayout.LayoutParams(itemW, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * The first item's level data is saved here only when there is more than one item. The count
	 * is again capped at five, and the wrap-content params stay only for the empty case.
	 */
	private void initIntents(List<Item> myNewsList) {
		int size = myNewsList.size();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (size > 1) {
			saveNextLevelData(myNewsList.get(0));
		}
		if (size > 0) {
			if (size > mostSize) {
				size = mostSize;
			}
			params = getRadioP(size);
		}

		// Removes the buttons added by an earlier build, because adding a view that already has a
		// parent throws IllegalStateException after a reload.
		radioderGroup.removeAllViewsInLayout();// 清除所有

		// Fills intent_0 and up for the tabs that initUi adds next; buttons beyond the count are
		// hidden and not added.
		switch (size) {
		case 0:
			radioButton_first.setVisibility(View.GONE);
			radioButton_second.setVisibility(View.GONE);
			radioButton_third.setVisibility(View.GONE);
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			break;
		case 1:
			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_first.setLayoutParams(params);
			intent_0 = getIntentAtPosition(0);
			radioButton_second.setVisibility(View.GONE);
			radioButton_third.setVisibility(View.GONE);
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			radioderGroup.addView(radioButton_first, params);
			break;
		case 2:
			radioButton_third.setVisibility(View.GONE);
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_first.setLayoutParams(params);
			radioButton_second.setLayoutParams(params);
			radioderGroup.addView(radioButton_first, params);
			radioderGroup.addView(radioButton_second, params);
			break;
		case 3:
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			intent_2 = getIntentAtPosition(2);
			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_third.setVisibility(View.VISIBLE);
			radioButton_first.setLayoutParams(params);
			radioButton_second.setLayoutParams(params);
			radioButton_third.setLayoutParams(params);
			radioderGroup.addView(radioButton_first, params);
			radioderGroup.addView(radioButton_second, params);
			radioderGroup.addView(radioButton_third, params);
			break;
		case 4:
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			intent_2 = getIntentAtPosition(2);
			intent_3 = getIntentAtPosition(3);
			radioButton_fifth.setVisibility(View.GONE);

			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_third.setVisibility(View.VISIBLE);
			radioButton_fourth.setVisibility(View.VISIBLE);

			radioButton_first.setLayoutParams(params);
			radioButton_second.setLayoutParams(params);
			radioButton_third.setLayoutParams(params);
			radioButton_fourth.setLayoutParams(params);
			radioderGroup.addView(radioButton_first, params);
			radioderGroup.addView(radioButton_second, params);
			radioderGroup.addView(radioButton_third, params);
			radioderGroup.addView(radioButton_fourth, params);
			break;
		case 5:
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			intent_2 = getIntentAtPosition(2);
			intent_3 = getIntentAtPosition(3);
			intent_4 = getIntentAtPosition(4);
			radioButton_fifth.setVisibility(View.VISIBLE);

			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_third.setVisibility(View.VISIBLE);
			radioButton_fourth.setVisibility(View.VISIBLE);

			radioButton_first.setLayoutParams(params);
			radioButton_second.setLayoutParams(params);
			radioButton_third.setLayoutParams(params);
			radioButton_fourth.setLayoutParams(params);
			radioButton_fourth.setLayoutParams(params);

			radioderGroup.addView(radioButton_first, params);
			radioderGroup.addView(radioButton_second, params);
			radioderGroup.addView(radioButton_third, params);
			radioderGroup.addView(radioButton_fourth, params);
			radioderGroup.addView(radioButton_fifth, params);
			break;

		default:
			break;
		}
	}

	/**
	 * Must run after the list is loaded. It trims to five, picks and fills the buttons, builds the
	 * intents, and then adds one tab per item before listening for selection.
	 */
	private void initUi() {
		cutMoreItems();
		int size = myNewsList.size();
		// The dialog only finishes the activity after OK; the rest of the method still runs and
		// builds an empty bar.
		if (size == 0) {
			AyDialog.showSimpleMsgOnlyOk(this, "平台未添加数据",
					new AyDialog.AyDialogListener() {
						@Override
						public void afterClick() {
							finish();
						}
					});
		}
		initRadioButton(myNewsList);
		initIntents(myNewsList);
		// Example: three items with counter 0 give tabs "ONE0", "TWO0" and "THREE0", holding
		// intent_0 to intent_2.
		if (size >= 1) {
			mHost.addTab(mHost.newTabSpec("ONE" + switchAppState)
					.setIndicator("ONE" + switchAppState).setContent(intent_0));
		}
		if (size >= 2) {
			mHost.addTab(mHost.newTabSpec("TWO" + switchAppState)
					.setIndicator("TWO" + switchAppState).setContent(intent_1));
		}
		if (size >= 3) {
			mHost.addTab(mHost.newTabSpec("THREE" + switchAppState)
					.setIndicator("THREE" + switchAppState).setContent(intent_2));
		}
		if (size >= 4) {
			mHost.addTab(mHost.newTabSpec("FOUR" + switchAppState)
					.setIndicator("FOUR" + switchAppState).setContent(intent_3));
		}
		if (size >= 5) {
			mHost.addTab(mHost.newTabSpec("FIVE" + switchAppState)
					.setIndicator("FIVE" + switchAppState).setContent(intent_4));
		}
		radioderGroup.setOnCheckedChangeListener(this);
		mainLayoutEnabled(false);
	}

	/**
	 * Records the item for the next screen in the "next_ui" preferences, opening them on first
	 * use. Each key is written by its own apply, and the type is parsed as an int.
	 */
	private void saveNextLevelData(Item item) {
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = getSharedPreferences("next_ui", MODE_PRIVATE);
		}
		SpotLiveEngine.userInfo.edit().putLong("parentId", item.getParentId()).apply();
		SpotLiveEngine.userInfo.edit().putLong("itemId", item.getItemId()).apply();
		SpotLiveEngine.userInfo.edit()
				.putInt("type", Integer.parseInt(item.getType())).apply();
		SpotLiveEngine.userInfo.edit().putString("theme", item.getOption1()).apply();
		SpotLiveEngine.userInfo.edit().putLong("spotlayout", item.getSpotLayout()).apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on each creation so the new splash sends its check request.
		hasMountLevel = false;
		setParameter();// 设置参数
		// mapType starts at 0 here; initHostFromLang, run just after, may set it to 1.
		AppHelper.mapType = checkGoogleMapClass();
		PushManager.getInstance().initialize(this.getApplicationContext());
		if (SpotLiveEngine.instance == null) {
			SpotLiveEngine.instance = new SpotLiveEngine(this);
		}
		SpotLiveEngine.instance.start(this, taskTag);
		ThemeColors.applyThemeColors();
		// The tag and instance are stored statically before host setup so the static reload path
		// can use them later.
		tag = taskTag;
		main = this;
		// Host settings are loaded before startAmin begins the host search and image loads.
		initHostFromSharedPreferences();

		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(this);
			finish();
		} else {
			CrashApplication.getInstance().ensureResourcesMounted();
			CrashApplication.getInstance().addActivity(this);
			int layId1 = ResourceIndex
					.getResourceId("R.layout.com_bjrn_spotlive_foundation_activity_spotlivemainactivity_maintabhost");
			setContentView(layId1);
			homePagePictureHasDimiss = false;
			// Window setup and the splash come before the bar, so the bar is built under a
			// full-screen splash.
			initWindow();// 初始化窗口
			startAmin();// 开始动画
			findHost();
			// The five buttons get their placeholder look now; item data replaces it once the sync
			// completes.
			findAndSetRadioButtons();
			setTabHostBg();// 设置控件背景
			ServiceEngine.getSE().showSwitchDialog(this);
			initCookies();
			Rongyun.getToken(this);
			// H5 Taoke apps hide the bar even though it was just built.
			if (MousekeTools.isTaokeH5()) {
				radioderGroup.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Saved cookies are restored before GPS is mounted on the engine.
	 */
	private void initCookies() {
		initCookiesOnAPPstart();
		SpotLiveEngine.instance.mountGpsAdapter(this);
	}

	private void initCookiesOnAPPstart() {
		String cookies = DalratorLoginAdapter.getCookieLastSave();
		// Only a non-empty saved cookie string is applied.
		if (!TextUtils.isEmpty(cookies)) {
			DalratorLoginAdapter.initStaticCookies(cookies);
		}
	}

	/**
	 * Nulling the engine instance means the next onCreate creates a fresh one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reset();
		if (SpotLiveEngine.instance != null) {
			SpotLiveEngine.instance.stopUpdateGps();
			SpotLiveEngine.instance.stop();
			SpotLiveEngine.instance = null;
		}
	}

	/**
	 * Clears static caches and shared flags, unbinds drawables from the bar, splash and layout,
	 * and empties the lists. dm becomes null so onResume measures again. The first-run bitmap is
	 * recycled only if it has not been already.
	 */
	private void reset() {
		exit = false;
		if (tabBarDrawables != null) {
			tabBarDrawables.clear();
			tabBarDrawables = null;
		}
		AppHelper.isMainResumed = false;
		homePagePictureHasDimiss = false;
		if (dm != null) {
			dm = null;
		}
		if (bm_diyici != null && !bm_diyici.isRecycled()) {
			bm_diyici.recycle();
			bm_diyici = null;
		}
		ServerDataSynchroHandler.isRequesting = false;

		// reset TabBar
		if (radioButtons != null) {
			radioButtons.clear();
		}
		if (radioderGroup != null) {
			MousekeTools.unbindDrawables(radioderGroup);
		}
		if (siv_donghuatupian != null) {
			MousekeTools.unbindDrawables(siv_donghuatupian);
		}
		if (isFullLayout != null) {
			MousekeTools.unbindDrawables(isFullLayout);
		}
		if (myNewsList != null) {
			myNewsList.clear();
		}
		if (radioBtnList != null) {
			radioBtnList.clear();
		}
	}

	private void setTabHostBg() {
		isFullLayout = (LinearLayout) findViewById(ResourceIndex
				.getResourceId("R.id.ifFullParent"));
	}

	/**
	 * True for 1500 ms after a first Back press; a second press in that window closes the screen.
	 */
	private boolean exit = false;

	/**
	 * Trace: first Back shows the toast, schedules exit = false in 1500 ms, and sets exit = true.
	 * A second Back within that time skips the toast and calls finish. After the delay a Back
	 * press starts over.
	 */
	private void showExitDialog() {

		if (!exit) {
			Toast.makeText(
					this,
					getResources().getString(
							ResourceIndex.getResourceId("R.string.exit_app")),
					Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 1500);
		}
		if (exit) {
			finish();
		}
		exit = true;
	}

	RelativeLayout imageIndicatorView;

	private void startAmin() {
		// The transaction must exist before any syncData call, including the one after the check
		// request.
		transaction = new AyTransaction(AppHelper.rootParentId, null, 0);
		siv_donghuatupian = (SpotliveImageView) findViewById(ResourceIndex
				.getResourceId("R.id.bjrnLogo"));
		siv_donghuatupian.setVisibility(View.VISIBLE);
		startAyanimUp2Bottom();
	}

	private SpotliveImageView siv_donghuatupian;

	private void startAyanimUp2Bottom() {
		// The status bar is hidden for the splash; startAyanimBottom2Up shows it again.
		hideStatusLayout();

		PostImageState pis10 = MousekeTools.getImagePis(SpotLiveEngine.AppId
				+ "", "0", AppHelper.imageSize, "transition");
		VarSetting ays = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey("modify_time_Name",
						"modify_time_Domain");
		// With no stored modify time, "0" is used in the image URL.
		String time = ays == null ? "0" : ays.getValue();
		String imgUrl = MousekeTools.makeImageUrl(null, time, pis10);
		VarSetting ays2 = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey("first_in_Name", "first_in_Domain");
		// On first run the bundled bitmap is shown and the "first_in" setting is written, so later
		// runs load the transition image by URL. The Guojiaxincailiao variant always uses the URL.
		if (ays2 == null && !CurrentApp.currentAppIsGuojiaxincailiao()) {
			// 判断第一次加载为默认值
			bm_diyici = AppHelper.loadRawBitmap(getApplicationContext(),
					AppHelper.transitionImageRes);
			siv_donghuatupian.setImageBitmap(bm_diyici);
			MousekeTools.getAppSettingHandler().writeSetting("first_in_Name",
					"diyici", "first_in_Domain");
		} else {
			siv_donghuatupian.setImageUrl("true", imgUrl, pis10, null, null);
		}

		// Either success callback sends the check request, and hasMountLevel keeps it to once.
		// onFailed does nothing, so no sync starts from here.
		ServiceEngine.getSE().initBestHost(this, new ServiceEngine.HostListener() {

			@Override
			public void onOtherSuccess() {
				if (!hasMountLevel) {
					sendAyfoRequest();
					hasMountLevel = true;
				}
			}

			@Override
			public void onFailed() {

			}

			@Override
			public void onChinaSuccess() {
				if (!hasMountLevel) {
					sendAyfoRequest();
					hasMountLevel = true;
				}
			}
		});
	}

	// ayfo检测
	private void sendAyfoRequest() {
		// The task reports update offers through the update listener and its result through the
		// ayfo listener.
		GetGuodutuTask guodutuTask = new GetGuodutuTask(this);
		guodutuTask.setUpdateListener(new GetGuodutuTask.UpdateListener() {

			@Override
			public void onMustUpdate(String plistUrl,
					final String downLoadUrlThis) {
				// plistUrl is shown as the dialog text. After OK the download URL opens, and all
				// stacked activities finish 2 s later.
				AyDialog.showSimpleMsgOnlyOk(SpotliveTabBarRootActivity.this,
						plistUrl, new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										ActivityStack.finishAll();
									}
								}, 2000);
								Uri uri = Uri.parse(downLoadUrlThis);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						});
			}

			@Override
			public void onCanUpdate(String plistUrl, final String downLoadUrl) {
				// Same as the forced case except that nothing is finished, so the app keeps
				// running.
				AyDialog.showSimpleMsgOnlyOk(SpotliveTabBarRootActivity.this,
						plistUrl, new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								Uri uri = Uri.parse(downLoadUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						});
			}
		});
		guodutuTask.setAyfoListener(new GetGuodutuTask.AyfoListener() {

			@Override
			public void onSuccess(ServerDataFromQrcode data) {
				int browserMode = data.browserMode;
				// The H5 flag is set before the sync so that initItemList, run on completion,
				// filters by it.
				AppFlags.h5Mode = data.isH5App();
				MousekeTools.saveH5Status(browserMode);
				if (AppFlags.h5Mode) {// 是否是h5模式
					ListenerManager.getInstance().sendBroadCast(
							"hideTitle_notify");
					radioderGroup.setVisibility(View.GONE);
				} else {
					radioderGroup.setVisibility(View.VISIBLE);
				}
				// Completion comes back through syncComplete, which builds the bar.
				DataEngine.getDE().syncData(transaction, main, true, main);
			}

			@Override
			public void onFailed(String msg) {
			}

			@Override
			public void onSuccess(String msg) {
			}
		});
		guodutuTask.sendRequest();
	}

	/**
	 * Position of the selected tab. getTabBarItemIcon and onResume read it, and updateList resets
	 * it to 0 on reload.
	 */
	private int key = 0;

	private void initHostFromSharedPreferences() {
		// 动态域名
		String host = MousekeTools.getLastHost(this);
		// With no stored host, setup falls back to the language-based host before the call below.
		if (host == null || "".equals(host)) {
			initHostFromLang();
		}
		MousekeTools.initInterfaceWithNewHost(this, host);
	}

	private void initHostFromLang() {
		// Opens the same "next_ui" preferences used by saveNextLevelData if no one has yet.
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = getSharedPreferences("next_ui", MODE_PRIVATE);
		}
		boolean isFirst = SpotLiveEngine.userInfo.getBoolean(
				AppHelper.langSavedKey, false);
		String lang = "";
		// The device language is captured on the first run only. Later runs reuse the stored
		// value, so changing the system language afterwards does not change the map. Both use the
		// configured server; "zh" selects mapType 0, and everything else mapType 1.
		if (!isFirst) {
			SpotLiveEngine.userInfo.edit()
					.putBoolean(AppHelper.langSavedKey, true).apply();
			lang = Locale.getDefault().getLanguage();
			SpotLiveEngine.userInfo.edit().putString(AppHelper.langKey,
					lang).apply();
		} else {
			lang = SpotLiveEngine.userInfo.getString(AppHelper.langKey,
					"");
		}
		String host = "";
		if (lang.equals("zh")) {
			host = AppFlags.serverUrl;
			AppHelper.mapType = 0;
		} else {
			host = AppFlags.serverUrl;
			AppHelper.mapType = 1;
		}
		MousekeTools.initInterfaceWithNewHost(this, host);
	}

	// 切换tab
	@Override
	public void onCheckedChanged(RadioGroup radioderGroup, int checkId) {
		// Ids 0 to 4 map to positions 0 to 4. The colour message is queued before the item count
		// is checked. Example: checking id 2 with two items queues colour for 2, then shows the
		// toast, and key keeps its old value.
		if (checkId == radio_firstId) {
			sendUpdateTabBarMsg(0);
			if (myNewsList.size() >= 1) {
				key = 0;
				final Item item0 = myNewsList.get(0);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item0);
				// Tags use the current counter, matching the names that initUi gave these tabs.
				mHost.setCurrentTabByTag("ONE" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkId == radio_firstId + 1) {
			sendUpdateTabBarMsg(1);
			if (myNewsList.size() >= 2) {
				key = 1;
				final Item item1 = myNewsList.get(1);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item1);
				mHost.setCurrentTabByTag("TWO" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkId == radio_firstId + 2) {
			sendUpdateTabBarMsg(2);
			if (myNewsList.size() >= 3) {
				key = 2;
				final Item item2 = myNewsList.get(2);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item2);
				mHost.setCurrentTabByTag("THREE" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkId == radio_firstId + 3) {
			sendUpdateTabBarMsg(3);
			if (myNewsList.size() >= 4) {
				key = 3;
				final Item item3 = myNewsList.get(3);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item3);
				mHost.setCurrentTabByTag("FOUR" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkId == radio_firstId + 4) {
			sendUpdateTabBarMsg(4);
			if (myNewsList.size() >= 5) {
				key = 4;
				final Item item4 = myNewsList.get(4);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item4);
				mHost.setCurrentTabByTag("FIVE" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		}
	}

	/**
	 * Posted rather than applied at once, so the colour change runs after the current check
	 * callback, and updateList can cancel it with removeMessages(1).
	 */
	private void sendUpdateTabBarMsg(int key) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = key;
		updateTabBar.sendMessage(msg);
	}

	/**
	 * Built during construction on the UI thread, so setRadioBtnTextColor runs there as well.
	 */
	private Handler updateTabBar = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://切换tabBarItem颜色为选中模式
				setRadioBtnTextColor(msg.arg1);
				break;
			}

		};
	};

	/**
	 * -1 means no button has had its selected look applied yet; updateList sets it back to -1 on
	 * reload.
	 */
	private int lastPosition = -1;

	/**
	 * Does nothing if the position is unchanged. Example: from 1 to 3, button 1 gets the
	 * unselected colour and drawable, and button 3 gets the selected colour and drawable if its
	 * icon is cached.
	 */
	private void setRadioBtnTextColor(int currentPosition) {
		if (currentPosition != this.lastPosition) {
			int curColor = ThemeColors.normalTextColor;
			int unCurColor = ThemeColors.normalTextColor;
			// In Chihuo variants unselected buttons use the dark colour; elsewhere both states
			// start from the normal colour.
			if (CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()) {
				unCurColor = ThemeColors.darkTextColor;
			}
			if (this.lastPosition != -1) {
				// 如果历史Position不为空，则仅对历史对象及当前对象置具体颜色，其他默认
				radioButtons.get(this.lastPosition).setTextColor(unCurColor);
				try {
					// Any exception, such as an index past the current bar, is swallowed, and the
					// colours stay partly updated.
					if (tabBarDrawables != null && myNewsList.size() > 0) {
						long itemId = myNewsList.get(currentPosition)
								.getItemId();
						HomeTabBarDrawable tabBarDrawable = tabBarDrawables
								.get(itemId);
						if (tabBarDrawable != null) {
							Drawable drawable = tabBarDrawable.getSelect();
							int color = tabBarDrawable.selectColor;
							radioButtons.get(currentPosition).setTextColor(
									color);
							drawable.setBounds(0, 0, tabBarDrawable.getW(),
									tabBarDrawable.getH());
							radioButtons.get(currentPosition)
									.setCompoundDrawables(null, drawable, null,
											null);
						}

						itemId = myNewsList.get(this.lastPosition).getItemId();
						tabBarDrawable = tabBarDrawables.get(itemId);
						if (tabBarDrawable != null) {
							Drawable drawable = tabBarDrawable.getUnselect();
							drawable.setBounds(0, 0, tabBarDrawable.getW(),
									tabBarDrawable.getH());
							radioButtons.get(this.lastPosition)
									.setCompoundDrawables(null, drawable, null,
											null);
						}
					}
				} catch (Exception e) {
				}
			} else {
				// 如果历史Position为空，则全置默认，并首选具体颜色
				int leng = radioButtons.size();
				// First selection: button 0 gets the selected colour, or the normal colour if its
				// icon is not cached yet, and every other button gets the unselected colour.
				if (leng > 0) {
					for (int i = 0; i < leng; i++) {
						if (i == 0) {
							if (myNewsList.size() > 0) {
								long itemId = myNewsList.get(i).getItemId();
								HomeTabBarDrawable tabBarDrawable = tabBarDrawables
										.get(itemId);
								// The icon for item 0 may not be cached yet when the first
								// selection happens; the default look is kept then.
								if (tabBarDrawable != null) {
									curColor = tabBarDrawable.selectColor;
									Drawable drawable = tabBarDrawable.getSelect();
									drawable.setBounds(0, 0,
											tabBarDrawable.getW(), tabBarDrawable
													.getH());
									radioButtons.get(currentPosition)
											.setCompoundDrawables(null, drawable,
													null, null);
								}
							}
							radioButtons.get(i).setTextColor(curColor);
						} else {
							radioButtons.get(i).setTextColor(unCurColor);
						}
					}
				}
			}
			// Stored so the next call knows which button to turn back.
			this.lastPosition = currentPosition;
		}
	}

	/**
	 * 如果服务器未请求到数据 则提示
	 */
	private void toastNoDataInfo() {
		// The text is looked up by the resource name "server_no_data" and shown as a toast.
		String msg = MousekeTools.getTextFromResId(
				this.getApplicationContext(), "server_no_data");
		MousekeTools
				.showToast(msg, SpotliveTabBarRootActivity.this.getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shared flag that tells other code whether this screen is in the foreground.
		AppHelper.isMainResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.isMainResumed = true;
		// Applies the look for key again, since colours may have changed while paused.
		setRadioBtnTextColor(key);
		if (key == 0) {
			radioderGroup.check(radio_firstId);
			if (myNewsList != null && myNewsList.size() > 0) {
				saveNextLevelData(myNewsList.get(0));
			}
		}
		// dm is null after reset; it is measured again and saved so the static getters have
		// values.
		if (dm == null) {
			dm = getResources().getDisplayMetrics();
			MousekeTools.setupScreenLayout(dm.widthPixels, dm.heightPixels);
			saveDm(dm);
		}
	}

	/**
	 * Stores width and height for getScreenWidth and getScreenHeight while dm is null.
	 */
	private void saveDm(DisplayMetrics dm2) {
		PreferenceUtil.init(this);
		PreferenceUtil.commitInt("dm_width", dm2.widthPixels);
		PreferenceUtil.commitInt("dm_height", dm2.heightPixels);
	}

	private void hideStatusLayout() {

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Full screen plus no layout limits lets the splash cover the status bar area;
		// showStatusLayout clears both flags.
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private Bitmap bm_diyici;

	private void saveTagOfShowBanner() {
		PreferenceUtil.init(this);
		String tag = PreferenceUtil.getString("tagOfBanner", "");
		// Writes only when the stored value differs from the constant.
		if (!tag.equals(tagOfShowBanner))
			PreferenceUtil.commitString("tagOfBanner", tagOfShowBanner);
	}

	/**
	 * Returns true at once for any app other than Mingde, so only Mingde ever shows the guide
	 * pages.
	 */
	public static boolean hasShowBanner(Context context) {
		boolean has = false;
		if (CurrentApp.currentAppIsMingde()) {
			PreferenceUtil.init(context);
			String tag = PreferenceUtil.getString("tagOfBanner", "");
			has = tag.equals(tagOfShowBanner);
		} else {
			has = true;
		}
		return has;
	}

	private void startAyanimBottom2Up() {
		// Mingde shows the guide pages once. After that, and for every other app, only the splash
		// is ended.
		if (CurrentApp.currentAppIsMingde() && !hasShowBanner(this)) {
			saveTagOfShowBanner();
			imageIndicatorView = (RelativeLayout) this.findViewById(ResourceIndex
					.getResourceId("R.id.indicate_view"));
			imageIndicatorView.setVisibility(View.VISIBLE);
			viewPager = (MutipleTouchViewPager) imageIndicatorView
					.findViewById(ResourceIndex
							.getResourceId("R.id.photo_album_viewpager"));
			int len = resArray.length;
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < len; i++) {
				ImageView img = new ImageView(this);
				img.setImageResource(resArray[i]);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				views.add(img);
			}
			imagePagerAdapter = new MyViewPagerAdapter(views);
			viewPager.setAdapter(imagePagerAdapter);
			viewPager.setOnPageChangeListener(pageListener);
			// currentIndex is 0 unless pages were already swiped on this instance.
			viewPager.setCurrentItem(this.currentIndex, true);
			ayButton = (AyButton) this.findViewById(ResourceIndex
					.getResourceId("R.id.indicate_view_enter"));
			ayButton.setText("立即体验");
			ayButton.setSpecialBtn(this, ThemeColors.buttonColor,
					ThemeColors.normalTextColor, ThemeColors.darkTextColor);
			ayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// AvoidDoubleClick throttles fast taps before the guide is hidden.
					if (AvoidDoubleClick.clickAble()) {
						imageIndicatorView.setVisibility(View.GONE);
					}
				}
			});
		}

		// In every case the splash ends here: the logo is hidden, the status bar comes back and
		// the bar is enabled.
		homePagePictureHasDimiss = true;
		siv_donghuatupian.setVisibility(View.GONE);
		showStatusLayout();
		mainLayoutEnabled(true);
	}

	private void showStatusLayout() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);// 显示状态栏
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	}

	/**
	 * Runs on each sync completion. It loads the items, ends the splash if there are any, then
	 * takes the reload or first-build branch, selects the first tab and rebuilds the bar.
	 */
	private void updateList() {
		initItemList(AppHelper.rootParentId);
		if (myNewsList.size() > 0) {
			startAyanimBottom2Up();
		}
		// Only a reload that left tabs behind clears them; a reload with no existing tabs goes
		// down the first-build path.
		if (reload && tabWidget.getChildCount() > 0) {// 切换app后重新加载
			key = 0;
			// The new bar has no selected button yet; the old one may lie past its end.
			lastPosition = -1;
			// The current tab goes back to 0 before all tabs are cleared, and the new tabs are
			// added later by initUi.
			mHost.setCurrentTab(key);
			mHost.clearAllTabs();
			reload = false;
			isSwitching = false;
			if (reloadDialog != null && reloadDialog.isShowing()) {
				reloadDialog.dismiss();
				reloadDialog = null;
			}
			// A logged-in user is logged in again for the newly loaded app.
			if (DalratorLoginAdapter.hasLogin()) {
				MousekeTools.loginAgainWhileSwitch(this);
			}
		} else {
			// First build: the timer starts. For a logged-in user, the user info is saved after 3
			// s and the favourite ids are fetched.
			ServiceEngine.getSE().startDalratorTimer(this);
			if (DalratorLoginAdapter.hasLogin()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						DalratorLoginAdapter.tagEditUserInfo();
						DalratorLoginAdapter.saveUserInfo(SpotliveTabBarRootActivity.this, null);
					}
				}, 3000);
				FavoriteProductTool.getFavoriteProductIdsFromService(this);
			}
		}

		ZZT.getMyTaocanAndSaveLocal(this, true);

		if (key == 0) {
			radioderGroup.check(radio_firstId);
			// After an app switch this check also reports the old bar's button it unchecks, which
			// may lie past the new bar; the colour change queued for it is dropped.
			updateTabBar.removeMessages(1);
			if (myNewsList != null && myNewsList.size() > 0) {
				saveNextLevelData(myNewsList.get(0));
			}
		}
		initUi();
		// Error logs are sent 5 s after each build of the bar.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				PostErrLog.sendErrTask(SpotliveTabBarRootActivity.this);
			}
		}, 5000);
		isFullLayout.setVisibility(View.GONE);
	}

	/**
	 * Toggles the bar and the tab host together so neither accepts input while the other is off.
	 */
	private void mainLayoutEnabled(boolean b) {
		radioderGroup.setEnabled(b);
		mHost.setEnabled(b);
	}

	@Override
	public void syncComplete() {
		updateList();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isTrue = false;
		// Only the first down event of Back, with no repeats, is consumed and handled by
		// showExitDialog; all other keys go to the normal dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			showExitDialog();
			isTrue = true;
		} else {
			isTrue = super.dispatchKeyEvent(event);
		}
		return isTrue;
	}

	/**
	 * Falls back to the persisted width and returns 0 if none was ever saved, which makes
	 * getRadioP give zero-width buttons.
	 */
	public static int getScreenWidth() {
		int width = 0;
		if (dm == null) {
			PreferenceUtil.init(CrashApplication.getAppContext());
			width = PreferenceUtil.getInt("dm_width", 0);
		} else {
			width = dm.widthPixels;
		}
		return width;
	}

	/**
	 * Same fallback as getScreenWidth, using the persisted height.
	 */
	public static int getScreenHeight() {
		int height = 0;
		if (dm == null) {
			PreferenceUtil.init(CrashApplication.getAppContext());
			height = PreferenceUtil.getInt("dm_height", 0);
		} else {
			height = dm.heightPixels;
		}
		return height;
	}

	private void setParameter() {
		// Measured before anything else in onCreate so layout helpers have the screen size.
		dm = getResources().getDisplayMetrics();
		MousekeTools.setupScreenLayout(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * These three app variants hide the bottom bar in findHost.
	 */
	public static boolean taokeApp() {
		return CurrentApp.cAisLeyingou() || CurrentApp.cAisYeezy350() || CurrentApp.cAisLeshengTechan();
	}

	/**
	 * Always returns 0, so onCreate starts mapType at 0.
	 */
	private int checkGoogleMapClass() {
		return 0;
	}
	
	/**
	 * Pages are prebuilt views. instantiateItem inserts the page at index 0 and returns the view
	 * itself as its key, which isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	MutipleTouchViewPager viewPager;
	MyViewPagerAdapter imagePagerAdapter;
	AyButton ayButton;

	/**
	 * Base id for the five buttons, giving ids 0 to 4.
	 */
	int radio_firstId = 0;
	/**
	 * Guide page currently shown; pageListener updates it.
	 */
	int currentIndex = 0;

	/**
	 * The enter button shows only on the last guide page, which is index 2 with three images.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			viewPager.setCurrentItem(currentIndex);
			if (position == resArray.length - 1) {
				ayButton.setVisibility(View.VISIBLE);
			} else {
				ayButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Three guide images, resolved when this instance is created.
	 */
	Integer[] resArray = {
			ResourceIndex.getResourceId("R.drawable.md_banner_1"),
			ResourceIndex.getResourceId("R.drawable.md_banner_2"),
			ResourceIndex.getResourceId("R.drawable.md_banner_3") };
}
