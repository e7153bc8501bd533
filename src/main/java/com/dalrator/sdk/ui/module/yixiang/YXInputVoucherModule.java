/*
 * Provides an on-screen numeric keypad for typing a voucher code of up to 12 digits. Key taps
 * change the StringBuilder sb, which groups digits in fours separated by tabs, and every change is
 * copied into input_all. The check key shows the code without its tabs as a toast. Holding the
 * delete icon removes characters repeatedly until the finger lifts. A text watcher on input_all
 * shows the delete icon only while there is text.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class YXInputVoucherModule extends SpotliveModule implements View.OnClickListener {
    public YXInputVoucherModule(Context c) {
        super(c);
    }
    RelativeLayout input_all_layout, input_1, input_2, input_3, input_4, input_5, input_6, input_7, input_8, input_9, input_0, input_check;
    TextView input_all;
    ImageView input_delete;
    /**
     * This is the single source of the code text; input_all is overwritten from it after every key
     * and deletion.
     */
    StringBuilder sb = new StringBuilder();

    @Override
    public void setAndStart(AyTransaction t) {
        // The title comes from the item found for the transaction and is left unset when none is
        // found.
        item = MousekeTools.getItemWithTransaction(t);
        if (item != null) {
            setTitle(item.getTitle());
        }
    	initMainLayout();
    }

    private void initMainLayout() {
        ScrollView v = (ScrollView) View.inflate(context, ResourceIndex.getResourceId("R.layout.yx_input_voucher"), null);
        currentLayout.addView(v, params);
        findView(v);
    }

    private void findView(ScrollView v) {
        input_all_layout = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_all_layout"));
        input_all = (TextView) findViewById(v , ResourceIndex.getResourceId("R.id.input_all"));
        input_delete = (ImageView) findViewById(v , ResourceIndex.getResourceId("R.id.input_delete"));
        input_all.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String toString = s.toString();
                    // This hides the delete icon when the text is empty and shows it as soon as
                    // there is at least one character.
                    if (toString.length() == 0) {
                        input_delete.setVisibility(View.GONE);
                    } else {
                        input_delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        input_all_layout.setBackgroundColor(ThemeColors.resolveThemeColor());
        input_1 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_1"));
        input_2 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_2"));
        input_3 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_3"));
        input_4 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_4"));
        input_5 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_5"));
        input_6 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_6"));
        input_7 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_7"));
        input_8 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_8"));
        input_9 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_9"));
        input_0 = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_0"));
        input_check = (RelativeLayout) findViewById(v , ResourceIndex.getResourceId("R.id.input_check"));
        input_1.setOnClickListener(this);
        input_2.setOnClickListener(this);
        input_3.setOnClickListener(this);
        input_4.setOnClickListener(this);
        input_5.setOnClickListener(this);
        input_6.setOnClickListener(this);
        input_7.setOnClickListener(this);
        input_8.setOnClickListener(this);
        input_9.setOnClickListener(this);
        input_0.setOnClickListener(this);
        input_check.setOnClickListener(this);
        // A touch listener is used instead of a click so that holding the icon repeats. Returning
        // true takes the whole gesture, down through up.
        input_delete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    canDelete = true;
                    // The first deletion happens 100 ms after the finger goes down, not straight
                    // away.
                    deleteOnebyone();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    canDelete = false;
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Lifting or cancelling clears this flag, which ends the repeat chain at its next tick. A tap
     * shorter than 100 ms still deletes exactly one character, because the runnable already posted
     * runs once and then finds the flag false.
     */
    private boolean canDelete = true;

    // Keeps deleting one character every 100 ms while the delete key is held
    private void deleteOnebyone() {
        if (canDelete) {
            // Each tick posts a fresh delayed runnable on the current thread. That runnable
            // deletes a character, redraws the text, and schedules the next tick if the flag is
            // still set.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    deleteLast();
                    String string = sb.toString();
                    input_all.setText(string);
                    deleteOnebyone();
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids come from runtime resource lookups, not constants, so they are compared in an
        // if-chain instead of a switch.
        if (id == ResourceIndex.getResourceId("R.id.input_1")) {
            append("1");
        } else if (id == ResourceIndex.getResourceId("R.id.input_2")) {
            append("2");
        } else if (id == ResourceIndex.getResourceId("R.id.input_3")) {
            append("3");
        } else if (id == ResourceIndex.getResourceId("R.id.input_4")) {
            append("4");
        } else if (id == ResourceIndex.getResourceId("R.id.input_5")) {
            append("5");
        } else if (id == ResourceIndex.getResourceId("R.id.input_6")) {
            append("6");
        } else if (id == ResourceIndex.getResourceId("R.id.input_7")) {
            append("7");
        } else if (id == ResourceIndex.getResourceId("R.id.input_8")) {
            append("8");
        } else if (id == ResourceIndex.getResourceId("R.id.input_9")) {
            append("9");
        } else if (id == ResourceIndex.getResourceId("R.id.input_0")) {
            append("0");
        } else if (id == ResourceIndex.getResourceId("R.id.input_check")) {
            // 提交逻辑
            String string = input_all.getText().toString().trim();
            // For example, "1234\t5678\t9012" becomes "123456789012" in the toast.
            String replaceAll = string.replaceAll("\t", "");
            MousekeTools.showToast(replaceAll, context);
        } else if (id == ResourceIndex.getResourceId("R.id.input_delete")) {
            deleteLast();
        }
        // This runs after every branch, including check, so the display always matches sb.
        String string = sb.toString();
        input_all.setText(string);
    }

    // Removes the last digit together with a preceding group separator
    private void deleteLast() {
        int length = sb.toString().length();
        if (length != 0) {
            // With text like "1234\t5", length 6 removes the digit and then the tab, leaving
            // "1234". Length 11 does the same for the second tab. Other lengths drop one
            // character, and empty text is left alone.
            if (length == 6) {
                sb.deleteCharAt(5);
                sb.deleteCharAt(4);
            } else if (length == 11) {
                sb.deleteCharAt(10);
                sb.deleteCharAt(9);
            } else {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
    }

    // Appends a digit, inserting a tab after every four digits; 12 digits at most
    private void append(String number) {
        int length = sb.toString().length();
        // Length 14 means 12 digits plus 2 tabs, so further digits are ignored. At length 4 or 9 a
        // tab goes in first; for example, "1234" plus 5 gives "1234\t5".
        if (length != 14) {
            if (length == 4 || length == 9) {
                sb.append("\t");
                sb.append(number);
            } else {
                sb.append(number);
            }
        }
    }
}
