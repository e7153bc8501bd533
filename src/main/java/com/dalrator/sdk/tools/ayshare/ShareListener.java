/*
 * Answers each QQ share outcome (cancel, complete, error) with a toast on the stored context.
 * Completion also notifies an optional OnCompleteListener.
 */
package com.dalrator.sdk.tools.ayshare;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareListener implements IUiListener {

	public interface  OnCompleteListener{
		void onComplete();
	}

	Context context;
	OnCompleteListener onCompleteListener;
	public ShareListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCancel() {
		MousekeTools.showToast("分享取消", context);
	}

	@Override
	public void onComplete(Object response) {
		MousekeTools.showToast("分享成功", context);
		// The listener is optional and must be set before onComplete fires; cancel and error never
		// notify it.
		if(onCompleteListener!=null){
			onCompleteListener.onComplete();
		}
    }

	@Override
	public void onError(UiError error) {
		MousekeTools.showToast("分享出错", context);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

}
