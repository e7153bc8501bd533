/*
 * Shows one forum post as a header above a pull-to-refresh list of its ratings, and lets the user
 * like, share, report or rate that post. Before this module starts, the static forumMessage and
 * currentForumId must be set, because setAndStart and every request read them. setAndStart builds
 * the list, then the post header and bottom bar, then the hidden compose panel, then the report
 * button. The first page loads on resume, and later pages append on load-more through the shared
 * currentState, nextPage, allMessages and showMessages fields. A rating is written in a panel that
 * slides up from the bottom and holds text plus up to three images. Each image comes from the
 * camera or the gallery and is cropped first.
 */
package com.dalrator.sdk.forum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditText;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForumRatingModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * The post being viewed, shared through a static field. initBottomLayout dereferences it
	 * without a null check, so it must be assigned before setAndStart runs. The report button
	 * passes it on to ForumReportModule.
	 */
	public static ForumMessage forumMessage;
	/**
	 * The forum id that is sent with every list, like and rating request.
	 */
	public static long currentForumId = 0;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private ForumRatingAdapter forumRatingAdapter;
	private DazibaoViewHolder viewHolder;

	private LinearLayout headView, dazibaoHeadView;
	private LinearLayout ratMainLayout, ratingListLayout;
	private LinearLayout commentsLayout;
	private RelativeLayout commentsTitleLayout;
	private ImageView backImg;
	private AyButton title_send;
	AyButton jubao;
	/**
	 * REFRESH and LoadMore are the only values currentState takes. It picks both the page number
	 * requested and how the returned page is merged.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int currentState = REFRESH;
	/**
	 * nextPage is the page asked for by the next load-more. A successful refresh resets it to
	 * firstPage + 1, which is 2.
	 */
	private int firstPage = 1;
	private int nextPage = firstPage;
	private AyEditText msgContext;
	TextView currentTxtCount, totalTxtCount;
	DalratorGridView dalratorGridView;
	private TextView fatie_screen_title;
	/**
	 * These are the action sheet option titles. Their order fixes the indexes handled in
	 * onOtherButtonClick: 0 opens the camera and 1 opens the gallery.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };
	/**
	 * The spacing used in the post header grid is about one percent of the screen width. For
	 * example, a 1080 px screen gives 10 px.
	 */
	private int gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	/**
	 * Each upload cell is one fifth of the screen width, so a 1080 px screen gives 216 px cells.
	 */
	int gridView_w = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	int space = 0;
	UploadImageAdapter imageAdapter;
	int add = ResourceIndex.getResourceId("R.drawable.upload_info_add");
	int photo = ResourceIndex.getResourceId("R.drawable.upload_info_photo");
	/**
	 * refresh stays true until the first load has been started from spotliveOnResume. It is
	 * cleared early when a login prompt is shown, and loginSuccess then does the load instead.
	 */
	boolean refresh = true;
	/**
	 * This is the maximum number of images a rating may carry. It decides whether
	 * UploadImageAdapter shows a trailing add cell.
	 */
	private static final int IMG_count = 3;
	/**
	 * This is the character limit for a rating. It feeds both the input LengthFilter and the
	 * "/200" label.
	 */
	int totalCount = 200;
	/**
	 * showMessages is the list bound to the adapter. On load-more it is rebuilt from allMessages,
	 * which collects every page loaded since the last refresh.
	 */
	private List<ForumMessage> showMessages = new ArrayList<ForumMessage>();
	private List<ForumMessage> allMessages = new ArrayList<ForumMessage>();
	/**
	 * These are the local file paths of the cropped images, in the order they were added. They are
	 * sent with the rating and drawn by UploadImageAdapter.
	 */
	List<String> imagesUrl = new ArrayList<String>();

	public ForumRatingModule(Context context) {
		super(context);
		// The gap between upload cells is one twentieth of a cell. For example, 216 / 20 = 10 px,
		// which leaves 206 px images.
		space = gridView_w / 20;
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index follows the order of currentStr. Both branches start an activity for a result,
		// using the request codes defined in DazibaoModule.
		switch (index) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			// 打开相册
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(i, DazibaoModule.RESULT_LOAD_IMAGE);
			break;
		}

	}

	@Override
	public void sendInitImageMessage(String path) {
		super.sendInitImageMessage(path);
		editImage(path);
	}

	@Override
	public void sendCropImageMessage(String cropImagePath) {
		super.sendCropImageMessage(cropImagePath);
		AyLog.d("CropImagePath", "cropPath => " + cropImagePath);
		imagesUrl.add(cropImagePath);
		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();
	}

	/**
	 * This opens CropImageActivity with the source path in the "before_crop_image" extra, under
	 * the RESULT_CropImage request code.
	 */
	private void editImage(String path) {
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", path);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		initRefreshListView();
		initRatingUi();
		initCommentsLayout();
		editQrcode2Rate();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			boolean needLogin = DalratorLoginAdapter.needLogin(transaction, this, mustLogin);
			if (needLogin)
				refresh = false;
		}
		if (refresh) {
			getMessages(false, null);
			refresh = false;
		}
	}

	private void editQrcode2Rate() {
		// This reuses the title bar's right button for reporting. It acts only while the compose
		// panel is hidden. It hands the post to ForumReportModule through its static field before
		// opening the report frame.
		jubao = (AyButton) findViewById(this, ResourceIndex.getResourceId("R.id.title_right"));
		jubao.setVisibility(View.VISIBLE);
		jubao.setTranBgBtn(context);
		jubao.setText("举报");
		jubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (gongnengIsCanClick()) {
						ForumReportModule.forumMessage = forumMessage;
						MousekeTools.displayNextUi(SpotLiveEngine.FRAME_TYPE_Forum_Report, context);
					}
				}
			}

		});
	}

	private void initRefreshListView() {
		// This inflates the personal_space layout as the pull-to-refresh container. Both gestures
		// set currentState before fetching, because getCurrentPage and notifySuccessResult both
		// read it.
		refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down always asks for firstPage. A successful result replaces everything
				// loaded so far.
				currentState = REFRESH;
				getMessages(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Load-more sets currentState to LoadMore, so getCurrentPage returns nextPage here
				// and notifySuccessResult appends to the list rather than replacing it.
				currentState = LoadMore;
				getMessages(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
	}

	/**
	 * The parameter is the refresh layout, not the list field it shadows. Gesture loads pass it
	 * with hideDialog true. Loads from resume, login or sending pass null, so no spinner is
	 * finished.
	 */
	private void getMessages(boolean hideDialog, final PullToRefreshLayout pullableListView) {
		// The request is made for this forum and this post, at the page chosen from currentState.
		// Both success and failure redraw the list and then end the gesture's spinner.
		ForumTools.toViewRatingsOfForums(context, currentForumId, forumMessage.getId(), getCurrentPage(), hideDialog, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				notifySuccessResult(result);
				afterOperationList(pullableListView);
			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult();
				afterOperationList(pullableListView);
			}
		});

	}

	/**
	 * This maps currentState to a page. For example, after one refresh and two non-empty
	 * load-mores, a refresh asks for page 1 and a load-more asks for page 4. The 0 default is only
	 * reached if currentState holds some other value.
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
	 * On REFRESH, both lists are replaced by the returned page and nextPage becomes 2. On
	 * LoadMore, the page is appended to allMessages, but nextPage advances and showMessages is
	 * rebuilt only when the page is non-empty. For example, an empty page 3 leaves nextPage at 3,
	 * so the next pull asks for page 3 again.
	 */
	private void notifySuccessResult(String result) {
		List<ForumMessage> messages = ForumMessage.getForumMessages(result);
		switch (currentState) {
		case REFRESH:
			allMessages.clear();
			showMessages.clear();
			for (ForumMessage forumMessage : messages) {
				showMessages.add(forumMessage);
				allMessages.add(forumMessage);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (ForumMessage forumMessage : messages) {
				allMessages.add(forumMessage);
			}
			if (messages.size() > 0) {
				nextPage++;
				showMessages.clear();
				for (ForumMessage forumMessage : allMessages) {
					showMessages.add(forumMessage);
				}
			}
			break;
		}

		forumRatingAdapter.setMessages(showMessages);
		forumRatingAdapter.notifyDatas();
		// Passing null here makes afterOperationList a no-op. The spinner is finished by the
		// callback that called this method.
		afterOperationList(null);
	}

	/**
	 * A failed load keeps whatever lists are already held and just rebinds them, so the screen
	 * shows the last good data.
	 */
	private void notifyFailedResult() {
		forumRatingAdapter.setMessages(showMessages);
		forumRatingAdapter.notifyDatas();
		afterOperationList(null);
	}

	/**
	 * This ends the spinner that matches the current gesture, either pull-to-refresh or load-more,
	 * and does nothing when the layout is null.
	 */
	private void afterOperationList(PullToRefreshLayout pullableListView) {
		if (pullableListView != null)
			switch (currentState) {
			case REFRESH:
				pullableListView.refreshFinish(0);
				break;
			case LoadMore:
				pullableListView.loadmoreFinish(0);
				break;
			}
	}

	/**
	 * viewHolder must exist before initMainLayout, because initBottomLayout fills its fields. The
	 * header is added before setAdapter, as ListView required on older Android releases.
	 */
	private void initRatingUi() {

		viewHolder = new DazibaoViewHolder();
		initMainLayout();
		initHeadView();
		pullableListView.addHeaderView(headView);
		LinearLayout.LayoutParams layoutparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutparms.weight = 1;
		ratingListLayout.addView(refreshLayout);

		// currentLayout and params come from SpotliveModule. The post screen fills the module's
		// content area.
		currentLayout.addView(ratMainLayout, params);

		forumRatingAdapter = new ForumRatingAdapter(context);
		forumRatingAdapter.setMessages(showMessages);
		pullableListView.setAdapter(forumRatingAdapter);

	}

	/**
	 * This inflates the screen and finds the container that receives the refresh layout. It then
	 * wires the like, rate and share bar.
	 */
	private void initMainLayout() {
		ratMainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.forum_rating_module"), null);

		ratingListLayout = (LinearLayout) findViewById(ratMainLayout, ResourceIndex.getResourceId("R.id.forum_rating_module_list"));
		initBottomLayout();
	}

	private void initBottomLayout() {
		// Each bar icon is square, one eleventh of the screen width. For example, 1080 / 11 = 98
		// px.
		int gridViewW = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(gridViewW, gridViewW);

		// One of two bottom bar layouts is chosen by CurrentApp.cAisKayidai(). The chosen one is
		// shown and the other is hidden, and the viewHolder fields are bound to the chosen one. In
		// the first branch, the share icon keeps its layout size and is not resized.
		if (CurrentApp.cAisKayidai()) {
			ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.kayidai_forum_btm_layout")).setVisibility(View.VISIBLE);
			ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_bottom_layout")).setVisibility(View.GONE);

			viewHolder.pingjia_img = (ImageView) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.kayidai_forum_btm_pingjia_img"));
			viewHolder.pingjia_txt = (TextView_Login) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.kayidai_forum_btm_pingjia_txt"));
			viewHolder.pingjia_txt.setEnabled(true);
			viewHolder.pingjia_txt.setClickable(true);

			viewHolder.dianzan_img = (ImageView) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.kayidai_forum_btm_dianzan_img"));
			viewHolder.dianzan_txt = (TextView_Login) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.kayidai_forum_btm_dianzan_txt"));

			viewHolder.share_img = (ImageView) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_share_img"));
			viewHolder.share_txt = (TextView_Login) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_share_txt"));

			viewHolder.share_txt.setEnabled(true);
			viewHolder.share_txt.setClickable(true);

			viewHolder.pingjia_img.setLayoutParams(paramsImg);
			viewHolder.dianzan_img.setLayoutParams(paramsImg);

			viewHolder.pingjia_txt.setVisibility(View.VISIBLE);
			viewHolder.dianzan_txt.setVisibility(View.VISIBLE);

		} else {
			ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.kayidai_forum_btm_layout")).setVisibility(View.GONE);
			ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_bottom_layout")).setVisibility(View.VISIBLE);
			viewHolder.pingjia_img = (ImageView) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_pingjia_img"));
			viewHolder.pingjia_txt = (TextView_Login) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_pingjia_txt"));
			viewHolder.pingjia_txt.setEnabled(true);
			viewHolder.pingjia_txt.setClickable(true);
			viewHolder.share_img = (ImageView) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_share_img"));
			viewHolder.share_txt = (TextView_Login) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_share_txt"));

			viewHolder.share_txt.setEnabled(true);
			viewHolder.share_txt.setClickable(true);
			viewHolder.dianzan_img = (ImageView) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_dianzan_img"));
			viewHolder.dianzan_txt = (TextView_Login) ratMainLayout.findViewById(ResourceIndex.getResourceId("R.id.dazibao_dianzan_txt"));
			viewHolder.share_img.setLayoutParams(paramsImg);
			viewHolder.pingjia_img.setLayoutParams(paramsImg);
			viewHolder.dianzan_img.setLayoutParams(paramsImg);
			viewHolder.dianzan_txt.setVisibility(View.VISIBLE);
			viewHolder.share_txt.setVisibility(View.VISIBLE);
			viewHolder.pingjia_txt.setVisibility(View.VISIBLE);
		}

		// The like and rating counters start from the values stored in the post.
		int totalStar = forumMessage.getTotalStars();
		viewHolder.dianzan_txt.setText("" + totalStar);
		int nbRating = forumMessage.getNbComments();
		viewHolder.pingjia_txt.setText("" + nbRating);
		if (forumMessage.isBeDianzan()) {
			viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
		} else {
			viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
		}
		// A like tap asks ForumTools.dianZanForMessage to toggle the like. The listener updates
		// the shared post locally: onLocalModifyOk adds one star and sets iStarThis to true, while
		// onLocalModifyCancel removes one star and sets it to false.
		viewHolder.dianzan_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ForumTools.dianZanForMessage(context, forumMessage, currentForumId, new ForumTools.DianZanListener() {

						@Override
						public void onLocalModifyOk() {
							viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
							viewHolder.dianzan_img.startAnimation(AnimationUtils.loadAnimation(context, ResourceIndex.getResourceId("R.anim.dianzan_anim")));
							int total = 0;
							total = forumMessage.getTotalStars() + 1;
							forumMessage.setTotalStars(total);
							forumMessage.setiStarThis(true);
							// After setiStarThis, the icon is picked again from isBeDianzan, so
							// the final image follows the post's own flag rather than the branch.
							if (forumMessage.isBeDianzan()) {
								viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
							} else {
								viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
							}
							int totalStar = forumMessage.getTotalStars();
							viewHolder.dianzan_txt.setText("" + totalStar);
						}

						@Override
						public void onLocalModifyCancel() {
							viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
							viewHolder.dianzan_img.startAnimation(AnimationUtils.loadAnimation(context, ResourceIndex.getResourceId("R.anim.dianzan_anim")));
							int total = 0;
							total = forumMessage.getTotalStars() - 1;
							// The count is clamped so that cancelling on a post with 0 stars shows
							// 0, not -1.
							if (total < 0)
								total = 0;
							forumMessage.setTotalStars(total);
							forumMessage.setiStarThis(false);
							if (forumMessage.isBeDianzan()) {
								viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_yes"));
							} else {
								viewHolder.dianzan_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dianzan_no"));
							}
							int totalStar = forumMessage.getTotalStars();
							viewHolder.dianzan_txt.setText("" + totalStar);
						}
					});

				}
			}
		});

		// The rating icon and its text both open the compose panel, and only while the panel is
		// hidden.
		viewHolder.pingjia_img.setImageResource(ResourceIndex.getResourceId("R.drawable.rating_send"));
		viewHolder.pingjia_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (gongnengIsCanClick()) {
						showCommentsLayout();
					}
				}
			}
		});
		viewHolder.pingjia_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (gongnengIsCanClick()) {
						showCommentsLayout();
					}
				}
			}
		});
		// The share icon and its text both call forumMessage.share. No panel check is made for
		// sharing.
		viewHolder.share_img.setImageResource(ResourceIndex.getResourceId("R.drawable.dazibao_share_before"));
		viewHolder.share_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AvoidDoubleClick.clickAble()) {
					forumMessage.share(context);
				}
			}
		});
		viewHolder.share_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					forumMessage.share(context);
				}
			}
		});
		viewHolder.share_txt.setText("分享");
	}

	/**
	 * This returns true only when the compose panel is GONE. The report and rating actions use it
	 * to stay blocked while the panel is up.
	 */
	private boolean gongnengIsCanClick() {
		return commentsLayout.getVisibility() == View.GONE ? true : false;
	}

	/**
	 * This builds a vertical container that becomes the list header and holds the post view.
	 */
	private void initHeadView() {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		addCurrentUserInfoHeadView();
	}

	private void addCurrentUserInfoHeadView() {
		// The post is drawn with the dazibao list item layout. The item's own bottom bar is hidden
		// because this module shows its own bar below the list.
		dazibaoHeadView = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.dazibao_listview_item"), null);
		headView.addView(dazibaoHeadView);
		View view = dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_space"));
		view.setVisibility(View.VISIBLE);
		viewHolder.user_img = (SpotliveImageView) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_user_img"));
		viewHolder.delete_img = (ImageView) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_delete_img"));
		viewHolder.userName_txt = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_user_name"));
		viewHolder.userProvide_txt = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_user_privode"));
		viewHolder.title = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_title"));
		viewHolder.description = (TextView_Login) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_txt"));
		viewHolder.dalratorGridView = (DalratorGridView) dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_listview_item_gridview"));

		viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
		viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace);
		viewHolder.forumPictureAdapter = new ForumPictureAdapter(context);
		dazibaoHeadView.findViewById(ResourceIndex.getResourceId("R.id.dazibao_bottom_layout")).setVisibility(View.GONE);
		// Half the screen width is the size basis used for a single image.
		int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		if (forumMessage != null) {
			List<MerchantsImage> images = forumMessage.getImages();
			if (images != null && images.size() != 0) {
				viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
				viewHolder.forumPictureAdapter.setImages(images);
				viewHolder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace, gridViewSpace, gridViewSpace);
				int size = images.size();
				// The grid is sized by image count. One image takes its scaled width plus three
				// gaps. Two or four images use two columns of imgW = (screen - 4 gaps) / 3; with a
				// 1080 px screen and 10 px gaps, imgW = 346 and the grid is 2*346 + 30 = 722 px
				// wide. Any other count fills the width with 345 px columns.
				if (size == 1) {
					BitmapDisplaySize bitmapDisplaySize = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndHeight(imgWidth, images.get(0));
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(bitmapDisplaySize.getWidth() + 3 * gridViewSpace,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(layoutparams);
					viewHolder.dalratorGridView.setColumnWidth(bitmapDisplaySize.getWidth());
					viewHolder.forumPictureAdapter.setImageItemSize(bitmapDisplaySize.getWidth(), bitmapDisplaySize.getHeight());
				} else if (size == 2) {
					int imgW = (SpotliveTabBarRootActivity.getScreenWidth() - 4 * gridViewSpace) / 3;

					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(2 * imgW + 3 * gridViewSpace, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(layoutparams);
					viewHolder.forumPictureAdapter.setImageItemSize(imgW, imgW);
				} else if (size == 4) {
					int imgW = (SpotliveTabBarRootActivity.getScreenWidth() - 4 * gridViewSpace) / 3;

					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(2 * imgW + 3 * gridViewSpace, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(layoutparams);
					viewHolder.forumPictureAdapter.setImageItemSize(imgW, imgW);
				} else {
					int imgW = (SpotliveTabBarRootActivity.getScreenWidth() - 4 * gridViewSpace) / 3 - 1;
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutparams.gravity = Gravity.CENTER;
					viewHolder.dalratorGridView.setLayoutParams(layoutparams);
					viewHolder.dalratorGridView.setColumnWidth(imgW);
					viewHolder.forumPictureAdapter.setImageItemSize(imgW, imgW);
				}
				viewHolder.dalratorGridView.setAdapter(viewHolder.forumPictureAdapter);
			} else {
				viewHolder.dalratorGridView.setVisibility(View.GONE);
			}

			// The title is trimmed before the empty check, but the description is not. Either one
			// is hidden when it is empty.
			String title = forumMessage.getTitle().trim();
			String description = forumMessage.getMessage();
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
				viewHolder.description.setText(description);
			}

			// The date text is set before the author check. If the post has no author, the avatar,
			// name and date are all hidden together.
			viewHolder.userProvide_txt.setText(MousekeTools.getDateFromTime(forumMessage.getCreated()));
			UserInfo user = forumMessage.getCurrentUser();
			if (user != null) {
				viewHolder.user_img.setVisibility(View.VISIBLE);
				viewHolder.userName_txt.setVisibility(View.VISIBLE);
				viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
				user.showPersonImg(viewHolder.user_img, true, true);

				viewHolder.userName_txt.setText(user.getDisplayName());
			} else {
				viewHolder.user_img.setVisibility(View.GONE);
				viewHolder.userName_txt.setVisibility(View.GONE);
				viewHolder.userProvide_txt.setVisibility(View.GONE);
			}
			// The delete icon is shown only when the logged-in user wrote the post.
			if (isMySelfForum(forumMessage)) {
				viewHolder.delete_img.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delete_img.setVisibility(View.GONE);
			}
			// After confirmation, no delete request is sent here. The post is handed to
			// ForumMDModule.deleteFromDetails and the current activity is popped.
			viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						AyDialog.showSimpleMsg(context, "确认删除该贴吗？", new AyDialog.AyDialogListener() {

							@Override
							public void afterClick() {
								ForumMDModule.deleteFromDetails = forumMessage;
								ActivityStack.popAndFinish();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * This returns false when no user is stored locally or the post has no author. Otherwise it
	 * compares the two users with theSameUserInfo.
	 */
	private boolean isMySelfForum(ForumMessage message) {
		UserInfo loginedUser = DalratorLoginAdapter.getUserInfoFromLocal();
		UserInfo forumUser = message.getCurrentUser();
		return (loginedUser != null && forumUser != null) ? loginedUser.theSameUserInfo(forumUser) : false;
	}

	/**
	 * This builds the compose panel and adds it over the module with the base params. It starts
	 * GONE and is later toggled by showCommentsLayout and hideCommentsLayout.
	 */
	private void initCommentsLayout() {
		commentsLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.forum_comments_layout"), null);
		currentTxtCount = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.forum_rating_txt_count"));
		totalTxtCount = (TextView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.forum_rating_txt_count_total"));
		currentTxtCount.setText("0");
		totalTxtCount.setText("/" + totalCount);
		msgContext = (AyEditText) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.forum_rating_msg"));
		// currentTxtSize comes from SpotliveModule. The input is drawn one unit smaller and shows
		// six lines.
		msgContext.setTextSize(currentTxtSize - 1);
		msgContext.setSingleLine(false);
		msgContext.setLines(6);
		// The LengthFilter stops input at totalCount characters. The listener mirrors the typed
		// count into the counter, for example 57 shows as "57" beside "/200".
		msgContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalCount) });
		msgContext.setEnterTxtCountChangeListener(new AyEditText.EnterTxtCountChangeListener() {
			@Override
			public void onEnterTxtCountChange(int txtCount) {
				currentTxtCount.setText(txtCount + "");
			}
		});
		dalratorGridView = (DalratorGridView) findViewById(commentsLayout, ResourceIndex.getResourceId("R.id.forum_rating_gridview"));
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去黄边
		imageAdapter = new UploadImageAdapter();
		dalratorGridView.setAdapter(imageAdapter);
		// Only the trailing add cell, where position equals the image count, is handled here.
		// Image cells handle their own taps in UploadImageAdapter. With fewer than IMG_count
		// images, the add cell opens the camera or gallery action sheet.
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					int size = imagesUrl.size();
					AyLog.d("UploadInfo", "size=>" + size + " position=>" + position + " count=>" + IMG_count);
					if (position == size) {
						if (size == IMG_count) {
							AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
							Toast.makeText(getContext(), "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT).show();
							return;
						} else {

							showActionSheet();
						}
					}
				}
			}
		});
		// The title bar is wired before the panel is attached. The panel is then hidden, so it
		// appears only on request.
		initCommentsTitleLayout();
		addView(commentsLayout, params);
		commentsLayout.setVisibility(View.GONE);
	}

	private void initCommentsTitleLayout() {
		// The title_share view serves as the panel's back arrow and closes the panel without
		// clearing the draft.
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
		commentsTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppHelper.titleBarHeight));
		fatie_screen_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppHelper.defaultSpacing);
		title_send = (AyButton) findViewById(commentsTitleLayout, ResourceIndex.getResourceId("R.id.title_right"));
		title_send.setText(MousekeTools.getTextFromResId(context, ResourceIndex.getResourceId("R.string._send_")));
		title_send.setVisibility(View.VISIBLE);

		commentsTitleLayout.setBackgroundColor(AppHelper.themeColor);
		fatie_screen_title.setTextColor(AppHelper.textColor);
		title_send.setTranBgBtn(context);

		commentsTitleLayout.setBackgroundColor(AppHelper.themeColor);
		fatie_screen_title.setTextColor(AppHelper.textColor);

		// Sending converts the editable text through ParseEmojiMsgUtil and rejects an empty result
		// with a toast. On success, the panel closes, the images, text and counter are cleared,
		// and page 1 is reloaded. A failure leaves the draft as it was.
		title_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					String msg = ParseEmojiMsgUtil.convertToMsg(msgContext.getText(), context);
					if (msg.length() == 0) {
						Toast.makeText(context, "请输入评价内容", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The rating is posted for this forum and post, with an empty string in
						// the third text slot, the message, and the image paths.
						ForumTools.rateForum(context, currentForumId, forumMessage.getId(), "", msg, imagesUrl, new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String result) {
								hideCommentsLayout();
								imagesUrl.clear();
								imageAdapter.notifyDataSetChanged();
								msgContext.setText("");
								currentTxtCount.setText("0");
								currentState = REFRESH;
								getMessages(false, null);
							}

							@Override
							public void onFailed(String result) {
							}
						});
					}

				}
			}
		});
	}

	/**
	 * 初始上传图片的adapter
	 * 
	 */
	class UploadImageAdapter extends BaseAdapter {
		/**
		 * imageW is the square size of each upload cell, set in the constructor as the cell width
		 * minus the gap. The two layout params are shared by every cell view.
		 */
		int imageW = 0;
		FrameLayout.LayoutParams paramsIMG;
		AbsListView.LayoutParams paramsLayout;

		public UploadImageAdapter() {
			super();
			imageW = gridView_w - space;
			paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
			paramsLayout = new AbsListView.LayoutParams(imageW, imageW);

		}

		/**
		 * This counts one cell per image plus a trailing add cell until the limit is reached. For
		 * example, 0 images give 1 cell, 2 give 3, and 3 give 3.
		 */
		@Override
		public int getCount() {
			int size = imagesUrl.size();
			return size != IMG_count ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position. The image paths are read from imagesUrl by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = View.inflate(context, ResourceIndex.getResourceId("R.layout.upload_info_item"), null);
			ImageView img = (ImageView) v.findViewById(ResourceIndex.getResourceId("R.id.upload_info_item_img"));
			img.setLayoutParams(paramsIMG);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setLayoutParams(paramsLayout);
			int size = imagesUrl.size();
			ImageView delete = (ImageView) v.findViewById(ResourceIndex.getResourceId("R.id.upload_info_item_delete"));
			delete.setImageResource(ResourceIndex.getResourceId("R.drawable.upload_info_delete"));
			// The trailing cell has no delete badge. It shows the photo icon while the list is
			// empty and the add icon once an image exists.
			if (position == size) {
				delete.setVisibility(View.GONE);
				if (size == 0) {
					img.setImageResource(photo);
				} else {
					img.setImageResource(add);
				}
			} else {
				delete.setVisibility(View.VISIBLE);
				// An image cell decodes its bitmap from the file path. Tapping it opens a dialog
				// with the full image, and tapping that image closes the dialog.
				img.setImageBitmap(WebImageCache.readBitMap(imagesUrl.get(position)));
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final AlertDialog dialog = new AlertDialog.Builder(context).create();
						ImageView image = new ImageView(context);
						image.setImageBitmap(WebImageCache.readBitMap(imagesUrl.get(position)));
						dialog.setView(image, 0, 0, 0, 0);
						dialog.show();
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
			}
			// The delete listener is set on every cell, but its badge is GONE on the add cell. The
			// path is looked up at click time, by the cell's position.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						showDeleteImgDialog(imagesUrl.get(position));

					}
				}
			});
			return v;
		}
	}

	/**
	 * The confirm dialog is built on the top activity from ActivityStack. The button labelled
	 * R.string.positive removes the path by value, deletes the file, and redraws the grid.
	 */
	private void showDeleteImgDialog(final String absolutePath) {
		new CustomDialog.Builder((Context) ActivityStack.lastReference().get()).setTitle("删除图片 ?")
				.setNegativeButton(ResourceIndex.getResourceId("R.string.positive"), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
							imagesUrl.remove(absolutePath);
							deleteImgCache(absolutePath);
							imageAdapter.notifyDataSetChanged();
						}
					}
				}).setPositiveButton(ResourceIndex.getResourceId("R.string.cancle"), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (AvoidDoubleClick.clickAble()) {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	/**
	 * This deletes the cropped file on disk once it is removed from the rating.
	 */
	private void deleteImgCache(String path) {
		File file = new File(path);
		MousekeTools.deleteFile(file);
	}

	/**
	 * The sheet lists currentStr with a Cancel button. This module is the listener, so a choice
	 * arrives in onOtherButtonClick.
	 */
	private void showActionSheet() {
		ActionSheet.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public boolean goBack() {
		boolean isGone = false;
		if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
			hideCommentsLayout();
			isGone = true;
		} else {
			isGone = super.goBack();
		}

		return isGone;
	}

	/**
	 * The slide-out animation is started and the panel is then set GONE in the same call.
	 */
	private void hideCommentsLayout() {
		commentsLayout.startAnimation(AnimationTools.outToBottomAnimation());
		commentsLayout.setVisibility(View.GONE);
	}

	/**
	 * The panel is made visible first so the slide-in animation has something to draw.
	 */
	private void showCommentsLayout() {
		commentsLayout.setVisibility(View.VISIBLE);
		commentsLayout.startAnimation(AnimationTools.inFromBottomAnimation());
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getMessages(false, null);
	}
}
