/*
 * A clickable text span drawn in a theme colour. When clicking is enabled and showH5Name is
 * non-empty, a tap opens the HTML module of that name through MousekeTools.showHtmlModule.
 */
package com.dalrator.sdk.ui.module.quanminmianfei.xieyi;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;

public class XieyiClickableSpan extends ClickableSpan {
    private String string;
    private String showH5Name;
    private Context context;

    public XieyiClickableSpan(String string, String showH5Name, Context context) {
        this.string = string;
        this.context = context;
        this.showH5Name = showH5Name;
    }

    /**
     * Resolved once when the span is built; setTxtColor replaces it.
     */
    private int txtColor = ThemeColors.resolveThemeColor();
    private boolean canClick = true;

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Because super is not called, only the colour is applied and the default link underline
        // is not drawn.
        ds.setColor(txtColor);
    }

    @Override
    public void onClick(View widget) {
        if (canClick) {
            if (showH5Name != null && !"".equals(showH5Name)) {
                MousekeTools.showHtmlModule(context, showH5Name);
            }
        }
    }
}
