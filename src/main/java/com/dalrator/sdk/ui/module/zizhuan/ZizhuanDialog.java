/*
 * Shows a full-screen choice dialog with share, insert and cancel actions and reports the chosen
 * action to a ZizhuanListener. show builds and displays the AlertDialog and only then inflates and
 * attaches the custom layout, with initMainLayout wiring the buttons. showSimpleMsg is the usual
 * entry point: it creates the dialog, sets the listener, shows it and then makes it
 * non-cancelable. That order is needed because dlg stays null until show runs.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ZizhuanDialog {

    private Context context;

    public AlertDialog dlg;
    private LinearLayout layoutMain;
    private LinearLayout shareLayout;
    private LinearLayout insertLayout;
    private TextView cancel;

    ZizhuanListener listener;

    public ZizhuanDialog(Context context) {
        super();
        this.context = context;
    }

    private void initMainLayout() {
        layoutMain = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.zizhuan_dialog"), null);
        shareLayout = (LinearLayout) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_share_layout"));
        insertLayout = (LinearLayout) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_insert_layout"));
        cancel = (TextView) layoutMain.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_dialog_cancel"));
        // Cancel closes the dialog without calling the listener.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, share and insert taps do nothing and the dialog stays
                // open; otherwise the callback runs before the dialog is dismissed.
                if (listener != null) {
                    listener.shareSoon();
                    dismiss();
                }
            }
        });
        insertLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.insertAd();
                    dismiss();
                }
            }
        });
    }

    public static void showSimpleMsg(Context context, ZizhuanListener listener) {
        // A null context skips the dialog entirely.
        if (context != null) {
            ZizhuanDialog mDialog = new ZizhuanDialog(context);
            mDialog.setListener(listener);
            mDialog.show();
            mDialog.dialogNeverDismiss();
        }
    }

    public void dialogNeverDismiss() {
        if (dlg != null) {
            // Turns off dismissal by the back key and by touches outside; does nothing if called
            // before show.
            dlg.setCancelable(false);
        }
    }

    public void dismiss() {
        if (dlg != null && dlg.isShowing())
            dlg.dismiss();
    }

    public boolean isShowing() {
        if (dlg == null)
            return false;
        return dlg.isShowing();
    }

    public void setListener(ZizhuanListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Any exception is caught and dropped, so a failure is not reported to the caller and dlg
        // may hold a dialog without the custom layout.
        try {
            dlg = new AlertDialog.Builder(context, 1).create();
            // The dialog is shown before its window attributes and content view are set, so the
            // custom layout replaces the alert layout installed on first show; width and height
            // are then set to the full screen size.
            dlg.show();
            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            lp.width = SpotliveTabBarRootActivity.getScreenWidth();
            lp.height = SpotliveTabBarRootActivity.getScreenHeight();
            lp.alpha = 1.0f;
            dlg.getWindow().setAttributes(lp);
            dlg.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            initMainLayout();
            dlg.setContentView(layoutMain);
        } catch (Exception e) {
        }
    }

    public interface ZizhuanListener {
        public void shareSoon();

        public void insertAd();
    }

}
