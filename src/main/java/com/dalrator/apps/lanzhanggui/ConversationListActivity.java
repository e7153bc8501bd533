/*
 * Shows the conversation list with the same themed title bar as the single-conversation screen,
 * but with the fixed title 聊天列表. onCreate inflates the layout before initTitleBar looks up views
 * by resource name, sizes the bar and icon from AppHelper.maxListSize, and applies the theme
 * colours. bindShareButton shows a back icon that closes the screen, or hides it when
 * AppHelper.specialModeFlag is set.
 */
package com.dalrator.apps.lanzhanggui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;

public class ConversationListActivity extends FragmentActivity {

	TextView titleView;
	RelativeLayout titleBar;
	ImageView shareView;
	RelativeLayout.LayoutParams shareParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIndex
				.getResourceId("R.layout.conversationlist"));

		initTitleBar();
	}

	private void initTitleBar() {
		// The icon is 70% of the bar height with integer truncation; for example, 120 gives 84.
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
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AppHelper.maxListSize);
		shareView = (ImageView) titleBar.findViewById(ResourceIndex
				.getResourceId("R.id.title_share"));
		bindShareButton(shareView);
		shareView.setLayoutParams(shareParams);
		titleBar.setLayoutParams(lp);
		// With no unit given, setTextSize treats the value as scaled pixels, the same as the
		// explicit sp used on the conversation screen.
		titleView.setTextSize(AppHelper.defaultSpacing);
		titleView.setText("聊天列表");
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
				// The flag is checked again on each click, not only when the button is bound.
				if (!AppHelper.specialModeFlag)
					ConversationListActivity.this.finish();
			}
		});
	}
}
