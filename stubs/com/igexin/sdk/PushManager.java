// Stand-in for the Getui push SDK's PushManager. No Getui service is reachable here, so no client
// id or message ever arrives and feedback has nowhere to go.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		// Starts no push service, unlike the SDK.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Refused (false) before initialize or for a message without task or message id. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return this.context != null && taskid != null && messageid != null;
	}
}
