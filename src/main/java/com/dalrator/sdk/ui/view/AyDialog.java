/*
 * Shows a confirm dialog built from an inflated layout inside an AlertDialog, plus static helpers
 * for common prompts. A caller creates an AyDialog, optionally sets the OK text, and then calls
 * show, which creates and shows a new AlertDialog, sizes its window, inflates the layout and wires
 * the two buttons. dialogNeverDismiss, hideCancelBtn and the ok and cancel fields have nothing to
 * act on until show has run. Listeners may be set before or after show because the click handlers
 * read them only when a button is tapped. Either button dismisses the dialog before any listener
 * is called.
 */
package com.dalrator.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class AyDialog {
	/**
	 * Message alignments accepted by show: initMainLayout maps 1, 2 and 3 to Gravity.LEFT, CENTER
	 * and RIGHT, and any other value keeps the layout's own gravity.
	 */
	public static final int gravity_Left = 1;
	public static final int gravity_Center = 2;
	public static final int gravity_Right = 3;
	private Context context;
	/**
	 * Null until the first show; each show call replaces it with a new AlertDialog.
	 */
	public android.app.AlertDialog dlg;
	private LinearLayout layoutMain;
	private TextView messageTxt;
	private TextView ok;
	private TextView cancel;
	private LinearLayout okLayout;
	private LinearLayout cancelLayout;
	/**
	 * Read only while show inflates the layout, so setOkTxt must come before show to change the
	 * button label.
	 */
	String okTxt;
	private TextView titleTxt;
	/**
	 * listener is called only by the OK button; lastListener receives clickOk or clickCancel.
	 */
	AyDialogListener listener;
	AyDialogLastListener lastListener;

	public interface AyDialogListener {
		/** 点击按钮之后 */
		public void afterClick();
	}

	public interface AyDialogLastListener {
		/** 点击确定之后 */
		public void clickOk();

		public void clickCancel();
	}

	public AyDialog( Context context ) {
		this.context = context;
	}

	/**
	 * Finds the layout and view ids by resource name through ResourceIndex and inflates a fresh
	 * tree on every show, so the view fields always belong to the current dialog.
	 */
	private void initMainLayout( int gravity ) {
		layoutMain = (LinearLayout) View.inflate(
				context,
				ResourceIndex.getResId(
						"R.layout.aydialog_layout" ), null );

		messageTxt = (TextView) layoutMain
				.findViewById( ResourceIndex
						.getResId( "R.id.aydialog_message" ) );
		switch ( gravity ) {
			case gravity_Left:
				messageTxt.setGravity( Gravity.LEFT );
				break;
			case gravity_Center:
				messageTxt
						.setGravity( Gravity.CENTER );
				break;
			case gravity_Right:
				messageTxt
						.setGravity( Gravity.RIGHT );
				break;
			default:
				break;
		}

		titleTxt = (TextView) layoutMain
				.findViewById( ResourceIndex
						.getResId( "R.id.aydialog_txt_title" ) );

		ok = (TextView) layoutMain.findViewById( ResourceIndex
				.getResId( "R.id.aydialog_ok" ) );
		cancel = (TextView) layoutMain
				.findViewById( ResourceIndex
						.getResId( "R.id.aydialog_cancel" ) );

		if ( !TextUtils.isEmpty( okTxt ) )
			ok.setText( okTxt );
		okLayout = (LinearLayout) layoutMain
				.findViewById( ResourceIndex
						.getResId( "R.id.aydialog_ok_layout" ) );
		// Dismisses first, then calls listener.afterClick and then lastListener.clickOk, so both
		// run when both are set.
		okLayout
				.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
						dlg.dismiss();
						if ( listener != null )
							listener.afterClick();
						if ( lastListener != null )
							lastListener.clickOk();

					}
				} );
		cancelLayout = (LinearLayout) layoutMain
				.findViewById( ResourceIndex
						.getResId( "R.id.aydialog_cancel_layout" ) );
		// Cancel calls only lastListener.clickCancel; an AyDialogListener is not notified.
		cancelLayout
				.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
						dlg.dismiss();
						if ( lastListener != null )
							lastListener.clickCancel();
					}
				} );
	}

	/**
	 * Returns without showing anything for a null context or a null or empty phone. Otherwise it
	 * asks for confirmation and dials through AppHelper.dialNumber only when OK is tapped. The
	 * dialog stays cancelable, and closing it with the back key makes no call.
	 */
	public static void showCallPhoneDialog(
			final Context context, final String phone ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		if ( phone == null || phone.equals( "" ) ) {
			return;
		}
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ),
				"您确定拨打" + phone + "吗？",
				AyDialog.gravity_Center );
		ayd.setListener( new AyDialogListener() {
			@Override
			public void afterClick() {
				AppHelper.dialNumber( phone,
						context );
			}
		} );
	}

	/**
	 * okText is stored before show because initMainLayout reads it during show; a null or empty
	 * okText keeps the layout's default label.
	 */
	public static void showCallPhoneDialog(
			final Context context, final String message,
			final String okText, final String phone ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.setOkTxt( okText );
		if ( phone == null || phone.equals( "" ) ) {
			return;
		}
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				AyDialog.gravity_Center );
		ayd.setListener( new AyDialogListener() {
			@Override
			public void afterClick() {
				AppHelper.dialNumber( phone,
						context );
			}
		} );
	}

	public static void showSimpleMsg(
			final Context context, final String message ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				AyDialog.gravity_Center );
	}

	/**
	 * Unlike the two-argument form, this dialog is made non-cancelable, so only a button closes
	 * it.
	 */
	public static void showSimpleMsg(
			final Context context, final String message,
			AyDialogListener listener ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				AyDialog.gravity_Center );
		ayd.setListener( listener );
		ayd.dialogNeverDismiss();
	}

	/**
	 * The labels are set after show because ok and cancel exist only once show has inflated the
	 * layout.
	 */
	public static void showSimpleMsg(
			final Context context, final String message,
			String okText, String cancelText,
			AyDialogLastListener listener ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				AyDialog.gravity_Center );
		ayd.ok.setText( okText );
		ayd.cancel.setText( cancelText );
		ayd.setLastListener( listener );
		ayd.dialogNeverDismiss();
	}

	/**
	 * The OK-only helpers are non-cancelable and remove the cancel button, so tapping OK is the
	 * only way to close them.
	 */
	public static void showSimpleMsgOnlyOk(
			final Context context, int gravity,
			final String message ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				gravity );
		ayd.dialogNeverDismiss();
		ayd.hideCancelBtn();
	}

	public static void showSimpleMsgOnlyOk(
			final Context context, final String message ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				AyDialog.gravity_Center );
		ayd.dialogNeverDismiss();
		ayd.hideCancelBtn();
	}

	public static void showSimpleMsgOnlyOk(
			final Context context, final String message,
			AyDialogListener listener ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( MousekeTools.getTextFromResId(
				context,
				"aydialog_title_tishi" ), message,
				AyDialog.gravity_Center );
		ayd.setListener( listener );
		ayd.dialogNeverDismiss();
		ayd.hideCancelBtn();
	}

	public static void showSimpleMsgOnlyOk(
			final Context context,
			final String title, final String message,
			AyDialogListener listener ) {
		if ( context == null )
			return;
		AyDialog ayd = new AyDialog( context );
		ayd.show( title, message,
				AyDialog.gravity_Center );
		ayd.setListener( listener );
		ayd.dialogNeverDismiss();
		ayd.hideCancelBtn();
	}

	/**
	 * Has an effect only after show; setCancelable(false) blocks the back key and outside touches,
	 * while the buttons still dismiss.
	 */
	public void dialogNeverDismiss() {
		if ( dlg != null )
			dlg.setCancelable( false );
	}

	/**
	 * Does nothing before show or once the dialog is already gone.
	 */
	public void dismiss() {
		if ( dlg != null && dlg.isShowing() )
			dlg.dismiss();
	}

	public void hideCancelBtn() {
		if ( cancelLayout != null ) {
			cancelLayout
					.setVisibility( View.GONE );
		}
	}

	/**
	 * Reports false until show has created a dialog.
	 */
	public boolean isShowing() {
		if ( dlg == null )
			return false;
		return dlg.isShowing();
	}

	public void setLastListener(
			AyDialogLastListener listener ) {
		this.lastListener = listener;
	}

	public void setListener(
			AyDialogListener listener ) {
		this.listener = listener;
	}

	public void setOkTxt( String okTxt ) {
		this.okTxt = okTxt;
	}

	/**
	 * Behaves like show(title, message, gravity_Center). A null title hides the title view, while
	 * an empty title still shows it; a null or empty message hides the message. Any exception
	 * along the way is caught and dropped, and fields keep whatever was assigned before it.
	 */
	public void show( String title, String message ) {
		try {
			dlg = new AlertDialog.Builder(
					context ).create();
			dlg.show();
			WindowManager.LayoutParams layoutParams = dlg
					.getWindow().getAttributes();
			// The width is two thirds of the screen width in integer pixels, with the
			// multiplication done first: 1080 gives 720 and 1000 gives 666.
			layoutParams.width = 2 * SpotliveTabBarRootActivity
					.getScreenWidth() / 3;
			layoutParams.alpha = 1;
			dlg.getWindow().setAttributes(
					layoutParams );
			dlg.getWindow().setGravity(
					Gravity.CENTER_HORIZONTAL );
			initMainLayout( gravity_Center );
			if ( title == null ) {
				titleTxt.setVisibility(
						View.GONE );
			} else {
				titleTxt.setText( title );
				titleTxt
						.setVisibility(
								View.VISIBLE );
			}
			if ( message == null || "".equals( message ) ) {
				messageTxt.setVisibility(
						View.GONE );
			} else {
				messageTxt.setText( message );
				messageTxt
						.setVisibility(
								View.VISIBLE );
			}
			dlg.setContentView( layoutMain );
		} catch ( Exception e ) {
		}

	}

	/**
	 * Same steps as show(title, message), but the message alignment comes from gravity.
	 */
	public void show( String title,
			String message, int gravity ) {
		try {
			dlg = new AlertDialog.Builder(
					context ).create();
			dlg.show();
			WindowManager.LayoutParams layoutParams = dlg
					.getWindow().getAttributes();
			layoutParams.width = 2 * SpotliveTabBarRootActivity
					.getScreenWidth() / 3;
			layoutParams.alpha = 1;
			dlg.getWindow().setAttributes(
					layoutParams );
			dlg.getWindow().setGravity(
					Gravity.CENTER_HORIZONTAL );
			initMainLayout( gravity );
			if ( title == null ) {
				titleTxt.setVisibility(
						View.GONE );
			} else {
				titleTxt.setText( title );
				titleTxt
						.setVisibility(
								View.VISIBLE );
			}
			if ( message == null || "".equals( message ) ) {
				messageTxt.setVisibility(
						View.GONE );
			} else {
				messageTxt.setText( message );
				messageTxt
						.setVisibility(
								View.VISIBLE );
			}
			dlg.setContentView( layoutMain );
		} catch ( Exception e ) {

		}

	}

	/**
	 * Instance form of the OK-only helper, using the default title resource.
	 */
	public void showOnlyOk( String message ) {
		show( MousekeTools
				.getTextFromResId( context,
						"aydialog_title_tishi" ),
				message,
				AyDialog.gravity_Center );
		dialogNeverDismiss();
		hideCancelBtn();
	}
}
