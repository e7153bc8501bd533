/*
 * Builds a modal single-field input dialog from the ay_editdialog layout and passes the trimmed
 * text to a listener when OK is pressed. The static helpers create an instance, call show, then
 * attach the listener and make the dialog non-cancelable. show must come first, because it
 * inflates the views and creates the Dialog that the later calls use. The OK handler reads the
 * listener field only when it is clicked, so a listener set after show is still called. Each
 * button dismisses the dialog itself.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class AyEditDialog {
	private EditText messageTxt;
	private AyButton ok;
	private AyButton cancel;
	private Context context;
	public Dialog dlg;
	/**
	 * Gray shades for the cancel button's fill, border and text; the title bar reuses the cancel
	 * fill color.
	 */
	private int cancel_bg_color = Color.rgb(0xe1, 0xe1, 0xe1);
	private int cancel_txt_color = Color.rgb(0x5c, 0x5c, 0x5c);
	private int cancel_line_color = Color.rgb(0x89, 0x89, 0x89);
	private TextView titleTxt;
	private LinearLayout layoutMain;
	private LinearLayout cancelLayout;
	private LinearLayout okLayout;
	private int textSize;
	/**
	 * Package-visible; while null, OK only dismisses.
	 */
	AyEditDialogListener listener;

	public AyEditDialog(Context context) {
		this.context = context;
		// Base size for the buttons and title; the input field uses two less, so a defaultSpacing
		// of 20 gives 17 for the buttons and 15 for the input.
		textSize = AppHelper.defaultSpacing - 3;
	}

	/**
	 * Inflates a new layout and looks up every child on each call, so the fields always point at
	 * the views from the latest show; none of them exist before show runs.
	 */
	private void initMainLayout() {
		layoutMain = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.ay_editdialog"), null);
		messageTxt = (EditText) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.ay_edit_dialog_message"));
		titleTxt = (TextView) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.ay_edit_dialog_txt_title"));
		ok = (AyButton) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.ay_edit_dialog_ok"));
		cancel = (AyButton) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.ay_edit_dialog_cancel"));

		titleTxt.setBackgroundColor(cancel_bg_color);
		// One theme color is shared by the input border and the OK button.
		int themeColor = ThemeColors.resolveThemeColor();
		GradientDrawable normalBtnShapeNoRadius = ShapeTool.getNormalBtnShapeNoRadius(context, themeColor,
				ThemeColors.white);
		messageTxt.setBackgroundDrawable(normalBtnShapeNoRadius);

		// The hint depends on which app is current: a per-passenger price prompt in one app and a
		// generic prompt otherwise.
		if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			messageTxt.setHint("请输入单个乘客的价格");
		} else {
			messageTxt.setHint("请输入");
		}

		ok.setSpecialBtnNoYuanjiao(context, themeColor, themeColor, ThemeColors.lightGray, ThemeColors.white,
				8);
		cancel.setSpecialBtnNoYuanjiao(context, cancel_bg_color, cancel_line_color, ThemeColors.lightGray,
				cancel_txt_color, 8);

		ok.setText("确定");
		cancel.setText("取消");
		ok.setTextSize(textSize);
		cancel.setTextSize(textSize);
		titleTxt.setTextSize(textSize);
		messageTxt.setTextSize(textSize - 2);
		messageTxt.setTextColor(ThemeColors.mediumGray);

		okLayout = (LinearLayout) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.ay_edit_dialog_ok_layout"));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before notifying, so the listener may open another dialog; trimming
				// turns input made only of spaces into an empty string.
				dlg.dismiss();
				if (listener != null)
					listener.afterClick(messageTxt.getText().toString().trim());
			}
		});
		// The container is kept so hideCancelBtn can hide the whole cancel area, not just the
		// button.
		cancelLayout = (LinearLayout) layoutMain.findViewById(ResourceIndex
				.getResourceId("R.id.ay_edit_dialog_cancel_layout"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel never reaches the listener.
				dlg.dismiss();
			}
		});
	}

	/**
	 * Without this call the field keeps the input type declared in the layout; messageTxt is only
	 * assigned by show, so this must run after it.
	 */
	private void setInputType() {
		messageTxt.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Same flow as showEditDialog, with a fixed bidding title.
	 */
	public static void showBiddingDialog(Context context, AyEditDialogListener listener) {
		AyEditDialog ayEditDialog = new AyEditDialog(context);
		ayEditDialog.show("竞价");
		ayEditDialog.setListener(listener);
		ayEditDialog.dialogNeverDismiss();
	}

	public static void showEditDialog(Context context, String title, AyEditDialogListener listener) {
		AyEditDialog ayEditDialog = new AyEditDialog(context);
		ayEditDialog.show(title);
		ayEditDialog.setListener(listener);
		ayEditDialog.dialogNeverDismiss();
	}

	public static void showEditDialogInputText(Context context, String title, AyEditDialogListener listener) {
		AyEditDialog ayEditDialog = new AyEditDialog(context);
		ayEditDialog.show(title);
		ayEditDialog.setInputType();
		ayEditDialog.setListener(listener);
		ayEditDialog.dialogNeverDismiss();
	}

	/**
	 * Turns off cancelling by the back key and by outside touches, so only the two buttons close
	 * it; before show dlg is null and nothing happens.
	 */
	public void dialogNeverDismiss() {
		if (dlg != null) {
			dlg.setCancelable(false);
		}
	}

	/**
	 * Only has an effect after show, because cancelLayout is assigned in initMainLayout.
	 */
	public void hideCancelBtn() {
		if (cancelLayout != null) {
			cancelLayout.setVisibility(View.GONE);
		}
	}

	public boolean isShowing() {
		// Reports false before show has created the dialog.
		return dlg == null ? false : dlg.isShowing();
	}

	public void setListener(AyEditDialogListener listener) {
		this.listener = listener;
	}

	public void show(String title) {
		initMainLayout();
		// A null title removes the title bar; an empty string still shows an empty bar.
		if (title == null) {
			titleTxt.setVisibility(View.GONE);
		} else {
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
		dlg = new Dialog(context);
		// A ColorDrawable with value 0 is fully transparent, so only the inflated layout's own
		// background shows.
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.setContentView(layoutMain);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		// Two thirds of the screen width, e.g. 1080 px gives 720; multiplying first keeps integer
		// precision.
		lp.width = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 3;
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		dlg.show();
	}

	public interface AyEditDialogListener {
		void afterClick(String message);
	}
}
