package com.dalrator.sdk.tools.dazibao;

/**
 * One pending dazibao upload: the local image path, the JSON array string sent as the "data"
 * field, and the target URL.
 */
public class DazibaoContextItem {

	/** set 本地图片的路径 */
	private String imageFilePath;

	/** set 可提交的json 数组 */
	private String jsonArrayString;

	/** set 提交请求的URL */
	private String uploadUrl;

	/** get 本地图片的路径 */
	public String getImageFilePath() {
		return imageFilePath;
	}

	/** get 可提交的json 数组 */
	public String getJsonArrayString() {
		return jsonArrayString;
	}

	/** get 提交请求的URL */
	public String getUploadUrl() {
		return uploadUrl;
	}

	/** set 本地图片的路径 */
	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	/** set 可提交的json 数组 */
	public void setJsonArrayString(String jsonArrayString) {
		this.jsonArrayString = jsonArrayString;
	}

	/** set 提交请求的URL */
	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

}
