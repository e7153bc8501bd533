/*
 * Collects the fields needed to share a message by email or SMS, checks them, and hands the result
 * off for sending. The intent's sendType extra picks the mode once in initLayout, which sets the
 * `emali` flag, the hints and the keyboard types. The submit handler reads that flag to choose a
 * validation path. When the input passes, sendEmail or sendSMS builds a payload with AyEmailModule
 * or AySMSModule and passes it through MousekeTools.saveJson to MousekeTools.sendToServer. The
 * form is then cleared and the activity finishes; on failure a toast is shown and the screen stays
 * open.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.tools.ayshare.ItemsModule.AyEmailModule;
import com.dalrator.sdk.tools.ayshare.ItemsModule.AySMSModule;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

public class SendEmailOrSMSActivity extends DalratorActivity {
    /**
     * Intent extra keys. The value under sendTypeKey must equal sendType_email to get the email
     * form; any other value, or no extra at all, gives the SMS form. sendContextKey carries text
     * that is preloaded into the message field.
     */
    public static final String sendTypeKey = "sendType";
    public static final String sendContextKey = "sendContext";
    public static final String sendType_email = "email";
    public static final String sendType_sms = "sms";
    private EditText sendTo;
    private EditText sendMsg;
    private EditText myName;
    private EditText sendFrom;
    private EditText shareInfo;
    /**
     * True in email mode. It is set once in initLayout and read by the submit handler to pick the
     * checks and the sending method.
     */
    private boolean emali = false;

    private void cancel() {
        finish();
    }

    private void initLayout() {
        Intent i = getIntent();
        // Both extras may be null. Calling sendType_email.equals(sendType) avoids a null
        // dereference, so a missing type falls into the SMS branch.
        String sendType = i.getStringExtra(sendTypeKey);
        String sendContext = i.getStringExtra(sendContextKey);
        sendMsg = (EditText) findViewById(ResourceIndex.getResId("R.id.scanned_email_msg_edit"));
        sendMsg.setText(sendContext);
        myName = (EditText) findViewById(ResourceIndex.getResId("R.id.scanned_email_myname_edit"));
        sendFrom = (EditText) findViewById(ResourceIndex.getResId("R.id.scanned_email_myaddress_edit"));
        shareInfo = (EditText) findViewById(ResourceIndex.getResId("R.id.scanned_email_shareinfo_edit"));
        sendTo = (EditText) findViewById(ResourceIndex.getResId("R.id.scanned_email_shoujianren_edit"));
        if (sendType_email.equals(sendType)) {
            emali = true;
            myName.setHint(getResources().getString(ResourceIndex.getResId("R.string.ayshare_email_myname")));
            myName.setRawInputType(InputType.TYPE_CLASS_TEXT);
            sendFrom.setHint(getResources().getString(ResourceIndex.getResId("R.string.ayshare_email_myemail")));
            sendFrom.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            sendTo.setHint(getResources().getString(ResourceIndex.getResId("R.string.ayshare_email_shoujianren")));
            sendTo.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            emali = false;
            // The SMS form hides the message field, and sendSMS never receives its text, even when
            // sendContext preloaded some.
            sendMsg.setVisibility(View.GONE);
            myName.setHint(getResources().getString(ResourceIndex.getResId("R.string.ayshare_email_myname")));
            myName.setRawInputType(InputType.TYPE_CLASS_TEXT);
            sendFrom.setHint(getResources().getString(ResourceIndex.getResId("R.string.ayshare_sms_myphone")));
            sendFrom.setRawInputType(InputType.TYPE_CLASS_PHONE);
            sendTo.setHint(getResources().getString(ResourceIndex.getResId("R.string.ayshare_sms_phone")));
            sendTo.setRawInputType(InputType.TYPE_CLASS_PHONE);
        }
        // The share field shows AppHelper.appUrl and cannot take focus, so the user cannot edit
        // it; it is not passed to either send method.
        shareInfo.setText(AppHelper.appUrl);
        shareInfo.setFocusable(false);
        LinearLayout cancelbt = (LinearLayout) findViewById(ResourceIndex.getResId("R.id.scanned_cancel_layout"));
        LinearLayout okbt = (LinearLayout) findViewById(ResourceIndex.getResId("R.id.scanned_submit_layout"));
        cancelbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons check AvoidDoubleClick.clickAble first, so a rapid second tap is
                // ignored instead of closing or sending twice.
                if (!AvoidDoubleClick.clickAble())
                    return;
                cancel();
            }
        });
        okbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                String sendtoStr = sendTo.getText().toString().trim();
                String msgStr = sendMsg.getText().toString().trim();
                String sender = myName.getText().toString().trim();
                String sendFromStr = sendFrom.getText().toString().trim();
                // Blank input after trimming makes the handler return with no feedback. Recipient,
                // sender and name are required in both modes; email also requires a message.
                if ("".equals(sendtoStr) || "".equals(sendFromStr) || "".equals(sender)) {
                    return;
                }
                if (emali) {
                    if ("".equals(msgStr)) {
                        return;
                    }
                    // The sender address is checked before the recipient, so when both are invalid
                    // only the sender error toast appears and nothing is sent.
                    if (!EmailAddressIslegal.isEmail(sendFromStr)) {
                        Toast.makeText(SendEmailOrSMSActivity.this,
                                getResources().getString(ResourceIndex.getResId("R.string.ayshare_email_myemailerror")),
                                Toast.LENGTH_SHORT).show();
                    } else if (!EmailAddressIslegal.isEmail(sendtoStr)) {
                        Toast.makeText(SendEmailOrSMSActivity.this,
                                getResources().getString(ResourceIndex.getResId("R.string.ayshare_email_toemailerror")),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        sendEmail(sendtoStr, msgStr, sender, sendFromStr);
                    }
                } else {
                    sendSMS(sendtoStr, sendFromStr, sender, SendEmailOrSMSActivity.this);
                }
            }
        });
    }

    /**
     * Arguments are passed to createEmail in this order: recipient, message, sender name, sender
     * address. The built string is wrapped by saveJson with 8 and sent. Every field is then
     * cleared before finish closes the screen.
     */
    private void sendEmail(String receiver, String msgStr, String sender, String senderFrom) {
        String createEmail = AyEmailModule.createEmail(receiver, msgStr, sender, senderFrom);
        MousekeTools.sendToServer(MousekeTools.saveJson(createEmail, 8));
        sendTo.setText("");
        sendMsg.setText("");
        sendFrom.setText("");
        myName.setText("");
        shareInfo.setText("");
        finish();
    }

    /**
     * Both numbers must pass CheckPhoneNO.usingPatternRegex. If either fails, one toast is shown,
     * the fields keep their text and the activity stays open for correction.
     */
    private void sendSMS(String receiver, String senderPhone, String sender, Context context) {
        if (CheckPhoneNO.usingPatternRegex(receiver) && CheckPhoneNO.usingPatternRegex(senderPhone)) {
            String createSms = AySMSModule.createSms(receiver, senderPhone, sender);
            MousekeTools.sendToServer(MousekeTools.saveJson(createSms, 8));
            sendTo.setText("");
            sendMsg.setText("");
            sendFrom.setText("");
            myName.setText("");
            shareInfo.setText("");
            finish();
        } else {
            Toast.makeText(context, getResources().getString(ResourceIndex.getResId("R.string.ayshare_sms_myemailerror")),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout, because every findViewById there would return
        // null without it.
        setContentView(ResourceIndex.getResId("R.layout.send_email_sms_layout"));
        initWindow();
        initLayout();
    }
}
