/*
 * Shows a bottom sheet that asks for a password and returns it to the calling screen. onCreate
 * builds the views, wires the listeners and slides the sheet in. OK puts the trimmed text in the
 * result Intent and finishes. Tapping the outer layout or pressing back runs the slide-out
 * animation instead, which hides the layout and finishes without setting a result here. The
 * hasDisMiss flag shared by those paths lets the dismissal start only once.
 */
package com.dalrator.sdk.ui.stage.ruide;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPassWordActivity extends DalratorActivity {

    RelativeLayout chooseMainLayout;
    LinearLayout choose_time_main;
    TextView okText;
    EditText psdEdit;
    TextView toSetPsd;
    /**
     * Set once the slide-out starts; cancel checks it so a second tap or back press neither
     * restarts the animation nor finishes twice.
     */
    private boolean hasDisMiss = false;
    /**
     * Last trimmed text read by hasInputPsd; the OK listener hands it to backPsd.
     */
    String psd;

    /**
     * Extra key under which the entered password is returned; the caller reads the result with the
     * same key.
     */
    public static final String inputPassWord = "inputPassWord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIndex.getResourceId("R.layout.input_password"));
        initWindow();
        initMain();
        showMainLayout();
    }

    private void initMain() {
        chooseMainLayout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.input_psd_mainlayout"));
        choose_time_main = (LinearLayout) findViewById(ResourceIndex.getResourceId("R.id.input_psd_main"));
        // The sheet consumes taps on its own non-clickable areas so they do not reach the outer layout.
        choose_time_main.setClickable(true);
        okText = (TextView) findViewById(ResourceIndex.getResourceId("R.id.input_psd_ok"));
        psdEdit = (EditText) findViewById(ResourceIndex.getResourceId("R.id.input_psd_mima"));
        toSetPsd = (TextView) findViewById(ResourceIndex.getResourceId("R.id.input_to_set"));
        chooseMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped when AvoidDoubleClick rejects the click; otherwise any tap reaching the
                // outer layout whose id is not one of the listed sheet ids starts the dismissal.
                if (!AvoidDoubleClick.clickAble())
                    return;
                int id = v.getId();
                if (id != ResourceIndex.getResourceId("R.id.input_psd_main")
                        && id != ResourceIndex.getResourceId("R.id.input_psd_title")
                        && id != ResourceIndex.getResourceId("R.id.input_to_set")
                        && id != ResourceIndex.getResourceId("R.id.input_psd_empty")) {
                    cancel();
                }
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                // Only a non-blank entry is returned; empty or whitespace-only input leaves the
                // sheet open without feedback.
                if (hasInputPsd()) {
                    backPsd(psd);
                }
            }
        });
        toSetPsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title_tag_from_parent", "支付密码");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON passes a title tag on to the next screen.
                MousekeTools.displayNextUi(SpotLiveEngine.FR_RuiDe_PassWord, InputPassWordActivity.this, jsonObject);
            }
        });
    }

    private boolean hasInputPsd() {
        // Stores the trimmed text in the psd field as a side effect, so '  abc ' is returned as
        // 'abc' and '   ' counts as empty.
        psd = psdEdit.getText().toString().trim();
        return !TextUtils.isEmpty(psd);
    }

    private void backPsd(String psd) {
        mIntent.putExtra(inputPassWord, psd);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private void showMainLayout() {
        choose_time_main.startAnimation(AnimationTools.inFromBottomAnimation());
    }

    private void cancel() {
        if (hasDisMiss)
            return;
        dismissMainLayout();
    }

    private void dismissMainLayout() {
        hasDisMiss = true;
        Animation dismissAnimation = AnimationTools.outToBottomAnimation();
        // Keeps the sheet at its off-screen end position, so it does not snap back into view
        // before the layout is hidden.
        dismissAnimation.setFillAfter(true);
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The whole layout is hidden first, then finish is posted 20 ms later on a Handler
                // bound to this thread's looper rather than called inside the callback.
                chooseMainLayout.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 20);
            }
        });
        choose_time_main.startAnimation(dismissAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            // Back is consumed so the default finish cannot skip the slide-out; other keys go to
            // the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
