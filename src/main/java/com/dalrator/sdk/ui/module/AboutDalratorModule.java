/*
 * Builds the about screen. setAndStart first composes the about text and the logo resource name,
 * then may set up the title-bar share button. It then inflates the about layout into currentLayout
 * and fills in the logo and the styled text. For the app checked by cAisZizhuan, the share button
 * is set only after an asynchronous request returns a code that becomes a share URL. The other
 * sharing apps get the button at once, with a null share body.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.TextView_Login;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDalratorModule extends SpotliveModule {
	private RelativeLayout layout;
	private ImageView currentAppImg;
	private String currentLogoIdRes;
	private String show = "";
	private TextView_Login txt_about;

	/**
	 * True only for the four app variants checked here; every other app gets no share button.
	 */
	private boolean canShare() {
		return CurrentApp.currentAppIsWuliushijie() || CurrentApp.currentAppIsChihuo() || CurrentApp.currentAppIsChihuo_booth()
				|| CurrentApp.cAisZizhuan();
	}

	private void initLogoAndContext() {
		currentLogoIdRes = "R.drawable.app_logo";
		// Strips every "$" from the app name and builds three lines: the name, a fixed label and
		// the powered-by line. Because show is reassigned here, calling setAndStart again does not
		// stack a second trailing period.
		show = AppHelper.appName.replace("$", "") + "\n" + "示例应用" + "\n" + "Power" + " by Examplesoft";
	}

	/**
	 * Sends the request with its dialog hidden. On success the "code" field is trimmed and
	 * upper-cased before it goes to DalratorShare.initShareUrl. A body without "code", an
	 * unparsable body or a failed request leaves the share button untouched.
	 */
	private void sponsorshipNew() {
		Task_Body_JsonEntity taskBodyJsonEntity = new Task_Body_JsonEntity(context);
		taskBodyJsonEntity.setRequestUrl(AppHelper.sponsorshipNewUrl, null);
		taskBodyJsonEntity.hideDialog(true);
		taskBodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.has("code")) {
						String code = jsonObject.getString("code").trim();
						ShareBody shareBody = new ShareBody();
						shareBody.shareUrl = DalratorShare.initShareUrl(code.toUpperCase());
						editRightBtn2Share(shareBody);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errors) {

			}

		});
		taskBodyJsonEntity.execute();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Must run before the views are filled, because currentLogoIdRes and show are read further
		// down.
		initLogoAndContext();
		if (canShare()) {
			if (CurrentApp.cAisZizhuan()) {
				sponsorshipNew();
			} else
				editRightBtn2Share(null);
		}
		layout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.com_bjrn_spotlive_foundation_activity_about"), null);
		currentAppImg = (ImageView) findViewById(layout, ResourceIndex.getResourceId("R.id.current_app_logo"));
		txt_about = (TextView_Login) findViewById(layout, ResourceIndex.getResourceId("R.id.txt_about"));
		currentLayout.addView(layout, params);

		setTitle(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._about_us_")));

		// The logo id is looked up from the resource name string stored by initLogoAndContext.
		currentAppImg.setImageResource(ResourceIndex.getResourceId(currentLogoIdRes));
		txt_about.setTextColor(ThemeColors.slateGray);
		txt_about.getPaint().setFakeBoldText(true);
		 // A trailing period is appended to the last line only when defaultMode is 0.
		 if (AppHelper.defaultMode == 0) {
			 show += ".";
		 }

		txt_about.setText(show);
	}

	public AboutDalratorModule(Context context) {
		super(context);
	}
}
