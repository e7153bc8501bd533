/*
 * Shows a conversation screen with a themed title bar whose text comes from the "title" query
 * parameter of the launching intent's data URI. onCreate inflates the layout first, and then
 * initTitleBar finds the views by resource name. It sizes them from AppHelper.maxListSize and
 * applies the AppHelper colours. bindShareButton turns the share image into a back button that
 * closes the screen, and hides it when AppHelper.specialModeFlag is set.
 */
package com.dalrator.apps.lanzhanggui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;

public class ConversationActivity extends FragmentActivity {

	TextView titleView;
	RelativeLayout titleBar;
	ImageView shareView;
	RelativeLayout.LayoutParams shareParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex
				.getResourceId("R.layout.conversation"));

		// Must come after setContentView, because the findViewById calls need the inflated layout.
		initTitleBar();
	}

	private void initTitleBar() {
		Uri uri = this.getIntent().getData();
		// getQueryParameter gives null when the parameter is absent, and setText(null) then shows
		// empty text.
		String title = uri.getQueryParameter("title");
		// The icon is 70% of the bar height, using integer division: a height of 100 gives 70, and
		// 95 gives 66.
		int imageLayoutSize = AppHelper.maxListSize * 7 / 10;
		shareParams = new RelativeLayout.LayoutParams(imageLayoutSize,
				imageLayoutSize);
		shareParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		shareParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		titleView = (TextView) findViewById(ResourceIndex
				.getResourceId("R.id.title_aylist"));
		titleBar = (RelativeLayout) findViewById(ResourceIndex
				.getResourceId("R.id.window_title_layout"));
		titleBar.setBackgroundColor(AppHelper.themeColor);
		titleView.setTextColor(AppHelper.textColor);
		// The bar fills the width and is exactly AppHelper.maxListSize tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AppHelper.maxListSize);
		shareView = (ImageView) titleBar.findViewById(ResourceIndex
				.getResourceId("R.id.title_share"));
		bindShareButton(shareView);
		shareView.setLayoutParams(shareParams);
		titleBar.setLayoutParams(lp);
		// AppHelper.defaultSpacing is read here as a text size in scaled pixels.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				AppHelper.defaultSpacing);
		titleView.setText(title);
		titleView.setSingleLine();
	}

	private void bindShareButton(ImageView shareView) {
		shareView.setEnabled(true);
		shareView.setClickable(true);
		if (AppHelper.specialModeFlag)
			shareView.setVisibility(View.GONE);
		else {
			shareView.setVisibility(View.VISIBLE);
			shareView.setImageResource(AppHelper.backIconRes);
		}
		shareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is read again at click time, so a click follows its current value
				// rather than its value when the button was bound.
				if (!AppHelper.specialModeFlag)
					ConversationActivity.this.finish();
			}
		});
	}
}
