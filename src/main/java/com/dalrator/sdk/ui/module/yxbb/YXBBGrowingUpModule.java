/*
 * Shows the logged-in user's baby growth records as a pull-to-refresh list under a profile header,
 * with a form that slides up to add a record: height, weight, date, mood text and up to three
 * cropped photos. Records are stored as ratings on one product owned by the user.
 * getProductsOfCurrentUser finds that product id in preferences, or takes the first product from
 * the user's asset list, or creates one through releaseProduct, and then syncRateS loads rating
 * pages. currentState and nextPage decide whether a response replaces the list or is appended to
 * it, and showRatingsList feeds YXBBRateAdapter. setAndStart must run first, because it builds the
 * list, header, form and adapter that every later callback uses.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.rate.RateBody;
import com.dalrator.sdk.ui.module.rate.RateUpdateImgAdapter;
import com.dalrator.sdk.ui.module.rate.RateWithImageItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.RateOperationTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YXBBGrowingUpModule extends SpotliveModule implements GetUserInfoInterface, ActionSheet.ActionSheetListener {
    // 用于记录当前的查询状态:正在刷新REFRESH(1), 正在下页LoadMore(2)
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;

    /**
     * Sent as categoryId when the growth product is created. releaseProduct only posts while this
     * is nonzero, and the default is 139.
     */
    private long categoryId = 139;
    /**
     * Id of the product whose ratings are the growth records, with 0 meaning not yet known. It is
     * filled from preferences, the asset list or the creation response, and rateProduct does
     * nothing while it is still 0.
     */
    private int productId = 0;

    /**
     * Static, so every instance shares it. It starts true so that the first updateList or
     * spotliveOnResume reloads page 1. Both of them set it back to false after loading, so later
     * calls only refresh the header unless it is set to true again.
     */
    public static boolean switchUserInfo = true;

    /**
     * All sizes come from screen width. For a width of 1080, gridView_w is 360, space is 18 and
     * the header icon is 216 by 216. imagesUrl is created here because the form's image grid and
     * the crop callback both work on this same list.
     */
    public YXBBGrowingUpModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        gridView_w = (SpotliveTabBarRootActivity.getScreenWidth() / 3);
        space = SpotliveTabBarRootActivity.getScreenWidth() / 60;
        int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        params_img = new LinearLayout.LayoutParams(imgSize, imgSize);
        imagesUrl = new ArrayList<String>();
    }

    /**
     * Kept in a field and replaced with a new task on each asset-list lookup in
     * getProductsOfCurrentUser.
     */
    Task_Body_JsonEntity task_Body_JsonEntity;
    private LinearLayout commentsLayout;

    /**
     * The adapter displays showRatingsList, while allRatingsList collects every loaded page. On
     * load-more, new rows go into allRatingsList first, and then showRatingsList is rebuilt as a
     * copy of it.
     */
    private List<RateWithImageItem> showRatingsList = new ArrayList<RateWithImageItem>();
    private List<RateWithImageItem> allRatingsList = new ArrayList<RateWithImageItem>();

    /**
     * Turns the title bar's right button into the "添加" entry point. It only opens the hidden form,
     * and the record is posted later by the form's submit button.
     */
    private void editRightBtn2Post() {
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("添加");
        title_right_btn.setTranBgBtn(context);
        title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is shown only when AvoidDoubleClick.clickAble() returns true. Every
                // click handler in this module uses the same guard.
                if (AvoidDoubleClick.clickAble()) {
                    showCommentsLayout();
                }
            }
        });
    }

    private RelativeLayout commentsTitleLayout;
    private ImageView backImg;
    private TextView fatie_screen_title;
    TextView imgTitle, imgCount;
    TextView heightTitle, weightTitle, dateTitle;
    TextView dateValue, heightDanwei, weightDanwei;
    EditText heightValue, weightValue, babyDesc;
    AyButton submit;

    // grid上传图片
    DalratorGridView dalratorGridView;
    private List<String> imagesUrl;

    MMChooseImgAdapter imageAdapter;
    int gridView_w;
    int space;
    LinearLayout.LayoutParams params_img;

    /**
     * Builds the add-record form, adds it to this module with the inherited params and starts it
     * as GONE. It is shown only by showCommentsLayout. commentsLayout must be inflated before
     * initCommentsWindowTitleLayout runs, because that method looks up its views inside it.
     */
    private void initCommentsLayout() {
            commentsLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.yxbb_rate_product_layout"), null);
            addView(commentsLayout, params);
            commentsLayout.setVisibility(View.GONE);
            initCommentsWindowTitleLayout();
            imgTitle = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_img_title"));
            imgCount = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_img_count"));
            heightTitle = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_height"));
            heightValue = (EditText) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_height_value"));
            heightDanwei =(TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_height_danwei"));
            weightTitle = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_weight"));
            weightValue = (EditText) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_weight_value"));
            weightDanwei = (TextView)findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_weight_danwei"));
            dateTitle = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_date"));
            dateValue = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_date_value"));
            babyDesc = (EditText) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_desc"));
            submit = (AyButton) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_post"));

            // 设置样式
            submit.setSpecialBtn(context, ThemeColors.pink, ThemeColors.lightGray, ThemeColors.mediumGray);

            // 设置内容
            heightTitle.setText("身高 : ");
            weightTitle.setText("体重 : ");
            dateTitle.setText("日期 : ");
            heightValue.setHint("请输入");
            weightValue.setHint("请输入");
            dateValue.setHint("请选择");
            heightDanwei.setText("cm");
            weightDanwei.setText("kg");
            babyDesc.setHint("宝贝心情如何?");
            submit.setText("提交");

            // 设置字体大小
            heightTitle.setTextSize(currentTxtSize);
            weightTitle.setTextSize(currentTxtSize);
            dateTitle.setTextSize(currentTxtSize);
            heightValue.setTextSize(currentTxtSize);
            weightValue.setTextSize(currentTxtSize);
            dateValue.setTextSize(currentTxtSize);
            heightDanwei.setTextSize(currentTxtSize);
            weightDanwei.setTextSize(currentTxtSize);
            babyDesc.setTextSize(currentTxtSize);
            submit.setTextSize(currentTxtSize);
            // The image grid is set up here because setGridViewFunction needs both
            // dalratorGridView and the imagesUrl list created in the constructor.
            dalratorGridView = (DalratorGridView)findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.yxbb_rate_product_imgs"));
            setGridViewFunction();
            imgTitle.setText("宝贝靓照");
            // IMG_count is 3, so the label reads "(最多3张)". The same field limits both the adapter
            // and the click handler.
            imgCount.setText("(最多" + IMG_count + "张)");
            imgTitle.setTextSize(currentTxtSize);
            imgCount.setTextSize(currentTxtSize - 2);
            // The date can only be set through the picker. Its text is therefore either empty or
            // in the yyyy-MM-dd form that ConverToDate parses in getRateMessage.
            dateValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble()) {
                        showDialog();
                    }
                }
            });

            // Submitting goes through rateProduct, which checks for a known productId and runs
            // checkRateInfo before anything is uploaded.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble()) {
                        rateProduct();
                    }
                }
            });

    }

    private void initCommentsWindowTitleLayout() {
        // The form's title bar reuses the title_share view as its back button, and that button
        // hides the form again.
        backImg = (ImageView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.title_share"));
        backImg.setImageResource(AppHelper.backIconRes);
        backImg.setVisibility(View.VISIBLE);
        backImg.setClickable(true);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    hideCommentsLayout();
                }
            }
        });
        fatie_screen_title = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.title_aylist"));
        commentsTitleLayout = (RelativeLayout) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.window_title_layout"));
        // The title bar height follows AppHelper.titleBarHeight so that the form's bar matches the
        // module's own.
        commentsTitleLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.titleBarHeight));

        fatie_screen_title.setTextSize(AppHelper.defaultSpacing);
        commentsTitleLayout.setBackgroundColor(AppHelper.themeColor);
        fatie_screen_title.setTextColor(AppHelper.textColor);
        // The AppHelper colors set just above stay in place unless SpotLiveEngine.SecretKey equals
        // one of two fixed strings. In either of those cases, the background and text colors are
        // replaced.
        if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_1")) {
            commentsTitleLayout.setBackgroundColor(ThemeColors.coralRed);
            fatie_screen_title.setTextColor(ThemeColors.white);
        } else if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY_2")) {
            commentsTitleLayout.setBackgroundColor(ThemeColors.vermilion);
            fatie_screen_title.setTextColor(ThemeColors.white);
        }
    }

    private void showCommentsLayout() {
        // The layout is made visible before the animation starts, otherwise the slide-in would run
        // on a view that is not drawn.
        commentsLayout.setVisibility(View.VISIBLE);
        commentsLayout.startAnimation(AnimationTools.inFromBottomAnimation());
    }

    private void hideCommentsLayout() {
        // The slide-out animation is started and the layout is set GONE right after it.
        commentsLayout.startAnimation(AnimationTools.outToBottomAnimation());
        commentsLayout.setVisibility(View.GONE);
    }

    private void showActionSheet() {
        // This casts context to FragmentActivity to get the fragment manager, and the cast throws
        // if the module was built with any other Context. The order of the option titles sets the
        // indices that onOtherButtonClick receives.
        ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    /**
     * Index 0 opens the camera and index 1 opens the album, matching the cases in
     * onOtherButtonClick.
     */
    String[] currentStr = new String[]{"拍照", "从相册中获取"};

    @Override
    public void onDismiss(ActionSheet actionSheet,
                          boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Both choices start an activity for result with request codes from DazibaoModule. The
        // result goes to the host activity, not to this method. Indices other than 0 and 1 do
        // nothing.
        switch (index) {
            case 0:
                Intent intent = new Intent();
                intent.setClass(context, DalratorCamera.class);
                ((FragmentActivity) context).startActivityForResult(intent,
                        DazibaoModule.RESULT_TAKE_PHOTO);
                break;

            case 1:
                // ACTION_PICK on the external images content URI lets the user pick one existing
                // photo.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
                break;
        }

    }

    /* 圆形头像的跳到个人资料页 */
    LinearLayout headLayout;
    RelativeLayout headBgLayout;
    SpotliveImageView user_icon, head_bg;
    TextView userName, userPoints;

    /**
     * Builds the list header: the empty-state hint, the profile icon and name, and points. The
     * hint image and the background image are hidden, so only the hint text shows when there are
     * no records.
     */
    private void initHeadView() {
        headLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.yxbb_grow_head"), null);
        no_rate_layout = (LinearLayout)findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_no_rate_layout"));
        no_rate_txt = (TextView) findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_no_rate_txt"));
        no_rate_img = (ImageView)findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_no_rate_img"));
        no_rate_txt.setText("点击右上角添加宝贝成长，记录感动的每一瞬间");
        headLayout.setBackgroundColor(ThemeColors.resolveThemeColor());
        no_rate_img.setVisibility(View.GONE);

        headBgLayout = (RelativeLayout) findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_bg_layout"));
        head_bg = (SpotliveImageView) findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_bg"));
        user_icon = (SpotliveImageView) findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_img"));
        userName = (TextView) findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_username"));
        userPoints = (TextView) findViewById(headLayout, ResourceIndex.getResourceId("R.id.yxbb_grow_head_points"));
        head_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head_bg.setVisibility(View.GONE);
        user_icon.setLayoutParams(params_img);
        userPoints.setTextColor(ThemeColors.coralRed);
        userName.setTextSize(currentTxtSize);
        userPoints.setTextSize(currentTxtSize - 1);

        // 设置背景图像位置
        int headHeight = SpotliveTabBarRootActivity.getScreenHeight() / 3;
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                headHeight);
        headBgLayout.setLayoutParams(params);

        // Fills the header from locally stored user info before the first network load.
        setLayoutValue();
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // Tapping the avatar opens the frame for editing baby user info, passing
                    // SpotLiveEngine.userInfo.
                    MousekeTools.displayNextUi(null, null, SpotLiveEngine.FRAME_TYPE_EditYXBBUserInfo, "", null,
                                    SpotLiveEngine.userInfo, context);
                }
            }
        });
    }

    private void setLayoutValue() {
        // Re-reads the local user on every call and keeps it in currentInfo, which getRateMessage
        // later reads for the birthdate. When no local user exists, the header keeps its previous
        // text.
        currentInfo = DalratorLoginAdapter.getUserInfoFromLocal();
        if (currentInfo != null) {
            currentInfo.showPersonImg(user_icon, true, true);
            userName.setText(currentInfo.getShowName());
            userPoints.setText("积分:" + currentInfo.getPoints());
        }
    }

    UserInfo currentInfo;

    @Override
    public void afterGetUserInfo(String json) {
        // The json argument is ignored. The header is refreshed from local storage, which the
        // caller is expected to have updated.
        setLayoutValue();
    }

    /**
     * The header is added to listView before the adapter is set. initCommentsLayout runs after the
     * list is added, so the form is added to the module later than the list.
     */
    private void initMainLayout() {
        initHeadView();
        listView.addHeaderView(headLayout);
        currentLayout.addView(listView, params);
        initCommentsLayout();
        editRightBtn2Post();

        yXBBRateAdapter = new YXBBRateAdapter(showRatingsList);
        listView.setAdapter(yXBBRateAdapter);
        // Both listeners set currentState before the request because the response handlers read it
        // to choose between replacing and appending. Both pass true so that the task's dialog is
        // hidden.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentState = REFRESH;
                getProductsOfCurrentUser(true);
            }
        });
        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadingMore() {
                currentState = LoadMore;
                getProductsOfCurrentUser(true);
            }
        });
    }

    /**
     * Does nothing when not logged in. With a stored product id it goes straight to syncRateS.
     * Otherwise it first looks up the user's asset list to find or create the product.
     */
    private void getProductsOfCurrentUser(final boolean hideDialog) {
        if (DalratorLoginAdapter.hasLogin()) {
            if (getMySelfProductId()) {
                syncRateS(hideDialog);
            } else {
                task_Body_JsonEntity = new Task_Body_JsonEntity(context);
                task_Body_JsonEntity.hideDialog(hideDialog);
                // Only page 1 of the asset list is requested, and only its first product is used.
                String url = AppHelper.cloudUserAssetUrl + "?page=1";
                task_Body_JsonEntity.setRequestUrl(url, null);
                task_Body_JsonEntity
                        .setResponseListener(new BaseTask.ResponseListener() {

                            @Override
                            public void onSuccess(String result) {
                                List<MerchantsProduct> giveAwayGoods = MerchantsProduct
                                        .getMerchantsProductsFromJsonArray(result);
                                int size = giveAwayGoods.size();
                                if (size > 0) {
                                    // The id is saved to preferences so that later loads skip this
                                    // lookup.
                                    productId = giveAwayGoods.get(0).getId();
                                    saveMySelfProductId(productId);
                                    syncRateS(hideDialog);
                                } else { // 没有商品，重新发布一个新的
                                    // No product exists yet, so one is created. releaseProduct
                                    // then clears the list instead of loading ratings.
                                    releaseProduct();
                                }
                            }

                            @Override
                            public void onFailed(String error) {
                            }
                        });
                task_Body_JsonEntity.execute();
            }
        }
    }

    /**
     * 用于存放当前查询的状态：LoadMore，默认为刷新
     */
    private int currentState = REFRESH;
    /**
     * nextPage is the page the next load-more asks for. A refresh sets it to 2, and it goes up by
     * one after each non-empty load-more page.
     */
    private int firstPage = 1;
    private int nextPage = firstPage;

    @Override
    public void updateList() {
        // When switchUserInfo is set, this resets paging and reloads page 1 without hiding the
        // dialog, just as spotliveOnResume does. The header is refreshed in either case.
        super.updateList();
        hideNodataLayout();
        if (switchUserInfo) {
            nextPage = firstPage;
            currentState = REFRESH;
            getProductsOfCurrentUser(false);
            switchUserInfo = false;
        }
        setLayoutValue();
    }

    private YXBBRateAdapter yXBBRateAdapter;

    /**
     * Holds a reference to the list it is given, not a copy. Changes made to showRatingsList
     * therefore appear on the next notifyDataSetChanged.
     */
    class YXBBRateAdapter extends BaseAdapter {
        List<RateWithImageItem> ratingsList;

        public YXBBRateAdapter(List<RateWithImageItem> ratingsList) {
            this.ratingsList = ratingsList;
        }

        int count;

        @Override
        public int getCount() {
            // The size is cached in count on every call and nothing else in the adapter reads it.
            count = ratingsList.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself and getItemId returns 0 for every row, so
            // nothing in this module looks rows up by item or id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and styled only when no recycled view is passed in. Otherwise the
            // ViewHolder stored in the tag is reused.
            if (v == null) {
                holder = new ViewHolder();
                v = View.inflate(context, ResourceIndex.getResourceId("R.layout.yxbb_rate_product_item"), null);
                holder.date = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.yxbb_rate_product_time"));
                holder.height = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.yxbb_rate_product_height"));
                holder.weight = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.yxbb_rate_product_weight"));
                holder.days = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.yxbb_rate_product_days"));
                holder.mood = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.yxbb_rate_product_mood"));

                holder.height.setTextColor(ThemeColors.darkSalmon);
                holder.weight.setTextColor(ThemeColors.darkSalmon);
                holder.days.setTextColor(ThemeColors.darkSalmon);
                holder.date.setTextSize(currentTxtSize - 2);
                holder.height.setTextSize(currentTxtSize - 2);
                holder.weight.setTextSize(currentTxtSize - 2);
                holder.days.setTextSize(currentTxtSize - 2);
                holder.mood.setTextSize(currentTxtSize - 2);
                holder.dalratorGridView = (DalratorGridView) v
                        .findViewById(ResourceIndex.getResourceId("R.id.yxbb_rate_product_gridview"));
                holder.dalratorGridView.setGravity(Gravity.CENTER);
                holder.dalratorGridView.setVerticalSpacing(YXBBGrowingUpModule.this.space);
                holder.dalratorGridView.setHorizontalSpacing(YXBBGrowingUpModule.this.space);
                // Each photo cell is gridView_w minus space wide, which is 360 - 18 = 342 for a
                // screen 1080 wide.
                holder.imgAdapter = new RateUpdateImgAdapter(context, YXBBGrowingUpModule.this.gridView_w
                        - YXBBGrowingUpModule.this.space);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            RateWithImageItem rateWithImageItem = ratingsList.get(position);
            List<MerchantsImage> imagesUrls = rateWithImageItem.getImages();
            // The grid is hidden for rows without images. For rows with images, the holder's
            // adapter gets the new images and is set again, so a recycled row shows this row's
            // photos.
            if (imagesUrls.size() == 0) {
                holder.dalratorGridView.setVisibility(View.GONE);
            } else {
                holder.dalratorGridView.setVisibility(View.VISIBLE);
                holder.imgAdapter.setImages(imagesUrls);
                holder.dalratorGridView.setAdapter(holder.imgAdapter);
            }

            String rateMessage = rateWithImageItem.getMessage();
            // The message is the JSON built by getRateMessage, and each known key fills one label.
            // If the text is not valid JSON, the exception is logged and the view is returned as
            // it is.
            try {
                JSONObject jsonObject = new JSONObject(rateMessage);
                if (jsonObject.has("showDay")) {
                    holder.date.setText(jsonObject.getString("showDay"));
                }
                if (jsonObject.has("weight")) {
                    holder.weight.setText(jsonObject.getString("weight"));
                }
                if (jsonObject.has("stature")) {
                    holder.height.setText(jsonObject.getString("stature"));
                }
                if (jsonObject.has("allDay")) {
                    holder.days.setText(jsonObject.getString("allDay"));
                }
                if (jsonObject.has("title")) {
                    holder.mood.setText(jsonObject.getString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;
        }

        /**
         * Swaps in the given list, shows or hides the empty hint, then redraws.
         */
        public void notifyRatings(List<RateWithImageItem> ratingsList) {
            this.ratingsList = ratingsList;
            checkHasRatings();
            notifyDataSetChanged();
        }


    }

    LinearLayout no_rate_layout;
    TextView no_rate_txt;
    ImageView no_rate_img;

    /**
     * Caches a row's labels, photo grid and the grid's adapter, so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        DalratorGridView dalratorGridView;
        TextView date, height, weight, days, mood;
        RateUpdateImgAdapter imgAdapter;
    }

    /**
     * Returns 0 if currentState holds anything other than the two known values.
     */
    private int getCurrentPage() {
        int page = 0;
        switch (currentState) {
            case REFRESH:
                page = firstPage;
                break;
            case LoadMore:
                page = nextPage;
                break;
        }
        return page;
    }

    /**
     * A refresh replaces both lists with the returned rows and sets nextPage to firstPage + 1 = 2.
     * If the body cannot be parsed, the current rows stay.
     */
    private void notifySuccessResult(String result) {
        List<RateWithImageItem> rateItems = new ArrayList<RateWithImageItem>();
        RateBody rateBody = RateBody.getRateBody(result);
        switch (currentState) {
            case REFRESH:
                if (rateBody == null) {
                    break;
                }
                rateItems = rateBody.getRows();
                allRatingsList.clear();
                showRatingsList.clear();
                for (RateWithImageItem item : rateItems) {
                    showRatingsList.add(item);
                    allRatingsList.add(item);
                }
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                // Rows are accepted only when the server's currentPage equals the requested page.
                // For example, with nextPage 2, a reply for page 2 with 10 rows is appended and
                // nextPage becomes 3. A reply for any other page adds nothing.
                if (rateBody != null && rateBody.getBodyInfo().currentPage == nextPage) {
                    rateItems = rateBody.getRows();
                }
                for (RateWithImageItem item : rateItems) {
                    allRatingsList.add(item);
                }

                // An empty page leaves nextPage unchanged, so the next load-more asks for the same
                // page again.
                if (rateItems.size() > 0) {
                    nextPage++;
                    showRatingsList.clear();
                    for (RateWithImageItem item : allRatingsList) {
                        showRatingsList.add(item);
                    }
                }
                break;
        }
        // This runs on every path, even an unparsable body, so the empty hint and the refresh or
        // footer indicator are always updated.
        yXBBRateAdapter.notifyRatings(showRatingsList);
        afterOperationList();
    }

    private void checkHasRatings() {
        // The "no records" hint shows only while showRatingsList is null or empty.
        if (showRatingsList != null && showRatingsList.size() > 0) {
            no_rate_layout.setVisibility(View.GONE);
        } else {
            no_rate_layout.setVisibility(View.VISIBLE);
        }
    }

    private void notifyFailedResult() {
        // On failure the rows already shown are kept, and only the hint and the loading indicator
        // are updated.
        yXBBRateAdapter.notifyRatings(showRatingsList);
        afterOperationList();
    }

    private void afterOperationList() {
        if (listView != null) {
            // A refresh ends the pull-to-refresh header, and a load-more hides the footer. The
            // choice again follows currentState.
            switch (currentState) {
                case REFRESH:
                    listView.onRefreshComplete();
                    break;
                case LoadMore:
                    listView.hideFooterView();
                    break;
            }
        }
    }

    private void syncRateS(final boolean hideDialog) {
        // The page comes from getCurrentPage. productId is turned into a string and parsed back,
        // which yields the same int.
        RateOperationTask task = new RateOperationTask(context, getCurrentPage(), Integer.parseInt(productId + ""), 0);
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                notifySuccessResult(result);
            }

            @Override
            public void onFailed(String error) {
                notifyFailedResult();
            }
        });
        task.execute();
    }

    private DatePickerDialog createDateDialog() {
        // The picker opens on today's date. Calendar months are zero-based, like the picker's own.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    private void showDialog() {
        DatePickerDialog dialog = createDateDialog();
        dialog.show();
    }

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // The picker reports zero-based months, so one is added. The month and day are padded
            // to two digits, so month index 2 and day 5 become "03" and "05", which gives the
            // yyyy-MM-dd text ConverToDate expects.
            monthOfYear++;
            StringBuffer tempMonth = new StringBuffer();
            if (monthOfYear < 10) {
                String sMonth = monthOfYear + "";
                tempMonth.append("0" + sMonth);
            } else {
                tempMonth.append(monthOfYear + "");
            }
            StringBuffer tempDay = new StringBuffer();
            if (dayOfMonth < 10) {
                String sDay = dayOfMonth + "";
                tempDay.append("0" + sDay);
            } else {
                tempDay.append(dayOfMonth + "");
            }
            dateValue.setText(year + "-" + tempMonth.toString() + "-" + tempDay.toString());
        }
    };

    /**
     * A new SimpleDateFormat is made on each call. Text that does not match yyyy-MM-dd, an empty
     * string included, throws ParseException to the caller.
     */
    public static Date ConverToDate(String strDate) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.parse(strDate);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // With mustLogin set by setAndStart, a missing login shows the login UI and skips loading.
        // Otherwise it runs the same reload-once logic as updateList.
        if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
            showLoginUi();
        } else {
            hideLoginUi();
            if (switchUserInfo) {
                nextPage = firstPage;
                currentState = REFRESH;
                getProductsOfCurrentUser(false);
                switchUserInfo = false;
            }
            setLayoutValue();
        }
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        // Must be called before the module is used: it stores the transaction, forces login, sets
        // the title from the item it looks up, and builds every view and the adapter.
        this.transaction = transaction;
        mustLogin = true;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        setTitle(item.getTitle());
        initMainLayout();
    }

    @Override
    public void sendCropImageMessage(String cropPath) {
        super.sendCropImageMessage(cropPath);
        AyLog.d("CropImagePath", "cropPath => " + cropPath);

        // The cropped file path is appended to the list shared with the form grid. The null check
        // covers a call made before setGridViewFunction has created the adapter.
        imagesUrl.add(cropPath);
        if (imageAdapter != null) {
            imageAdapter.setImageUrls(imagesUrl);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void sendInitImageMessage(String initPath) {
        super.sendInitImageMessage(initPath);
        // A newly taken or picked image is not added directly. It is sent to cropping first, and
        // only the cropped path reaches sendCropImageMessage.
        editImage(initPath);
    }

    private void editImage(String initPath) {
        // The source path is passed under the before_crop_image extra, and the result returns with
        // DazibaoModule.RESULT_CropImage.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("before_crop_image", initPath);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    private void setGridViewFunction() {
        // Gives the form's image grid its spacing, a transparent selector and a 4-column adapter
        // capped at IMG_count, all built on the shared imagesUrl list.
        dalratorGridView.requestDisallowInterceptTouchEvent(false);
        dalratorGridView.setVerticalSpacing(space);
        dalratorGridView.setHorizontalSpacing(space);
        dalratorGridView.setPadding(space, space, space, space);
        dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击后的颜色
        imageAdapter = new MMChooseImgAdapter(context, space);
        imageAdapter.setColumn(4);
        imageAdapter.setImageUrls(imagesUrl);
        imageAdapter.setMaxCount(IMG_count);
        dalratorGridView.setAdapter(imageAdapter);
        // 宝贝靓照上传
        dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AvoidDoubleClick.clickAble()) {
                    int size = imagesUrl.size();
                    AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);
                    // 判断位置是否为最后一个，显示弹出选项框
                    if (position == size) {
                        // 是否超过图片数量
                        if (size == IMG_count) {
                            AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
                            Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
                        } else {
                            // 弹出选择框
                            showActionSheet();
                        }
                    }
                }
            }

        });
    }

    /**
     * Maximum number of photos per record, used by the form label, the adapter's max count and the
     * tap check.
     */
    int IMG_count = 3;

    private boolean checkRateInfo() {
        // Fields are checked in the order height, weight, date, mood, and only the first empty one
        // is reported. Text made only of spaces counts as filled, and true is returned only when
        // all four fields are non-empty.
        boolean isTure = false;
        String height = heightValue.getText().toString();
        String weight = weightValue.getText().toString();
        String date = dateValue.getText().toString();
        String desc = babyDesc.getText().toString();

        if (height.equals("")) {
            AyDialog.showSimpleMsg(context, "请输入宝贝的身高");
        } else if (weight.equals("")) {
            AyDialog.showSimpleMsg(context, "请输入宝贝的体重");
        } else if (date.equals("")) {
            AyDialog.showSimpleMsg(context, "请选择日期");
        } else if (desc.equals("")) {
            AyDialog.showSimpleMsg(context, "请输入宝贝心情");
        } else {
            isTure = true;
        }
        return isTure;
    }

    private void rateProduct() {
        // Adding 0 changes nothing, so this is a plain check that productId is nonzero.
        if (productId + 0 != 0) {
            if (checkRateInfo()) {
                // The photos come from imagesUrl and the record text from getRateMessage, posted
                // to AppHelper.rateProductUrl.
                UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context,
                        UploadFile.getUploadFiles(imagesUrl),
                        getRateProductPostMap(productId, getRateMessage()));
                uploadFilesAndMapTask.setCurrentUrl(AppHelper.rateProductUrl);
                uploadFilesAndMapTask
                        .setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
                            @Override
                            public void onSuccess(final String res) {
                                final AyDialog dialog = new AyDialog(context);
                                try {
                                    JSONObject jsonObject = new JSONObject(res);
                                    // A reply without an "err" key shows no dialog. A reply whose
                                    // err is nonzero shows the upload-failed message and keeps the
                                    // form as it is.
                                    if (jsonObject.has("err")) {
                                        int resultCode = jsonObject.getInt("err");
                                        if (resultCode == 0) {
                                            dialog.show("温馨提示", "添加成功");
                                            dialog.hideCancelBtn();
                                            dialog.setListener(new AyDialog.AyDialogListener() {
                                                @Override
                                                public void afterClick() {
                                                    // The form and chosen photos are reset only after
                                                    // the user confirms the success dialog.
                                                    imagesUrl.clear();
                                                    imageAdapter.setImageUrls(imagesUrl);
                                                    imageAdapter.notifyDataSetChanged();
                                                    heightValue.setText("");
                                                    weightValue.setText("");
                                                    dateValue.setText("");
                                                    babyDesc.setText("");
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(res);
                                                        String result = null;
                                                        // The showRatingsList field is replaced by the rows
                                                        // parsed from pageData and handed to the adapter.
                                                        // allRatingsList and nextPage keep their values.
                                                        if (jsonObject.has("pageData")) {
                                                            result = jsonObject.getString("pageData");
                                                        }
                                                        RateBody rateBody = RateBody.getRateBody(result);
                                                        if (rateBody != null) {
                                                            showRatingsList = rateBody.getRows();
                                                            yXBBRateAdapter.notifyRatings(showRatingsList);
                                                        }
                                                        // Reached only when the reply parses as JSON, so the
                                                        // form closes after a successful add.
                                                        hideCommentsLayout();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            dialog.show("温馨提示", "上传失败");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed() {
                                final AyDialog dialog = new AyDialog(context);
                                dialog.show("温馨提示", "添加失败");
                            }

                        });
                uploadFilesAndMapTask.execute();
            }
        }
    }

    /**
     * Builds the record JSON that getView reads back. Keys are added in order, and any exception
     * stops the remaining puts. A null currentInfo therefore leaves only title, weight and
     * stature, and a date that fails to parse drops only allDay.
     */
    private String getRateMessage() {
        String height = heightValue.getText().toString();
        String weight = weightValue.getText().toString();
        String date = dateValue.getText().toString();
        String desc = babyDesc.getText().toString();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", desc);
            jsonObject.put("weight", "体重" + weight + "kg");
            jsonObject.put("stature", "身高" + height + "cm");
            // showDay is the user's birthdate from currentInfo, not the date picked in the form.
            jsonObject.put("showDay", currentInfo.getBirthdate());
            // allDay wraps the count MousekeTools.getGapCount returns for the birthdate and the
            // picked date in "出生…天".
            jsonObject.put("allDay", "出生"
                    + MousekeTools.getGapCount(ConverToDate(currentInfo.getBirthdate()), ConverToDate(date)) + "天");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private Map<String, String> getRateProductPostMap(long id, String message) {
        JSONObject jsonObject = null;
        Map<String, String> params = new HashMap<String, String>();
        jsonObject = new JSONObject();
        try {
            jsonObject.put("operation", "write");
            jsonObject.put("id", 0);
            jsonObject.put("product", id);
            // The message is JSONObject text, which is never shorter than "{}", so it is always
            // included in practice.
            if (message.length() > 0) {
                jsonObject.put("message", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = jsonObject.toString();
        AyLog.d("AuditTask", "提交的json-->" + requestData);
        // The server receives the whole JSON as one form field named requestData.
        params.put("requestData", requestData);
        return params;
    }

    private boolean getMySelfProductId() {
        // Reads the stored id straight into the productId field as a side effect, then reports
        // whether it is positive. A missing key gives the default 0.
        PreferenceUtil.init(context);
        productId = PreferenceUtil.getInt("myself_product_id", 0);

        if (productId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Describes the placeholder growth product: one unit, zero price and weight, and "no" for
     * delivery. It is sent as one requestData field.
     */
    private Map<String, String> getPostMap() {
        JSONObject jsonObject = null;
        Map<String, String> params = new HashMap<String, String>();
        jsonObject = new JSONObject();
        try {
            jsonObject.put("categoryId", categoryId);
            jsonObject.put("name", "宝贝成长");
            jsonObject.put("quantity", 1);
            jsonObject.put("shortDescription", "宝贝成长空间");
            // startDate is in seconds since the epoch, not milliseconds.
            jsonObject.put("startDate", System.currentTimeMillis() / 1000);
            jsonObject.put("endDate", "");
            jsonObject.put("brand", "宝贝");
            jsonObject.put("sku", WuliushijieTools.getSku());
            jsonObject.put("eDelivery", "no");
            jsonObject.put("weight", 0.00);// 重量
            jsonObject.put("unit", "kg");
            jsonObject.put("shipping", "0");
            jsonObject.put("price", 0);
            jsonObject.put("minPrice", "0");
            jsonObject.put("maxPrice", "0");
            // readLastKnownLocation is called once for latitude and once for longitude.
            jsonObject.put("latitude", SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
            jsonObject.put("longitude", SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
            jsonObject.put("fromChinaMap", "no");
            // City and region are taken from static fields of PoiSearchActivity.
            jsonObject.put("city", PoiSearchActivity.currentCityName);
            jsonObject.put("region", PoiSearchActivity.currentProvinceName);
            jsonObject.put("country", "China");
            jsonObject.put("metaKeywords", "");
            jsonObject.put("description", "");
            jsonObject.put("metaDescription", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("requestData", jsonObject.toString());
        return params;
    }

    private void releaseProduct() {
        // Creating the product requires a nonzero categoryId.
        if (categoryId - 0 != 0) {
            UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(context, null, getPostMap());
            uploadFilesAndMapTask.setCurrentUrl(AppHelper.cloudAddItemUrl);

            uploadFilesAndMapTask.setResponseListener(new BaseTask.ResponseListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("err")) {
                            int resultCode = jsonObject.getInt("err");
                            if (resultCode == 0) {
                                // On err 0, the new product's id is read from pid and saved, so
                                // the next load uses it directly.
                                productId = jsonObject.getInt("pid");
                                saveMySelfProductId(productId);
                                // A new product has no records yet, so the shown list is emptied
                                // and redrawn without loading any ratings.
                                showRatingsList.clear();
                                yXBBRateAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // A failed creation only shows a dialog, and productId stays unchanged.
                    final AyDialog dialog = new AyDialog(context);
                    dialog.show("温馨提示", "提交失败");
                }

            });
            uploadFilesAndMapTask.execute();
        }
    }

    private void saveMySelfProductId(int productId) {
        // PreferenceUtil is initialised with this context before every read and write in this
        // module.
        PreferenceUtil.init(context);
        PreferenceUtil.commitInt("myself_product_id", productId);
    }

    /**
     * Resetting the stored id to 0 makes the next getProductsOfCurrentUser look the product up
     * again from the asset list.
     */
    public static void clearMySelfProductId(Context context) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitInt("myself_product_id", 0);
    }

}
