/*
 * Shows one merchant's detail screen: a header with photo, name, location, contact and label sits
 * above a list of that merchant's products, and a favorite toggle appears in the title bar when
 * the current app is Miaomu. setAndStart resolves the merchant id, builds the layout, wires the
 * favorite button and then requests the merchant data. On success the first merchant returned
 * fills the header and the product list, and the user's saved favorites are fetched. Favorites are
 * held as one comma-separated id string that is rewritten whole on each toggle, so a toggle waits
 * until the saved string has loaded.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsAddress;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class MMMerchantsDetailsModule extends SpotliveModule {
	private MMMerchantsProductAdapter productAdapter;
	private LinearLayout mainLayout;
	/**
	 * Replaced by updateUi with the merchant's own product list; the item click handler indexes
	 * into this list, so it has to be the same list the adapter shows.
	 */
	private List<com.dalrator.sdk.beans.merchants.MerchantsProduct> products = new ArrayList<MerchantsProduct>();
	TextView headLable;
	LinearLayout addressLayout;
	SpotliveImageView headIcon;
	TextView headCity;
	TextView headName;
	TextView headPhone;
	TextView headAddress;
	TextView headNavi;
	TextView hasData;
	TextView headIconCount;
	RelativeLayout headIconLayout;
	SpotliveImageView callIcon;
	/**
	 * Both zero means no usable location, and the address tap then does nothing; they stay zero
	 * when the address has no parsable coordinates.
	 */
	private double lat = 0, lon = 0;
	private String phoneNumber;
	/**
	 * Static, so the value is shared by every instance; setAndStart only looks up an id when this
	 * is still null, so an id set earlier keeps being used.
	 */
	public static String merchantsId;
	private LinearLayout.LayoutParams head_icon_p, call_icon_p;
	private Merchants currentMerchants;
	private CollectionOperator operator;
	/**
	 * Never changed in this class; the same value goes into the built collection and into
	 * sendRequest.
	 */
	private String currentOperation = "write";
	private List<ShunfengcheCollection> requestCollections;
	private List<ShunfengcheCollection> responseCollections;
	/**
	 * Comma-separated merchant ids, "" when there are none, for example "3,7".
	 */
	private String favoriteBoothIds = "";
	/**
	 * Set on the first successful favorites fetch; until then a favorite tap only records itself
	 * in favoriteAfterLoad and starts a fetch.
	 */
	private boolean favoritesLoaded = false;
	private boolean favoriteAfterLoad = false;

	public MMMerchantsDetailsModule(Context context) {
		super(context);
		// Square head icon a sixth of the screen width and call icon a fifteenth; a 1080 px wide
		// screen gives 180 px and 72 px.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		head_icon_p = new LinearLayout.LayoutParams(width, width);
		int call_width = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		call_icon_p = new LinearLayout.LayoutParams(call_width, call_width);

		listView = new RefreshListView(context);
		requestCollections = new ArrayList<ShunfengcheCollection>();
		responseCollections = new ArrayList<ShunfengcheCollection>();
		operator = new CollectionOperator(context);
		operator.hideDialog(true);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(
				context,
				ResourceIndex
						.getResourceId("R.layout.mm_merchants_details"), null);
		// Stays hidden until updateUi has a merchant to show.
		mainLayout.setVisibility(View.GONE);
		// Added as an unselectable list header, so it scrolls with the products and counts in
		// getHeaderViewsCount.
		listView.addHeaderView(mainLayout, null, false);
		currentLayout.addView(listView, params);
		headIconLayout = (RelativeLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_icon_layout"));
		headIconCount = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_icon_count"));
		headIconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Taps made before the merchant has loaded are ignored.
				if (currentMerchants == null) {
					return;
				}
				MousekeTools.showBigPicture(context,
						currentMerchants.getImages(), 0);
			}
		});
		hasData = (TextView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.mm_merchants_tishi"));
		hasData.setText("暂无商品信息");
		hasData.setTextColor(Color.GRAY);
		headIcon = (SpotliveImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_icon"));
		callIcon = (SpotliveImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_call_icon"));
		headName = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_name"));
		headCity = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_city"));
		headPhone = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_phone"));
		headAddress = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_address"));
		headNavi = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_navi"));
		headLable = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.mm_merchants_head_lable"));
		addressLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.mm_merchants_head_address_layout"));

		headName.setTextColor(ThemeColors.mediumGray);
		headCity.setTextColor(ThemeColors.mediumGray);
		headPhone.setTextColor(ThemeColors.mediumGray);
		headAddress.setTextColor(ThemeColors.mediumGray);
		headNavi.setTextColor(ThemeColors.mediumGray);
		headLable.setTextColor(ThemeColors.mediumGray);
		productAdapter = new MMMerchantsProductAdapter(products);
		productAdapter.showRightIcon();
		listView.setAdapter(productAdapter);
		headIconLayout.setLayoutParams(head_icon_p);
		headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		callIcon.setLayoutParams(call_icon_p);
		headNavi.setText("导航 >");

		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// The exact point (0, 0) is treated as no location, so navigation is not started.
				if ((lat - 0 == 0. && lon - 0 == 0.)) {
					return;
				}
				MapNaviTools.startNavi(context, lat, lon);
			}
		});
		callIcon.setImageResource(ResourceIndex.getResourceId("R.drawable.phone_marchants"));
		callIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// No call dialog when the address gave no phone number.
				if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
					return;
				}
				AyDialog.showCallPhoneDialog(context, phoneNumber);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// List positions include header rows, so they are shifted to index products; with
				// one header, position 3 becomes product 2, and a negative result means a header
				// was tapped.
				position = position - listView.getHeaderViewsCount();
				if (position >= 0) {
					MMtools.displayMMProductDetails(context,
							currentMerchants, products.get(position));
				}
			}
		});
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		String name = "商家详情";
		setTitle(name);

		// The item's option8 is read only when no id is set yet; it is parsed as a JSON array and
		// its first element is the id. A parse error or an empty array leaves the id null, and
		// getMerchantsData then shows a message and the no-data layout.
		if (null == merchantsId) {
			Item currentItem = MousekeTools.getItemFromItemId(
					transaction.getTransactionId(), transaction.getParentId());
			if (currentItem != null) {
				String option8 = currentItem.getOption8();
				try {
					JSONArray jsonArray = new JSONArray(option8);
					int length = jsonArray.length();
					if (length > 0) {
						merchantsId = jsonArray.getString(0);
					}

				} catch (Exception e) {
				}
			}
		}

		// Must run before getMerchantsData, because updateUi writes into the header views created
		// here.
		initMainLayout();
		editQrcodeToFavorite();
		getMerchantsData(false);
	}

	private boolean needFavorite() {
		return CurrentApp.currentAppIsMiaomu();
	}

	private void editQrcodeToFavorite() {
		if (!needFavorite()) {
			return;
		}
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setImageResource(ResourceIndex
				.getResourceId("R.drawable.favorite_flyer_icon"));
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				favoriteProduct();
			}
		});
	}

	/**
	 * Toggles the current merchant in the local id string, switches the title icon at once, and
	 * then sends the whole string as a single write. Both result callbacks are empty, so the local
	 * string and the icon are left as set here whatever the server answers.
	 */
	private void favoriteProduct() {
		// merchant data may not have been loaded yet
		if (currentMerchants == null) {
			return;
		}
		// saved favorites must be known before the whole list is rewritten; the tap is
		// carried out once they have loaded
		if (!favoritesLoaded) {
			favoriteAfterLoad = true;
			getCollections();
			return;
		}
		// With saved ids "3,7", merchant 7 is removed to give "3", while merchant 9 is added to
		// give "3,7,9".
		boolean currentHasBeFavorite = currentHasBeFavorite();
		if (currentHasBeFavorite) {
			favoriteBoothIds = aftreRemoveCurrentId(currentMerchants.getId() + "");
			title_qrcode.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_flyer_icon"));
		} else {
			favoriteBoothIds = aftreAddCurrentId(currentMerchants.getId() + "");
			title_qrcode.setImageResource(ResourceIndex
					.getResourceId("R.drawable.favorite_success"));
		}

		ShunfengcheCollection shunfengcheCollection = ShunfengcheCollection
				.getLazyBossBoothFavoriteCollection(favoriteBoothIds,
						currentOperation);
		// Cleared first so that only this one collection goes into the request.
		requestCollections.clear();
		requestCollections.add(shunfengcheCollection);

		String collectionsStr = ShunfengcheCollection
				.getEntity(requestCollections);
		operator.sendRequest(collectionsStr, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String jsonStr) {

					}

					@Override
					public void onFailed(String jsonStr) {
					}
				});
	}

	/**
	 * Splits on commas and compares whole tokens, so id "12" does not match a saved "112".
	 */
	private boolean currentHasBeFavorite() {
		if (favoriteBoothIds.equals("")) {
			return false;
		}
		if (currentMerchants == null) {
			return false;
		}
		boolean contains = false;
		String currentId = currentMerchants.getId() + "";
		String[] favoriteIds = favoriteBoothIds.split(",");
		List<String> favoriteIdsList = Arrays.asList(favoriteIds);

		contains = favoriteIdsList.contains(currentId);
		return contains;
	}

	/**
	 * List.remove(Object) drops only the first equal entry; the rest are joined back with commas,
	 * and "" is returned when none remain. From "5,8" removing "5" gives "8".
	 */
	private String aftreRemoveCurrentId(String currentId) {
		String favoriteProduct = favoriteBoothIds;
		String[] favoriteProducts = favoriteProduct.split(",");
		favoriteProduct = "";
		List<String> myList = new ArrayList<String>();
		for (String singleProductId : favoriteProducts) {
			myList.add(singleProductId);
		}

		myList.remove(currentId);
		int size = myList.size();
		if (size == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				sb.append(myList.get(i));
			} else {
				sb.append("," + myList.get(i));
			}
		}
		favoriteProduct = sb.toString();

		return favoriteProduct;
	}

	private String aftreAddCurrentId(String currentId) {
		List<String> myList = new ArrayList<String>();
		// The empty string is handled apart because "".split(",") yields one empty element, which
		// would produce ",9" instead of "9".
		if (favoriteBoothIds.equals("")) {
			myList.add(currentId);
		} else {
			String[] favoriteProductIds = favoriteBoothIds.split(",");
			for (String singleId : favoriteProductIds) {
				myList.add(singleId);
			}
			myList.add(currentId);
		}
		int size = myList.size();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				sb.append(myList.get(i));
			} else {
				sb.append("," + myList.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Loads the user's saved collections, takes the booth-favorite value, sets the title icon to
	 * match and replays a pending tap. It returns without loading when the user is not logged in
	 * or the app is not Miaomu, and onFailed does nothing, so favoritesLoaded stays false and the
	 * next tap fetches again.
	 */
	private void getCollections() {
		if (!DalratorLoginAdapter.hasLogin()) {
			return;
		}
		if (!needFavorite()) {
			return;
		}
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

			@Override
			public void onSuccess(String jsonStr) {
				responseCollections.clear();
				responseCollections = ShunfengcheCollection
						.getShunfengcheCollections(jsonStr);
				// Set before any pending tap is replayed, so favoriteProduct goes ahead instead of
				// fetching again.
				favoritesLoaded = true;

				// With no saved collections the id string keeps its current value and the icon is
				// not changed.
				if (responseCollections.size() == 0) {
					if (favoriteAfterLoad) {
						favoriteAfterLoad = false;
						favoriteProduct();
					}
					return;
				}
				// Only the first booth-favorite collection is used.
				for (ShunfengcheCollection singleCollection : responseCollections) {
					if (singleCollection.isLazyBossBoothFavoriteCollection()) {
						favoriteBoothIds = singleCollection.getValue();
						break;
					}
				}
				boolean currentHasBeFavorite = currentHasBeFavorite();
				if (currentHasBeFavorite) {
					title_qrcode.setImageResource(ResourceIndex
							.getResourceId("R.drawable.favorite_success"));
				} else {
					title_qrcode.setImageResource(ResourceIndex
							.getResourceId("R.drawable.favorite_flyer_icon"));
				}
				// The pending tap runs after the icon shows the saved state, so it toggles from
				// that state; the flag is cleared first so it runs only once.
				if (favoriteAfterLoad) {
					favoriteAfterLoad = false;
					favoriteProduct();
				}
			}

			@Override
			public void onFailed(String jsonStr) {

			}
		});
	}

	private void getMerchantsData(boolean hideDialog) {
		// Reached when neither the static id nor the item's option8 supplied an id.
		if (null == merchantsId) {
			AyDialog.showSimpleMsgOnlyOk(context, "merchantsId == null");
			showNodataLayout();
			return;
		}

		MerchantsTask merchantsTask = new MerchantsTask(context, merchantsId, 4,
				null, -1);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onSuccess(String jsonStr) {
				String merchantsStr = MerchantsFragment
						.getMerchantsJsonStr(jsonStr);
				List<Merchants> merchantsList = Merchants
						.getMerchants(merchantsStr);
				// Only the first merchant in the response is shown; an empty result shows the
				// no-data layout.
				if (merchantsList.size() > 0) {
					currentMerchants = merchantsList.get(0);
					titleName = currentMerchants.getName();
					updateUi();
					// Favorites are fetched only now, because checking them needs the merchant's
					// id.
					getCollections();
				} else {
					showNodataLayout();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailed() {

			}
		});
		merchantsTask.executeFirst(taskTag);
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		setTitle("商家详情");
	}

	/**
	 * Shows the "no products" hint when the product list is null or empty and hides it otherwise.
	 */
	private void checkData() {
		if (null == products || products.size() <= 0) {
			hasData.setVisibility(View.VISIBLE);
		} else {
			hasData.setVisibility(View.GONE);
		}

	}

	private void updateUi() {
		// Placeholder is set first so the view never shows a stale image while the thumbnail
		// loads.
		headIcon.setImageResource(AppHelper.noImageResId);
		if (null == currentMerchants) {
			checkData();
			return;
		}
		mainLayout.setVisibility(View.VISIBLE);
		int merchantsImageSize = currentMerchants.getImages().size();
		headIconCount.setText(merchantsImageSize + "张图片");
		MerchantsImage merchantsImage = currentMerchants.getFirstImg();
		if (merchantsImage != null) {
			MerchantsImage.showPimgthumb(merchantsImage, headIcon);
		} else {
			headIcon.setImageResource(AppHelper.noImageResId);
		}
		headName.setText(currentMerchants.getName());
		MerchantsAddress address = currentMerchants.getFirstAddress();
		if (address != null) {
			String province = address.province;
			String city = address.city;

			headCity.setText(province + city);

			String tel = address.contactTelephone;
			// The raw number is kept for the call dialog before it is decorated for display; "123"
			// is shown as "  (123)".
			phoneNumber = tel;
			if (!TextUtils.isEmpty(tel)) {
				tel = "  (" + tel + ")";
			}
			String name = address.getContactName();

			headPhone.setText("联系人：" + name + tel);
			headAddress.setText(address.streetAddress);
			// A parse failure leaves the previous values, which are zero at first; if only the
			// longitude fails, the latitude has already been updated.
			try {
				lat = Double.parseDouble(address.latitude);
				lon = Double.parseDouble(address.longitude);
			} catch (Exception e) {
			}
		}
		String lable = currentMerchants.getLable();
		if (lable.equals("")) {
			lable = "暂无";
		}
		headLable.setText(lable);

		// The field is replaced as well as the adapter's data, so item clicks index the same list
		// that is displayed.
		products = currentMerchants.getAllCloudProducts();
		if (null != products) {
			productAdapter.setProducts(products);
			productAdapter.notifyDataSetChanged();
		}
		hasSlideLayout.fullScroll(ScrollView.FOCUS_UP);
		checkData();
	}

}
