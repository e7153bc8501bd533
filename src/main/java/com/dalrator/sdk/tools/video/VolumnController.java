/*
 * Builds one toast whose custom view is made once in the constructor: a rounded dark box with a
 * label above a horizontal bar. Each call to show refills the same label and bar and shows the
 * same Toast again.
 */
package com.dalrator.sdk.tools.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short on-screen indicator of the music volume while the user swipes on the video
 * (DalratorVideoModule): a centred toast with the percentage and a bar.
 */
public class VolumnController {

	private final Toast toast;
	private final ProgressBar bar;
	private final TextView text;

	public VolumnController(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Padding and sizes are dp values scaled by density; at density 2 the padding is 24 px and
		// the bar is 240 px wide.
		int pad = (int) (12 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(0xB0, 0, 0, 0));
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A maximum of 100 lets show pass the percentage straight in as the progress.
		bar.setMax(100);
		layout.addView(bar, new LinearLayout.LayoutParams((int) (120 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
	}

	/** Shows the volume as a percentage of the maximum, 0 to 100. */
	public void show(int percent) {
		// Label and bar are updated before toast.show, so the toast appears with the new value.
		bar.setProgress(percent);
		text.setText("音量 " + percent + "%");
		toast.show();
	}
}
