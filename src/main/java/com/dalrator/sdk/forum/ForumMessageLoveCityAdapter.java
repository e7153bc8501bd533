/*
 * Renders each forum message as a list row showing a title, a two-line excerpt, the author's name,
 * the date and one thumbnail. Messages with a positive tagged value collapse to the title plus a
 * pinned label unless showAllSame is set. Rows are inflated and styled once, then reused through a
 * ViewHolder stored in the view's tag. The thumbnail size is computed once in the constructor and
 * shared by every row. Tapping a row passes the message at that position and the inherited forumId
 * to rateForum, guarded against double taps.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ForumMessageLoveCityAdapter extends ForumMessageBaseAdapter {

    /**
     * When true, pinned messages are drawn like ordinary ones; it is only read inside getView, so
     * it affects rows bound after it is set.
     */
    private boolean showAllSame = false;
    private LinearLayout.LayoutParams imgP;

    public ForumMessageLoveCityAdapter(Context context) {
        super(context);
        // Quarter of the screen width with a 4:3 ratio, using integer division: on a 1080 px
        // screen, w = 270 and h = 810 / 4 = 202.
        int w = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        int h = w * 3 / 4;
        imgP = new LinearLayout.LayoutParams(w, h);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself boxed as an Integer, not the ForumMessage; callers must
        // index messages themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {

        ViewHolder viewHolder;
        // Inflation, lookups and styling run only when no recycled view is supplied, so any
        // setting made here persists across every later reuse of that view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, ResourceIndex.getResourceId("R.layout.forum_lovecity_item"),
                    null);
            viewHolder.title = (TextView) view
                    .findViewById(ResourceIndex.getResourceId("R.id.forum_lc_title"));
            viewHolder.subtitle = (TextView) view
                    .findViewById(ResourceIndex.getResourceId("R.id.forum_lc_subtitle"));
            viewHolder.name = (TextView) view
                    .findViewById(ResourceIndex.getResourceId("R.id.forum_lc_name"));
            viewHolder.date = (TextView) view
                    .findViewById(ResourceIndex.getResourceId("R.id.forum_lc_date"));
            viewHolder.firstImg = (SpotliveImageView) view
                    .findViewById(ResourceIndex.getResourceId("R.id.forum_lc_img"));
            viewHolder.top = (TextView) view
                    .findViewById(ResourceIndex.getResourceId("R.id.forum_lc_top"));

            // The same LayoutParams instance is attached to every row's image.
            viewHolder.firstImg.setLayoutParams(imgP);
            viewHolder.firstImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

            viewHolder.title.setSingleLine();
            viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);

            viewHolder.subtitle.setLines(2);
            viewHolder.subtitle.setEllipsize(TextUtils.TruncateAt.END);

            // Sizes are relative to the inherited textSize: the title is one step larger and the
            // secondary lines one step smaller.
            viewHolder.top.setTextSize(textSize);
            viewHolder.title.setTextSize(textSize + 1);
            viewHolder.subtitle.setTextSize(textSize - 1);
            viewHolder.name.setTextSize(textSize - 1);
            viewHolder.date.setTextSize(textSize - 1);

            viewHolder.title.setTextColor(Color.BLACK);
            viewHolder.subtitle.setTextColor(ThemeColors.slateGray);
            viewHolder.name.setTextColor(ThemeColors.slateGray);
            viewHolder.date.setTextColor(ThemeColors.slateGray);
            viewHolder.top.setTextColor(AppHelper.textColor);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ForumMessage f = messages.get(position);
        int tagged = f.getTagged();
        // Both branches set visibility explicitly because a recycled view may still carry the
        // layout of a pinned or ordinary row from an earlier position.
        if (tagged > 0 && !showAllSame) {
            // 置顶
            viewHolder.top.setVisibility(View.VISIBLE);

            viewHolder.top.setText("置顶");
            viewHolder.top.setBackgroundColor(AppHelper.themeColor);
            viewHolder.subtitle.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.date.setVisibility(View.GONE);
            viewHolder.firstImg.setVisibility(View.GONE);
        } else {
            viewHolder.top.setVisibility(View.GONE);
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.date.setVisibility(View.VISIBLE);

            viewHolder.subtitle.setText(f.getMessage());// 内容
            UserInfo currentUser = f.getCurrentUser();
            if (currentUser != null)
                viewHolder.name.setText(currentUser.getShowName(true));
            viewHolder.date.setText(MousekeTools.getDateFromTime(f.getCreated()));// 时间
            MerchantsImage firstImg = f.getFirstImg();
            // A message without a first image hides the thumbnail so the row shrinks to text only.
            if (firstImg == null) {
                viewHolder.firstImg.setVisibility(View.GONE);
            } else {
                viewHolder.firstImg.setVisibility(View.VISIBLE);

                MerchantsImage.showPimgthumb(firstImg, viewHolder.firstImg);
            }
        }
        // The title is set in both branches, so pinned rows show only the label and the title.
        viewHolder.title.setText(f.getTitle());// 标题

        // A new listener is attached on each bind; it captures the final position and reads
        // messages again at click time.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clickAble returning false drops the tap, so rapid repeated taps do not trigger
                // rateForum more than once.
                if (!AvoidDoubleClick.clickAble())
                    return;
                rateForum(messages.get(position), forumId);
            }
        });

        return view;
    }

    /**
     * Caches the views found at inflation so rebinding needs no findViewById calls.
     */
    class ViewHolder {
        TextView top; // 置顶
        TextView title;
        TextView subtitle;
        TextView date;
        TextView name;
        SpotliveImageView firstImg;
    }

    public void setShowAllSame(boolean showAllSame) {
        this.showAllSame = showAllSame;
    }

}
