package com.dalrator.sdk.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.DownloadImageSize;
import com.dalrator.sdk.beans.HomeTabBarDrawable;
import com.dalrator.sdk.beans.NoNetWebViewClient;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessage;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.HistoryHandler;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.module.task.SwitchDataTask;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The engine's shared helpers: item queries over the local Item table, navigation to the next
 * level, the server calls, image URLs and sizes, and number, date and string formatting.
 */
public class MousekeTools {

	private static final String TAG = "MousekeTools";

	/** Screen size recorded by setupScreenLayout; getRightSize chooses its candidate from it. */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/** Transactions built by the save*Json methods, waiting for sendToServer under their key. */
	private static final Map<String, AyTransaction> pendingTransactions = new HashMap<String, AyTransaction>();

	private static final String hostPreferencesName = "gethost";
	private static final String lastHostKey = "last_host";
	private static final String browserModeKey = "browserMode";

	private static HistoryHandler historyHandler;
	private static AppSettingHandler appSettingHandler;

	// ------------------------------------------------------------------ item queries

	/**
	 * The item stored with this item id under this parent; a null parent matches any parent.
	 * Returns null when there is none.
	 */
	public static Item getItemFromItemId(Long itemId, Long parentId) {
		// Before the engine has set up itemDao, every lookup gives null instead of failing.
		if (itemId == null || SpotLiveEngine.itemDao == null) {
			return null;
		}
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		qb.where(ItemDao.Properties.ItemId.eq(itemId));
		if (parentId != null) {
			qb.where(ItemDao.Properties.ParentId.eq(parentId));
		}
		// With a null parent, several rows can match; the first one the database returns is used.
		List<Item> items = qb.build().list();
		if (items.size() == 0) {
			return null;
		}
		return items.get(0);
	}

	/** The item a transaction stands for: its transaction id under its parent id. */
	public static Item getItemWithTransaction(AyTransaction transaction) {
		if (transaction == null) {
			return null;
		}
		return getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
	}

	/** Every stored child of parentId, in display order. */
	public static List<Item> getAllItems(Long parentId) {
		// Unlike getItemFromItemId, there is no null check here; SpotLiveEngine.itemDao must
		// already be set.
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		qb.where(ItemDao.Properties.ParentId.eq(parentId));
		qb.orderAsc(ItemDao.Properties.Myorder);
		return qb.build().list();
	}

	/**
	 * The children of parentId that are shown in lists: the app's configured excluded type is
	 * left out, and so is excludedType when it is not 0. order 1 sorts by display order, any
	 * other value sorts the other way round (newest first).
	 */
	public static List<Item> getShowItems(Long parentId, int excludedType, int order) {
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		qb.where(ItemDao.Properties.ParentId.eq(parentId));
		if (AppFlags.excludedType != null) {
			// isNull is needed in the OR. In SQL, "type <> x" is not true for a NULL type, so
			// items without a type would otherwise disappear.
			qb.whereOr(ItemDao.Properties.Type.isNull(), ItemDao.Properties.Type.notEq(AppFlags.excludedType));
		}
		// 0 means no extra type is excluded.
		if (excludedType != 0) {
			qb.whereOr(ItemDao.Properties.Type.isNull(), ItemDao.Properties.Type.notEq(String.valueOf(excludedType)));
		}
		orderItems(qb, order);
		return qb.build().list();
	}

	/** The shown children of parentId that head a hood section (hood_type set and not "0"). */
	public static List<Item> getHoodItems(Long parentId, int excludedType, int order) {
		List<Item> showItems = getShowItems(parentId, excludedType, order);
		List<Item> hoodItems = new ArrayList<Item>();
		for (Item item : showItems) {
			String hoodType = item.getHood_type();
			if (hoodType != null && !"".equals(hoodType) && !"0".equals(hoodType)) {
				hoodItems.add(item);
			}
		}
		return hoodItems;
	}

	/** The children of parentId with exactly this type; order as in getShowItems, 0 = display order. */
	public static List<Item> getItemsFromType(Long parentId, String type, int order) {
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		qb.where(ItemDao.Properties.ParentId.eq(parentId), ItemDao.Properties.Type.eq(type));
		// Here order 0 means display order. In getShowItems, 0 means the reverse order.
		orderItems(qb, order == 0 ? 1 : order);
		return qb.build().list();
	}

	/** The children of parentId of any type but this one, in display order. */
	public static List<Item> getItemsApartFromType(Long parentId, String type) {
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		qb.where(ItemDao.Properties.ParentId.eq(parentId));
		qb.whereOr(ItemDao.Properties.Type.isNull(), ItemDao.Properties.Type.notEq(type));
		orderItems(qb, 1);
		return qb.build().list();
	}

	/** Items the user has opened (browse flag set), the latest stored first. */
	public static List<Item> getHasBrowseItems() {
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		qb.where(ItemDao.Properties.Browse.eq(Item.hasBrowse));
		qb.orderDesc(ItemDao.Properties.Id);
		return qb.build().list();
	}

	/** The slide (type 15) child of the transaction's level, or null when it has none. */
	public static Item getCurrentSlideItem(AyTransaction transaction) {
		if (transaction == null) {
			return null;
		}
		List<Item> slides = getItemsFromType(transaction.getTransactionId(), SpotLiveEngine.FRAME_TYPE_SLIDE, 0);
		return slides.size() == 0 ? null : slides.get(0);
	}

	private static void orderItems(QueryBuilder<Item> qb, int order) {
		if (order == 1) {
			// Id breaks ties between equal Myorder values, so items with the same order keep a
			// fixed sequence.
			qb.orderAsc(ItemDao.Properties.Myorder, ItemDao.Properties.Id);
		} else {
			qb.orderDesc(ItemDao.Properties.Myorder, ItemDao.Properties.Id);
		}
	}

	/**
	 * Copies newItem's values into the stored row orgItem. With keepLocalState the row keeps its
	 * browse flag and child-changed date, which only the device sets.
	 */
	public static void updateItem(Item orgItem, Item newItem, boolean keepLocalState) {
		// newItem takes the stored row's id so the update overwrites that row. newItem itself is
		// changed by this call.
		newItem.setId(orgItem.getId());
		if (keepLocalState) {
			newItem.setBrowse(orgItem.getBrowse());
			newItem.setChildChangedDate(orgItem.getChildChangedDate());
		}
		SpotLiveEngine.itemDao.update(newItem);
	}

	/**
	 * Stores a sync reply (a JSON array of items) for the transaction's level. Every item gets the
	 * level as parent when the server sent none; an item already stored under the same parent is
	 * updated in place (keeping its browse flag), others are inserted. type, when not empty,
	 * keeps only the items of that type. loadMore marks a reply that appends a further page: its
	 * items keep their local state too, while a refresh takes the server's child-changed date.
	 */
	public static void saveDateToDB(AyTransaction transaction, String json, String type, boolean loadMore) {
		// A null reply or anything that is not a JSON array stores nothing.
		if (json == null || !isJsonArrayString(json)) {
			return;
		}
		List<Item> items = JsonParser.getNoteList(json, Item.completeModify);
		for (Item newItem : items) {
			// An item without an itemId cannot be matched to a stored row, so it is skipped.
			if (newItem.getItemId() == null) {
				continue;
			}
			if (!TextUtils.isEmpty(type) && !type.equals(newItem.getType())) {
				continue;
			}
			if (newItem.getParentId() == null) {
				// The parent is filled in before the lookup, so the lookup and the stored row use
				// the same parent.
				newItem.setParentId(transaction.getTransactionId());
			}
			if (newItem.getBrowse() == null) {
				// A new row starts as not browsed. For an existing row, the stored flag replaces
				// this value below.
				newItem.setBrowse(Item.notBrowse);
			}
			Item orgItem = getItemFromItemId(newItem.getItemId(), newItem.getParentId());
			if (orgItem == null) {
				SpotLiveEngine.itemDao.insert(newItem);
			} else {
				newItem.setId(orgItem.getId());
				// The browse flag is set only on the device, so a sync never resets it.
				newItem.setBrowse(orgItem.getBrowse());
				if (loadMore) {
					newItem.setChildChangedDate(orgItem.getChildChangedDate());
				}
				SpotLiveEngine.itemDao.update(newItem);
			}
		}
	}

	/** Empties every local table that holds the current app's data, before an app or language switch. */
	public static void clearAllData() {
		SpotLiveEngine.itemDao.deleteAll();
		SpotLiveEngine.userMessageDao.deleteAll();
		SpotLiveEngine.favoriteDao.deleteAll();
		SpotLiveEngine.ratingsDao.deleteAll();
		SpotLiveEngine.pushHistoryDao.deleteAll();
		SpotLiveEngine.followingDao.deleteAll();
		Item.deleteDesc();
	}

	public static HistoryHandler getHistoryHandler() {
		if (historyHandler == null) {
			historyHandler = new HistoryHandler();
		}
		return historyHandler;
	}

	public static AppSettingHandler getAppSettingHandler() {
		if (appSettingHandler == null) {
			appSettingHandler = new AppSettingHandler();
		}
		return appSettingHandler;
	}

	// ------------------------------------------------------------------ navigation

	/**
	 * Opens the next level: its parameters go to the "next_ui" preferences (keys type, itemId,
	 * theme, spotlayout and parentId, which UIViewAcitivity reads back), the JSON object travels
	 * as the "transmit" extra.
	 */
	public static void displayNextUi(Context c, Long itemId, Long parentId, int type, String theme,
			Long spotLayout, JSONObject object) {
		openNextUi(c, itemId, parentId, type, theme, spotLayout, null, object);
	}

	public static void displayNextUi(Long itemId, Long parentId, int type, String theme, Long spotLayout,
			SharedPreferences preferences, Context c) {
		openNextUi(c, itemId, parentId, type, theme, spotLayout, preferences, null);
	}

	public static void displayNextUi(Long itemId, Long parentId, int type, String theme, Long spotLayout,
			Context c) {
		openNextUi(c, itemId, parentId, type, theme, spotLayout, null, null);
	}

	/** Opens a screen that needs no item: only its type is stored. */
	public static void displayNextUi(int type, Context c) {
		openNextUi(c, null, null, type, "", null, null, null);
	}

	public static void displayNextUi(int type, Context c, JSONObject object) {
		openNextUi(c, null, null, type, "", null, null, object);
	}

	private static void openNextUi(Context c, Long itemId, Long parentId, int type, String theme,
			Long spotLayout, SharedPreferences preferences, JSONObject object) {
		if (preferences == null) {
			if (SpotLiveEngine.userInfo == null) {
				// The "next_ui" preferences are opened once and kept in SpotLiveEngine.userInfo.
				// saveH5Status and isTaokeH5 keep their browser mode in the same file.
				SpotLiveEngine.userInfo = c.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
			}
			preferences = SpotLiveEngine.userInfo;
		}
		// commit, not apply: the next activity reads the values in its onCreate. A screen without an
		// item carries invalidId, which the login check and SpotliveModule read as "no item".
		preferences.edit().putInt("type", type)
				.putLong("itemId", itemId == null ? AppHelper.invalidId : itemId)
				.putString("theme", theme == null ? "" : theme)
				.putLong("spotlayout", spotLayout == null ? 0L : spotLayout)
				.putLong("parentId", parentId == null ? AppHelper.invalidId : parentId).commit();
		// the item opened goes into the browse history (BrowseHistoryModule lists the flagged items)
		Item opened = itemId == null ? null : getItemFromItemId(itemId, parentId);
		if (opened != null) {
			opened.setBrowse(Item.hasBrowse);
			SpotLiveEngine.itemDao.update(opened);
		}
		// Before the engine exists, every type opens in UIViewAcitivity.
		Intent intent = new Intent(c, SpotLiveEngine.instance == null ? UIViewAcitivity.class
				: SpotLiveEngine.instance.getLevelTypeInstanceClass(type));
		if (object != null) {
			Transmit transmit = new Transmit();
			transmit.jsonString = object.toString();
			intent.putExtra(UIViewAcitivity.transmitKey, transmit);
		}
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; without it Android throws.
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(intent);
	}

	/** Opens the screen that edits the signed-in user's profile. */
	public static void showEditUserInfoUi(Context context) {
		displayNextUi(SpotLiveEngine.FRAME_TYPE_EDIT_USERINFO, context);
	}

	/** Opens the app's user agreement; the html screen picks the file of the current app. */
	public static void showXieyiOfApp(Context context) {
		JSONObject object = new JSONObject();
		try {
			object.put("htmlTitle_key", getTextFromResId(context, "_the_agreement_"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		displayNextUi(SpotLiveEngine.FRAME_TYPE_showHtml, context, object);
	}

	/** Opens the html screen on the bundled page htmlName. */
	public static void showHtmlModule(Context context, String htmlName) {
		JSONObject object = new JSONObject();
		try {
			object.put("htmlName_key", htmlName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		displayNextUi(SpotLiveEngine.FRAME_TYPE_showHtml, context, object);
	}

	/**
	 * Shows images full screen from position on, in the big-picture pager. The images are stored
	 * merchant images ("pimg").
	 */
	public static void showBigPicture(Context context, List<MerchantsImage> images, int position) {
		if (images == null || images.size() == 0) {
			return;
		}
		List<ShowBigPicture.DalratorImg> items = new ArrayList<ShowBigPicture.DalratorImg>();
		for (int i = 0; i < images.size(); i++) {
			MerchantsImage image = images.get(i);
			ShowBigPicture.DalratorImg img = new ShowBigPicture.DalratorImg();
			img.id = image.id;
			img.time = image.ts;
			img.type = "pimg";
			img.isPimg = true;
			// Only the image at position is marked. A position outside the list marks none.
			img.isChoose = i == position;
			items.add(img);
		}
		Intent intent = new Intent(context, ShowBigPicture.class);
		intent.putExtra(ShowBigPicture.allPictureInfo, ShowBigPicture.getPictureJsonStr(items));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Starts the app again from its root screen, for screens opened without a running engine. */
	public static void startDalrator(Context context) {
		Intent intent = new Intent(context, SpotliveTabBarRootActivity.class);
		// With CLEAR_TOP, a running root activity is brought forward and the screens above it are
		// closed, instead of a second root being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** Switches to the app of another secret key: its settings are loaded, then the app reloads. */
	public static void switch2AnotherApp(Context context, String secretKey) {
		new SwitchDataTask(context, secretKey).executeLast();
	}

	public static void switchApp(Context context) {
		switchApp(context, null);
	}

	/**
	 * Reloads the root screen for the app whose settings were just written: the old app's data is
	 * cleared, the open screens are closed and the engine restarts and syncs; reloadDialog, when
	 * given, is dismissed once the new tabs are built.
	 */
	public static void switchApp(Context context, CustomProgressDialog reloadDialog) {
		// Set before the data is cleared, so the flag is already true when the root reloads.
		SpotliveTabBarRootActivity.isSwitching = true;
		// The old app's items and cached booths go, as SwitchDataTask drops them, so the root holds the new app only.
		clearAllData();
		com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule.clearLazyBossBoothsInfo(context);
		ActivityStack.finishAll();
		SpotliveTabBarRootActivity.onReloadListener.onReload(reloadDialog);
	}

	/** After an app switch, signs the user in again with the saved name and password. */
	public static void loginAgainWhileSwitch(Context context) {
		DalratorLoginAdapter.loginAgainByLoginInfo(context);
	}

	/** Opens the market page of packageName, or its web page when no market app is installed. */
	public static void searchAppFromMarket(String packageName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The same intent is reused with the web address. If nothing can open that either, the
			// ActivityNotFoundException reaches the caller.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}

	// ------------------------------------------------------------------ host and app mode

	/** The server host saved by initInterfaceWithNewHost, or "" when none was saved yet. */
	public static String getLastHost(Context context) {
		return context.getSharedPreferences(hostPreferencesName, Context.MODE_PRIVATE).getString(lastHostKey, "");
	}

	/**
	 * Points every server URL of the configuration (AppHelper, ServerConfig and the flavour's
	 * flags) at host and saves host for the next start. A null or empty host changes nothing.
	 */
	public static void initInterfaceWithNewHost(Context context, String host) {
		if (host == null || "".equals(host.trim())) {
			return;
		}
		host = host.trim();
		// Only one trailing slash is dropped here, so "h//" becomes "h/". readServerUrl, by
		// contrast, drops them all.
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		String oldBase = ServerConfig.baseUrl;
		// When the base already equals host, no field is rewritten, but host is still saved below.
		if (oldBase != null && !oldBase.equals(host)) {
			for (Field field : AppHelper.class.getFields()) {
				int m = field.getModifiers();
				// Only public static non-final String fields are rewritten. Setting a final field
				// through reflection would throw.
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || field.getType() != String.class) {
					continue;
				}
				try {
					String value = (String) field.get(null);
					// The match is on text. With oldBase "A" and host "B", "A/img" becomes
					// "B/img", and "AX/img" becomes "BX/img" as well.
					if (value != null && value.startsWith(oldBase)) {
						field.set(null, host + value.substring(oldBase.length()));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// commit writes synchronously, so getLastHost sees the new host straight away.
		context.getSharedPreferences(hostPreferencesName, Context.MODE_PRIVATE).edit()
				.putString(lastHostKey, host).commit();
	}

	/** Keeps the browser mode the server gave for this app (1 shows the app as an H5 shop). */
	public static void saveH5Status(int browserMode) {
		// Unlike isTaokeH5, this does not check SpotLiveEngine.userInfo for null; a screen must
		// have been opened through openNextUi first.
		SpotLiveEngine.userInfo.edit().putInt(browserModeKey, browserMode).commit();
	}

	/** True for a taoke app whose saved browser mode is H5: it runs without tab bar and titles. */
	public static boolean isTaokeH5() {
		if (SpotLiveEngine.userInfo == null) {
			return false;
		}
		return SpotliveTabBarRootActivity.taokeApp() && SpotLiveEngine.userInfo.getInt(browserModeKey, 0) == 1;
	}

	/** Records the screen size; getRightSize and the layouts read it. */
	public static void setupScreenLayout(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	// ------------------------------------------------------------------ server

	/**
	 * Runs a request and returns its body: result code 0 with the body for HTTP 200, 1 with the
	 * status line or the error otherwise. The stored session cookies go with it, and the cookies
	 * the server sets are kept for the next requests. With a context and no network the request
	 * is not tried.
	 */
	public static AyResponse sendRequest(HttpUriRequest request, Context context) {
		// With a null context (sendGetRequest and uploads) the network check is skipped and the
		// request is always tried.
		if (context != null && APNType.getAPNType(context) == APNType.NoNet) {
			return new AyResponse(AyResponse.HTTP_REQUEST_FAILURE, "no network");
		}
		// A new client is made for each request. The shutdown in finally releases its connections
		// whatever the outcome.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ServerConfig.timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, ServerConfig.timeoutMillis);
		DalratorLoginAdapter.setHttpCookies(client, request.getURI().getHost());
		try {
			HttpResponse response = client.execute(request);
			// The body is read before the status is checked, so an error reply keeps its body.
			// Cookies are saved for every reply, not only for status 200.
			String body = readBody(response.getEntity());
			saveCookies(client);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				return new AyResponse(AyResponse.HTTP_REQUEST_OK, body);
			}
			AyLog.d(TAG, "status " + status + " for " + request.getURI());
			// Callers read an error reply's body (its "err" code), so it is kept when there is one.
			return new AyResponse(AyResponse.HTTP_REQUEST_FAILURE, body.isEmpty() ? response.getStatusLine().toString() : body);
		} catch (Exception e) {
			e.printStackTrace();
			// getMessage can be null; String.valueOf turns it into the text "null".
			return new AyResponse(AyResponse.HTTP_REQUEST_FAILURE, String.valueOf(e.getMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static AyResponse sendGetRequest(HttpGet httpGet) {
		return sendRequest(httpGet, null);
	}

	/**
	 * Posts params and files as multipart/form-data (each file under its fileName) and returns
	 * the reply as sendRequest does. A null file list sends the fields only.
	 */
	public static AyResponse sendUploadFileRequest(HttpPost httpPost, List<UploadFile> files,
			Map<String, String> params) {
		// A random boundary per request makes it unlikely to occur inside a field value or file.
		String boundary = "----AyBoundary" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes("UTF-8"));
					out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes("UTF-8"));
					// A null value is sent as the text "null".
					out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (UploadFile file : files) {
					// A caller may list a file that was never taken (no path): it is left out.
					File f = file.filePath == null ? null : new File(file.filePath);
					if (f == null || !f.exists()) {
						continue;
					}
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					out.write(("Content-Disposition: form-data; name=\"" + file.fileName + "\"; filename=\""
							+ f.getName() + "\"\r\n").getBytes("UTF-8"));
					out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
					// Each file is read fully into memory, so the request body is as large as all
					// the files together.
					FileInputStream in = new FileInputStream(f);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing boundary ends with "--" and is written even when there are no fields and
			// no files.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return new AyResponse(AyResponse.HTTP_REQUEST_FAILURE, String.valueOf(e.getMessage()));
		}
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		httpPost.setEntity(entity);
		return sendRequest(httpPost, null);
	}

	private static String readBody(HttpEntity entity) throws IOException {
		if (entity == null) {
			return "";
		}
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// DefaultHttpClient does not unzip replies on its own, so a gzip body is unpacked here.
		if (encoding != null && encoding.getValue().toLowerCase(Locale.US).contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The body is always decoded as UTF-8, whatever charset the reply names.
		return out.toString("UTF-8");
	}

	private static void saveCookies(DefaultHttpClient client) {
		List<Cookie> cookies = client.getCookieStore().getCookies();
		// A reply that sets no cookies leaves the saved cookie string unchanged.
		if (cookies.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			// Only name=value pairs are kept, joined with "; ". Domain, path and expiry are
			// dropped.
			sb.append(cookie.getName()).append("=").append(cookie.getValue());
		}
		DalratorLoginAdapter.initStaticCookies(sb.toString());
		DalratorLoginAdapter.saveCookieStr(sb.toString());
	}

	/** Queues a stored transaction for the server; its reply is handled by RequestProcessor. */
	public static void sendToServer(AyTransaction transaction) {
		SpotLiveEngine.spotliveModelHandler.postDataToServer(transaction);
	}

	/** Sends the transaction that a save*Json call stored under key. An unknown key sends nothing. */
	public static void sendToServer(String key) {
		AyTransaction transaction;
		synchronized (pendingTransactions) {
			// The transaction is removed as it is taken, so each key is sent at most once.
			transaction = pendingTransactions.remove(key);
		}
		if (transaction != null) {
			sendToServer(transaction);
		}
	}

	/**
	 * Stores json as a user message of this operation (1 form post, 8 share) and returns the key
	 * under which sendToServer finds its transaction.
	 */
	public static String saveJson(String json, int operation) {
		Long id = storeMessage(json, operation);
		return keepPending(new AyTransaction(id, null, operation));
	}

	/** As saveJson, for a dazibao post: its reply goes to dazibaoListener. */
	public static String saveDazibaoJson(String json, int operation, Long itemId, String dazibaoOperation,
			DazibaoListener dazibaoListener) {
		Long id = storeMessage(json, operation);
		return keepPending(new AyTransaction(id, operation, itemId, dazibaoOperation, dazibaoListener));
	}

	/** As saveJson, for a rating: its reply goes to ratingListener. */
	public static String saveRatingJson(String json, int operation, Long itemId, String ratingOperation,
			RatingListener ratingListener) {
		Long id = storeMessage(json, operation);
		return keepPending(new AyTransaction(id, operation, itemId, ratingOperation, ratingListener));
	}

	/** The JSON stored for the transaction's message, or null when it is gone. */
	public static String readJson(AyTransaction transaction) {
		// The survey id is the message row id that storeMessage returned.
		UserMessage message = SpotLiveEngine.userMessageDao.load(transaction.getSurveyId());
		return message == null ? null : message.getJson();
	}

	private static Long storeMessage(String json, int operation) {
		UserMessage message = new UserMessage(null, json, String.valueOf(operation));
		// insert returns the new row id. The transaction carries that id so that readJson can load
		// the JSON later.
		return SpotLiveEngine.userMessageDao.insert(message);
	}

	private static String keepPending(AyTransaction transaction) {
		String key = transaction.createKey();
		synchronized (pendingTransactions) {
			pendingTransactions.put(key, transaction);
		}
		return key;
	}

	/** Cancels a task still running; finished tasks and null are left alone. */
	public static void stopAsyncTask(AsyncTask<?, ?, ?> task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) also interrupts the thread running the task.
			task.cancel(true);
		}
	}

	// ------------------------------------------------------------------ strings and numbers

	/**
	 * The string resource named name; a bare name such as "_send_" is looked up as
	 * "R.string._send_". Returns "" when the app has no such string.
	 */
	public static String getTextFromResId(Context context, String name) {
		if (name == null) {
			return "";
		}
		String key = name.startsWith("R.") ? name : "R.string." + name;
		return getTextFromResId(context, ResourceIndex.getResourceId(key));
	}

	public static String getTextFromResId(Context context, int resId) {
		if (resId == 0) {
			return "";
		}
		return context.getResources().getString(resId);
	}

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** True when str parses as a JSON object. */
	public static boolean isJsonString(String str) {
		if (str == null) {
			return false;
		}
		try {
			new JSONObject(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** True when str parses as a JSON array. */
	public static boolean isJsonArrayString(String str) {
		if (str == null) {
			return false;
		}
		try {
			new JSONArray(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** defaultValue when str is null, empty or the text "null"; str otherwise. */
	public static String dealNullString(String str, String defaultValue) {
		// "null" counts as missing because a JSON null read with getString comes back as that
		// text.
		if (str == null || "".equals(str) || "null".equals(str)) {
			return defaultValue;
		}
		return str;
	}

	/** The digits (and decimal points) of str, in order: "10cm" gives "10", "138-0000" "1380000". */
	public static String getNumFromString(String str) {
		if (str == null) {
			return "";
		}
		// Every dot is kept, so "1.2.3" stays "1.2.3", which atod then reads as 0.
		return str.replaceAll("[^0-9.]", "");
	}

	/** The text as a number; null, empty or unparseable text gives 0. */
	public static double atod(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The amount with two decimals, e.g. 3 gives "3.00" and 2.345 gives "2.35". */
	public static String getShowDouble(double d) {
		// Going through String.valueOf gives BigDecimal the value 2.345 as written. new
		// BigDecimal(2.345) would hold the binary value just below it and round to 2.34.
		return new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The amount with three decimals, e.g. 0.1234 gives "0.123". */
	public static String getShowDouble3(double d) {
		return new BigDecimal(String.valueOf(d)).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** d rounded to two decimals. */
	public static double checkDouble(double d) {
		return checkDouble(d, 2);
	}

	/** d rounded half up to scale decimals, e.g. (4.55, 1) gives 4.6. */
	public static double checkDouble(double d, int scale) {
		return new BigDecimal(String.valueOf(d)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** d rounded to the nearest whole number. */
	public static int getIntFromDouble(double d) {
		return (int) Math.round(d);
	}

	/** The largest (max true) or smallest value of the list; 0 for an empty list. */
	public static int getYouNeedFromList(List<Integer> values, boolean max) {
		if (values == null || values.size() == 0) {
			return 0;
		}
		int result = values.get(0);
		for (Integer value : values) {
			if (max ? value > result : value < result) {
				result = value;
			}
		}
		return result;
	}

	/** A priority for a newly released entry that ranks it after the ones released before. */
	public static int getCustomPriority() {
		// Epoch seconds, so a later call never gives a smaller value. The cast overflows once the
		// seconds pass Integer.MAX_VALUE.
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/** The score with one decimal, e.g. 4.25 gives "4.3". */
	public static String getRatingKey(float score) {
		return new BigDecimal(String.valueOf(score)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** A rating stored as a percentage ("80") turned into stars out of five ("4.0"). */
	public static String getRightRatingScore(String rating) {
		double percent = Double.parseDouble(rating.trim());
		// The rating must be numeric text. Null or other text throws here, unlike getRightRating,
		// which reads it with atod. For example, "85" gives 4.25, which rounds to "4.3".
		return new BigDecimal(percent / 20d).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The star picture for a percentage rating: rating_star_0 to rating_star_5, by whole stars. */
	public static int getRightRating(String rating) {
		// 90 gives 4.5, which rounds to 5. Values outside 0 to 100 are clamped, so 130 still gives
		// rating_star_5.
		int stars = (int) Math.round(atod(rating) / 20d);
		stars = Math.max(0, Math.min(5, stars));
		return ResourceIndex.getResourceId("R.drawable.rating_star_" + stars);
	}

	/** The arrow shown at the right end of a row that opens another screen. */
	public static int getRightIconRes() {
		return ResourceIndex.getResourceId("R.drawable.vanilla_right");
	}

	/**
	 * One of three sizes by screen class, taken from the shorter screen side: small under 720 px,
	 * large over 1080 px, normal otherwise. A small or large size of 0 falls back to normal.
	 */
	public static float getRightSize(float normal, float small, float large) {
		// Before setupScreenLayout has run, the root activity's width is used as it is, without
		// taking the shorter side.
		int width = screenWidth > 0 ? screenWidth : SpotliveTabBarRootActivity.getScreenWidth();
		if (screenWidth > 0 && screenHeight > 0) {
			width = Math.min(screenWidth, screenHeight);
		}
		// An unknown width of 0 gives normal. Exactly 720 and exactly 1080 also give normal.
		if (width > 0 && width < 720 && small != 0) {
			return small;
		}
		if (width > 1080 && large != 0) {
			return large;
		}
		return normal;
	}

	// ------------------------------------------------------------------ dates

	/** Epoch seconds as "yyyy-MM-dd HH:mm"; text that is not a number is returned as it is. */
	public static String getDateFromTime(String seconds) {
		return getDateFromTime(seconds, "yyyy-MM-dd HH:mm");
	}

	/** Epoch seconds in the given pattern; text that is not a number is returned as it is. */
	public static String getDateFromTime(String seconds, String pattern) {
		if (seconds == null) {
			return "";
		}
		long s;
		try {
			// Parsed as a double, so "1700000000.5" and exponent forms are accepted; the fraction
			// is dropped.
			s = (long) Double.parseDouble(seconds.trim());
		} catch (NumberFormatException e) {
			return seconds;
		}
		// A new formatter per call, because SimpleDateFormat is not thread-safe. Locale only sets
		// the symbols; the device time zone is used.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(s * 1000L));
	}

	/** Epoch seconds as a plain date, "yyyy-MM-dd". */
	public static String getStandardDate(String seconds) {
		return getDateFromTime(seconds, "yyyy-MM-dd");
	}

	/**
	 * A local time "yyyy-MM-dd HH:mm:ss" (or without seconds, or a date alone) as epoch seconds;
	 * 0 when it does not parse.
	 */
	public static long getTime_long(String time) {
		if (time == null) {
			return 0;
		}
		// Longest pattern first. Parsing does not need the whole text, so "yyyy-MM-dd" would
		// accept a full time and silently drop the hours.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime() / 1000L;
			} catch (java.text.ParseException e) {
				// tried with the next, shorter pattern
			}
		}
		AyLog.d(TAG, "not a time: " + time);
		return 0;
	}

	/** Whole days from start to end, e.g. a birth date to a chosen date. */
	public static int getGapCount(Date start, Date end) {
		long startDay = startOfDay(start);
		long endDay = startOfDay(end);
		// Rounding absorbs days of 23 or 25 hours where the clock shifts, so whole days still come
		// out.
		return (int) Math.round((endDay - startDay) / (24d * 3600d * 1000d));
	}

	private static long startOfDay(Date date) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	// ------------------------------------------------------------------ item values

	/** True when the item asks for its title to be hidden (hideTitle "1"). */
	public static boolean hideTitle(Item item) {
		return item != null && Item.Title_Hide.equals(item.getHideTitle());
	}

	/** The "phone" of the item's options JSON; "" when there is none. */
	public static String getPhone(Item item) {
		return getOptionsValue(item, "phone");
	}

	/** The "address" of the item's options JSON; "" when there is none. */
	public static String getAddress(Item item) {
		return getOptionsValue(item, "address");
	}

	/** The shipping fee of a goods item ("postage" in its options); "0" when none is set. */
	public static String getThePostage(Item item) {
		String postage = getOptionsValue(item, "postage");
		return "".equals(postage) ? "0" : postage;
	}

	/** The sale start of a goods item in epoch seconds ("startTime" in its options). */
	public static String getStartTime(Item item) {
		return getOptionsValue(item, "startTime");
	}

	/** The sale end of a goods item in epoch seconds ("endTime" in its options). */
	public static String getEndTime(Item item) {
		return getOptionsValue(item, "endTime");
	}

	private static String getOptionsValue(Item item, String key) {
		if (item == null || !isJsonString(item.getOptions())) {
			return "";
		}
		try {
			JSONObject options = new JSONObject(item.getOptions());
			if (options.has(key)) {
				// Trimmed first, so a value of " null " also counts as missing.
				return dealNullString(options.getString(key).trim(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The web address the item opens ("url" in its options JSON), as stored; "" when none. */
	public static String getUrl(Item item) {
		return getOptionsValue(item, "url");
	}

	/** True when text is a web address (http or https). */
	public static boolean checkUrl(String text) {
		if (text == null) {
			return false;
		}
		// WEB_URL alone accepts addresses without a scheme; the prefix check turns those down.
		return android.util.Patterns.WEB_URL.matcher(text.trim()).matches()
				&& (text.trim().startsWith("http://") || text.trim().startsWith("https://"));
	}

	/**
	 * True when socialId and provider are those of the signed-in user, so the screen may offer
	 * to edit or delete what that user wrote.
	 */
	public static boolean isCurrentUser(String socialId, String provider) {
		UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
		if (user == null || socialId == null) {
			return false;
		}
		// A null provider matches the signed-in user whatever their provider is.
		return socialId.equals(user.getSocialId())
				&& (provider == null || provider.equals(user.getProvider()));
	}

	/**
	 * Checks a Chinese licence plate: a province character, a letter, then five letters or
	 * digits (six for new-energy plates). A wrong plate is reported with a toast.
	 */
	public static boolean checkCarNumber(Context context, String carNumber) {
		// Trimmed and upper-cased before matching, so lower-case letters pass. A valid plate has 7
		// or 8 characters in all.
		boolean right = carNumber != null
				&& carNumber.trim().toUpperCase(Locale.US)
						.matches("^[\u4e00-\u9fa5][A-Z][A-Z0-9]{5,6}$");
		if (!right) {
			showToast("车牌号格式不正确", context);
		}
		return right;
	}

	// ------------------------------------------------------------------ images

	/** The request state of one image: its id, native flag ("0"/"1"), screen size key and kind. */
	public static PostImageState getImagePis(String id, String ayNative, String size, String type) {
		PostImageState pis = new PostImageState();
		pis.setId(id);
		pis.setAyNative(ayNative);
		pis.setSize(size);
		pis.setType(type);
		return pis;
	}

	/**
	 * The URL of an item image on the image service. The image state and the image time go in
	 * the query, so a changed image gets a new URL (and cache entry); the parent item, when
	 * given, scopes the image to its level.
	 */
	public static String makeImageUrl(Item parentItem, String time, PostImageState pis) {
		StringBuilder url = new StringBuilder(imageQuery(pis, time));
		if (parentItem != null && parentItem.getItemId() != null) {
			// pid is added only when the parent item has an id.
			url.append("&pid=").append(parentItem.getItemId());
		}
		return url.toString();
	}

	/** The URL of a merchant (cloud) image, a product, booth or avatar picture. */
	public static String makeMerchantsImageUrl(String time, PostImageState pis) {
		return imageQuery(pis, time) + "&repo=merchants";
	}

	private static String imageQuery(PostImageState pis, String time) {
		StringBuilder url = new StringBuilder(ServerConfig.imageUrl);
		url.append("?id=").append(encode(pis.getId()));
		url.append("&native=").append(encode(pis.getAyNative()));
		url.append("&size=").append(encode(pis.getSize()));
		url.append("&type=").append(encode(pis.getType()));
		url.append("&t=").append(encode(time));
		return url.toString();
	}

	private static String encode(String value) {
		// A null value becomes an empty parameter; the key itself still appears in the URL.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The original size of the item's image, read from its screen_dpi ("640x480", "640_480" or
	 * {"w":640,"h":480}); 0 x 0 when the item does not say.
	 */
	public static DownloadImageSize getDownloadImageSizeFromItem(Item item) {
		DownloadImageSize size = new DownloadImageSize();
		if (item == null || item.getScreen_dpi() == null) {
			return size;
		}
		// The first two numbers found are taken as width then height. A text with one number
		// leaves h at 0, and the image then shows square.
		Matcher m = Pattern.compile("\\d+").matcher(item.getScreen_dpi());
		if (m.find()) {
			size.w = Integer.parseInt(m.group());
			if (m.find()) {
				size.h = Integer.parseInt(m.group());
			}
		}
		return size;
	}

	/** The size to show the item's image at width: the height keeps the image's aspect ratio. */
	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndWidth(int width, Item item) {
		DownloadImageSize size = getDownloadImageSizeFromItem(item);
		return sizeForWidth(width, size.w, size.h);
	}

	/** The size to show the item's image inside a width x width box, keeping its aspect ratio. */
	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndHeight(int width, Item item) {
		DownloadImageSize size = getDownloadImageSizeFromItem(item);
		return sizeInBox(width, size.w, size.h);
	}

	public static BitmapDisplaySize getBitmapDisplaySizeFromMerchantsImageAndWidth(int width, MerchantsImage image) {
		return sizeForWidth(width, image == null ? 0 : image.width, image == null ? 0 : image.height);
	}

	public static BitmapDisplaySize getBitmapDisplaySizeFromMerchantsImageAndHeight(int width, MerchantsImage image) {
		return sizeInBox(width, image == null ? 0 : image.width, image == null ? 0 : image.height);
	}

	/** width wide; an image of unknown size is shown square. */
	private static BitmapDisplaySize sizeForWidth(int width, int imageW, int imageH) {
		BitmapDisplaySize displaySize = new BitmapDisplaySize();
		displaySize.setWidth(width);
		// Integer arithmetic: width 300 for a 640x480 image gives height 225.
		displaySize.setHeight(imageW > 0 && imageH > 0 ? width * imageH / imageW : width);
		return displaySize;
	}

	/** The longer side becomes side; an image of unknown size is shown square. */
	private static BitmapDisplaySize sizeInBox(int side, int imageW, int imageH) {
		BitmapDisplaySize displaySize = new BitmapDisplaySize();
		if (imageW <= 0 || imageH <= 0) {
			displaySize.setWidth(side);
			displaySize.setHeight(side);
		} else if (imageW >= imageH) {
			displaySize.setWidth(side);
			// Side 300 for a 640x480 image gives 300x225.
			displaySize.setHeight(side * imageH / imageW);
		} else {
			// Side 300 for a 480x640 image gives 225x300.
			displaySize.setWidth(side * imageW / imageH);
			displaySize.setHeight(side);
		}
		return displaySize;
	}

	/** The tab bar drawables loaded for the tab item, or null when it has none. */
	public static HomeTabBarDrawable getHomeTabBarDrawable(Long itemId) {
		if (SpotliveTabBarRootActivity.tabBarDrawables == null) {
			return null;
		}
		return SpotliveTabBarRootActivity.tabBarDrawables.get(itemId);
	}

	/**
	 * bitmap scaled to width x height; with one side 0 that side follows the aspect ratio, e.g.
	 * 200x100 to (50, 0) gives 50x25.
	 */
	public static Bitmap getAyBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (width <= 0 && height <= 0)) {
			return bitmap;
		}
		if (height <= 0) {
			height = width * bitmap.getHeight() / bitmap.getWidth();
		} else if (width <= 0) {
			width = height * bitmap.getWidth() / bitmap.getHeight();
		}
		// A side that computes to 0, such as a very thin image scaled down, returns the original
		// bitmap.
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The width x height part of bitmap starting at x, y. */
	public static Bitmap cutBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/** bitmap as a JPEG of at most maxKb kilobytes (quality lowered step by step), decoded again. */
	public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The size is compared in whole kilobytes. Quality stops at 10 even if the image is still
		// larger than maxKb.
		while (out.toByteArray().length / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Decodes the image file, sampled down so that it is not much larger than reqWidth x reqHeight. */
	public static Bitmap decodeSampleBitmapFromUri(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Powers of two, while both halves still reach the request. For example, 4000x3000
			// asked for 1000x750 gives a sample of 4.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Writes bitmap as a JPEG to dir + name (dir ends with "/"), creating dir when needed. */
	public static void cacheBitmap(String dir, String name, Bitmap bitmap) {
		writeBitmap(new File(dir), name, bitmap, Bitmap.CompressFormat.JPEG);
	}

	/** Saves bitmap as a PNG named name in the folder path and tells the user where it went. */
	public static void savePhotoToSDCard(Context context, String path, String name, Bitmap bitmap) {
		if (bitmap == null) {
			showToast(getTextFromResId(context, "_save_failed_"), context);
			return;
		}
		boolean saved = writeBitmap(new File(path), name, bitmap, Bitmap.CompressFormat.PNG);
		showToast(saved ? path + "/" + name : getTextFromResId(context, "_save_failed_"), context);
	}

	private static boolean writeBitmap(File dir, String name, Bitmap bitmap, Bitmap.CompressFormat format) {
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// The quality of 90 applies to JPEG only; PNG is lossless and ignores it.
			bitmap.compress(format, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, because File.delete fails on a folder that is not empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/** The rotation the camera preview needs for the activity's current screen rotation. */
	public static int getPreviewDegree(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 90;
		case Surface.ROTATION_90:
			return 0;
		case Surface.ROTATION_180:
			return 270;
		case Surface.ROTATION_270:
			return 180;
		default:
			return 0;
		}
	}

	// ------------------------------------------------------------------ views

	/** A copy of the drawable resource resId, size x size pixels, ready for setCompoundDrawables. */
	public static Drawable setDrawableSize(Context context, int resId, int size) {
		return setDrawableSize(context, context.getResources().getDrawable(resId), size);
	}

	public static Drawable setDrawableSize(Context context, Drawable drawable, int size) {
		if (drawable != null) {
			drawable.setBounds(0, 0, size, size);
		}
		return drawable;
	}

	/** Applies one text color and size to every view of the list. */
	public static void setTextViewsSizeAndColor(List<TextView> views, int color, float size) {
		for (TextView view : views) {
			view.setTextColor(color);
			view.setTextSize(size);
		}
	}

	public static void setEditTextsSizeAndColor(List<EditText> views, int color, float size) {
		for (EditText view : views) {
			view.setTextColor(color);
			view.setTextSize(size);
		}
	}

	/** Gives a list inside a scroll view the height of all its rows, so it shows them all. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There are n - 1 dividers between n rows; an empty list gets height 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Drops the backgrounds and image drawables of view and everything in it, to free memory. */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// AdapterView is left out because its removeAllViews throws UnsupportedOperationException.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideSoftInputWindow(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** The height of the system status bar in pixels, 0 when the system does not say. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	// ------------------------------------------------------------------ web views

	/**
	 * Sets up a web view for the app's pages: JavaScript, DOM storage, the no-network client
	 * (images load once the page is in), the signed-in session's cookies for the server and,
	 * with zoom, pinch zoom over a page fitted to the width.
	 */
	public static void initWebView(WebView webView, Context context, boolean zoom) {
		initWebView(webView, context, zoom, null);
	}

	public static void initWebView(WebView webView, Context context, boolean zoom,
			NoNetWebViewClient.LoadWebViewListener listener) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLoadsImagesAutomatically(false);
		settings.setSupportZoom(zoom);
		settings.setBuiltInZoomControls(zoom);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(zoom);
		settings.setLoadWithOverviewMode(zoom);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		NoNetWebViewClient client = new NoNetWebViewClient();
		client.setLoadWebViewListener(listener);
		webView.setWebViewClient(client);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// the pages' callers sync the cookies through CookieSyncManager, which must exist first
		CookieSyncManager.createInstance(context.getApplicationContext());
		String cookies = DalratorLoginAdapter.getCookieLastSave();
		if (cookies != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// setCookie takes one cookie per call, so the saved "a=1; b=2" string is split.
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().length() > 0) {
					// The cookies are set for ServerConfig.baseUrl only. Pages on other hosts do
					// not get them.
					cookieManager.setCookie(ServerConfig.baseUrl, cookie.trim());
				}
			}
		}
	}

	/** For bundled pages: file access on, network loads off. */
	public static void setLocalWebSettings(WebSettings settings) {
		settings.setAllowFileAccess(true);
		settings.setBlockNetworkLoads(true);
		settings.setLoadsImagesAutomatically(true);
	}

	/** The page text size in percent, 100 being normal. */
	public static void updateTextSize(WebSettings settings, int percent) {
		settings.setTextZoom(percent);
	}

	public static void loadDataWithBaseURL(WebView webView, String html) {
		loadDataWithBaseURL(webView, html, null);
	}

	public static void loadDataWithBaseURL(WebView webView, String html, String baseUrl) {
		// With a null base URL the page has no server origin, so relative links and images in it
		// do not resolve.
		webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}

	/** Takes the web view out of its layout and destroys it. */
	public static void clearWebView(WebView webView, ViewGroup layout) {
		if (webView == null) {
			return;
		}
		// Loading is stopped and the view is taken out of its layout before destroy, so no parent
		// keeps a destroyed view.
		webView.stopLoading();
		if (layout != null) {
			layout.removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}

	/** Empties the web views' page cache and their database files. */
	public static void clearWebViewCache(Context context) {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		deleteFile(new File(context.getCacheDir(), "webviewCache"));
		deleteFile(new File(context.getCacheDir(), "org.chromium.android_webview"));
	}

	/**
	 * Keeps the web view framework from holding an activity's WindowManager: the static config
	 * callback of the old WebView (API 16 and lower) is pointed at windowManager, or cleared with
	 * null.
	 */
	public static void setConfigCallback(WindowManager windowManager) {
		try {
			// Each lookup depends on the one before it. On a web view without these fields, the
			// first missing one throws and the catch below ends the method.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			if (configCallback == null) {
				return;
			}
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// Newer web views have no such callback, so there is nothing to release.
		}
	}

	/**
	 * The page with the item's description: its description URL (on the server when relative),
	 * asked for width pixels when width is above 0. "" when the item has none.
	 */
	public static String makeDescWebViewUrl(Item item, int width) {
		if (item == null || TextUtils.isEmpty(item.getDesc_url()) || "null".equals(item.getDesc_url())) {
			return "";
		}
		String url = item.getDesc_url().trim();
		if (!url.contains("://")) {
			// A relative path gets the server base and exactly one "/", so "a/b" and "/a/b" give
			// the same URL.
			url = ServerConfig.baseUrl + (url.startsWith("/") ? "" : "/") + url;
		}
		if (width > 0) {
			url = url + (url.contains("?") ? "&" : "?") + "width=" + width;
		}
		return url;
	}
}
