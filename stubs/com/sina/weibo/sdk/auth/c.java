// Stand-in for the Weibo SDK's WeiboAuthListener, under the name its callers use: the answer to a
// sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
