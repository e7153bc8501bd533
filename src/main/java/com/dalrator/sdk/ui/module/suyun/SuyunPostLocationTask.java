/*
 * Background task that posts one latitude and longitude pair to AppHelper.registerMapUrl and
 * returns the server response; the coordinates are fixed in the constructor, so doInBackground
 * ignores its params.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Post_Location;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunPostLocationTask extends BaseTask {

	public SuyunPostLocationTask(Context context,double lat,double lon) {
		super(context);
		this.context = context;
		this.lat = lat;
		this.lon = lon;
		hideDialog(true);
	}
	double lat,lon;

	@Override
	protected AyResponse doInBackground(String... params) {
		AyResponse ayResponse = null;

		HttpPost req = new HttpPost(AppHelper.registerMapUrl);
		// Each coordinate becomes text by string concatenation, e.g. 31.5 becomes "31.5", before
		// Req_Post_Location puts both on the request.
		Req_Post_Location req_Post_Location = new Req_Post_Location(
				"" + lat, "" + lon);
		req_Post_Location.processHttpParams(req, null);

		ayResponse = MousekeTools.sendRequest(req, context);
		return ayResponse;
	}
}
