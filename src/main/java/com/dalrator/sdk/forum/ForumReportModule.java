/*
 * Builds the screen for reporting a forum message. It shows the reported post (poster, text and
 * pictures) from the static forumMessage, six reason options, an optional note field and a submit
 * button. Tapping an option stores its number in choosePosition, gives that option the selected
 * icon and restyles the button. Submitting posts the note, the message id and the mapped reason
 * category as JSON to the abuse endpoint. forumMessage must be set before setAndStart builds the
 * layout, and nothing is sent until an option is chosen.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForumReportModule extends SpotliveModule {
    /**
     * The six reason options, added to chooseBtns in this order by initChooseLayout.
     */
    private TextView guanggao, seqing, baoli, fandong, xujia, touxiang;
    /**
     * -1 means no reason chosen; while it holds, the button keeps its inactive style and submit
     * sends nothing.
     */
    private int choosePosition = -1;
    private EditText moreInfo;
    private AyButton ok;
    private int selectD = ResourceIndex.getResourceId("R.drawable.lazy_icon_select");
    private int unSelectD = ResourceIndex.getResourceId("R.drawable.lazy_icon_unselect");
    /**
     * Icon size for the option drawables, e.g. 54 pixels on a 1080-pixel screen.
     */
    private int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 20;
    /**
     * Static and shared by every instance; the caller sets it to the message being reported before
     * the module starts, and initUserInfo and submit both read it.
     */
    public static ForumMessage forumMessage;

    public ForumReportModule(Context context) {
        super(context);
        // position_value can be filled here although it is declared further down, because field
        // initializers run before the constructor body. Keys 1 to 6 must match the numeric tags of
        // the option views.
        position_value.put(1, "Spam");
        position_value.put(2, "Erotic");
        position_value.put(3, "Violence");
        position_value.put(4, "Political");
        position_value.put(5, "Fake");
        position_value.put(6, "Privacy");
        chooseBtns = new ArrayList<TextView>();
    }

    @Override
    public void setAndStart(AyTransaction trans) {
        syncDate(false);
        super.setAndStart(trans);
        this.setTitle("举报");
        initMainLayout();
    }

    /**
     * All six options share this listener. It reads the tapped view's tag as a number, so each
     * option's tag must be a numeric string or parseInt throws.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt((String) v.getTag());
            updateChooseBtn(position);
        }
    };
    private List<TextView> chooseBtns;
    private Map<Integer, String> position_value = new HashMap<Integer, String>();

    private void initMainLayout() {
        LinearLayout view = (LinearLayout) View
                .inflate(context, ResourceIndex.getResourceId("R.layout.forum_report"), null);
        currentLayout.addView(view, params);
        initUserInfo(view);
        // initEditMoreInfo assigns ok and styles it through updateAyButton; option taps, which
        // also call updateAyButton, can only happen after the whole layout is built.
        initEditMoreInfo(view);
        initChooseLayout(view);
    }

    private void initUserInfo(View view) {
        SpotliveImageView usericon = (SpotliveImageView) view
                .findViewById(ResourceIndex.getResourceId("R.id.forum_report_usericon"));
        TextView username = (TextView) view
                .findViewById(ResourceIndex.getResourceId("R.id.forum_report_username"));
        TextView rat_content = (TextView) view
                .findViewById(ResourceIndex.getResourceId("R.id.forum_report_rat_content"));
        HorizontalListView rat_imgs = (HorizontalListView) view
                .findViewById(ResourceIndex.getResourceId("R.id.forum_report_rat_imgs"));
        // When no message is set, the header views keep their layout defaults.
        if (forumMessage != null) {
            UserInfo currentUser = forumMessage.getCurrentUser();
            currentUser.showPersonImg(usericon);
            username.setText(currentUser.getShowName());
            rat_content.setText(forumMessage.getMessage());
            HAdapter hAdapter = new HAdapter();
            List<MerchantsImage> images = forumMessage.getImages();
            // The horizontal picture strip is shown only when the message has at least one image.
            if (images != null && images.size() > 0) {
                hAdapter.setImgList(images);
                rat_imgs.setAdapter(hAdapter);
                rat_imgs.setVisibility(View.VISIBLE);
            } else
                rat_imgs.setVisibility(View.GONE);
        }
    }

    private void initEditMoreInfo(View view) {
        moreInfo = (EditText) view
                .findViewById(ResourceIndex.getResourceId("R.id.forum_report_more_info"));
        ok = (AyButton) view.findViewById(ResourceIndex.getResourceId("R.id.forum_report_ok"));
        ok.setText("提\t\t交");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble())
                    submit();
            }
        });
        updateAyButton();
    }

    private void updateAyButton() {
        // The inactive style is applied while nothing is chosen; the button can still be tapped,
        // but submit ignores the tap.
        if (choosePosition == -1) {
            ok.setSpecialBtn(context, ThemeColors.highlightColor, -7829368,
                    -7829368);
        } else {
            ok.setSpecialBtn(context, ThemeColors.getPrimaryColor(), ThemeColors.highlightColor,
                    ThemeColors.backgroundColor);
        }
    }

    private void initChooseLayout(View view) {
        guanggao = (TextView) view
                .findViewById(ResourceIndex.getResourceId("R.id.forum_report_guanggao"));
        seqing = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_report_seqing"));
        baoli = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_report_baoli"));
        fandong = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_report_fandong"));
        xujia = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_report_xujia"));
        touxiang = (TextView) view.findViewById(ResourceIndex.getResourceId("R.id.forum_report_touxiang"));
        chooseBtns.add(guanggao);
        chooseBtns.add(seqing);
        chooseBtns.add(baoli);
        chooseBtns.add(fandong);
        chooseBtns.add(xujia);
        chooseBtns.add(touxiang);
        for (TextView tv : chooseBtns) {
            tv.setOnClickListener(onClickListener);
            // Every option starts with the unselected icon.
            tv.setCompoundDrawables(
                    MousekeTools.setDrawableSize(context, unSelectD, drawableSize), null,
                    null, null);
        }
    }

    private void updateChooseBtn(int position) {
        choosePosition = position;
        // Only the option whose tag equals position gets the selected icon, and all others are
        // reset, so choosing again moves the mark.
        for (TextView tv : chooseBtns) {
            if (Integer.parseInt((String) tv.getTag()) == position) {
                tv.setCompoundDrawables(
                        MousekeTools.setDrawableSize(context, selectD, drawableSize), null,
                        null, null);
            } else {
                tv.setCompoundDrawables(
                        MousekeTools.setDrawableSize(context, unSelectD, drawableSize), null,
                        null, null);
            }
        }
        // Restyles the button as active now that a reason is set.
        updateAyButton();
    }

    private void submit() {
        if (choosePosition != -1) {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
            JSONObject jsonObject = new JSONObject();
            try {
                String ratInfo = moreInfo.getText().toString();
                // An empty note is replaced by a fixed placeholder text, so the message field is
                // never empty.
                if ("".equals(ratInfo))
                    ratInfo = "用户未填写";
                jsonObject.put("message", ratInfo);
                jsonObject.put("id", forumMessage.getId());
                jsonObject.put("type", "POST_MESSAGE");
                // The category comes from position_value, e.g. choosing the option tagged 3 sends
                // "Violence".
                jsonObject.put("category", position_value.get(choosePosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
            task.setRequestUrl(AppHelper.abuseUrl, jsonObject);
            task.hideDialog(false);
            task.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String jsonString) {
                    // A confirmation dialog appears only when AyResponseTool finds no error in the
                    // response; the failure callback shows nothing.
                    if (!AyResponseTool.hasError(jsonString))
                        AyDialog.showSimpleMsgOnlyOk(context, "举报信息提交成功!");
                }

                @Override
                public void onFailed(String jsonString) {

                }
            });
            task.executeFirst();
        }
    }
}
