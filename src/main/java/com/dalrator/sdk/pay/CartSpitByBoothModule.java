/*
 * Shopping-cart screen module. setAndStart sets the title and inflates a pull-to-refresh list
 * backed by CartItemAdapter. Whenever the adapter reports a check, check() reads the shared cart
 * in ShoppingPeople.shoppingPeople. It shows the no-data layout when that cart is null or empty,
 * and hides it otherwise. On resume the adapter is told to refresh, so cart edits made on other
 * screens appear when the user comes back.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.paymoduleitem.CartItemAdapter;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

/**
 * @功能描述 购物车
 */
public class CartSpitByBoothModule extends SpotliveModule {
	private CartItemAdapter cartItemAdapter;
	private PullToRefreshLayout refreshLayout;

	public CartSpitByBoothModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle(MousekeTools.getTextFromResId(context, "shop_cat_screen_title"));
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (cartItemAdapter != null) {
			cartItemAdapter.notifyCartItemAdapter();
		}
	}

	private void initMainLayout() {
		// The refresh layout must exist before it is added to currentLayout.
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);

	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down and load-more finish at once with result 0 and reload nothing; the
				// list only changes through the adapter.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		PullableListView talkListView = (PullableListView) findViewById(refreshLayout,
				ResourceIndex.getResourceId("R.id.personal_space_listview"));
		talkListView.setVerticalScrollBarEnabled(false);

		Drawable divider_color = new ColorDrawable(Color.GRAY);
		divider_color.setAlpha(50);

		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// The divider scales with screen width; for example, 1080 px / 80 gives 13 px (integer
		// division).
		int gapHeight = screenWidth / 80;

		talkListView.setDivider(divider_color);
		talkListView.setDividerHeight(gapHeight);

		cartItemAdapter = new CartItemAdapter(
				context
				);
		cartItemAdapter.setCheckAdapterListener(new CartItemAdapter.CheckAdapterListener() {

			@Override
			public void onCheck() {
				check();
			}
		});
		talkListView.setAdapter(cartItemAdapter);
		// Turns off left-pull on this list.
		talkListView.canPullLeft(false);

	}

	/**
	 * The empty-cart state is decided only from the shared ShoppingPeople list, not from the
	 * adapter's own count.
	 */
	private void check() {
		List<Goods> shops = ShoppingPeople.shoppingPeople.getShops();
		if ((shops == null) || (shops.size() == 0)) {
			setNodataDesc(MousekeTools.getTextFromResId(context, "shop_cat_no_product"));
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
	}

}
