/*
 * Base for the forum list adapters. It holds the message list, sizes derived from the screen that
 * subclasses share, and the delete and rating actions. Its own getCount and getView produce no
 * rows, so subclasses supply the rendering. Deletes send the server request through ForumTools
 * without waiting, remove the row locally at once and report to the owning module through
 * DeleteForumListener. rateForum checks rights, then hands the post to ForumRatingModule through
 * static fields before opening the next UI.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageBaseAdapter extends BaseAdapter {

  Context context;
  List<ForumMessage> messages;
  int textSize = 0;
  /**
   * Sizes come from the screen width: spacing is 1/100 of it, the avatar 1/7, and the avatar
   * margin 1/8 of the avatar; a width of 1080 gives 10, 154 and 19 pixels.
   */
  int gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 100;
  int userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
  LinearLayout.LayoutParams userIconP;
  int cloum = 3;
  DeleteForumListener deleteForumListener;
  long forumId;
  public boolean userIconCanClick = true;
  
  public ForumMessageBaseAdapter(Context context) {
    super();
    this.context = context;
    messages = new ArrayList<ForumMessage>();
    textSize = AppHelper.defaultSpacing - 3;
    userIconP = new LinearLayout.LayoutParams(userImgSize, userImgSize);
    int margin = userImgSize / 8;
    userIconP.setMargins(margin, margin, margin, margin);
  }

  public void setForumId(long forumId) {
    this.forumId = forumId;
  }
  
  /**
   * Stores the reference, so removals in the delete methods also change the caller's list.
   */
  public void setMessages(List<ForumMessage> messages) {
    this.messages = messages;
  }

  public void setUserIconCanClick(boolean userIconCanClick) {
      this.userIconCanClick = userIconCanClick;
  }
  
  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }
  
  public void notifyDatas(){
    notifyDataSetChanged();
  }
  
  public void clear(){
    
  }
  
  /**
   * Deletes without asking; the server callbacks are empty, so the row is removed locally whatever
   * the server returns.
   */
  public void deleteMsgWithOutDialog(final ForumMessage msg){
    if(msg != null){
      ForumTools.deleteForum(context, true, forumId, msg, new BaseTask.ResponseListener() {
        @Override
        public void onSuccess(String data) {
        }
        @Override
        public void onFailed(String e) {
        }
      });
      int size = messages.size();
      // Only the first row with a matching id is removed; an id difference of zero is the equality
      // test.
      for(int i = 0; i < size; i++){
        if(messages.get(i).getId() - msg.getId() == 0){
          messages.remove(i);
          break;
        }
      }
      
      setMessages(messages);
      notifyDatas();
      // onDeleteLast fires only when this delete emptied the list, and onDeleteSuccess then fires
      // for every delete of a non-null message.
      if(messages.size() == 0 && deleteForumListener != null){
        deleteForumListener.onDeleteLast();
      }
      if(deleteForumListener != null){
        deleteForumListener.onDeleteSuccess();
      }
    }
  }
  
  /**
   * Same steps as deleteMsgWithOutDialog, run only after the user confirms in the dialog.
   */
  public void deleteMsg(final ForumMessage msg){
    if(msg != null){
      AyDialog.showSimpleMsg(context, "确认删除该贴吗？", new AyDialog.AyDialogListener() {
        @Override
        public void afterClick() {
          ForumTools.deleteForum(context, true, forumId, msg, new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String data) {
            }
            @Override
            public void onFailed(String e) {
            }
          });
          int size = messages.size();
          for(int i = 0; i < size; i++){
            if(messages.get(i).getId() - msg.getId() == 0){
              messages.remove(i);
              break;
            }
          }
          
          setMessages(messages);
          notifyDatas();
          if(messages.size() == 0 && deleteForumListener != null){
            deleteForumListener.onDeleteLast();
          }
          if(deleteForumListener != null){
            deleteForumListener.onDeleteSuccess();
          }
        }
      });
    }
  }

  public void setDeleteForumListener(DeleteForumListener deleteForumListener) {
    this.deleteForumListener = deleteForumListener;
  }

  public interface DeleteForumListener{
    public void onDeleteLast();
    public void onDeleteSuccess();
  }

  boolean manager = false;
  
  /**
   * Returns false when either the local user or the post's author is missing.
   */
  public boolean isMySelfForum(ForumMessage msg) {
    UserInfo nowUser = DalratorLoginAdapter.getUserInfoFromLocal();
    UserInfo forumUser = msg.getCurrentUser();
    if (nowUser != null && forumUser != null) {
      return nowUser.theSameUserInfo(forumUser);
    }
    return false;
  }
  
  public void setManagerForum(boolean manager) {
    this.manager = manager;
  }
  
  protected void rateForum(ForumMessage forum, long forumId) {
    // Rights are restricted only in manager mode in the Higpa app, where a local user must exist
    // and be a teacher or the post's author; every other combination grants rights.
    boolean haveRight = false;
    if (manager && CurrentApp.currentAppIsHigpa()) {
      UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
      if (userInfo != null) {
        if (userInfo.isHigpaTeacher()) {
          haveRight = true;
        } else {
          if (isMySelfForum(forum)) {
            haveRight = true;
          }
        }
      }
    } else {
      haveRight = true;
    }
    if (haveRight) {
      // The post and forum id reach the rating screen through static fields, so they are set
      // before displayNextUi opens it.
      ForumRatingModule.forumMessage = forum;
      ForumRatingModule.currentForumId = forumId;
      MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo, context);
    }
  }
}
