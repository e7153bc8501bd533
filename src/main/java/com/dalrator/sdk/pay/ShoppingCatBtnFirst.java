/*
 * Shows a cart icon with a badge giving the total item count held in the shared cart list from
 * ShoppingPeople.shoppingPeople. init inflates the button layout, puts the icon image in it,
 * attaches a BadgeView to that image and sets the first count. The badge changes only when
 * updateShoppingCatNum is called again, so callers must call it after the cart changes.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.BadgeView;

import java.util.List;

public class ShoppingCatBtnFirst extends RelativeLayout {
	RelativeLayout layout;
	RelativeLayout.LayoutParams params;
	SpotliveImageView siv;
	BadgeView badgeView;
	Context context;
	int textSize;

	float num = 0;

	public ShoppingCatBtnFirst(Context context) {
		super(context);
		init(context);
	}

	public ShoppingCatBtnFirst(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Adds up getGoodsNum over the list. A goods whose getGoodsNum throws adds nothing, so counts
	 * 2 and 3 give 5, and an empty list gives 0.
	 */
	private float getNum(List<Goods> shops) {
		float nums = 0;
		for (Goods good : shops) {
			float num;
			try {
				num = good.getGoodsNum();
				nums += num;
			} catch (Exception e) {
			}

		}

		return nums;
	}

	private void init(Context context) {
		textSize = (int) MousekeTools.getRightSize(12, 10, 15);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.shoppingcat_btn"), null);
		addView(layout, params);
		siv = (SpotliveImageView) layout
				.findViewById(ResourceIndex.getResourceId("R.id.shoppingcat_btn_img"));
		siv.setImageResource(ResourceIndex
				.getResourceId("R.drawable.shopping_cat_icon"));
		badgeView = new BadgeView(context, siv);
		// num is still the float 0 here, so this text reads "0.0". updateShoppingCatNum at the end
		// of init replaces it with the whole-number form.
		badgeView.setText(num + "");
		siv.setPadding(0, 0, 0, 0);
		badgeView.setTextSize(textSize - 2);
		badgeView.setBadgeMargin(0);
		badgeView.setBadgePosition(2);
		badgeView.show();
		layout.setLayoutParams(params);
		// Must run after badgeView is created, because it writes the badge text.
		updateShoppingCatNum();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setShoppingCatImage(int resid) {
		if (siv != null)
			siv.setImageResource(resid);
	}

	public void updateShoppingCatNum() {
		num = getNum(ShoppingPeople.shoppingPeople.getShops());
		// The cast drops the fraction, so a total of 2.7 shows "2".
		badgeView.setText(((int) num) + "");
	}
}
