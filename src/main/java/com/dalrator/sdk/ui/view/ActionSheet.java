/*
 * Builder gathers the titles, the outside-touch flag and the listener, and puts the titles and the
 * flag into the fragment's argument Bundle. show() then adds the fragment under the tag
 * "actionSheet" on the back stack. The fragment gives no view of its own: onCreateView builds a
 * full-screen overlay of a dimmed background and a bottom panel, attaches it straight to the
 * activity's decor view and animates it in. A click on a button, or on the background when
 * allowed, goes through onClick to dismiss, which pops the back stack. onDestroyView then animates
 * the overlay out, removes it from the decor view and reports onDismiss. mDismissed keeps show and
 * dismiss from running twice in a row.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A sheet of buttons that slides up from the bottom of the screen over a dimmed background, with
 * a cancel button under them. A press reports the button's index to the ActionSheetListener.
 * <pre>
 * ActionSheet.createBuilder(context, fragmentManager).setCancelButtonTitle("取消")
 *     .setOtherButtonTitles(titles).setCancelableOnTouchOutside(true).setListener(this).show();
 * </pre>
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * Keys of the argument Bundle, written by Builder.prepareArguments and read back by the
	 * private getters below.
	 */
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * The cancel button gets id 100 and the other buttons follow as 101, 102 and so on, so onClick
	 * turns an id back into a title index; the background's 10 lies below every button id.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int BG_VIEW_ID = 10;
	/**
	 * Both durations are in milliseconds. onDestroyView waits ALPHA_DURATION, the longer of the
	 * two, before removing the overlay, so both exit animations finish first.
	 */
	private static final int TRANSLATE_DURATION = 200;
	private static final int ALPHA_DURATION = 300;

	/**
	 * Starts true so the first show goes through. show sets it false and dismiss sets it back, and
	 * each returns early if the flag already holds the value it would set.
	 */
	private boolean mDismissed = true;
	private ActionSheetListener mListener;
	private View mView;
	private LinearLayout mPanel;
	private ViewGroup mGroup;
	private View mBg;
	/**
	 * Passed to onDismiss. Only onClick sets it false, for a non-cancel button, so a dismissal
	 * that does not go through onClick is reported as a cancel.
	 */
	private boolean isCancel = true;

	public interface ActionSheetListener {

		/**
		 * Called from onDestroyView once the scheduled removal runs. When a title was pressed,
		 * onOtherButtonClick has already run by then, because commits are only scheduled.
		 */
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * @param index of the title given to setOtherButtonTitles
		 */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * addToBackStack lets popping the back stack close the sheet. commitAllowingStateLoss does not
	 * throw when the activity has already saved its state.
	 */
	private void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// Both the pop and the remove are scheduled, not run here, so onDestroyView and the
		// listener's onDismiss run after this method returns.
		getFragmentManager().popBackStack();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hides the soft keyboard first so it does not cover the panel rising from the bottom.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			View focusView = getActivity().getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}
		mView = createView();
		// The overlay goes into the window's decor view, above the rest of the activity, so the
		// sheet needs no fragment container in the layout.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		// Must follow createView, which creates mPanel for the buttons to go into.
		createItems();
		mGroup.addView(mView);
		// The dim fades in over 300 ms while the panel slides up over 200 ms.
		mBg.startAnimation(createAlphaInAnimation());
		mPanel.startAnimation(createTranslationInAnimation());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private Animation createTranslationInAnimation() {
		// Moves from one own height below its place (a y delta of 1.0 relative to itself) up to
		// it, so the panel enters from the bottom edge.
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		an.setDuration(TRANSLATE_DURATION);
		return an;
	}

	private Animation createAlphaInAnimation() {
		AlphaAnimation an = new AlphaAnimation(0, 1);
		an.setDuration(ALPHA_DURATION);
		return an;
	}

	private Animation createTranslationOutAnimation() {
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		an.setDuration(TRANSLATE_DURATION);
		// fillAfter keeps the panel at its off-screen end until the overlay is removed. Without
		// it, the panel would jump back into view for the rest of the removal delay.
		an.setFillAfter(true);
		return an;
	}

	private Animation createAlphaOutAnimation() {
		AlphaAnimation an = new AlphaAnimation(1, 0);
		an.setDuration(ALPHA_DURATION);
		an.setFillAfter(true);
		return an;
	}

	/**
	 * Converts dp to pixels for this screen's density, truncating; for example, dp(10) at density
	 * 2.0 gives 20.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private View createView() {
		FrameLayout parent = new FrameLayout(getActivity());
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mBg = new View(getActivity());
		mBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Black at alpha 136 of 255, a little over half opaque. Its click listener sends outside
		// touches to onClick.
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mBg.setId(BG_VIEW_ID);
		mBg.setOnClickListener(this);

		mPanel = new LinearLayout(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		mPanel.setLayoutParams(params);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setBackgroundColor(Color.argb(255, 240, 240, 240));
		int padding = dp(10);
		mPanel.setPadding(padding, padding, padding, padding);

		parent.addView(mBg);
		parent.addView(mPanel);
		return parent;
	}

	private void createItems() {
		String[] titles = getOtherButtonTitles();
		// With no other titles, only the cancel button is shown.
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				Button bt = makeButton(titles[i], Color.rgb(0, 122, 255));
				bt.setId(CANCEL_BUTTON_ID + i + 1);
				bt.setOnClickListener(this);
				// These margins are raw pixels: 0 above the first title and 1 px between the
				// others, leaving thin lines of the grey panel between white buttons. The cancel
				// button gets 10 dp.
				mPanel.addView(bt, buttonParams(i > 0 ? 1 : 0));
			}
		}
		Button bt = makeButton(getCancelButtonTitle(), Color.rgb(255, 59, 48));
		bt.setId(CANCEL_BUTTON_ID);
		bt.setOnClickListener(this);
		mPanel.addView(bt, buttonParams(dp(10)));
	}

	private LinearLayout.LayoutParams buttonParams(int topMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(46));
		params.topMargin = topMargin;
		return params;
	}

	private Button makeButton(String title, int textColor) {
		Button bt = new Button(getActivity());
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(4));
		bt.setBackgroundDrawable(bg);
		bt.setText(title);
		bt.setTextColor(textColor);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		bt.setAllCaps(false);
		return bt;
	}

	@Override
	public void onDestroyView() {
		// The overlay belongs to the decor view, not to the fragment, so it is removed by hand
		// once ALPHA_DURATION has passed.
		mPanel.startAnimation(createTranslationOutAnimation());
		mBg.startAnimation(createAlphaOutAnimation());
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGroup.removeView(mView);
			}
		}, ALPHA_DURATION);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private String getCancelButtonTitle() {
		return getArguments().getString(ARG_CANCEL_BUTTON_TITLE);
	}

	private String[] getOtherButtonTitles() {
		return getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
	}

	private boolean getCancelableOnTouchOutside() {
		return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
	}

	private void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A background touch with the outside-touch flag off is ignored and leaves the sheet open.
		if (v.getId() == BG_VIEW_ID && !getCancelableOnTouchOutside()) {
			return;
		}
		boolean other = v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID;
		isCancel = !other;
		// dismissed first: a sheet the listener opens next must not be the entry this one pops
		dismiss();
		if (other && mListener != null) {
			// The index comes from the button id: the third title (i = 2) has id 103, and 103 -
			// 100 - 1 = 2.
			mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
		}
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private String mTag = "actionSheet";
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		private Bundle prepareArguments() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			return bundle;
		}

		/**
		 * Fragment.instantiate builds the fragment and sets the Bundle as its arguments. The
		 * listener is held only in a field, so a fragment re-created from its arguments alone has
		 * none.
		 */
		public ActionSheet show() {
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext,
					ActionSheet.class.getName(), prepareArguments());
			actionSheet.setActionSheetListener(mListener);
			actionSheet.show(mFragmentManager, mTag);
			return actionSheet;
		}
	}
}
