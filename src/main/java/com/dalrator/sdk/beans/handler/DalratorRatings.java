/*
 * Holds one rating of an item: a float score, a text comment and the item's id, all set by the
 * constructor and changeable one at a time through the setters.
 */
package com.dalrator.sdk.beans.handler;

public class DalratorRatings {

	
	/** 评分 */
	private float rating;
	
	/** 评论 */
	private String evaluation;
	
	private long itemId;
	
	/** 删除 */
	public static final int Action_delete =2;

	
	/**
	 * Static but not final, so this single "rating" value is shared by every instance and can be
	 * reassigned by any caller.
	 */
	public static String FROM_NAME="rating";
	
	/**
	 * 对一个项目进行评论时使用的bean
	 * @param rating1 评论分数
	 * @param evaluation 评论内容
	 * @param itemId 项目的编号
	 * */
	public DalratorRatings(float rating1,String evaluation,long itemId){
		this.rating = rating1;
		this.evaluation = evaluation;
		this.itemId = itemId;
	
	}
	
	public String getEvaluation() {
		return evaluation;
	}

	public long getItemId() {
		return itemId;
	}

	public float getRating() {
		return rating;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	
}
