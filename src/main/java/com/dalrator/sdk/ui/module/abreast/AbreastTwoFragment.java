/*
 * Shows one category's products in a two-column grid with pull-to-refresh and load-more, and each
 * cell has a button that adds its product to the shopping cart. onCreate reads the category from
 * the "option8" argument and builds the layout and adapter. onCreateView then either restores that
 * category's product list and next page from the static caches in ProductsCateModule, or requests
 * the first page. Each request goes through getProducts, which takes its page from currentState;
 * the response passes through notifySuccessResult or notifyFailedResult into the adapter, and then
 * afterOperationList ends the pull gesture.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask.ResponseListener;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastTwoFragment extends ProductFragment {
	private String option8;
	/**
	 * First element of the option8 JSON array, used as the key into the shared caches; it stays
	 * null if option8 does not parse or the array is empty.
	 */
	private String cateId;

	/**
	 * Cell sizes come from the enclosing fragment's gridview_item_img_w, so initGridViewW must run
	 * before this adapter is built; initMainLayout calls it before initGridView.
	 */
	class BluetwinsAdapter extends BaseAdapter {

		Context context;
		List<MerchantsProduct> products;
		int count;
		LinearLayout.LayoutParams layoutParams;
		AbsListView.LayoutParams layoutParams_mainlayout;
		LinearLayout.LayoutParams titleP;
		RelativeLayout.LayoutParams addP;
		int titleHeight;

		public BluetwinsAdapter(Context context) {
			super();
			this.context = context;
			// Starts as a square of gridview_item_img_w; setShow replaces it with a height taken
			// from the first product's image.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);

			products = new ArrayList<MerchantsProduct>();
			// One seventh of the screen width, e.g. 1080 px gives 154 px.
			titleHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;

			// When currentAppIsYuemei() is true the title wraps its content; otherwise it gets the
			// fixed height, and getView limits it to two ellipsized lines.
			if (CurrentApp.currentAppIsYuemei()) {
				titleP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				titleP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						titleHeight);
			}

			// Square add button of one fifteenth of the screen width (1080 px gives 72 px), pinned
			// to the right edge of its RelativeLayout parent.
			final int addSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
			addP = new RelativeLayout.LayoutParams(addSize, addSize);
			addP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		}

		@Override
		public int getCount() {
			count = products.size();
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			// Only freshly inflated cells are looked up and styled here; recycled cells get their
			// holder back from the tag, so every per-product value is set after this branch.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.jdshop_fragment_item"), null);
				vh.add = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_image_add"));
				vh.add.setImageResource(ResourceIndex
						.getResourceId("R.drawable.jdshop_add"));
				vh.siv = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_image"));
				vh.siv.setLayoutParams(layoutParams);
				vh.add.setLayoutParams(addP);
				vh.title = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_title"));
				if (!CurrentApp.currentAppIsYuemei()) {
					vh.title.setLines(2);
					vh.title.setEllipsize(TextUtils.TruncateAt.END);
				}
				// titleP is one object shared by every cell, so each inflation sets the same
				// gravity on it again.
				titleP.gravity = Gravity.CENTER_VERTICAL;
				vh.title.setLayoutParams(titleP);
				vh.subtitle = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_subtitle"));
				vh.currentPrice = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_price_discount"));
				vh.oldPrice = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_price_original"));
				vh.priceLayout = (RelativeLayout) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.jdshop_price_layout"));

				// The original price is drawn struck through but is hidden just below, so only the
				// current price shows.
				vh.oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				vh.title.setTextColor(ThemeColors.mediumGray);
				vh.subtitle.setTextColor(ThemeColors.mediumGray);
				vh.oldPrice.setTextColor(Color.GRAY);
				vh.currentPrice.setTextColor(ThemeColors.scarletRed);

				vh.oldPrice.setVisibility(View.GONE);
				vh.add.setVisibility(View.VISIBLE);
				vh.subtitle.setVisibility(View.GONE);
				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();
			// position indexes straight into products, which is the showProducts list handed over
			// through setProducts.
			MerchantsProduct product = products.get(position);
			MerchantsImage mi = product.getFirstImg();
			MerchantsImage.showPimgthumb(mi, vh.siv);
			String title = product.getName();
			vh.title.setText(title);
			// The old price uses getShowPrice and the current price uses getSellPrice, and both
			// are prefixed with ShoppingPeople.RMB.
			String oldPrice = ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(product.getShowPrice());
			String currentPrice = ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(product.getSellPrice());
			vh.oldPrice.setText(oldPrice);
			vh.currentPrice.setText(currentPrice);
			// The listener is made again on every bind so it captures this cell's position, and it
			// reads the product only at click time.
			vh.add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Goods goods = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(products.get(position),
									null);
					// Use the minimum purchase quantity when stock is not enough for one
					int minBuyQty = ShoppingPeople.shoppingPeople.qtyIsEnough(goods) ? 1
							: goods.qtyAbove;
					// A qtyAbove of 0 still puts one unit in the cart. For example, if qtyIsEnough
					// is false and qtyAbove is 3, three units are added.
					goods.setGoodsNum(minBuyQty == 0 ? 1 : minBuyQty);
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods);
					// The badge is refreshed only when the owner supplied a button through
					// setShoppingCatView.
					ShoppingCatButton scb = getShoppingCat();
					if (scb != null) {
						scb.updateShoppingCatNum();
					}
				}
			});
			// Returning true marks the long press as handled, so it is not passed on to the grid.
			vh.add.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					return true;
				}
			});
			return convertView;
		}

		public void setProducts(List<MerchantsProduct> products) {
			// The reference itself is stored, so later changes to showProducts appear here after
			// notifyDataSetChanged.
			this.products = products;
			setShow();
		}

		public void setShow() {
			// With no products, the previous layoutParams are kept.
			if (products.size() == 0)
				return;
			// Size the item images after the first product's image
			MerchantsImage firstImg = products.get(0).getFirstImg();
			if (firstImg != null) {
				// getView applies layoutParams only when it inflates a cell, so this new height
				// affects cells created afterwards.
				int height = MousekeTools
						.getBitmapDisplaySizeFromMerchantsImageAndWidth(
								gridview_item_img_w, firstImg).getHeight();
				layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
						height);
			}
		}
	}

	/**
	 * Cached in each cell's tag so getView looks its views up only once.
	 */
	class ViewHolder {
		SpotliveImageView siv, add;
		TextView title, subtitle, currentPrice, oldPrice;
		RelativeLayout priceLayout;
	}

	private BluetwinsAdapter bluetwinsAdapter;

	/**
	 * The state chooses the page in getCurrentPage and the finish call in afterOperationList.
	 */
	private static final int REFRESH = 0x01;
	private static final int LoadMore = 0x02;
	private int currentState = REFRESH;
	/**
	 * After a refresh nextPage becomes firstPage + 1, which is 2.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;

	private int verticalSpacing;
	private int gridview_item_img_w;

	PullableHeaderGridView gridView;
	PullToRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// ProductsCateModule.getFragment always sets this bundle before attaching the fragment.
		option8 = arg.getString("option8");
		// Input that is not a JSON array is ignored and leaves cateId null.
		try {
			JSONArray jsonArray = new JSONArray(option8);
			if (jsonArray.length() > 0)
				cateId = jsonArray.getString(0);
		} catch (Exception e) {
		}
		// The lists are created only once, and the cache restore and responses refill them in
		// place.
		if (showProducts == null)
			showProducts = new ArrayList<MerchantsProduct>();
		if (allProducts == null)
			allProducts = new ArrayList<MerchantsProduct>();
		// The layout and adapter are built here, before onCreateView, which needs bluetwinsAdapter
		// and returns this same mainLayout.
		initMainLayout();
		// ProductsCateModule sets toTop through setToTop before the fragment is attached, so the
		// value is known here.
		if (toTop)
			addMove2TopBtn(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridView.setSelection(0);
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Restore the cached page and products of this category if present
		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			nextPage = ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			// A copy is taken before clearing because the cached list can be this very
			// showProducts object, which notifySuccessResult stores; clearing it first would empty
			// the source.
			List<MerchantsProduct> products = new ArrayList<MerchantsProduct>(
					ProductsCateModule.cacheProducts.get(cateId));
			showProducts.clear();
			allProducts.clear();
			for (MerchantsProduct product : products) {
				showProducts.add(product);
				allProducts.add(product);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			afterOperationList(null);
		} else {
			// Nothing is cached, so page firstPage is fetched with the dialog shown and no pull
			// layout to finish.
			getProducts(false, null);
		}
		return mainLayout;
	}

	/**
	 * REFRESH always asks for page 1. LoadMore asks for nextPage: after a refresh it requests 2,
	 * and if that page returns products the next load asks for 3.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	RelativeLayout mainLayout;

	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				ResourceIndex.getResourceId("R.layout.pull_grid_layout"),
				null);
		refreshLayout = (PullToRefreshLayout) mainLayout
				.findViewById(ResourceIndex.getResourceId("R.id.refresh_view"));
		refreshLayout.setBackgroundColor(ThemeColors.paleGray);
		// The grid gets three quarters of the screen; ProductsCateModule gives the remaining
		// quarter to its category list.
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4;
		// This must come before initGridView so the spacing and item width exist when the adapter
		// is built.
		initGridViewW(screenWidth);
		refreshLayout.setOnRefreshListener(new MyListener());
		gridView = (PullableHeaderGridView) refreshLayout
				.findViewById(ResourceIndex.getResourceId("R.id.content_view"));
		initGridView();
	}

	private void initGridView() {
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		bluetwinsAdapter = new BluetwinsAdapter(getActivity());
		gridView.setAdapter(bluetwinsAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// AvoidDoubleClick.clickAble gates repeated taps, and the product id is passed as
				// a string.
				if (AvoidDoubleClick.clickAble())
					MerchantsProduct.showProductDetailsById(getActivity(), ""
							+ showProducts.get(position).getId());
			}
		});
	}

	private void initGridViewW(int screenWidth) {
		// There are three gaps: left padding, the middle gap and right padding. For a 1080 px
		// screen, screenWidth is 810, the spacing is 13, and the item width is (810 - 39) / 2 =
		// 385 in integer division.
		verticalSpacing = screenWidth / 60;
		gridview_item_img_w = (screenWidth - verticalSpacing * 3) / 2;
	}

	/**
	 * Products come from the "options" field; a missing field or malformed JSON leaves the list
	 * empty.
	 */
	private void notifySuccessResult(String result) {
		List<MerchantsProduct> list = new ArrayList<MerchantsProduct>();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("options"))
				list = MerchantsProduct.getMerchantsProductsFromStr(json
						.getString("options"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty page marks the end for the refresh layout, and a non-empty page clears that
		// mark.
		if (list.size() == 0) {
			refreshLayout.isTheEnd = true;
		} else
			refreshLayout.isTheEnd = false;
		// REFRESH replaces both lists and resets the paging. LoadMore appends and advances
		// nextPage only for a non-empty page, so an empty page is requested again on the next
		// load.
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct merchantsProduct : list) {
				showProducts.add(merchantsProduct);
				allProducts.add(merchantsProduct);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (MerchantsProduct product : list) {
				allProducts.add(product);
			}
			if (list.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct merchantsProduct : allProducts) {
					showProducts.add(merchantsProduct);
				}
			}
			break;
		}
		// The cache holds the showProducts object itself, which is why onCreateView copies it
		// before clearing.
		ProductsCateModule.cachePages.put(cateId, nextPage);
		ProductsCateModule.cacheProducts.put(cateId, showProducts);
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		// Called with null, this does not finish any pull gesture; the response callback calls it
		// again with the layout.
		afterOperationList(null);
	}

	/**
	 * On failure the lists stay as they are and the grid is only redrawn.
	 */
	private void notifyFailedResult() {
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;

	private void checkForums() {
		if (showProducts == null || showProducts.size() <= 0) {
		} else {
		}
	}

	/**
	 * currentState is set before each request so getCurrentPage and afterOperationList use the
	 * matching page and finish call.
	 */
	class MyListener implements OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			currentState = REFRESH;
			getProducts(true, pullToRefreshLayout);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			currentState = LoadMore;
			getProducts(true, pullToRefreshLayout);
		}
	}

	private void getProducts(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Without an option8 argument no request is sent.
		if (option8 == null) {
			return;
		}
		Task_Body_JsonEntity handler = new Task_Body_JsonEntity(getActivity());
		// The raw option8 text is sent as the category filter, together with the page chosen by
		// currentState.
		JSONObject json = TaskJsonBody.json_GetProductWithCategoryIds(
				"categoryIds=" + option8, null, getCurrentPage());
		// Pull-started requests pass true; the first load from onCreateView passes false.
		handler.hideDialog(hideDialog);
		handler.setRequestUrl(AppHelper.productUrl, json);
		handler.setResponseListener(new ResponseListener() {

			@Override
			public void onSuccess(String result) {
				notifySuccessResult(result);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});

		handler.execute();
	}

	private void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		// A null layout, as passed from onCreateView and the notify methods, skips finishing.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout
						.loadmoreFinish(0);
				break;
			}
		}
	}

	private void addMove2TopBtn(OnClickListener onClickListener) {
		ImageView move_to_top = (ImageView) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.move_to_top"));
		move_to_top.setVisibility(View.VISIBLE);
		move_to_top.setOnClickListener(onClickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The cart badge is refreshed when this page becomes visible to the user; isVisible() also
		// requires the fragment to be added and its view shown.
		if (isVisibleToUser && isVisible()) {
			ShoppingCatButton scb = getShoppingCat();
			if (scb != null) {
				scb.updateShoppingCatNum();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
