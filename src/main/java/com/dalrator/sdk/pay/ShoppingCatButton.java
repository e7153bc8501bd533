/*
 * Shows a cart icon that fills its parent, with a scarlet-red badge giving the total item count
 * from the shared cart in ShoppingPeople.shoppingPeople. init inflates the button layout, sizes
 * the image and layout to match the parent, attaches the badge and sets the first count.
 * setBadgeViewText is the single place that formats the count, and it caps the display at "99+".
 * setBadgeBg and setBadgeViewTopRight restyle the badge after construction. updateShoppingCatNum
 * must be called again whenever the cart changes.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.BadgeView;

import java.util.List;

public class ShoppingCatButton extends RelativeLayout {
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params_match;
	private SpotliveImageView siv;
	private BadgeView badgeView;
	
	private int textSize;

	private float num = 0;

	public ShoppingCatButton(Context context) {
		super(context);
		init(context);
	}

	public ShoppingCatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Sums getGoodsNum over the list and skips any goods whose getGoodsNum throws, so counts 4 and
	 * 6 give 10. An empty list gives 0.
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
		textSize = 10;
		params_match = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.shoppingcat_btn"), null);
		addView(layout, params_match);
		siv = (SpotliveImageView) layout
				.findViewById(ResourceIndex.getResourceId("R.id.shoppingcat_btn_img"));
		siv.setImageResource(ResourceIndex
				.getResourceId("R.drawable.shopping_cat_icon"));
		// The one params_match object is shared by the outer layout and the image, so both fill
		// their parent.
		siv.setLayoutParams(params_match);
		badgeView = new BadgeView(context, siv);
		// num is still 0 at this point, so the badge shows "0" until updateShoppingCatNum runs at
		// the end of init.
		setBadgeViewText();
		badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		badgeView.setBadgeBackgroundColor(ThemeColors.scarletRed);
		badgeView.show();
		layout.setLayoutParams(params_match);
		updateShoppingCatNum();
	}
	
	private void setBadgeViewText() {
		// Any total above 99 shows "99+". For example, 150 and also 99.5 both show "99+". Smaller
		// totals are cut to a whole number, so 3.0 shows "3".
		if (num > 99) {
			badgeView.setText(99 + "+");
		} else
			badgeView.setText(((int) num) + "");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Does nothing while badgeView is unset. Otherwise it recolours the badge and calls show()
	 * again.
	 */
	public void setBadgeBg(int color) {
		if (badgeView != null) {
			badgeView.setBadgeBackgroundColor(color);
			badgeView.show();
		}
	}
	
	/**
	 * Clears the image padding and the badge margin, sets the text to textSize - 2 (8), and moves
	 * the badge to position 2. This is the same styling that ShoppingCatBtnFirst applies in its
	 * init.
	 */
	public void setBadgeViewTopRight() {
		siv.setPadding(0, 0, 0, 0);
		badgeView.setTextSize(textSize - 2);
		badgeView.setBadgeMargin(0);
		badgeView.setBadgePosition(2);
		badgeView.show();
	}

	public void setShoppingCatImage(int resid) {
		if (siv != null)
			siv.setImageResource(resid);
	}

	/**
	 * Reads the shared cart again and refreshes the badge text through the same 99+ formatting.
	 */
	public void updateShoppingCatNum() {
		num = getNum(ShoppingPeople.shoppingPeople.getShops());
		setBadgeViewText();
	}
}
