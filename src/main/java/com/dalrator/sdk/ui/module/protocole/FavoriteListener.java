package com.dalrator.sdk.ui.module.protocole;

/**
 * 关注接口
 */
public interface FavoriteListener {

	/**
	 * 过滤完网站关注工作后回调
	 */
	public void setFavorite();

	/**
	 * 关注成功或者服务器还未响应时回调<br/>
	 * 此时可以将收藏图标设置为收藏成功状态
	 */
	public void addSuccess();

	/**
	 * 取消关注成功或者服务器还未响应时回调<br/>
	 * 此时可以将收藏图标设置为普通状态图标
	 */
	public void cancelSuccess();

}
