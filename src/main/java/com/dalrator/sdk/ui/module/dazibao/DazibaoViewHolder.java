package com.dalrator.sdk.ui.module.dazibao;

import android.widget.ImageView;

import com.dalrator.sdk.forum.ForumPictureAdapter;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

/**
 * The views of one dazibao or forum post row: the author, the text, the picture grid and the
 * bottom actions (rate, share, like, report, delete).
 */
public class DazibaoViewHolder {
	/**
	 * Filled once when the row is inflated and reused on every later bind of that row.
	 */
	public SpotliveImageView user_img;// 用户图片
	public TextView_Login userName_txt;// 用户名称
	public TextView_Login userProvide_txt;
	public TextView_Login title;
	public TextView_Login description;
	public DalratorGridView dalratorGridView;
	public ImageView delete_img;
	public ImageView pingjia_img;
	public TextView_Login pingjia_txt;
	public ImageView share_img;
	public TextView_Login share_txt;
	public ImageView dianzan_img;
	public TextView_Login dianzan_txt;
	public ImageView jubao_img;
	/**
	 * Kept with the row so a recycled row keeps its grid adapter.
	 */
	public ForumPictureAdapter forumPictureAdapter;
	public DazibaoPicturesAdapter dazibaoPicturesAdapter;
}
