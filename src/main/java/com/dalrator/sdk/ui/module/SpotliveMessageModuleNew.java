/*
 * Presents a contact form with name, email, phone and message fields and posts its contents as
 * JSON to AppHelper.postUrl. setAndStart picks the title and then builds the form. The title comes
 * from the transaction's item, or from a resource string when UserInfo_weidao.msgFromUserInfo is
 * set. initMainLayout wires email checks that run on touch, plus a submit button that first
 * requires phone and message and then hands the request to UploadFilesAndMapTask. A list of ways,
 * read from items of type 10, feeds a spinner through WayAdapter; the spinner's row starts hidden,
 * and updateList refreshes the list.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.EmailAddressIslegal;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotliveMessageModuleNew extends SpotliveModule {

    // 电邮地址
    private EditText_Login email;
    // 姓名
    private EditText_Login name;
    // 电话
    private EditText_Login phone;
    // 内容
    private EditText_Login message;
    // 提交
    private AyButton subMit_txt;
    // 错误message字体颜色
    private int ecolor = -65536;
    /**
     * Spans the whole email error text so that setError shows it in ecolor.
     */
    private ForegroundColorSpan fgcspan;

    private SpannableStringBuilder ssbuilder;

    private LinearLayout msgMainLayout;

    private WayAdapter wayAdapter;

    private Spinner spinner_way;
    private RelativeLayout_Login spinnerLayout;
    /**
     * Maps each way title to its item subtitle. A repeated title keeps only the last subtitle
     * here, while wayList keeps every entry.
     */
    private Map<String, String> way_wayCode = new HashMap<String, String>();
    private List<String> wayList = new ArrayList<String>();

    private JSONArray msgArray;

    private JSONObject msgObj;

    private JSONObject dataObj;

    public SpotliveMessageModuleNew(Context context) {
        super(context);
    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        // These views are added to the inherited allViewsInLayout list only after
        // super.clearChildMemery has run.
        allViewsInLayout.add(msgMainLayout);
        allViewsInLayout.add(email);
        allViewsInLayout.add(name);
        allViewsInLayout.add(phone);
        allViewsInLayout.add(message);
        allViewsInLayout.add(spinner_way);
        allViewsInLayout.add(spinnerLayout);
        allViewsInLayout.add(subMit_txt);
    }

    public void setAndStart(AyTransaction transaction) {
        // The static flag marks a form opened from user info. In that case super.setAndStart and
        // the item lookup are skipped, and the title comes from a resource string chosen per app.
        // The flag is reset after the layout is built, so the next open takes the normal path.
        if (!UserInfo_weidao.msgFromUserInfo) {
            super.setAndStart(transaction);
            item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
            // Without an item the title is left unset.
            if (item != null)
                setTitle(item.getTitle());
        } else {
            if (CurrentApp.cAisWELLFAR()) {
                setTitle(MousekeTools.getTextFromResId(context, "_wellfar_message_title"));
            } else {
                setTitle(MousekeTools.getTextFromResId(context, "_feedback_"));
            }
        }
        initMainLayout();
        UserInfo_weidao.msgFromUserInfo = false;
    }

    private void initMainLayout() {
        // Runs before the adapter is created, so the spinner gets the filled list when setAdapter
        // is called.
        initWayList();
        fgcspan = new ForegroundColorSpan(ecolor);
        String iserror = context.getResources().getString(ResourceIndex.getResourceId("R.string.email_is_correct"));
        ssbuilder = new SpannableStringBuilder(iserror);
        // Flags 0 over the range 0 to length colors the whole message.
        ssbuilder.setSpan(fgcspan, 0, iserror.length(), 0);

        msgMainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.spotlive_message"), null);
        currentLayout.addView(msgMainLayout, params);
        // Taps on the form background hide the soft keyboard.
        msgMainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ResourceIndex.getResourceId("R.id.spotlive_message_email_value") || id == ResourceIndex.getResourceId("R.id.spotlive_message_name_value")
                        || id == ResourceIndex.getResourceId("R.id.spotlive_message_phone_value") || id == ResourceIndex.getResourceId("R.id.spotlive_message_context")) {
                    return;
                }
                MousekeTools.hideSoftInputWindow(context);
            }
        });

        spinnerLayout = (RelativeLayout_Login) msgMainLayout
                .findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_spinner_layout"));
        // The spinner row starts hidden, but the adapter below is still attached, so the list is
        // ready if the row is shown.
        hideSpinner();

        email = (EditText_Login) msgMainLayout.findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_email_value"));
        name = (EditText_Login) msgMainLayout.findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_name_value"));
        phone = (EditText_Login) msgMainLayout.findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_phone_value"));
        message = (EditText_Login) msgMainLayout.findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_context"));
        spinner_way = (Spinner) msgMainLayout.findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_way_context"));
        wayAdapter = new WayAdapter();
        spinner_way.setAdapter(wayAdapter);
        spinner_way.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        subMit_txt = (AyButton) msgMainLayout.findViewById(ResourceIndex.getResourceId("R.id.spotlive_message_submit"));
        subMit_txt.setSpecialBtnByTitleLayoutColor(context, ThemeColors.resolveThemeColor(), ThemeColors.lightGray, ThemeColors.white);
        subMit_txt.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.Submit")));

        // Checks the email when the email field is touched. An empty or all-space address is
        // skipped, so email stays optional. Returning false lets the touch still reach the field
        // as usual.
        email.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String emailTxt = email.getText().toString();
                if (!emailTxt.trim().equals("")) {
                    if (!EmailAddressIslegal.isEmail(email.getText().toString())) {
                        email.setError(ssbuilder);
                    }
                }
                return false;
            }
        });

        // Touching the message field checks the email again, so a bad address is marked when the
        // user moves on from it.
        message.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String emailTxt = email.getText().toString();
                if (!emailTxt.trim().equals("")) {
                    if (!EmailAddressIslegal.isEmail(email.getText().toString())) {
                        email.setError(ssbuilder);
                    }
                }
                return false;
            }
        });

        subMit_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AvoidDoubleClick turns away rapid repeat taps before any validation runs.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (checkIsOver()) {
                    postMSGToServer();
                }
            }

        });
    }

    /**
     * Only phone and message are required, while name and email may be empty. When either required
     * field is missing, a toast asks for the missing information.
     */
    private boolean checkIsOver() {
        String phoneEdit = phone.getText().toString();
        String messageEdit = message.getText().toString();
        // TextUtils.isEmpty treats only null or zero-length text as empty, so a phone made of
        // spaces passes.
        if (!TextUtils.isEmpty(phoneEdit) && !TextUtils.isEmpty(messageEdit)) {
            return true;
        } else {
            MousekeTools.showToast(MousekeTools.getTextFromResId(context, "_incomplete_information_"), context);
            return false;
        }
    }

    private void initWayList() {
        // Both collections are cleared first, so repeated refreshes from updateList do not stack
        // duplicates.
        wayList.clear();
        way_wayCode.clear();
        // Without a transaction the list stays empty.
        if (transaction != null) {
            List<Item> itemsFromType = MousekeTools.getItemsFromType(transaction.getTransactionId(), "10", 0);
            int allSize = itemsFromType.size();
            if (allSize > 0) {
                for (int i = 0; i < allSize; i++) {
                    // Each item of type 10 becomes a way: its title is shown in the spinner and
                    // its subtitle is kept as its code.
                    Item item = itemsFromType.get(i);
                    String title = item.getTitle();
                    wayList.add(title);
                    way_wayCode.put(title, item.getSubtitle());
                }
            }
        }
    }

    private void showSpinner() {
        if (spinnerLayout != null)
            spinnerLayout.setVisibility(View.VISIBLE);
    }

    private void hideSpinner() {
        if (spinnerLayout != null)
            spinnerLayout.setVisibility(View.GONE);
    }

    class WayAdapter extends BaseAdapter {

        int txtPad = 0;

        public WayAdapter() {
            // The cast binds before the multiplication: a size of 5.7 becomes 5, giving a padding
            // of 10.
            txtPad = (int) MousekeTools.getRightSize(5.0F, 4.0F, 6.0F) * 2;
        }

        public int getCount() {
            return wayList.size();
        }

        public Object getItem(int position) {
            return wayList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // convertView is the TextView itself, with its holder stored as the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.way = new TextView(context);
                holder.way.setPadding(txtPad, txtPad, txtPad, txtPad);
                holder.way.setSingleLine();
                holder.way.setEllipsize(TextUtils.TruncateAt.END);
                convertView = holder.way;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.way.setText(wayList.get(position));
            return convertView;
        }
    }

    class ViewHolder {
        TextView way;
    }

    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String itemStr = parent.getItemAtPosition(position).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Builds [{"formname":"message","data":{...}}] and sends it as the data field of a form post.
     */
    private void postMSGToServer() {
        String msgName = name.getText().toString();
        String messageTxt = message.getText().toString();
        String emailTxt = email.getText().toString();
        // 姓名首字作为姓,其余作为名
        String lastName = "";
        String firName = "";
        int msgLen = msgName.length();
        // The first character becomes lastname and the rest firstname: "Abc" gives "A" and "bc". A
        // single character leaves firstname empty, and an empty name leaves both empty.
        if (msgLen > 0) {
            lastName = msgName.substring(0, 1);
            if (msgLen > 1)
                firName = msgName.substring(1, msgLen);
        }
        msgObj = new JSONObject();
        dataObj = new JSONObject();
        msgArray = new JSONArray();
        try {
            // item_id is sent only when a transaction is set.
            if (transaction != null)
                msgObj.put("item_id", transaction.getTransactionId());
            msgObj.put("phone", phone.getText().toString());
            msgObj.put("lastname", lastName);
            msgObj.put("firstname", firName);
            msgObj.put("email", emailTxt);
            msgObj.put("message", messageTxt);

            dataObj.put("formname", "message");
            dataObj.put("data", msgObj);

            msgArray.put(dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("data", msgArray.toString());

        UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, null, requestMap);
        uploadFilesAndMapTask.setCurrentUrl(AppHelper.postUrl);
        uploadFilesAndMapTask.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
            @Override
            public void onFailed() {
                // Failure only shows a dialog, and the fields keep their text so the user can send
                // again.
                AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
            }

            @Override
            public void onSuccess(String result) {
                AyDialog.showSimpleMsgOnlyOk(context, "提交成功", new AyDialog.AyDialogListener() {
                    @Override
                    public void afterClick() {
                        // The fields are cleared only after the user presses OK in the success
                        // dialog.
                        email.setText("");
                        message.setText("");
                        phone.setText("");
                        name.setText("");
                    }
                });
            }
        });
        uploadFilesAndMapTask.executeFirst(taskTag);
    }

    /**
     * Reloads the ways and refreshes the spinner; wayAdapter is null until initMainLayout has run.
     */
    public void updateList() {
        super.updateList();
        initWayList();
        if (wayAdapter != null) {
            wayAdapter.notifyDataSetChanged();
        }
    }

}
