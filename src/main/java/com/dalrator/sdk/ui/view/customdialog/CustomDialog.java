/*
 * Builds a confirm dialog entirely in code: a white rounded panel at least four fifths of the
 * screen wide, holding a title, a thin line and a row of at most two buttons of equal width.
 * Builder only stores the title, texts and listeners; create assembles the views in the order they
 * are added, which puts the negative button on the left. A button with no listener dismisses the
 * dialog itself; one with a listener leaves the dismissing to that listener.
 */
package com.dalrator.sdk.ui.view.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small confirm dialog: a title over two buttons side by side, the negative one on the left.
 * Each button calls its listener with this dialog and DialogInterface.BUTTON_NEGATIVE /
 * BUTTON_POSITIVE; the listener dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		/**
		 * A button whose text was never set stays null here and is left out of the row by create.
		 */
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * @param positiveButtonText the string resource of the button's text
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The text is looked up when this is called, so the id must be a valid string resource
			// of this context.
			this.positiveButtonText = context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * @param negativeButtonText the string resource of the button's text
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The cast drops the fraction: 8 dp at density 1.5 gives 12 px, and 24.5 would give 24.
		 */
		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					context.getResources().getDisplayMetrics());
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Android requires window features to be requested before setContentView, so this
			// comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(8));
			layout.setBackgroundDrawable(bg);
			// Example: a 1080 px wide screen gives a minimum width of 864 px.
			layout.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);

			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.DKGRAY);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(dp(16), dp(24), dp(16), dp(24));
			layout.addView(titleView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			View line = new View(context);
			line.setBackgroundColor(Color.LTGRAY);
			layout.addView(line, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			if (negativeButtonText != null) {
				buttons.addView(makeButton(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0, dp(48), 1));
			}
			// The divider only separates two buttons, so a single button has none.
			if (negativeButtonText != null && positiveButtonText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.LTGRAY);
				buttons.addView(divider, new LinearLayout.LayoutParams(1,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (positiveButtonText != null) {
				buttons.addView(makeButton(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0, dp(48), 1));
			}
			layout.addView(buttons);

			dialog.setContentView(layout);
			// Makes the window behind the panel transparent, so its rounded corners show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return dialog;
		}

		private Button makeButton(final CustomDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextColor(Color.rgb(0, 122, 255));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Passing which lets one listener tell the two buttons apart.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
