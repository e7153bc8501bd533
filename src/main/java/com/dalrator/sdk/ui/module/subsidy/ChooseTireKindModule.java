/*
 * Shows a tire-kind picker above a product list that is filled by a merchant query. setAndStart
 * loads the item and the saved car, splits the car's kinds into selectKinds, builds the layout,
 * and then fills the brand popup. Picking a listed kind, composing a custom kind with the three
 * wheel-backed fields, or changing the brand each calls getCategoryData with offset -1, which
 * replaces allProducts. Scrolling to the end calls it with the lowest loaded priority, which
 * appends to allProducts. The goods adapter, the price sort and the goods click handler all work
 * on that one list, so it must be handed to the adapter again after each replacement.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.merchants.MerchantsBasePrice;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.wheel.adapters.AbstractWheelTextAdapter;
import com.dalrator.sdk.ui.view.wheel.widget.OnWheelScrollListener;
import com.dalrator.sdk.ui.view.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTireKindModule extends SpotliveModule {

	/**
	 * These label pieces are joined to build the price and brand header texts.
	 */
	private static final String priceTxt = "价格";
	private static final String priceOrder_A = "(从低到高)";
	private static final String priceOrder_Desc = "(从高到低)";
	private static final String brandsTxt = "品牌";

	/**
	 * These are the values of currentChoose; they tell the wheel's OK handler which of kuan, bi or
	 * zhijing receives the picked entry.
	 */
	private static final int choose_kuan = 0;
	private static final int choose_bi = 1;
	private static final int choose_zhijing = 2;

	/**
	 * Holds the products the goods list shows. A fresh query replaces the reference and paging
	 * appends to it.
	 */
	private List<MerchantsProduct> allProducts;
	private TireKindAdapter kindAdapter;

	private AyListView ayListView;
	private SaveLocalCarInfo selectCar;
	private List<String> selectKinds;
	private RelativeLayout mainLayout;
	private RefreshListView goodsListView;
	private ExplorerGoodsAdapter explorerGoodsAdapter;

	/**
	 * Holds the list position of the last visible row, set by onScroll and compared with the
	 * adapter count to trigger paging.
	 */
	private int lastItem;
	boolean priceOrderByDesc = false;
	int txtSize = AppHelper.defaultSpacing - 2;

	/**
	 * Holds the kind last queried, reused when the brand changes or another page loads; it stays
	 * null until a kind is chosen.
	 */
	String currentKinds = null;

	LinearLayout searchKindLayout;
	ImageView luntaiCustomBg;
	TextView customTitle;

	private String keyWords;

	TextView kuan;
	TextView bi;
	TextView zhijing;

	TextView wheelOk;
	WheelView wheelView;

	TireAttrAdapter attrAdapter;

	LinearLayout typeLayout;

	TextView pricePoint;
	TextView brandPoint;

	/**
	 * The wheel's selected index is used directly to index whichever of these arrays was last set
	 * on attrAdapter by a tap on the matching field.
	 */
	String[] kuanArray = new String[] { "145", "155", "165", "175", "185",
			"195", "205", "215", "225", "235", "245", "255", "265", "275",
			"285", "295", "305", "30x9.5", "310", "315", "32x11.5", "335",
			"33x12.5", "37x12.5" };
	String[] biArray = new String[] { "10.5", "25", "30", "35", "40", "45",
			"50", "55", "60", "65", "70", "75", "80", "85" };
	String[] zhijingArray = new String[] { "12C", "13", "13C", "13LT", "14",
			"15", "15C", "16", "16C", "17", "18", "19", "20", "21", "22" };

	/**
	 * With -1 no case in the OK handler matches, so OK only hides the wheel.
	 */
	private int currentChoose = -1;

	OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};

	TextView kindsHead;

	/**
	 * Stays null until a brand is picked from the popup. initKeyWords leaves it out when it is
	 * null, empty or the 全部 entry.
	 */
	String currentBrand;
	private MerchantsTask mt;

	TireTypePopWindow typePopWindow;

	/**
	 * Filled from the item's option7. Popup positions index straight into this list.
	 */
	List<String> brands;

	public ChooseTireKindModule(Context context) {
		super(context);
		this.typePopWindow = new TireTypePopWindow(context);
		this.brands = new ArrayList<String>();
		this.allProducts = new ArrayList<MerchantsProduct>();
	}

	/**
	 * Builds the keywords, then runs a MerchantsTask with the transaction id, 7, the keywords and
	 * the offset. An offset of -1 marks a fresh query, and any other value is a paging offset.
	 */
	private void getCategoryData(String baseKeyWords, final int offsetId) {
		initKeyWords(baseKeyWords);
		mt = new MerchantsTask(context, "" + transaction.getTransactionId(),
				7, keyWords, offsetId);
		// Passes false to hideDialog for a fresh query and true when paging.
		if (offsetId == -1)
			mt.hideDialog(false);
		else
			mt.hideDialog(true);
		mt.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				// When paging, the parsed products are appended so that rows already shown keep
				// their positions.
				if (offsetId != -1) {
					List<MerchantsProduct> getDatas = MerchantsProduct.getMerchantsProductsFromStr(getGoodsStr(result));
					for (MerchantsProduct mp : getDatas) {
						allProducts.add(mp);
					}
				} else {
					// A fresh query swaps in a new list, so the adapter has to be pointed at it
					// again below.
					allProducts = MerchantsProduct.getMerchantsProductsFromStr(getGoodsStr(result));
				}

				// The check uses the merged total, so an empty extra page does not bring up the
				// no-data layout while earlier products remain.
				if (allProducts.size() == 0) {
					showNodataLayout();
					setNodataDesc("没有找到指定的商品");
				} else
					hideNodataLayout();
				explorerGoodsAdapter.setMdatas(allProducts);
				explorerGoodsAdapter.notifyDatas();
			}

			@Override
			public void onFailed() {
			}
		});
		mt.execute();
	}

	/**
	 * Returns the "options" string of the JSON response. It returns null when that key is absent
	 * or the text does not parse, and that null is passed on to the product parser.
	 */
	private String getGoodsStr(String datas) {
		String mData = null;
		try {
			JSONObject _mDatas = new JSONObject(datas);
			if (_mDatas.has("options")) {
				mData = _mDatas.getString("options");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}

	/**
	 * A null brand returns allProducts itself rather than a new list. Any other brand yields a new
	 * list of products whose brand matches exactly, and products with a null brand are left out.
	 */
	private List<MerchantsProduct> getMerchantsProductsFromBrand(String brand) {
		List<MerchantsProduct> brandProducts;
		if (brand == null) {
			brandProducts = allProducts;
		} else {
			brandProducts = new ArrayList<MerchantsProduct>();
			for (MerchantsProduct product : allProducts) {
				String productBrand = product.getBrand();
				if (productBrand != null && productBrand.equals(brand)) {
					brandProducts.add(product);
				}
			}
		}
		return brandProducts;
	}

	private void initKindsListViewHeadView() {
		kindsHead = new TextView(context);
		// The header row is a twelfth of the screen height; for example, 1920 gives 160 px.
		AbsListView.LayoutParams hp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SpotliveTabBarRootActivity.getScreenHeight() / 12);
		kindsHead.setLayoutParams(hp);
		kindsHead.setText("请选择轮胎型号");
		kindsHead.setBackgroundColor(getResources()
				.getColor(
						ResourceIndex
								.getResourceId("R.color.login_china_bg_color")));
		kindsHead.setTextSize(txtSize);
		kindsHead.setTextColor(ThemeColors.mediumGray);
		kindsHead.setGravity(Gravity.CENTER);
	}

	/**
	 * Returns early when the panel is already gone. The views are hidden only when the slide-out
	 * ends, so the animation stays visible, and fillAfter holds the final frame until then.
	 */
	private void hideWheel() {
		if (bottomWheelLayout.getVisibility() == View.GONE)
			return;
		Animation a = AnimationTools.outToBottomAnimation();
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bottomWheelLayout.setVisibility(View.GONE);
				wheelView.setVisibility(View.GONE);
				wheelOk.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		bottomWheelLayout.startAnimation(a);
	}

	OnItemClickListener kindsItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position includes header rows, so they are subtracted. A tap on the header gives
			// a negative index and is ignored.
			int mposition = position - ayListView.getHeaderViewsCount();
			if (mposition < 0)
				return;
			// Choosing a kind runs a fresh query for it and hides the search panel.
			currentKinds = selectKinds.get(mposition);
			getCategoryData(currentKinds, -1);
			searchKindLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Looks up the wheel views inside mainLayout, so it must run after mainLayout is inflated.
	 */
	private void initBottomWheel() {
		bottomWheelLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.bottom_wheel_layout"));
		wheelOk = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.choose_tire_attr_ok"));
		// The OK row is a twelfth of the screen height and its padding is a sixth of that; for
		// example, 1920 gives 160 px with 26 px padding.
		int height = SpotliveTabBarRootActivity.getScreenHeight() / 12;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		wheelOk.setLayoutParams(lp);
		wheelOk.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		int padding = height / 6;
		wheelOk.setPadding(padding, padding, padding, padding);
		wheelOk.setTextSize(txtSize);
		wheelOk.setTextColor(ThemeColors.tangerine);
		wheelOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentChoose) {
				case choose_kuan:
					kuan.setText(kuanArray[wheelView.getCurrentItem()]);
					break;
				case choose_bi:
					bi.setText(biArray[wheelView.getCurrentItem()]);
					break;
				case choose_zhijing:
					zhijing.setText(zhijingArray[wheelView.getCurrentItem()]);
					break;
				}
				hideWheel();
			}
		});
		wheelView = (WheelView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.choose_tire_attr_wheel"));
		wheelView.addScrollingListener(onWheelScrollListener);
		wheelView.setWheelForeground(ResourceIndex
				.getResourceId("R.drawable.bg_tran_bian_gray"));
		wheelView.setWheelBackground(ResourceIndex
				.getResourceId("R.drawable.bg_white_no_bian"));
		attrAdapter = new TireAttrAdapter(context);
		// The wheel panel takes 4/9 of the screen height and is pinned to the parent's bottom; for
		// example, 1920 gives 853 px.
		int bottomHeight = SpotliveTabBarRootActivity.getScreenHeight() * 4 / 9;
		RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bottomHeight);
		bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomWheelLayout.setLayoutParams(bottomLp);
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are rate-limited by AvoidDoubleClick. The wheel is hidden when the
				// clicked view's id is none of the three wheel ids.
				if (!AvoidDoubleClick.clickAble())
					return;
				int id = v.getId();
				if (id != ResourceIndex
						.getResourceId("R.id.bottom_wheel_layout")
						&& id != ResourceIndex
								.getResourceId("R.id.choose_tire_attr_ok")
						&& id != ResourceIndex
								.getResourceId("R.id.choose_tire_attr_wheel")) {
					hideWheel();
				}
			}
		});
	}

	/**
	 * Full-width semicolons are turned into ASCII ones before splitting, so either separator
	 * works; for example, "A；B;C" gives A, B and C. Brands are appended without clearing the list
	 * first. typeLayout must already exist, and it is hidden when no brand was added, which
	 * includes the case of a null item.
	 */
	private void initBrands(Item item) {
		if (item != null) {
			String brandsStr = item.getOption7() == null ? null : item.getOption7().replaceAll("；", ";");
			if (brandsStr != null && !brandsStr.equals("")) {
				String[] sp = brandsStr.split(";");
				for (String ss : sp) {
					brands.add(ss);
				}
				typePopWindow.addItems(brands);
			}
		}
		if (brands.size() == 0) {
			typeLayout.setVisibility(View.GONE);
		} else {
			typeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Joins the base kind, the fixed tire word and the brand with semicolons. For example, base
	 * "205/55R16" and brand "X" give "205/55R16;轮胎;X". A null base starts the string at 轮胎.
	 */
	private void initKeyWords(String baseKeyWords) {
		StringBuffer sb = new StringBuffer();
		if (baseKeyWords != null) {
			sb.append(baseKeyWords + ";");
		}
		sb.append("轮胎");
		if (currentBrand != null && !"".equals(currentBrand)
				&& !"全部".equals(currentBrand)) {
			sb.append(";" + currentBrand);
		}
		keyWords = sb.toString();
	}

	OnItemClickListener goodsItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!AvoidDoubleClick.clickAble())
				return;
			// Header rows are subtracted from the position. A bad index or a failing lookup
			// throws, the exception is swallowed, and the tap does nothing.
			int mPosition = position - goodsListView.getHeaderViewsCount();
			try {
				// goods id
				MerchantsProduct.showProductDetailsById(context, allProducts.get(mPosition).getId() + "");
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The header view is built first because it is added to ayListView further down. The inflated
	 * layout is attached to currentLayout before the wheel lookups, which search inside it.
	 */
	private void initMainLayout() {
		initKindsListViewHeadView();
		mainLayout = (RelativeLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.choose_tirekind"), null);
		currentLayout.addView(mainLayout, params);
		initBottomWheel();

		searchKindLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_search_layout"));

		// The search icon is a square a fifth of the screen width across, centred horizontally.
		LinearLayout.LayoutParams searchP = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 5,
				SpotliveTabBarRootActivity.getScreenWidth() / 5);
		searchP.gravity = Gravity.CENTER_HORIZONTAL;
		luntaiSearch = (ImageView) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_custom_search"));
		luntaiSearch.setImageResource(ResourceIndex
				.getResourceId("R.drawable.yangche_luntai_search"));
		luntaiSearch.setLayoutParams(searchP);
		luntaiSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				String kuanS = kuan.getText().toString().trim();
				String biS = bi.getText().toString().trim();
				String zhijingS = zhijing.getText().toString().trim();
				// All three fields must be filled in; otherwise a toast is shown and no query
				// runs.
				if (kuanS.equals("") || biS.equals("") || zhijingS.equals("")) {
					Toast.makeText(context, "请输入自定义轮胎型号",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Composes the kind from the three fields; for example, "205", "55" and "16" give
				// "205/55R16".
				currentKinds = kuanS + "/" + biS + "R" + zhijingS;
				getCategoryData(currentKinds, -1);
				searchKindLayout.setVisibility(View.GONE);
			}
		});

		luntaiCustomBg = (ImageView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_custom_bg"));
		customTitle = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_custom"));
		customTitle.setTextSize(txtSize);
		customTitle.setTextColor(ThemeColors.mediumGray);
		LinearLayout.LayoutParams customTitleP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				SpotliveTabBarRootActivity.getScreenHeight() / 12);
		customTitle.setLayoutParams(customTitleP);

		int width = SpotliveTabBarRootActivity.getScreenWidth();

		// Sizes are scaled from the screen width with integer division. For a width of 1080, the
		// background is 1080 by 531, and each field is 229 by 117 with a left margin of 93, or 104
		// for the third field.
		int height = width * 611 / 1242;
		FrameLayout.LayoutParams tempP = new FrameLayout.LayoutParams(width,
				height);
		luntaiCustomBg.setLayoutParams(tempP);

		LinearLayout.LayoutParams tempP2 = new LinearLayout.LayoutParams(
				width * 264 / 1242, width * 135 / 1242);
		tempP2.leftMargin = width * 107 / 1242;

		LinearLayout.LayoutParams tempP3 = new LinearLayout.LayoutParams(
				width * 264 / 1242, width * 135 / 1242);
		tempP3.leftMargin = width * 107 / 1242;

		LinearLayout.LayoutParams tempP4 = new LinearLayout.LayoutParams(
				width * 264 / 1242, width * 135 / 1242);
		tempP4.leftMargin = width * 120 / 1242;

		kuan = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.choose_tirekind_custom_1"));
		bi = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.choose_tirekind_custom_2"));
		zhijing = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.choose_tirekind_custom_3"));

		kuan.setClickable(true);
		kuan.setEnabled(true);
		kuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field records which one is being edited, shows the wheel, then puts its
				// array into the shared adapter. It sets the adapter again so the wheel reloads
				// the new item count.
				currentChoose = choose_kuan;
				showWheel();
				attrAdapter.setCurrentArray(kuanArray);
				wheelView.setViewAdapter(attrAdapter);
			}
		});
		bi.setClickable(true);
		bi.setEnabled(true);
		bi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentChoose = choose_bi;
				showWheel();
				attrAdapter.setCurrentArray(biArray);
				wheelView.setViewAdapter(attrAdapter);
			}
		});
		zhijing.setClickable(true);
		zhijing.setEnabled(true);
		zhijing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentChoose = choose_zhijing;
				showWheel();
				attrAdapter.setCurrentArray(zhijingArray);
				wheelView.setViewAdapter(attrAdapter);
			}
		});

		kuan.setTextSize(txtSize);
		bi.setTextSize(txtSize);
		zhijing.setTextSize(txtSize);

		kuan.setLayoutParams(tempP2);
		bi.setLayoutParams(tempP3);
		zhijing.setLayoutParams(tempP4);

		typeLayout = (LinearLayout) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_typelayout"));
		pricePoint = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_price_order"));
		brandPoint = (TextView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_price_brand"));

		pricePoint.setTextSize(txtSize);
		brandPoint.setTextSize(txtSize);

		// Sets the starting label from priceOrderByDesc, which is false at this point.
		if (priceOrderByDesc) {
			pricePoint.setText(priceTxt + priceOrder_Desc);
		} else {
			pricePoint.setText(priceTxt + priceOrder_A);
		}
		pricePoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips priceOrderByDesc, rewrites the label, and sorts allProducts in
				// place. The sort gets byAsc true when the flag was true before the tap, and false
				// otherwise. The adapter is then refreshed from the same list.
				if (priceOrderByDesc) {
					priceOrderByDesc = false;
					pricePoint.setText(priceTxt + priceOrder_Desc);
					insertSort(allProducts, true);
				} else {
					priceOrderByDesc = true;
					pricePoint.setText(priceTxt + priceOrder_A);
					insertSort(allProducts, false);
				}
				explorerGoodsAdapter.setMdatas(allProducts);
				explorerGoodsAdapter.notifyDatas();
			}
		});
		brandPoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens only when it holds at least one entry.
				if (typePopWindow.getSize() != 0)
					typePopWindow.showAsDropDown(typeLayout);
			}
		});
		typePopWindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the current brand again just closes the popup. A new brand updates the
				// label and runs a fresh query on currentKinds, which may still be null.
				String brand = brands.get(position);
				if (currentBrand != null && currentBrand.equals(brand)) {
					typePopWindow.dismiss();
					return;
				}
				currentBrand = brand;
				brandPoint.setText(brandsTxt + "(" + currentBrand + ")");
				typePopWindow.dismiss();
				getCategoryData(currentKinds, -1);
			}
		});

		ayListView = (AyListView) findViewById(
				mainLayout,
				ResourceIndex
						.getResourceId("R.id.choose_tirekind_list"));
		ayListView.addHeaderView(kindsHead);

		goodsListView = (RefreshListView) findViewById(
				mainLayout,
				ResourceIndex.getResourceId("R.id.choose_tirekind_goodslist"));
		explorerGoodsAdapter = new ExplorerGoodsAdapter();
		explorerGoodsAdapter.setMdatas(allProducts);
		goodsListView.setAdapter(explorerGoodsAdapter);
		goodsListView.setOnItemClickListener(goodsItemListener);

		goodsListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads the next page when lastItem equals the adapter count and scrolling
						// has come to rest.
						if (lastItem == explorerGoodsAdapter.getCount()
								&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// load more, using the lowest loaded priority as offset
							int tempPri = 0;
							for (MerchantsProduct goods : allProducts) {
								int priority = goods.getPriority();
								if (tempPri == 0) {
									tempPri = priority;
								}
								tempPri = tempPri < priority ? tempPri : priority;
							}
							getCategoryData(currentKinds, tempPri);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Converts the scroll window into the list position of its last row; for
						// example, first 4 with 6 visible gives 9.
						lastItem = (firstVisibleItem + visibleItemCount - 1);
						Log.d("StoreInfo", "lastItem:" + lastItem);
					}
				});

		// With no kinds from the saved car, the kind list gets no adapter and the title prompts
		// the user to choose a car. Otherwise the kinds are listed and become clickable.
		if (selectKinds.size() == 0) {
			customTitle
					.setText("在首页选择车型后将自动匹配轮胎类型");
		} else {
			customTitle.setText("搜索其他型号");
			kindAdapter = new TireKindAdapter();
			ayListView.setAdapter(kindAdapter);
			ayListView.setOnItemClickListener(kindsItemListener);
		}
	}

	/**
	 * selectCar stays null when no local cars are saved, which leaves selectKinds empty.
	 */
	private void initSelectCar() {
		List<SaveLocalCarInfo> cars = SaveLocalCarInfo
				.getLocalCarsList(context);
		if (cars.size() > 0)
			selectCar = SaveLocalCarInfo.getSelectCars(cars);
	}

	/**
	 * Insertion sort done in place by swapping neighbours. With byAsc true, an element moves left
	 * while its price is greater than its left neighbour's, so [10,30,20] becomes [30,20,10]. With
	 * byAsc false, it moves left while its price is lower, giving [10,20,30]. Equal prices,
	 * compared exactly, move the element with the higher priority left. A null default price on
	 * either side stops that element where it is. getPricing() is called on every element without
	 * a null check.
	 */
	public static void insertSort(List<MerchantsProduct> list, boolean byAsc) {
		int length = list.size();
		for (int i = 1; i < length; i++) {
			for (int j = i; j > 0; j--) {
				boolean hasIn = false;

				MerchantsProduct j_product = list.get(j);
				MerchantsProduct left_j_product = list.get(j - 1);
				MerchantsBasePrice j_mbp = j_product.getPricing().getDefaultPrice();
				MerchantsBasePrice left_j_mbp = left_j_product.getPricing().getDefaultPrice();

				if (j_mbp == null || left_j_mbp == null) {
				} else {
					if (byAsc) {
						if (j_mbp.price > left_j_mbp.price) {
							hasIn = true;
						} else if (j_mbp.price - left_j_mbp.price == 0) {
							if (j_product.getPriority() > left_j_product.getPriority()) {
								hasIn = true;
							}
						}
					} else {
						if (j_mbp.price < left_j_mbp.price) {
							hasIn = true;
						} else if (j_mbp.price - left_j_mbp.price == 0) {
							if (j_product.getPriority() > left_j_product.getPriority()) {
								hasIn = true;
							}
						}
					}
				}

				if (hasIn) {
					MerchantsProduct temp = list.get(j);
					list.set(j, list.get(j - 1));
					list.set(j - 1, temp);
				} else
					break;
			}
		}
	}

	/**
	 * Each row is a bare TextView showing one kind string. getItem returns the position and every
	 * id is 0.
	 */
	class TireKindAdapter extends BaseAdapter {

		int textSize = AppHelper.defaultSpacing - 1;
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 45;

		@Override
		public int getCount() {
			return selectKinds.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup arg2) {
			ViewHolder vh;
			// A recycled row reuses its holder from the tag, so only the text is reset.
			if (view == null) {
				vh = new ViewHolder();
				vh.kind = new TextView(context);
				vh.kind.setGravity(Gravity.CENTER_HORIZONTAL);
				view = vh.kind;
				vh.kind.setPadding(pad, pad, pad, pad);
				vh.kind.setTextSize(textSize);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.kind.setText(selectKinds.get(i));
			return view;
		}
	}

	class ViewHolder {
		TextView kind;
	}

	/**
	 * mDatas must be set before the list asks for a count, because getCount reads it without a
	 * check. The icon is a quarter of the screen width with a minimum height of 4/5 of that; for
	 * example, 1080 gives 270 by 216.
	 */
	class ExplorerGoodsAdapter extends BaseAdapter {

		List<MerchantsProduct> mDatas;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minIconHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams currentIconP;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(
				iconWidth, minIconHeight);
		int layoutPad;

		public ExplorerGoodsAdapter() {
			minIconP.gravity = Gravity.CENTER;
			layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			MyViewHolder mvh;
			if (view == null) {
				mvh = new MyViewHolder();
				view = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.choose_tirekind_goods_item"),
						null);
				view.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
				mvh.siv = (SpotliveImageView) view
						.findViewById(ResourceIndex
								.getResourceId("R.id.goods_item_icon"));
				mvh.name = (TextView) view.findViewById(ResourceIndex
						.getResourceId("R.id.goods_item_name"));
				mvh.desc = (TextView) view.findViewById(ResourceIndex
						.getResourceId("R.id.goods_item_desc"));
				mvh.currentPrice = (TextView) view
						.findViewById(ResourceIndex
								.getResourceId("R.id.goods_item_price"));
				mvh.yuanjia = (TextView) view
						.findViewById(ResourceIndex
								.getResourceId("R.id.goods_item_price_yuanjia"));

				mvh.yuanjia.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

				mvh.name.setTextSize(txtSize);
				mvh.desc.setTextSize(txtSize - 2);
				mvh.currentPrice.setTextSize(txtSize);
				mvh.currentPrice.setTextColor(ThemeColors.scarletRed);

				mvh.name.setLines(2);
				mvh.desc.setSingleLine();

				view.setBackgroundResource(ResourceIndex
						.getResourceId("R.drawable.listview_bg_item"));
				view.setTag(mvh);
			} else {
				mvh = (MyViewHolder) view.getTag();
			}

			MerchantsProduct product = mDatas.get(i);

			String goodsName = product.getName();
			mvh.name.setVisibility(View.VISIBLE);
			mvh.name.setText(goodsName);

			String currentPrice = "";
			String originalPrice = "";
			// Without a default price, the current price shows a fixed text and the original price
			// stays empty, so yuanjia is hidden. A retail price of zero is shown as the RMB sign
			// plus "0.0".
			MerchantsBasePrice mbp = product.getPricing().getDefaultPrice();
			if (mbp != null) {
				currentPrice = ShoppingPeople.RMB + mbp.price;
				if (mbp.manufacturerRetailPrice - 0.0 == 0) {
					originalPrice = ShoppingPeople.RMB + "0.0";
				} else {
					originalPrice = ShoppingPeople.RMB + mbp.manufacturerRetailPrice;
				}
			} else {
				currentPrice = "未设置";
			}

			if (!currentPrice.equals("")) {
				mvh.currentPrice.setVisibility(View.VISIBLE);
				mvh.currentPrice.setText(currentPrice);
			}
			if (!originalPrice.equals("")) {
				mvh.yuanjia.setVisibility(View.VISIBLE);
				mvh.yuanjia.setText(originalPrice);
			} else {
				mvh.yuanjia.setVisibility(View.GONE);
			}

			MerchantsImage icon = null;
			List<MerchantsImage> mis = product.getProductImgs();
			// Uses the first product image. Its display height at iconWidth sets the icon's
			// height, and any height below minIconHeight is raised to the minimum layout.
			if (mis.size() > 0) {
				icon = mis.get(0);
			}
			if (icon != null) {
				int iconHeight = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(iconWidth, icon).getHeight();
				if (iconHeight < minIconHeight)
					mvh.siv.setLayoutParams(minIconP);
				else {
					currentIconP = new LinearLayout.LayoutParams(iconWidth,
							iconHeight);
					mvh.siv.setLayoutParams(currentIconP);
				}
				MerchantsImage.showPimgthumb(icon, mvh.siv);
			} else {
				// When there is no image, a placeholder is shown and the icon keeps whatever
				// layout params it already has.
				mvh.siv.setImageResource(AppHelper.noImageResId);
			}
			return view;
		}

		public void notifyDatas() {
			notifyDataSetChanged();
		}

		public void setMdatas(List<MerchantsProduct> mDatas) {
			this.mDatas = mDatas;
		}
	}

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView desc;
		TextView currentPrice;
		TextView yuanjia;

		PostImageState pis;
	}

	ImageView luntaiSearch;
	LinearLayout bottomWheelLayout;

	/**
	 * setCurrentArray must be called before the wheel is given this adapter, because the item
	 * count and texts read currentArray. getItemText returns an empty string, and the real text is
	 * set in getItem.
	 */
	class TireAttrAdapter extends AbstractWheelTextAdapter {

		String[] currentArray;

		protected TireAttrAdapter(Context context) {
			super(context, ResourceIndex
					.getResourceId("R.layout.choose_tire_attr"), 0);
			setItemTextResource(ResourceIndex
					.getResourceId("R.id.tire_attr"));
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tv = (TextView) view.findViewById(ResourceIndex
					.getResourceId("R.id.tire_attr"));
			tv.setTextColor(ThemeColors.mediumGray);
			tv.setTextSize(txtSize + 2);
			tv.setText(currentArray[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return currentArray.length;
		}

		public void setCurrentArray(String[] currentArray) {
			this.currentArray = currentArray;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}

	/**
	 * The order matters here. selectCar must be loaded before getSearchGoodsType reads it,
	 * selectKinds must be filled before initMainLayout checks its size, and initBrands needs the
	 * typeLayout that initMainLayout finds.
	 */
	@Override
	public void setAndStart(AyTransaction at) {
		this.transaction = at;
		this.item = MousekeTools.getItemFromItemId(
				transaction.getTransactionId(), transaction.getParentId());
		initSelectCar();
		getSearchGoodsType();
		initMainLayout();
		if (item != null) {
			titleName = item.getTitle();
			initBrands(item);
		}
	}

	/**
	 * Reuses the list if it exists, clearing it first, then fills it by splitting the car's
	 * trimmed kinds on ";". A missing car or blank kinds leaves it empty.
	 */
	private void getSearchGoodsType() {
		if (selectKinds == null) {
			selectKinds = new ArrayList<String>();
		} else {
			selectKinds.clear();
		}
		if (selectCar != null) {
			String kindsStr = selectCar.kinds == null ? null : selectCar.kinds.trim();
			AyLog.d("getCategoryData", "kindsStr => " + kindsStr);
			if (kindsStr != null && !kindsStr.equals("")) {
				String[] sp = kindsStr.split(";");
				for (String ss : sp) {
					selectKinds.add(ss);
				}
			}
		}
	}

	/**
	 * Returns early when the panel is already visible, so tapping another field only swaps the
	 * array. The views are made visible before the slide-in starts, so the panel shows while it
	 * animates.
	 */
	private void showWheel() {
		if (bottomWheelLayout.getVisibility() == View.VISIBLE)
			return;
		Animation a = AnimationTools.inFromBottomAnimation();
		a.setFillAfter(true);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		bottomWheelLayout.setVisibility(View.VISIBLE);
		wheelView.setVisibility(View.VISIBLE);
		wheelOk.setVisibility(View.VISIBLE);
		bottomWheelLayout.startAnimation(a);
	}

}
