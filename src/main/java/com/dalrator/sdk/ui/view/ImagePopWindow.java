/*
 * Shows one image in a full-screen PopupWindow that closes on any touch. While it is shown, the
 * host activity's window is dimmed to 70% alpha, and a dismiss listener restores full alpha. The
 * context must be an Activity, because showAsDropDown casts it to reach the window attributes.
 */
package com.dalrator.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ImagePopWindow {

    private PopupWindow popupWindow;
    private SpotliveImageView image;
    private Context context;

    public ImagePopWindow(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(
                ResourceIndex.getResourceId("R.layout.img_pop_window"), null);
        image = (SpotliveImageView) layout.findViewById(ResourceIndex
                .getResourceId("R.id.img_pop_window_img"));
        // Any touch on the popup content dismisses it. Returning false leaves the event
        // unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // The background drawable lets outside touches and the back key dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * A null bitmap is ignored and the current image stays.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (image != null && bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Focus and outside-touch are set after showing, and update() applies them to the window that
     * is already visible.
     */
    public void showAsDropDown(View view) {
        int halfScreenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;
        int halfScreenHeight = SpotliveTabBarRootActivity.getScreenHeight() / 2;
        popupWindow.showAsDropDown(view,0,0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // The dismiss listener is registered again on every show, replacing the previous one, and
        // resets the activity window alpha to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                        .getAttributes();
                lp.alpha = 1;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        // Dims the activity behind the popup while it is visible.
        lp.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(lp);
    }

}
