/*
 * Opens the quick order screen, finds the quantity control in the banana row, clicks it twice and
 * checks the cart total and then the order confirmation. The count helper walks the view tree to
 * reach that control.
 */
package com.dalrator.sdk.ui.module.fastorder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The quick order screen (type 1 theme 15): goods by menu, counted into the cart, then checkout. */
@RunWith(AppRunner.class)
public class FastOrderModuleTest {

	/** The quantity control of the goods row showing the text. */
	static ControlNumberButton count(View v, String text) {
		// A text view showing exactly the text marks the row; the loop then climbs through parents
		// until one contains a sort_add view, which is returned as that row's control.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			View row = v;
			while (row.findViewById(row.getResources().getIdentifier("sort_add", "id", row.getContext().getPackageName())) == null) {
				row = (View) row.getParent();
			}
			return (ControlNumberButton) row.findViewById(row.getResources().getIdentifier("sort_add", "id",
					row.getContext().getPackageName()));
		}
		// Searches depth-first through the children; the first match in child order wins, and a
		// leaf that does not match gives null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ControlNumberButton found = count(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void countedGoodsGoToTheCartAndCheckout() {
		AppDriver d = AppDriver.start().tap("商城").tap("我的购物").tap("快速下单");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("水果", "饮品", "香蕉", "¥6.5", "矿泉水", "购物车是空的")));
		ControlNumberButton bananas = count(d.current().getWindow().getDecorView(), "香蕉");
		// Two clicks on child 2 of the control, each followed by a settle so the cart updates in
		// between, and a price of 6.5 give the 13.0 total checked below.
		bananas.getChildAt(2).performClick();
		d.settle();
		bananas.getChildAt(2).performClick();
		d.settle();
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("¥13.0", "选好了")));
		d.tap("选好了");
		assertTrue(d.texts().toString(), d.texts().containsAll(asList("香蕉", "x2.0", "合计", "¥13.00")));
	}
}
