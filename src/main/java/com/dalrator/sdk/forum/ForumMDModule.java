/*
 * Shows a paged, pull-to-refresh list of forum posts with a floating post button, and requires
 * login. setAndStart builds the screen in a fixed order: login check, item and forumId lookup,
 * adapter choice from the module's JSON object, list inflation, and finally binding the adapter to
 * showMessages. Every load goes through getMessages to ForumTools. Its callback merges the
 * response into allMessages and showMessages according to currentState, then updates the empty
 * state and finishes the pull spinner. spotliveOnResume and afterGetUserInfo start the first load
 * once through hasGetMsg, and a successful post reported through sendInitImageMessage and the
 * handler forces a refresh.
 */
package com.dalrator.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.system.SoundPlayer;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumMDModule extends SpotliveModule implements GetUserInfoInterface {

  private ImageView postTiezi;
  /**
   * Default used when the JSON object has no key_whichAdapter; initCurrentAdapterKind may replace
   * it with one of the adapter_ values below.
   */
  private int currentAdapter = adapter_MD;
  public static final String key_whichAdapter = "forum_adapter_kind";
  public static final String key_manager = "key_manager";
  public static final int adapter_MD = 1;
  public static final int adapter_Sape = 2;
  public static final int adapter_Xing = 3;
  public static final int adapter_Xing_normal = 4;
  public static final int adapter_LoveCity_normal = 5;
  
  /**
   * The what code that sendInitImageMessage puts on its message and that the handler switches on.
   */
  private final int initImage = 0;
  
  private ForumMessageBaseAdapter forumAdapter;
  
  private PullableListView pullableListView;
  private PullToRefreshLayout refreshLayout;
  
  /**
   * Rows currently bound to the adapter; the adapter holds this same list reference, so clearing
   * and refilling it here is what changes the visible rows.
   */
  private List<ForumMessage> showMessages; 
  /**
   * Every row loaded since the last refresh; load-more appends here and then copies the whole list
   * into showMessages.
   */
  private List<ForumMessage> allMessages; 
  private long forumId = 0; 

  private static final int REFRESH = 1;
  private static final int LoadMore = 2;
  /**
   * Read when the response arrives, by getCurrentPage, notifySuccessResult and afterOperationList,
   * so every caller sets it before calling getMessages.
   */
  private int currentState = REFRESH;
  
  private int firstPage = 1;
  /**
   * Page requested by the next load-more. Each successful refresh resets it to firstPage + 1, and
   * only a load-more that returned rows advances it. Example: a refresh gives 2; a load-more
   * requests page 2, gets 10 rows and gives 3; a further load-more that gets 0 rows leaves it at
   * 3.
   */
  private int nextPage = firstPage;
  
  /**
   * Created with the no-argument constructor, so it delivers on the Looper of the thread that
   * constructs the module; sendInitImageMessage routes through it so the refresh runs on that
   * thread.
   */
  final Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case initImage:
                String postString = (String) msg.obj;
                // Only the "post_ok" string plays the success sound and reloads page 1; any other
                // value is ignored.
                if (postString
                        .equals("post_ok")) {
                    SoundPlayer
                            .playSound(context, ResourceIndex.getResourceId("R.raw.android_success"));
                    currentState = REFRESH;
                    getMessages(true, null);
                }
                break;
        }
    }
  };
  
  /**
   * Read from key_manager and passed on only to the Xing-normal and LoveCity adapters.
   */
  private boolean managerForum = false;
  
  public ForumMDModule(Context context) {
    super(context); 
    postTiezi = new ImageView(context);
    showMessages = new ArrayList<ForumMessage>();
    allMessages = new ArrayList<ForumMessage>();
  }
  
  /**
   * Runs after every load and decides between the list and the empty-state layout; a null or empty
   * showMessages counts as no data.
   */
  private void checkForums(){
    if(showMessages != null && showMessages.size() > 0){
      hideNodataLayout();
    }else{
      showNoForumLayout();
    }
  }
  
  private void initCurrentAdapterKind() {
    // key_manager is read only when key_whichAdapter is present, and a JSONException leaves
    // currentAdapter at its prior value.
    JSONObject jsonObject = (JSONObject) getObject();
    if (jsonObject != null) {
      if (jsonObject.has(key_whichAdapter)) {
        try {
          currentAdapter = jsonObject.getInt(key_whichAdapter);
          if(jsonObject.has(key_manager)){
            managerForum = jsonObject.getBoolean(key_manager);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    switch (currentAdapter) {
    case adapter_MD:
      forumAdapter = new ForumMessageMDAdapter(context);
      break;
    case adapter_Sape:
      forumAdapter = new ForumMessageSapeAdapter(context);
      break;
    case adapter_Xing:
      forumAdapter = new ForumMessageXingAdapter(context);
      break;
    case adapter_Xing_normal:
      forumAdapter = new ForumMessageXingNormalAdapter(context);
       forumAdapter.setManagerForum(managerForum);
       if(CurrentApp.cAisZizhuan()) {
           forumAdapter.setUserIconCanClick(false);
       }
      break;
    case adapter_LoveCity_normal:
      forumAdapter = new ForumMessageLoveCityAdapter(context);
      forumAdapter.setManagerForum(managerForum);
      break;
    }
    // A delete that empties the adapter's list switches to the empty-state layout; a delete that
    // leaves rows needs no action here.
    forumAdapter.setDeleteForumListener(new ForumMessageBaseAdapter.DeleteForumListener() {
      @Override
      public void onDeleteLast() {
        showNoForumLayout();
      }
      @Override
      public void onDeleteSuccess() {
      }
    });
  }
  
  private void initRefreshListView(){
    // Both casts depend on this layout resource having a PullToRefreshLayout root with a
    // PullableListView under the listview id.
    refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.personal_space"), null);
    refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      // Each gesture sets currentState before loading, so the response is merged as a page-1
      // replacement or an appended page and the matching spinner is finished.
      public void onRefresh(final PullToRefreshLayout pullToRefreshLayout){
        currentState = REFRESH;
        getMessages(true, pullToRefreshLayout);
      }
      public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout){
        currentState = LoadMore;
        getMessages(true, pullToRefreshLayout);
      }
    });
    pullableListView = (PullableListView)findViewById(refreshLayout, ResourceIndex.getResourceId("R.id.personal_space_listview"));
    pullableListView.setDividerHeight(0);
  }

  @Override
  public void setAyTitle(String str) {
  }
  
  /**
   * If the audit check blocks the user, the post button is hidden and nothing loads. Otherwise the
   * first load runs only once per module, and later calls just show the button.
   */
  private void nextOperation() {
    if (jump2XingAudit()) {
      postTiezi.setVisibility(View.GONE);
    } else {
      postTiezi.setVisibility(View.VISIBLE);
      if (!hasGetMsg) {
        getMessages(false, null);
        hasGetMsg = true;
      }
    }
  }
  
  /**
   * The layout argument is null for loads not started by a pull gesture, so no refresh or
   * load-more spinner gets finished. The hideDialog flag is passed straight to ForumTools.
   */
  private void getMessages(boolean hideDialog, final PullToRefreshLayout pullableListView){
    // The requested page comes from getCurrentPage, so it reflects currentState at call time.
    ForumTools.toViewForums(context, forumId, ForumTools.getFormTopic(item), getCurrentPage(), hideDialog, new BaseTask.ResponseListener() {
      @Override
      public void onSuccess(String data) {
        notifySuccessResult(data);
        // notifySuccessResult already called afterOperationList(null), which only updates the
        // empty state; this second call with the layout is what finishes the spinner.
        afterOperationList(pullableListView);
      }
      
      @Override
      public void onFailed(String e) {
        notifyFailedResult();
        afterOperationList(pullableListView);
      }
    });
  }
  
  /**
   * REFRESH maps to firstPage (1) and LoadMore to nextPage; any other state would yield 0.
   */
  private int getCurrentPage(){
    int currentPage = 0;
    switch (currentState) {
    case REFRESH:
      currentPage = firstPage;
      break;
    case LoadMore:
      currentPage = nextPage;
      break;
    }
    return currentPage;
  }
  
  private void afterOperationList(PullToRefreshLayout pullableListView) {
    checkForums();
    if(pullableListView != null){
      switch (currentState) {
      case REFRESH:
        pullableListView.refreshFinish(0);
        break;
      case LoadMore:
        pullableListView.loadmoreFinish(0);
        break;
      }
    }
  }
  
  private void notifyFailedResult(){
    // On failure the existing rows are rebound unchanged, so a failed load-more keeps what was
    // already shown.
    forumAdapter.setMessages(showMessages);
    forumAdapter.notifyDatas();
    afterOperationList(null);
  }
  
  private void notifySuccessResult(String data){
    // REFRESH replaces both lists with the response. LoadMore appends to allMessages and rebuilds
    // showMessages from it only when the page had rows, so an empty page leaves both the view and
    // nextPage as they were.
    List<ForumMessage> tempM = ForumMessage.getForumMessages(data);
    switch (currentState) {
    case REFRESH:
        allMessages.clear();
        showMessages.clear();
        for (ForumMessage forumMessage : tempM) {
            showMessages.add(forumMessage);
            allMessages.add(forumMessage);
        }
        nextPage = firstPage;
        nextPage++;
        break;
    case LoadMore:
      for(ForumMessage forumMessage : tempM){
        allMessages.add(forumMessage);
      }
      if (tempM.size() > 0) {
          nextPage++;
          showMessages.clear();
          for (ForumMessage forumMessage : allMessages) {
              showMessages.add(forumMessage);
          }
      }
      break;
    }
    forumAdapter.setMessages(showMessages);
    forumAdapter.notifyDatas();
    afterOperationList(null);     
  }
  
  /**
   * Ensures the initial load runs once through nextOperation; refreshes never reset it.
   */
  private boolean hasGetMsg = false;
  
  @Override
  public void afterGetUserInfo(String userInfoS) {
    nextOperation();
  }
  
  @Override
  public void setAndStart(AyTransaction transaction) {
    DalratorLoginAdapter.tagEditUserInfo();
    this.transaction = transaction;
    mustLogin = true;
    // mustLogin is set before the check. When login is needed, the login UI is shown and
    // UserInfoModule.isLogining is set, but setup continues so the list is ready after login.
    if(DalratorLoginAdapter.needLogin(transaction, null, mustLogin)){
      showLoginUi();
      UserInfoModule.isLogining = true;
    }
    
    item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
    if(item != null){
      setTitle(item.getTitle());
    }
    
    // Falls back to ForumTools.appForumId when item is null or option2 is not a parseable long,
    // since both cases throw inside the try.
    try{
      forumId = Long.parseLong(item.getOption2());
    }catch(Exception e){
      forumId = ForumTools.appForumId;
    }
    
    // The adapter must exist before the list view is wired and before setMessages and setAdapter
    // run at the end.
    initCurrentAdapterKind();
    initRefreshListView();
    
    currentLayout.addView(refreshLayout, params);
    addView(postTiezi);
    
    // The button is a square one sixth of the screen width, pinned bottom-right with a quarter of
    // that as margin; for a width of 1080 pixels, k is 180 and the margins are 45.
    final int k = SpotliveTabBarRootActivity.getScreenWidth() / 6;
    if (CurrentApp.currentAppIsLvchenghui() || CurrentApp.cAisZizhuan() || CurrentApp.cAisKayidai()) {
      postTiezi.setImageResource(ResourceIndex.getResourceId("R.drawable.forum_add_blue"));
    } else {
      postTiezi.setImageResource(ResourceIndex.getResourceId("R.drawable.add_dazibao"));
    }
    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(k, k);
    fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    fl.bottomMargin = fl.rightMargin = k / 4;
    postTiezi.setLayoutParams(fl);
    postTiezi.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        // The posting screen receives the forum id, the topic and a mode flag, and it is started
        // for result with DazibaoModule.RESULT_posting_success as the request code.
        Intent intent = new Intent();
        intent.setClass(context, PostingActivity.class);
        intent.putExtra("currentPostForumId", forumId);
        intent.putExtra("currentPostWay", true);
        intent.putExtra("currentPostTopic", ForumTools.getFormTopic(item));
        ((Activity) context).startActivityForResult(intent, DazibaoModule.RESULT_posting_success);
        }
    });
    
    // The adapter keeps this list reference, so later changes to showMessages reach the view once
    // notifyDatas is called.
    forumAdapter.setMessages(showMessages);
    forumAdapter.setForumId(forumId);
    pullableListView.setAdapter(forumAdapter);
  }
  
  @Override
  public void spotliveOnResume() {
    super.spotliveOnResume();
    // Login is rechecked on every resume; only a logged-in user gets the audit check and first
    // load.
    if(!DalratorLoginAdapter.hasLogin()){
      showLoginUi();
    }else{
      hideLoginUi();
      nextOperation();
    }
    // deleteFromDetails is a static handoff set outside this module. It is applied once through
    // the adapter's silent delete and then cleared, so a later resume does not repeat it.
    if(deleteFromDetails != null){
      forumAdapter.deleteMsgWithOutDialog(deleteFromDetails);
      deleteFromDetails = null;
    }
  }
  
  @Override
  public void ayRecycle() {
    super.ayRecycle();
    forumAdapter.clear();
  }
  
  private boolean jump2XingAudit() {
    // Returns true only in the Shigewanlixing app when a local user exists who is not a Xing
    // member; the listed item ids skip the check. When it blocks, the dialog's OK pops the current
    // activity and opens another UI.
    if(CurrentApp.currentAppIsShigewanlixing()){
      if(item != null){
        long itemId = item.getItemId();
        if(itemId == 469010l || 
           itemId == 469011l ||
           itemId == 469726l ||
           itemId == 469725l ||
           itemId == 469724l ||
           itemId == 469868l){
          return false;
        }
      }
      UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
      if (userInfo != null) {
        if (!userInfo.isHuiyuanOfXing()) {//拦截非会员
          AyDialog.showSimpleMsgOnlyOk(context, "请先提交审核,才能进行交流", new AyDialog.AyDialogListener() {
            @Override
            public void afterClick() {
              ActivityStack.popAndFinish();
              MousekeTools.displayNextUi(null, null, 10117, "", null, SpotLiveEngine.userInfo, context);
            }
          });
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public void sendInitImageMessage(String postString) {
    super.sendInitImageMessage(postString);
    // Forwards the string through the handler with initImage as its what code, so the refresh runs
    // in handleMessage.
    Message msg = new Message();
    msg.what = initImage;
    msg.obj = postString;
    handler.sendMessage(msg);
  }
  
  @Override
  public void loginSuccess() {
    super.loginSuccess();
    DalratorLoginAdapter.tagEditUserInfo();
    DalratorLoginAdapter.saveUserInfo(context, this);
  }

  @Override
  public void afterShowLoginUi() {
    super.afterShowLoginUi();
    // The post button stays hidden while the login UI is shown and reappears when that UI is
    // hidden.
    if(postTiezi != null){
      postTiezi.setVisibility(View.GONE);
    }
  }

  @Override
  public void afterHideLoginUi() {
    super.afterHideLoginUi();
    if(postTiezi != null){
      postTiezi.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void updateList() {
    super.updateList();
    hideNodataLayout();
  }
  
  /**
   * Empty-state layout whose hint points to the bottom-right post button.
   */
  private void showNoForumLayout() {
    showNodataLayout();
    setNodataDesc("点击右下角按钮发帖");
  }

  /**
   * Static, so every instance shares it; spotliveOnResume consumes it and clears it.
   */
  public static ForumMessage deleteFromDetails;
}
