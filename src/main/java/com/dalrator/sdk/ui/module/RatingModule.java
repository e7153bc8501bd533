/*
 * Shows the ratings or comments for one item as a scrolling list under a header, and lets the user
 * post new entries or delete their own. setAndStart has to run first: it loads the item, picks
 * rating mode or comment mode from the item type, builds the matching header, bottom bar and
 * slide-up send panel, then fills ratingsList from RatingTools storage and starts RatingAsyncTask
 * to fetch newer entries. Each change (a fetch result, a send, a delete) ends by reloading
 * ratingsList from storage, posting a handler message that recomputes the average, and notifying
 * RatingAdapter, which reads the shared ratingsList directly. Sends and deletes pass this module
 * as the RatingListener, and those callbacks close the progress dialog and the open panel.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.DownloadImageSize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.handler.DalratorRatings;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Post_Json;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.RatingTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoPicturesAdapter;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.EmojiParser;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;
import com.dalrator.sdk.ui.view.emoji.SelectFaceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

/**
 * The two modes are selected by showNormalHeadView in setAndStart. Views that belong to only one
 * mode (ratingBar, sendRatingLayout, commentsLayout, msgContext) are created only in that mode, so
 * the code that touches them is guarded by the same flag or by a null check.
 */
@SuppressLint("HandlerLeak")
public class RatingModule extends SpotliveModule implements RatingListener {

    /**
     * Multiplier between RatingBar stars and the stored score. At 1, a 3.5-star send stores 3.5,
     * and getRatingScore divides by the same factor so the average comes back in stars.
     */
    public static final int ratingSize = 1;
    /**
     * Maximum characters in the rating text. It drives both the LengthFilter and the "/200"
     * counter label, so the two can't drift apart.
     */
    private static final int totalCount = 200;
    private View addFaceToolView;
    private ImageView backImg;
    LinearLayout bottomLayout;
    private LinearLayout commentsLayout;

    private RelativeLayout commentsTitleLayout;
    TextView countView;
    TextView currentTxtCount;
    /**
     * Holds the most recently started fetch task, so that clearChildMemery can stop it. A
     * scroll-triggered load replaces this reference without stopping the earlier task.
     */
    private RatingAsyncTask rat;
    private CustomProgressDialog customProgressDialog;
    LinearLayout dazibaoHeadView;
    ImageView dianzan_img;
    LinearLayout dianzan_layout;
    TextView_Login dianzan_txt;
    private TextView fatie_screen_title;
    private LinearLayout headView;
    private LinearLayout.LayoutParams iconParams;
    private ImageView icons;
    private LinearLayout.LayoutParams iconsParams;

    /**
     * True while the emoji panel (addFaceToolView) is shown. It decides whether a face-button
     * click or a back press hides the panel or acts on the comments layout.
     */
    private boolean isVisbilityFace;
    AyButton jubao;
    private LinearLayout listLayout;
    /**
     * Adapter position of the last fully counted list row, written by onScroll and compared with
     * the adapter count in onScrollStateChanged to detect that the load-more footer has been
     * reached.
     */
    private int lastItem;
    private LinearLayout load_more_layout;
    private SelectFaceHelper mFaceHelper;
    private LinearLayout moreView;
    private EditText_Login msgContext;
    ImageView pingjia_img;
    LinearLayout pingjia_layout;
    TextView_Login pingjia_txt;
    /**
     * Cached average star value, last computed by refreshRating. It is 0 until the first refresh
     * runs or while the list is empty.
     */
    private float ratingScore = 0;
    /**
     * Message code handled by the handler below; it shares its name with the clearRating() method
     * it triggers.
     */
    private final int clearRating = 1;
    private final int refreshRating = 2;
    private List<Ratings> ratingsList = new ArrayList<Ratings>();
    private RatingAdapter ratingAdapter;
    private RatingBar ratingBar;
    private RelativeLayout ratingLayout;

    private RelativeLayout ratingTitleLayout;
    private TextView ratingTitle;
    ImageView ratingBack;
    AyButton rightBtn;

    AyButton send_rating_key;
    RelativeLayout send_rating_value_layout;
    private AyButton ratingTotal;
    private RatingBar sendRatingBar;
    private LinearLayout sendRatingLayout;
    private AyEditText sendRatingEditText;
    ImageView share_img;
    LinearLayout share_layout;
    TextView_Login share_txt;
    private AyButton title_send;
    private TextView txt_evaluation;
    TextView totalTxtCount;
    private DazibaoViewHolder viewHolder;

    /**
     * Work is routed through messages so that clearing input and recomputing the score run later
     * on the handler's looper thread, after the caller (for example setAndStart) has finished
     * updating ratingsList.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case clearRating:
                    clearRating();
                    break;
                case refreshRating:
                    refreshRating();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // 显示 评分数量 还是 评论框 评论数量 true -> 评分框
    boolean showNormalHeadView = true;

    /**
     * Creates SelectFaceHelper lazily on the first click, bound to the comments panel's emoji
     * area, then toggles that panel. The helper exists only in comment mode because
     * addFaceToolView is inflated only by initCommentsLayout.
     */
    View.OnClickListener faceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(context, addFaceToolView);
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
            }
            if (isVisbilityFace) {
                hideFaceToolView();
            } else {
                showFaceToolView();
            }
        }
    };

    /**
     * 监听表情按钮的点击
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        // Backspace from the emoji panel. If the cursor is at the very end and the text ends with
        // "]", the whole bracket token from the last "[" is removed. Example: "hi[smile]" with the
        // cursor at 9 gives substring(8) = "]" and lastIndexOf("[") = 2, so characters 2..9 are
        // deleted, leaving "hi". In every other case one character before the cursor is removed.
        // At cursor 0 nothing happens.
        @Override
        public void onFaceDeleted() {
            int selection = msgContext.getSelectionStart();
            String text = msgContext.getText().toString();
            if (selection > 0) {
                // substring(selection - 1) runs to the end of the text, so it equals "]" only when
                // the cursor sits right after a final "]". A "]" in the middle falls through to
                // the single-character delete.
                String text2 = text.substring(selection - 1);
                if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    msgContext.getText().delete(start, end);
                    return;
                }
                msgContext.getText().delete(selection - 1, selection);
            }
        }

        @Override
        public void onFaceSelected(SpannableString spannableString) {
            // A null span from the helper is ignored, so the text is unchanged.
            if (spannableString != null)
                msgContext.append(spannableString);
        }
    };

    /**
     * Initial value shown in the typed-character counter before any input.
     */
    private int defaultCount = 0;

    /**
     * Gap used between and around the pictures in the header grid, one fortieth of the screen
     * width; at 720 px this gives 18 px.
     */
    private int gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 40;

    /**
     * Square avatar size in the user-info header, one sixth of the screen width; at 720 px this
     * gives 120 px.
     */
    private int userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
    /**
     * Local like state. It only flips the icon in the bottom bar and is not sent anywhere from
     * this class.
     */
    boolean hadDianzan = false;

    /**
     * Only the list and a spare layout are created here. All mode-dependent UI waits for
     * setAndStart, because the mode is known only once the item has been loaded.
     */
    public RatingModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        listLayout = new LinearLayout(context);
    }

    /**
     * 如果是相关微社区 动态的建立 就是 当前 用户信息的头部 显示 图片信息也要显示
     */
    private void addCurrentUserInfoHeadView() {
        // Reuses the community-post list row layout as a header, so the item author, time, text
        // and pictures appear above the comments in the same style as in the post list.
        dazibaoHeadView = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.dazibao_listview_item"), null);
        viewHolder = new DazibaoViewHolder();

        viewHolder.user_img = (SpotliveImageView) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_user_img"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(userImgSize, userImgSize);
        viewHolder.user_img.setLayoutParams(lp);
        viewHolder.user_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.user_img.setBgTransparent(true);

        // The delete icon and the row's bottom action bar are hidden because this module has its
        // own bottom bar and the header is not deletable from here.
        viewHolder.delete_img = (ImageView) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_delete_img"));
        viewHolder.delete_img.setVisibility(View.GONE);

        viewHolder.userName_txt = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_user_name"));
        viewHolder.userName_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);

        viewHolder.userProvide_txt = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_user_privode"));
        viewHolder.userProvide_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize - 2);
        viewHolder.title = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_title"));
        viewHolder.description = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_txt"));

        viewHolder.dalratorGridView = (DalratorGridView) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_gridview"));
        viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
        viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace);
        viewHolder.dazibaoPicturesAdapter = new DazibaoPicturesAdapter(context);
        viewHolder.dazibaoPicturesAdapter.setGridViewSpace(gridViewSpace);

        viewHolder.userName_txt.setTextColor(Color.BLACK);
        viewHolder.title.setTextColor(Color.BLACK);

        dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_bottom_layout")).setVisibility(View.GONE);

        // The picture grid is shown only when the item reports a non-zero download width and
        // height. Otherwise the grid is hidden and no adapter is attached.
        DownloadImageSize downloadImageSize = MousekeTools.getDownloadImageSizeFromItem(item);
        if (downloadImageSize == null || downloadImageSize.w == 0 || downloadImageSize.h == 0) {
            viewHolder.dalratorGridView.setVisibility(View.GONE);
        } else {
            viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
            viewHolder.dazibaoPicturesAdapter.setItem(item);
            // The display size is computed from half the screen width, and the same width and
            // height are used for the grid's layout, its column width and each picture cell, so a
            // single picture fills the grid exactly.
            BitmapDisplaySize bitmapDisplaySize = MousekeTools
                    .getBitmapDisplaySizeFromItemAndHeight(SpotliveTabBarRootActivity.getScreenWidth() / 2, item);
            LinearLayout.LayoutParams gridlp = new LinearLayout.LayoutParams(bitmapDisplaySize.getWidth(), bitmapDisplaySize.getHeight());
            gridlp.setMargins(gridViewSpace, gridViewSpace, gridViewSpace, gridViewSpace);
            viewHolder.dalratorGridView.setLayoutParams(gridlp);
            viewHolder.dalratorGridView.setColumnWidth(bitmapDisplaySize.getWidth());
            viewHolder.dazibaoPicturesAdapter.setImageItemSize(bitmapDisplaySize.getWidth(), bitmapDisplaySize.getHeight());
            viewHolder.dalratorGridView.setAdapter(viewHolder.dazibaoPicturesAdapter);
        }

        // Empty title or subtitle hides its view rather than leaving an empty line. The subtitle
        // first goes through EmojiParser and then becomes a SpannableString with expression
        // images.
        String title = item.getTitle().trim();
        String description = item.getSubtitle();
        if (title.equals("")) {
            viewHolder.title.setVisibility(View.GONE);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(title);
        }

        if (description.equals("")) {
            viewHolder.description.setVisibility(View.GONE);
        } else {
            viewHolder.description.setVisibility(View.VISIBLE);
            description = EmojiParser.getInstance(context).parseEmoji(description);
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, description);
            viewHolder.description.setText(spannableString);
        }

        String time = MousekeTools.getDateFromTime(item.getTime());
        viewHolder.userProvide_txt.setText(time);
        // If no UserInfo is found for the post's social user, the avatar, name and time views are
        // all hidden together.
        UserInfo userInfo = UserInfo.getUserInfo(item.getSocialUser());
        if (userInfo != null) {
            viewHolder.user_img.setVisibility(View.VISIBLE);
            viewHolder.userName_txt.setVisibility(View.VISIBLE);
            viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
            userInfo.showPersonImg(viewHolder.user_img);
            viewHolder.userName_txt.setText(userInfo.getDisplayName());
        } else {
            viewHolder.user_img.setVisibility(View.GONE);
            viewHolder.userName_txt.setVisibility(View.GONE);
            viewHolder.userProvide_txt.setVisibility(View.GONE);
        }

        headView.addView(dazibaoHeadView);
    }

    /**
     * Rating-mode header: an "overall rating" label, a read-only RatingBar and a points text.
     * ratingBar and txt_evaluation exist only after this runs, which is why sendRefreshRatingMsg
     * does nothing outside rating mode.
     */
    private void addNormalHeadView() {

        ratingLayout = (RelativeLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.rating_module_layout"),
                null);
        ratingBar = (RatingBar) ratingLayout.findViewById(ResourceIndex.getResourceId("R.id.rating_score_value"));
        ratingTotal = (AyButton) findViewById(ratingLayout, ResourceIndex.getResourceId("R.id.rating_score_name"));
        ratingTotal.setSpecialBtn(context, Color.rgb(215, 75, 55), ThemeColors.lightGray, ThemeColors.white);
        ratingTotal.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._overall_rating_")));
        ratingTotal.setTextSize(currentTxtSize - 2);
        txt_evaluation = (TextView) findViewById(ratingLayout,
                ResourceIndex.getResourceId("R.id.rating_score_value_num"));
        txt_evaluation.setTextColor(ThemeColors.tangerine);
        txt_evaluation.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize - 2);

        headView.addView(ratingLayout);
    }

    /**
     * Applies only in rating mode. An empty list swaps currentLayout for the no-data layout with a
     * prompt to rate; a non-empty or null list shows currentLayout again. In comment mode the list
     * stays visible even when empty.
     */
    private void checkHasRatings() {
        if (showNormalHeadView) {
            if (ratingsList != null && ratingsList.size() == 0) {
                showNodataLayout();
                currentLayout.setVisibility(View.GONE);
                setNodataDesc(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._go_to_pingjia_")));
            } else {
                currentLayout.setVisibility(View.VISIBLE);
                hideNodataLayout();
            }
        }
    }

    /**
     * Resets the input of whichever send panel the current mode uses. Called through the handler
     * after each send result, successful or not.
     */
    private void clearRating() {
        if (showNormalHeadView) {
            sendRatingEditText.setText("");
            sendRatingBar.setRating(0);
        } else {
            msgContext.setText("");
        }
    }

    /**
     * Sets up the title bar's right button. In rating mode it opens the send panel; in comment
     * mode it opens the next level with code "10023" for the current item's id and parent id.
     */
    private void editQrcode2jubao() {
        jubao = (AyButton) findViewById(this, ResourceIndex.getResourceId("R.id.title_right"));
        jubao.setVisibility(View.VISIBLE);
        jubao.setTranBgBtn(context);
        if (showNormalHeadView) {
            jubao.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._add_")));
            jubao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening is skipped while a send panel is already visible
                    // (gongnengIsCanClick), so repeated taps don't replay the slide-in animation.
                    if (AvoidDoubleClick.clickAble()) {
                        if (gongnengIsCanClick()) {
                            if (showNormalHeadView)
                                showRatingLayout();
                            else
                                showCommentsLayout();
                        }
                    }
                }
            });
        } else {
            jubao.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._dazibao_report_")));
            jubao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AvoidDoubleClick.clickAble())
                        displayNextLevel(item.getItemId(), item.getParentId(), "10023", "", null);
                }
            });
        }
    }

    /**
     * The latest stored rating time for the item. It becomes the t= query value, so that each
     * fetch asks only for what is newer than the local copy.
     */
    private String getMaxTimeFromRating(Item item) {
        return RatingTools.getMaxTimeFromRatings(item.getItemId());
    }

    /**
     * Mean of all stored scores, converted back to stars. Example: scores 4, 3 and 5 give 12 / (3
     * * 1) = 4.0. An empty list returns 0 and never reaches the division.
     */
    private float getRatingScore() {
        float rating = 0;
        float rat = 0; // 总分数

        int size = ratingsList.size();
        if (size == 0)
            return rating;

        for (int i = 0; i < size; i++) {
            rat = rat + ratingsList.get(i).getRating();
        }

        rating = rat / (size * ratingSize);

        return rating;
    }

    /**
     * Returns false while the current mode's send panel is anything other than GONE. This keeps
     * the bottom bar and title actions inactive while the user is writing.
     */
    private boolean gongnengIsCanClick() {
        boolean flag = true;
        if (showNormalHeadView) {
            if (sendRatingLayout.getVisibility() != View.GONE)
                flag = false;
        } else {
            if (commentsLayout.getVisibility() != View.GONE)
                flag = false;
        }
        return flag;
    }

    private void hideCommentsLayout() {
        // The exit animation starts before the view becomes GONE, so the animation plays on the
        // view being hidden.
        commentsLayout.startAnimation(AnimationTools.outToBottomAnimation());
        commentsLayout.setVisibility(View.GONE);
    }

    private void hideFaceToolView() {
        isVisbilityFace = false;
        addFaceToolView.setVisibility(View.GONE);
    }

    /**
     * Rating-mode counterpart of hideCommentsLayout, with the same order of animation and
     * visibility.
     */
    private void hideRatingLayout() {
        sendRatingLayout.startAnimation(AnimationTools.outToBottomAnimation());
        sendRatingLayout.setVisibility(View.GONE);
    }

    /**
     * Bottom action bar with share, comment and like. It is added to the layout in both modes but
     * is visible only in comment mode. The icons are square at one eleventh of the screen width;
     * at 720 px this is 65 px.
     */
    private void initBottomLayout() {
        int shareIconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 11;

        iconParams = new LinearLayout.LayoutParams(shareIconWidth, shareIconWidth);
        bottomLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.rating_share_bottom"),
                null);
        if (showNormalHeadView)
            bottomLayout.setVisibility(View.GONE);
        else
            bottomLayout.setVisibility(View.VISIBLE);
        share_layout = (LinearLayout) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_share_layout"));
        pingjia_layout = (LinearLayout) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_pingjia_layout"));
        dianzan_layout = (LinearLayout) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_dianzan_layout"));
        share_img = (ImageView) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_share_img"));
        pingjia_img = (ImageView) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_pingjia_img"));
        dianzan_img = (ImageView) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_dianzan_img"));
        share_txt = (TextView_Login) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_share_txt"));
        pingjia_txt = (TextView_Login) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_pingjia_txt"));
        dianzan_txt = (TextView_Login) findViewById(bottomLayout, ResourceIndex.getResourceId("R.id.dazibao_dianzan_txt"));
        share_txt.setVisibility(View.VISIBLE);
        pingjia_txt.setVisibility(View.VISIBLE);
        dianzan_txt.setVisibility(View.VISIBLE);
        share_txt.setTextColor(Color.GRAY);
        pingjia_txt.setTextColor(Color.GRAY);
        dianzan_txt.setTextColor(Color.GRAY);
        share_img.setLayoutParams(iconParams);
        pingjia_img.setLayoutParams(iconParams);
        dianzan_img.setLayoutParams(iconParams);

        pingjia_img.setImageResource(ResourceIndex.getResourceId("R.drawable.rating_send"));
        share_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dazibao_share_before"));
        dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));

        dianzan_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (gongnengIsCanClick()) {
                        if (hadDianzan) {
                            dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
                            hadDianzan = false;
                        } else {
                            dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
                            hadDianzan = true;
                        }

                        // The animation plays on every toggle, both liking and unliking.
                        dianzan_img.startAnimation(AnimationUtils.loadAnimation(context, ResourceIndex.getResourceId("R.anim.dianzan_anim")));
                    }
                }

            }
        });

        pingjia_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (gongnengIsCanClick()) {
                        if (showNormalHeadView)
                            showRatingLayout();
                        else
                            showCommentsLayout();

                    }
                }
            }
        });
        // Sharing is skipped when no item is loaded. The ids are passed as strings.
        share_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (gongnengIsCanClick()) {
                        if (item != null) {
                            SpotLiveEngine.startShareActivity(context, item.getItemId() + "", item.getParentId() + "");
                        }
                    }
                }
            }
        });

    }

    /**
     * Comment-mode send panel: a text box, an emoji toggle icon and the emoji area. It is added on
     * top of this module with the shared params and starts hidden until showCommentsLayout.
     */
    private void initCommentsLayout() {
        commentsLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.comments"), null);
        addFaceToolView = findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.comments_add_tool"));
        msgContext = (EditText_Login) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.comments_context"));
        msgContext.setTextSize(currentTxtSize - 1);
        // Touching the text box closes the emoji panel. Returning false lets the EditText still
        // handle the touch for the cursor and the keyboard.
        msgContext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFaceToolView();
                return false;
            }
        });
        icons = (ImageView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.comments_icon"));
        int scrrenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        // The emoji icon is one twelfth of the screen width, with side margins of half and
        // top/bottom margins of a quarter of that. At 720 px: 60 px icon, 30 px and 15 px margins.
        int singleWidth = scrrenWidth / 12;
        iconsParams = new LinearLayout.LayoutParams(singleWidth, singleWidth);
        iconsParams.setMargins(singleWidth / 2, singleWidth / 4, singleWidth / 2, singleWidth / 4);
        icons.setLayoutParams(iconsParams);
        icons.setOnClickListener(faceClick);

        initCommentsTitleLayout();

        addView(commentsLayout, params);
        commentsLayout.setVisibility(View.GONE);
    }

    private void initCommentsTitleLayout() {
        // Back closes the emoji panel first if it is open; only a second press hides the comments
        // panel.
        backImg = (ImageView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.title_share"));
        backImg.setImageResource(AppHelper.backIconRes);
        backImg.setVisibility(View.VISIBLE);
        backImg.setClickable(true);
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    if (isVisbilityFace) {
                        hideFaceToolView();
                    } else {
                        hideCommentsLayout();
                    }
                }

            }
        });
        fatie_screen_title = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.title_aylist"));
        commentsTitleLayout = (RelativeLayout) findViewById(commentsLayout,
                ResourceIndex.getResourceId("R.id.window_title_layout"));
        commentsTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppHelper.titleBarHeight));
        fatie_screen_title.setText(this.getResources().getString(ResourceIndex.getResourceId("R.string._pinglun_title_")));
        fatie_screen_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);

        title_send = (AyButton) findViewById(commentsTitleLayout, ResourceIndex.getResourceId("R.id.title_right"));
        title_send.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._send_")));
        title_send.setTextSize(currentTxtSize - 1);
        title_send.setVisibility(View.VISIBLE);
        commentsTitleLayout.setBackgroundColor(AppHelper.themeColor);
        fatie_screen_title.setTextColor(AppHelper.textColor);
        title_send.setTranBgBtn(context);
        // Comments are sent as ratings with a score of 0. Emoji spans are first converted back to
        // message text; if the result is empty, only a toast is shown. Otherwise a progress dialog
        // opens, and the RatingListener callbacks (updateRating, ratingUnsuccess) dismiss it.
        title_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    String msg = ParseEmojiMsgUtil.convertToMsg(msgContext.getText(), context);
                    if (msg.length() == 0) {
                        Toast.makeText(context, "请输入评价内容",Toast.LENGTH_SHORT).show();
                    } else {
                        customProgressDialog = new CustomProgressDialog(ActivityStack.lastReference().get(), 0);
                        customProgressDialog.show();
                        RatingTools.sendRatingRequest(new DalratorRatings(0, msg, transaction.getTransactionId()),
                                RatingModule.this, context);
                    }
                }
            }
        });
    }

    /**
     * The list header is a vertical stack: the mode-specific head on top, then countView with the
     * number of entries. It starts at 0 until setAndStart and the adapter update it.
     */
    private void initHeadView() {
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.VERTICAL);
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);
        countView.setTextColor(ThemeColors.mediumGray);
        countView.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));
        countView.setGravity(Gravity.CENTER);

        if (showNormalHeadView)
            addNormalHeadView();
        else
            addCurrentUserInfoHeadView();

        headView.addView(countView);

        updateCountView(0);
    }

    /**
     * Both init calls have to come before the list is placed. With weight 1 and MATCH_PARENT
     * height, the list takes all space left over after the wrap-content bottom bar.
     */
    private void initRatingUi() {
        initHeadView();

        listView.addHeaderView(headView);

        initBottomLayout();
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        listParams.weight = 1;
        currentLayout.addView(listView, listParams);
        currentLayout.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rating-mode send panel with stars, a multi-line text box limited to totalCount characters
     * and a live counter. It is added on top of this module and starts hidden until
     * showRatingLayout.
     */
    private void initSendRatingLayout() {
        sendRatingLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.send_rating_layout"),
                null);
        send_rating_value_layout = (RelativeLayout) findViewById(sendRatingLayout,
                ResourceIndex.getResourceId("R.id.send_rating_value_layout"));
        if (showNormalHeadView)
            send_rating_value_layout.setVisibility(View.VISIBLE);
        else
            send_rating_value_layout.setVisibility(View.GONE);
        ratingBack = (ImageView) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.title_share"));
        ratingBack.setVisibility(View.VISIBLE);
        ratingBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    hideRatingLayout();
                }
            }
        });
        ratingBack.setImageResource(AppHelper.backIconRes);
        rightBtn = (AyButton) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.title_right"));
        rightBtn.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._send_")));
        rightBtn.setVisibility(View.VISIBLE);

        currentTxtCount = (TextView) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_current_count"));
        totalTxtCount = (TextView) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_total_count"));
        currentTxtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize - 2);
        totalTxtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize - 2);

        currentTxtCount.setTextColor(ThemeColors.slateGray);
        totalTxtCount.setTextColor(ThemeColors.slateGray);

        currentTxtCount.setText(defaultCount + "");
        totalTxtCount.setText("/" + totalCount);

        send_rating_key = (AyButton) findViewById(sendRatingLayout, ResourceIndex.getResourceId("R.id.send_rating_title"));
        send_rating_key.setSpecialBtn(context, Color.rgb(215, 75, 55), ThemeColors.lightGray, ThemeColors.white);
        send_rating_key.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._rating_score_")));

        ratingTitle = (TextView) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.title_aylist"));
        ratingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize);
        ratingTitleLayout = (RelativeLayout) sendRatingLayout
                .findViewById(ResourceIndex.getResourceId("R.id.window_title_layout"));
        ratingTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppHelper.titleBarHeight));
        ratingTitleLayout.setBackgroundColor(AppHelper.themeColor);
        ratingTitle.setTextColor(AppHelper.textColor);
        rightBtn.setTranBgBtn(context);
        rightBtn.setTextSize(currentTxtSize - 1);
        if (showNormalHeadView) {
            ratingTitle.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string.RatingScreenTitle")));
        } else {
            ratingTitle.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._comments_")));
        }
        sendRatingBar = (RatingBar) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.send_rating_bar"));
        sendRatingEditText = (AyEditText) sendRatingLayout.findViewById(ResourceIndex.getResourceId("R.id.send_rating_msg"));
        sendRatingEditText.setSingleLine(false);
        sendRatingEditText.setLines(6);
        sendRatingEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTxtSize - 1);
        sendRatingEditText
                .setHint(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._rating_end_count_start_"))
                        + " "
                        + totalCount
                        + " "
                        + MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._rating_end_count_end_")));
        // 用来设置 限制 最多 就是 totalCount 个字符
        InputFilter[] filters = {new InputFilter.LengthFilter(totalCount)};
        sendRatingEditText.setFilters(filters);
        // The custom EditText reports the typed length, and the counter shows it next to the fixed
        // "/200" label.
        sendRatingEditText.setEnterTxtCountChangeListener(new AyEditText.EnterTxtCountChangeListener() {

            @Override
            public void onEnterTxtCountChange(int count) {
                currentTxtCount.setText(count + "");
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    String msg = ParseEmojiMsgUtil.convertToMsg(sendRatingEditText.getText(), context);
                    if (msg.length() == 0)
                        Toast.makeText(context, "请输入评分内容",Toast.LENGTH_SHORT).show();
                    else {
                        customProgressDialog = new CustomProgressDialog(
                                ActivityStack.lastReference().get(), 0);

                        customProgressDialog.show();
                        // The star value is scaled by ratingSize before sending. A rating of 0
                        // stars is still sent as long as the text is not empty.
                        float rat = sendRatingBar.getRating() * ratingSize;
                        AyLog.d("Math", "提交的rat => " + rat);
                        RatingTools.sendRatingRequest(
                                new DalratorRatings(rat, msg, transaction.getTransactionId()), RatingModule.this, context);
                    }
                }
            }
        });
        addView(sendRatingLayout, params);
        sendRatingLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the handler thread in rating mode only. It averages ratingsList into the read-only
     * RatingBar and shows the score key from MousekeTools followed by the points unit.
     */
    private void refreshRating() {
        ratingScore = getRatingScore();
        ratingBar.setRating(ratingScore);
        txt_evaluation.setText(MousekeTools.getRatingKey(ratingScore)
                + MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._unit_points_")));
    }

    /**
     * Each send creates a new Message so that a queued request is never reused while it is still
     * pending.
     */
    private void sendClearRatingMsg() {
        Message msg = new Message();
        msg.what = clearRating;
        handler.sendMessage(msg);
    }

    /**
     * Guarded by the mode because ratingBar and txt_evaluation exist only in rating mode; posting
     * in comment mode would reach null views.
     */
    private void sendRefreshRatingMsg() {
        if (showNormalHeadView) {

            Message msg = new Message();
            msg.what = refreshRating;
            handler.sendMessage(msg);
        }
    }

    private void showCommentsLayout() {
        commentsLayout.setVisibility(View.VISIBLE);
        commentsLayout.startAnimation(AnimationTools.inFromBottomAnimation());
    }

    /**
     * The button labelled with the "positive" string confirms: it closes the dialog, shows
     * progress and requests the delete, and afterdeleteRating closes the progress later. The
     * "cancle" button only dismisses.
     */
    private void showDeleteDialog(final Long itemId, final Long ratingId) {
        new CustomDialog.Builder(ActivityStack.lastReference().get())
                .setTitle(
                        this.getResources().getString(ResourceIndex.getResourceId("R.string.historical_delete")) + " ?")
                .setNegativeButton(ResourceIndex.getResourceId("R.string.positive"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface menu, int which) {
                                if (AvoidDoubleClick.clickAble()) {
                                    menu.dismiss();
                                    customProgressDialog = new CustomProgressDialog(
                                            ActivityStack.lastReference().get(), 0);
                                    customProgressDialog.show();
                                    RatingTools.sendDeleteRatingRequest(itemId, ratingId, RatingModule.this, context);
                                }
                            }
                        }).setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface menu, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            menu.dismiss();
                        }
                    }
                }).create().show();
    }

    /**
     * Hiding the soft keyboard keeps it from covering the emoji area that has just become visible.
     */
    private void showFaceToolView() {
        isVisbilityFace = true;
        addFaceToolView.setVisibility(View.VISIBLE);
        MousekeTools.hideSoftInputWindow(context);
    }

    private void showRatingLayout() {
        sendRatingLayout.setVisibility(View.VISIBLE);
        sendRatingLayout.startAnimation(AnimationTools.inFromBottomAnimation());
    }

    /**
     * Builds "before N after" and enlarges and colors only the number. The span starts after txt1
     * and stops txt2.length() characters before the end. Example: txt1 "A " (2), count 15, txt2 "
     * B" (2) gives "A 15 B", span 2..4, which covers "15". The size is screenWidth/20 pixels.
     */
    private void updateCountView(int count) {
        String txt1 = MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._before_count_")) + " ";
        String txt2 = " " + MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._after_count_"));
        String txt = txt1 + count + txt2;
        int start = txt1.length();
        int end = txt2.length();
        SpannableString sp = new SpannableString(txt);
        sp.setSpan(new AbsoluteSizeSpan(SpotliveTabBarRootActivity.getScreenWidth() / 20), start,
                txt.length() - end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ThemeColors.scarletRed), start, txt.length() - end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clearing first and then appending keeps the spans that a plain setText of the built
        // string could also carry, and replaces any earlier count.
        countView.setText("");
        countView.append(sp);
    }

    @Override
    public void afterdeleteRating() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        ratingsList = RatingTools.getRatingsFromItemId(transaction.getTransactionId());
        sendRefreshRatingMsg();
        ratingAdapter.notifyRatings();
        checkHasRatings();

    }

    @Override
    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(sendRatingLayout);
        allViewsInLayout.add(ratingLayout);
        allViewsInLayout.add(ratingBar);
        allViewsInLayout.add(sendRatingBar);
        allViewsInLayout.add(txt_evaluation);
        allViewsInLayout.add(ratingTitle);
        allViewsInLayout.add(sendRatingEditText);
        allViewsInLayout.add(ratingTitleLayout);
        allViewsInLayout.add(listLayout);
        allViewsInLayout.add(load_more_layout);
        allViewsInLayout.add(moreView);
        MousekeTools.stopAsyncTask(rat);
    }

    @Override
    public boolean goBack() {
        if (null != sendRatingLayout && View.VISIBLE == sendRatingLayout.getVisibility()) {
            hideRatingLayout();
            return true;
        }
        if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
            hideCommentsLayout();
            return true;
        }
        return super.goBack();
    }

    @Override
    public void ratingUnsuccess() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        sendClearRatingMsg();
        if (showNormalHeadView)
            hideRatingLayout();
        else
            hideCommentsLayout();

        checkHasRatings();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        this.transaction = transaction;
        item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
        String itemType = item.getType();
        // Item types "18" and "24" switch to comment mode with the post header and a fixed title;
        // every other type uses rating mode.
        if (itemType.equals("18") || itemType.equals("24")) {
            showNormalHeadView = false;
            setTitle("正文");
        } else {
            setTitle(this.getResources().getString(ResourceIndex.getResourceId("R.string.RatingScreenTitle")));
        }

        editQrcode2jubao();
        if (showNormalHeadView) {
            initSendRatingLayout();
        } else {
            initCommentsLayout();
        }
        initRatingUi();
        // The refresh is only queued here. It runs after ratingsList has been loaded on the next
        // line, so the first average uses the stored ratings.
        sendRefreshRatingMsg();
        ratingsList = RatingTools.getRatingsFromItemId(transaction.getTransactionId());
        rat = new RatingAsyncTask(item);
        rat.execute();
        updateCountView(ratingsList.size());
        moreView = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.listview_load_more_layout"),
                null);
        load_more_layout = (LinearLayout) moreView.findViewById(ResourceIndex.getResourceId("R.id.load_more_layout"));
        listView.addFooterView(moreView);
        load_more_layout.setVisibility(View.GONE);
        ratingAdapter = new RatingAdapter();
        listView.setAdapter(ratingAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The header takes position 0 and the ratings take 1..N, with the footer last.
                // Example: 10 ratings put the footer at 11; when it is the last visible row, first
                // + visible - 1 = 11, so lastItem = 10, which equals the count.
                lastItem = firstVisibleItem + visibleItemCount - 2;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load is triggered only when scrolling stops with the footer as the last
                // visible row. The footer's spinner is shown until onPostExecute hides it again.
                if (lastItem == ratingAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    load_more_layout.setVisibility(View.VISIBLE);
                    rat = new RatingAsyncTask(item);
                    rat.execute();
                }
            }
        });
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();

        checkHasRatings();
    }

    @Override
    public void updateRating() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        sendClearRatingMsg();
        if (showNormalHeadView)
            hideRatingLayout();
        else
            hideCommentsLayout();
        ratingsList.clear();
        ratingsList = RatingTools.getRatingsFromItemId(transaction.getTransactionId());
        sendRefreshRatingMsg();
        ratingAdapter.notifyRatings();
        checkHasRatings();
    }

    /**
     * 单独的开一个线程来 处理这个事务
     */
    class RatingAsyncTask extends AsyncTask<String, Integer, AyResponse> {
        Item item;
        String url;

        public RatingAsyncTask(Item item) {
            this.item = item;
            // The URL is fixed when the task is created. Each new task, including scroll-triggered
            // ones, reads the current maximum stored time again.
            url = AppHelper.ratingUrl + "/" + item.getItemId() + "?t=" + getMaxTimeFromRating(item);
        }

        @Override
        protected AyResponse doInBackground(String... params) {
            HttpPost post = new HttpPost(url);
            Req_Post_Json reqProcessor = new Req_Post_Json(transaction);
            // The request is signed or parameterised from the module's transaction, not from the
            // item passed in. Both refer to the same item when created from setAndStart.
            reqProcessor.processHttpParams(post, transaction.getTransactionId());
            return MousekeTools.sendRequest(post, context);
        }

        @Override
        protected void onPostExecute(AyResponse result) {
            super.onPostExecute(result);
            String content = result.getContent();
            Long itemId = transaction.getTransactionId();
            // The JSON is merged into local storage first, and the list is then read back from
            // storage. The displayed list therefore always comes from storage, not straight from
            // the response.
            RatingTools.saveRatingsJson(content, itemId);
            ratingsList.clear();
            ratingsList = RatingTools.getRatingsFromItemId(itemId);
            sendRefreshRatingMsg();
            ratingAdapter.notifyRatings(); // 更新适配器
            load_more_layout.setVisibility(View.GONE);
            checkHasRatings();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Reads the module's ratingsList directly, so the list has to be replaced or changed before
     * notifyRatings is called. Rows show the author, the text with emoji, the time and, for the
     * current user's own entries, a delete icon.
     */
    class RatingAdapter extends BaseAdapter {

        int count;
        LinearLayout itemLayout;

        public RatingAdapter() {}

        @Override
        public int getCount() {
            // Caches the size in count, which notifyRatings later uses for the header number.
            count = ratingsList.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself and a constant id. Nothing in this class uses them to
            // look up a rating.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SingleItemModuleViewHolder holder;
            // Standard view reuse: a new row inflates the layout and stores its views in a holder
            // tag, while a recycled row takes the holder back from the tag.
            if (null == convertView) {
                holder = new SingleItemModuleViewHolder();
                itemLayout = (LinearLayout) View.inflate(context,
                        ResourceIndex.getResourceId("R.layout.rating_list_item"), null);
                holder.spotliveImageView = (SpotliveImageView) itemLayout
                        .findViewById(ResourceIndex.getResourceId("R.id.rating_list_item_userId"));

                holder.txt_title = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rating_list_item_userName"));

                holder.deleteImg = (SpotliveImageView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rating_list_item_delete"));
                holder.txt_subTitle = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rating_list_item_value"));
                holder.txt_data = (TextView) itemLayout.findViewById(ResourceIndex.getResourceId("R.id.rating_list_item_createTime"));
                convertView = itemLayout;

                convertView.setTag(holder);
            } else {
                holder = (SingleItemModuleViewHolder) convertView.getTag();
            }

            UserInfo userInfo = UserInfo.getUserInfo(ratingsList.get(position).getSocialUser());
            if (userInfo != null) {
                holder.spotliveImageView.setVisibility(View.VISIBLE);
                holder.txt_title.setVisibility(View.VISIBLE);
                holder.txt_title.setText(userInfo.getDisplayName());
                userInfo.showPersonImg(holder.spotliveImageView);
                // Delete is offered only when the entry's social id and provider match the
                // signed-in user. The listener is set again on every bind, so a recycled row
                // deletes the rating at its current position.
                if (!MousekeTools.isCurrentUser(userInfo.getSocialId(), userInfo.getProvider())) {
                    holder.deleteImg.setVisibility(View.GONE);
                } else {
                    holder.deleteImg.setVisibility(View.VISIBLE);
                    holder.deleteImg.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (AvoidDoubleClick.clickAble()) {
                                showDeleteDialog(transaction.getTransactionId(), ratingsList.get(position)
                                        .getRatingId());
                            }
                        }
                    });
                }
            } else {
                holder.spotliveImageView.setVisibility(View.GONE);
                holder.txt_title.setVisibility(View.GONE);
                holder.deleteImg.setVisibility(View.GONE);
            }
            // The stored evaluation goes through EmojiParser and is then turned into spans with
            // images, as the header description is.
            String fString = ratingsList.get(position).getEvaluation();
            fString = EmojiParser.getInstance(context).parseEmoji(fString);
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, fString);
            holder.txt_subTitle.setText(spannableString);

            String time = ratingsList.get(position).getCreatedTime();
            String chatTime = MousekeTools.getDateFromTime(time);
            holder.txt_data.setText(chatTime);
            return convertView;
        }

        /**
         * Refreshes the rows, then writes count into the header. count holds the value getCount
         * last stored.
         */
        public void notifyRatings() {
            notifyDataSetChanged(); // 更新适配器
            updateCountView(count);
        }
    }

}
