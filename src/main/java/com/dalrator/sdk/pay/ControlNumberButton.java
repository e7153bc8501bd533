/*
 * Quantity stepper made of a minus icon, a number field and a plus icon. The children are built in
 * onFinishInflate, so the view works when inflated from XML. The value is held as a float and
 * clamped between limitNumber and maxNumber. Each change through the buttons rewrites the field,
 * updates button state and calls the price listener for the item and the overall total. Before
 * each step, a click re-reads the field, so text set by setCount or typed by the user becomes the
 * base value.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

public class ControlNumberButton extends LinearLayout {
    private Context context;

    private ImageView add;
    private ImageView delete;
    private EditText editNum;
    /**
     * The starting value; with the default limit 0 and max 9999, the first display is 1.
     */
    private float number = 1f;
    private int btnWidth = 0;
    private int pad;
    private LayoutParams params;
    private LayoutParams params_edit;
    private int maxNumber = 9999;
    public static final int unLimitedNumber = 999999;
    private int limitNumber = 0;
    private int addIconRes = ResourceIndex.getResourceId("R.drawable.shop_add_red");
    private int deleteIconRes = ResourceIndex.getResourceId("R.drawable.shop_delete_red");
    private boolean editAble = false;
    ShopNumPriceInterface priceInterface;
    /**
     * The value read from the field at the latest click, before that click changes it.
     */
    private float lastCount=0f;

    public float getLastCount() {
        return lastCount;
    }

    public ControlNumberButton(Context context) {
        super(context);
        this.context = context;
    }

    public ControlNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        requestFocus();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
    }

    private void initLayout() {
        // For example, a 1080 px screen gives 72 px square buttons and a 108 px number field.
        btnWidth = SpotliveTabBarRootActivity.getScreenWidth() / 15;
        pad = (int) MousekeTools.getRightSize(8, 0, 0);
        params = new LayoutParams(btnWidth, btnWidth);
        params.leftMargin = pad;
        params.rightMargin = pad;

        params.gravity = Gravity.CENTER_VERTICAL;
        add = new ImageView(context);
        add.setLayoutParams(params);
        add.setImageResource(addIconRes);
        delete = new ImageView(context);
        delete.setLayoutParams(params);
        delete.setImageResource(deleteIconRes);
        int ems = 2;
        final int textSize = 13;

        editNum = new EditText(context);
        editNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        editNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        editNum.setTextColor(ThemeColors.mediumGray);

        int editNumBtnWidth = btnWidth * 3 / 2;
        // In this app variant the number field is twice the button width and 4 ems wide.
        if (CurrentApp.currentAppIsZhihedianlan()) {
            editNumBtnWidth = btnWidth * 2;
            ems = 4;
        }
        params_edit = new LayoutParams(editNumBtnWidth, btnWidth);
        editNum.setEms(ems);
        // The field stays read-only until setEditNumEnable(true) is called.
        editNum.setEnabled(false);
        editNum.setSingleLine();
        editNum.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.shop_count_bg"));
        editNum.setLayoutParams(params_edit);
        editNum.setGravity(Gravity.CENTER);

        editNumber();

        addView(delete, params);
        addView(editNum, params_edit);
        addView(add, params);
        setGravity(Gravity.CENTER_VERTICAL);

        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentNumber();
                number++;
                editNumber();
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentNumber();
                // At the minimum the value is kept. With limit 5 the user sees a message naming 5;
                // with limit 0 or 1, nothing is shown.
                if (number == limitNumber) {
                    if (limitNumber > 1) {
                        AyDialog.showSimpleMsgOnlyOk(context, "起批量为"+String.valueOf(limitNumber));
                    }
                } else {
                    // The decrement is clamped back up in editNumber, so a value below the limit
                    // jumps to the limit.
                    number--;
                    editNumber();
                }
            }
        });

    }

    /**
     * The lower bound is applied before the upper bound, so if limit exceeds max, max wins: limit
     * 10 and max 5 give 5. The shown text is the integer part.
     */
    private void editNumber() {
        if (number < limitNumber) {
            number = limitNumber;
        }

        if (number > maxNumber) {
            number = maxNumber;
        }
        String numberStr = "" + (int) number;
        editNum.setText(numberStr);
        editNum.setSelection(editNum.getText().length());
        controlBtn();

        if (priceInterface != null) {
            priceInterface.setItemTotalPrice();
            priceInterface.setAllTotalPrice();
        }
    }

    public String getEditText(){
    	return editNum.getText().toString().trim();
    }
    
    private void setCurrentNumber() {
        String editN = editNum.getEditableText().toString();
        // An empty field counts as 0. Non-numeric text makes Float.parseFloat throw
        // NumberFormatException.
        if(editN.equals("")){
            number = 0;
        }
        else {
            number = Float.parseFloat(editN);
        }
        lastCount=number;
    }

    /**
     * Minus is disabled only below the limit, and plus only at or above the max. At 0, minus and
     * the field are hidden, leaving only plus.
     */
    private void controlBtn() {
        if (number == limitNumber) {
            delete.setEnabled(true);
            add.setEnabled(true);
        } else if (number > limitNumber && number < maxNumber) {
            delete.setEnabled(true);
            add.setEnabled(true);
        } else if (number >= maxNumber) {
            delete.setEnabled(true);
            add.setEnabled(false);
        } else if (number < limitNumber) {
            delete.setEnabled(false);
            add.setEnabled(true);
        }

        if (number == 0) {
            delete.setVisibility(View.INVISIBLE);
            editNum.setVisibility(View.INVISIBLE);
        } else {
            delete.setVisibility(View.VISIBLE);
            editNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 for empty or unparsable text. Fractions are truncated, so "2.7" gives 2.
     */
    public int getCount() {
        int count = 0;
        try {
            String s = editNum.getText().toString().trim();
            float num = Float.parseFloat(s);
            count = (int) num;
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Writes only the text and visibility. It does not clamp, update button enabled state, change
     * number or call the price listener.
     */
    public void setCount(float value) {
        editNum.setText("" + (int) value);
        editNum.setSelection(editNum.getText().length());
        if (value == 0) {
            delete.setVisibility(View.INVISIBLE);
            editNum.setVisibility(View.INVISIBLE);
        } else {
            delete.setVisibility(View.VISIBLE);
            editNum.setVisibility(View.VISIBLE);
        }
    }

    private void addEditNumListener() {
        editNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String numberString = s.toString();
                    // A max of 0 turns off capping of typed input.
                    if (maxNumber > 0 && !numberString.equals("")) {
                        int realNumber = Integer.parseInt(MousekeTools.getNumFromString(numberString));

                        if (realNumber > maxNumber) {
                            // Re-entering the watcher with the max value does not recurse further,
                            // because the max is not greater than itself.
                            editNum.setText(String.valueOf(maxNumber));
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call with true, and each setMaxNumber call while editable, registers another identical
     * watcher.
     */
    public void setEditNumEnable(boolean editAble) {
        this.editAble = editAble;
        int ems = 4;
        editNum.setEnabled(editAble);
        if (editAble) {
            int editNumBtnWidth = btnWidth * 2;

            params_edit = new LayoutParams(editNumBtnWidth, btnWidth);
            editNum.setEms(ems);
            editNum.setSingleLine();
            editNum.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.shop_count_bg"));
            editNum.setLayoutParams(params_edit);
            editNum.setGravity(Gravity.CENTER);

            addEditNumListener();
        }

    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    /**
     * The add and delete icons exist only after inflation, so call this afterwards. A max of 0
     * disables both buttons.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        if (maxNumber == 0) {
            add.setEnabled(false);
            delete.setEnabled(false);
        } else {
            add.setEnabled(true);
            delete.setEnabled(true);
        }

        if (editAble) {
            addEditNumListener();
        }
    }

    public void setPriceListener(ShopNumPriceInterface listener) {
        this.priceInterface = listener;
    }
}
