/*
 * Implements a "get SMS code" button as a compound view. init() runs from onFinishInflate,
 * inflates an inner layout holding a text button and a progress bar, and wires the click handler.
 * A click either runs a preset task or asks the listener for a phone number and posts a JSON
 * request to AppHelper.smsCodeUrl. Both paths report to the shared responseListener, which reads a
 * status code, shows a toast and, on success, starts a 120-second countdown driven by handler
 * messages. isRequesting blocks repeat clicks while a request is in flight, and the disabled
 * button blocks them during the countdown.
 */
package com.dalrator.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeForSMSButton extends LinearLayout {
    private Context context;

    /**
     * Supplies the phone number on click and is told through checkOver when a request ends without
     * a countdown or when a countdown finishes. It must be set before a click when no preset task
     * exists, because that path calls it without a null check.
     */
    SMSBtnListener btnListener;

    public interface SMSBtnListener {
        String onClick();

        void checkOver();

        void checkUser(boolean isNewUser);
    }

    /**
     * Set through setPassWordSettingTask. When it is non-null, every click re-runs this task
     * instead of building an SMS request.
     */
    Task_Body_JsonEntity task;

    private String phoneNumber;
    /**
     * One quarter of the screen width; for example, a 1080 px screen gives a 270 px button.
     */
    int buttonWidth;

    public GetCodeForSMSButton(Context context) {
        super(context);
        this.context = context;
    }

    public GetCodeForSMSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Receives the digits extracted by MousekeTools.getNumFromString and checks only that there
     * are exactly 11 of them, not which digits they are.
     */
    private boolean checkEditPhoneRight(String phone) {
        if (phone.length() != 11) {
            return false;
        }
        return true;
    }

    private TextView_Login send;
    private LinearLayout layout;

    /**
     * Needs the inflated XML ids, and is only reached through onFinishInflate. A view built in
     * code alone keeps send and layout null, so setText would then throw.
     */
    private void init() {
        layout = (LinearLayout) View.inflate(context,
                ResourceIndex.getResourceId("R.layout.login_for_china_code_btn"), null);
        this.addView(layout);
        bar = (ProgressBar) layout.findViewById(ResourceIndex.getResourceId("R.id.login_for_china_getcodebar"));
        buttonWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        send = (TextView_Login) layout.findViewById(ResourceIndex.getResourceId("R.id.login_for_china_getcodebtn"));
        layout.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));
        send.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        send.setTextColor(Color.WHITE);
        send.setSingleLine();
        // The progress bar stays hidden until a request starts, and the response callbacks hide it
        // again.
        bar.setVisibility(View.GONE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is pending. The flag is cleared only in onSuccess
                // or onFailed.
                if (isRequesting) {
                    return;
                }
                if (task != null) {
                    isRequesting = true;
                    bar.setVisibility(View.VISIBLE);
                    task.setResponseListener(responseListener);
                    task.execute();
                } else {
                    // A null or empty number, or one that fails the 11-digit check, falls to the
                    // else branch and never reaches the server.
                    phoneNumber = btnListener.onClick();
                    if (phoneNumber != null && !phoneNumber.equals("")
                            && checkEditPhoneRight(MousekeTools.getNumFromString(phoneNumber))) {
                        // This local variable shadows the task field, so the field stays null and
                        // the next click builds a fresh request.
                        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
                        JSONObject object = new JSONObject();
                        // Builds {"phoneNumber": p, "updateProfileWith": {"contactPhone": p}}. A
                        // JSONException is only logged, and the request is still sent with
                        // whatever keys were added.
                        try {
                            object.put("phoneNumber", phoneNumber);
                            final JSONObject update = new JSONObject();
                            update.put("contactPhone", phoneNumber);
                            object.put("updateProfileWith", (Object) update);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        task.hideDialog(true);
                        task.setResponseListener(responseListener);
                        task.setRequestUrl(AppHelper.smsCodeUrl, object);
                        isRequesting = true;
                        task.execute();
                        bar.setVisibility(View.VISIBLE);
                    } else {
                        // Tells the listener the attempt is over before warning the user about the
                        // number.
                        btnListener.checkOver();
                        Toast.makeText(context, MousekeTools.getTextFromResId(context,
                                ResourceIndex.getResourceId("R.string._enter_right_phone_")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private ProgressBar bar;

    /**
     * Seconds left in the countdown. resetBtn restores it to 120.
     */
    private int recLen = 120;
    /**
     * The label restored when the countdown ends. It is set by setText and stays null until then.
     */
    private String name;
    private String secondsSuffix = " 秒";

    /**
     * Ends a countdown: re-enables the button, restores its label and resets the counter. Both the
     * handler (at zero) and stopTimer call it.
     */
    private void resetBtn() {
        btnListener.checkOver();
        send.setEnabled(true);
        send.setText(name);
        recLen = 120;
    }

    /**
     * Each message with what 1 decrements the counter, shows it with the seconds suffix and
     * reschedules itself one second later. Starting from 120, the first tick shows 119 after 200
     * ms, and the tick that shows 0 calls resetBtn, so the lock lasts about 119.2 s.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Once stopTimer sets stop, the next pending tick returns without rescheduling, which
            // ends the message chain.
            if (stop) {
                return;
            }
            switch (msg.what) {
                case 1:
                    recLen--;
                    send.setText(recLen + secondsSuffix);
                    if (recLen > 0) {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        resetBtn();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts the countdown. Clearing stop first lets a countdown run again after stopTimer.
     * Disabling the button stops clicks from reaching the listener until resetBtn.
     */
    private void sendTimerPost() {
        stop = false;
        if (send.isEnabled()) {
            send.setEnabled(false);
        }
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 200);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void setPassWordSettingTask(Task_Body_JsonEntity task) {
        this.task = task;
    }

    /**
     * Shared by the preset-task path and the SMS path. It hides the bar and clears isRequesting
     * before it parses anything.
     */
    BaseTask.ResponseListener responseListener = new BaseTask.ResponseListener() {

        public void onSuccess(String response) {
            bar.setVisibility(View.GONE);
            isRequesting = false;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                // The status is read from "result" or, failing that, "status". A response with
                // neither key keeps 0 and is handled as a successful send.
                int status = 0;
                if (jsonObject.has("result")) {
                    status = jsonObject.getInt("result");
                } else if (jsonObject.has("status")) {
                    status = jsonObject.getInt("status");
                }
                // Defaults to a new user, so an unreadable isNewUser value counts as new.
                int isNewUser = isNewUser_yes;
                switch (status) {
                    // The only case that breaks out of the switch instead of returning, so only a
                    // successful send goes on to the new-user check.
                    case sendMsmSuccess:
                        Toast.makeText(context, MousekeTools.getTextFromResId(context,
                                ResourceIndex.getResourceId("R.string._short_code_send_notes_")), Toast.LENGTH_SHORT).show();
                        sendTimerPost();
                        break;
                    // The server reports that a code was already sent, so no countdown starts and
                    // the listener is released.
                    case smsAlreadySend:
                        Toast.makeText(context, MousekeTools.getTextFromResId(context,
                                ResourceIndex.getResourceId("R.string._short_has_send_")), Toast.LENGTH_SHORT).show();
                        btnListener.checkOver();
                        return;
                    case invalidPhoneNumber:
                        Toast.makeText(context, MousekeTools.getTextFromResId(context,
                                ResourceIndex.getResourceId("R.string._invalid__phone_")), Toast.LENGTH_SHORT).show();
                        if (btnListener != null) {
                            btnListener.checkOver();
                        }
                        return;
                    default:
                        Toast.makeText(context, MousekeTools.getTextFromResId(context,
                                ResourceIndex.getResourceId("R.string._short_send_failure_")), Toast.LENGTH_LONG).show();
                        if (btnListener != null) {
                            btnListener.checkOver();
                        }
                        return;
                }
                // checkUser is called only when the response carries isNewUser.
                if (!jsonObject.has("isNewUser")) {
                    return;
                }
                // A non-integer value is ignored, which leaves the default of 1.
                try {
                    isNewUser = jsonObject.getInt("isNewUser");
                } catch (Exception e) {
                }
                if (btnListener != null) {
                    btnListener.checkUser(isNewUser == isNewUser_yes);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onFailed(String error) {
            // The null check lets a failure arrive safely even when no listener was ever set, as
            // in the preset-task path.
            if (btnListener != null) {
                btnListener.checkOver();
            }
            Toast.makeText(context,
                    MousekeTools.getTextFromResId(context,
                            ResourceIndex.getResourceId("R.string._short_send_failure_")),
                    Toast.LENGTH_LONG).show();
            bar.setVisibility(View.GONE);
            isRequesting = false;
        }
    };
    /**
     * Set by stopTimer and cleared by sendTimerPost. While it is true, handler ticks are dropped.
     */
    private boolean stop = false;

    /**
     * Resets the button at once, and the stop flag discards any tick that is still queued.
     */
    public void stopTimer() {
        stop = true;
        resetBtn();
    }

    /**
     * These values are matched against the response's result or status field.
     */
    private static final int sendMsmSuccess = 0;

    private static final int smsAlreadySend = 1;

    private static final int invalidPhoneNumber = 2;

    private static final int isNewUser_yes = 1;

    private static final int isNewUser_no = 0;

    boolean isRequesting = false;

    public void setSMSBtnListener(SMSBtnListener btnListener) {
        this.btnListener = btnListener;
    }

    /**
     * Also stores the text as name, so the countdown restores it when it ends. Requires init to
     * have run.
     */
    public void setText(String string) {
        name = string;
        send.setText(string);
    }

    /**
     * A theme color other than white replaces btnColor. A white button gets ThemeColors.mediumGray
     * as the first shape color, and the padding is 10 dp on every side.
     */
    public void setDefaultStyle(Context context, int btnColor, int strokeColor, int textColor ) {
        if (AppHelper.themeColor != ThemeColors.white) {
            btnColor = AppHelper.themeColor;
        }
        int padding = DensityUtil.dip2px(context, 10);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable gradientDrawable = ShapeTool.getNormalBtnShape(context, btnColor == ThemeColors.white ? ThemeColors.mediumGray: btnColor, btnColor);
        // setBackground exists from API 16. Older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(gradientDrawable);
        } else {
            layout.setBackgroundDrawable(gradientDrawable);
        }
        send.setTextColor(textColor);
    }

    /**
     * The same as the four-argument form but without the theme-color override, so the caller's
     * btnColor is always used.
     */
    public void setDefaultStyle(Context context, int btnColor, int textColor) {
        int padding = DensityUtil.dip2px(context, 10);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable gradientDrawable = ShapeTool.getNormalBtnShape(context, btnColor == ThemeColors.white ? ThemeColors.mediumGray: btnColor, btnColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(gradientDrawable);
        } else {
            layout.setBackgroundDrawable(gradientDrawable);
        }
        send.setTextColor(textColor);
    }

    /**
     * This overrides the view's own padding and applies it to the inner layout instead. Before
     * init, while layout is still null, it does nothing.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        if (layout == null) {
            return;
        }
        layout.setPadding(left, top, right, bottom);
    }
}
