/*
 * Renders each ForumMessage as a list row with title, author name, time, and "top" and "best"
 * badges. It uses the view holder pattern, so recycled rows skip inflation and styling.
 * setMessages swaps in the caller's list and notifyDatas redraws it.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.pay.ShopOrder;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageAdapter extends BaseAdapter{

  Context context;
  List<ForumMessage> messages;
  /**
   * Set to AppHelper.defaultSpacing minus 3, and the badges use two less; a spacing of 16, for
   * example, gives 13 for text and 11 for the badges.
   */
  int textSize = 0;
  
  public ForumMessageAdapter(Context context) {
    super();
    this.context = context;
    messages = new ArrayList<ForumMessage>();
    textSize = AppHelper.defaultSpacing - 3;
  }
  
  /**
   * Keeps the caller's list reference instead of copying it, so the caller's later edits show
   * after notifyDatas.
   */
  public void setMessages(List<ForumMessage> messages) {
    this.messages = messages;
  }

  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Only a fresh row is inflated, looked up and styled; a recycled row gets its holder back from
    // the tag.
    if(convertView == null){
      holder = new ViewHolder();
      convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.forum_message_item"), null); 
      holder.title = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.forum_message_item_title"));
      holder.name = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.forum_message_item_name"));
      holder.time = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.forum_message_item_time"));
      holder.top = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.forum_message_item_top"));
      holder.best = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.forum_message_item_best"));
      
      holder.top.setBackgroundColor(ThemeColors.oliveGreen);
      holder.best.setBackgroundColor(ThemeColors.pink);

      holder.time.setTextColor(ThemeColors.slateGray);
      holder.name.setTextColor(ThemeColors.slateGray);
      holder.top.setTextColor(ThemeColors.white);
      holder.best.setTextColor(ThemeColors.white);
      
      holder.title.setTextSize(textSize);
      holder.name.setTextSize(textSize);
      holder.time.setTextSize(textSize);
      holder.top.setTextSize(textSize - 2);
      holder.best.setTextSize(textSize - 2);
      
      convertView.setBackgroundColor(ThemeColors.itemBackground);
      
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder) convertView.getTag();
    }
    
    final ForumMessage forumMessage = messages.get(position);
    holder.title.setText(forumMessage.getTitle());
    UserInfo userInfo = forumMessage.getCurrentUser();
    // The name text is set only when the message carries a user.
    if(userInfo != null){
      holder.name.setText(userInfo.getShowName(true));
    }
    holder.time.setText(ShopOrder.getStrTime(forumMessage.getCreated()));
    
    // Visibility is set on every bind because rows are recycled; the top badge shows only when
    // tagged is above 0, and the best badge only when awarded is above 0.
    if(forumMessage.getTagged() <= 0){
      holder.top.setVisibility(View.GONE);
    }else{
      holder.top.setVisibility(View.VISIBLE);
    }
    holder.top.setText("顶");
    
    if(forumMessage.getAwarded() <= 0){
      holder.best.setVisibility(View.GONE);
    }else{
      holder.best.setVisibility(View.VISIBLE);
    }
    holder.best.setText("精");
    
    return convertView;
  }
  
  public void notifyDatas(){
    notifyDataSetChanged();
  }
  
  class ViewHolder{    
    TextView title;
    TextView name;
    TextView time;
    TextView top;
    TextView best;
  }

}
