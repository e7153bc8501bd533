/*
 * Fetches the live position for an order from the realtime map endpoint and passes the raw
 * response text to a listener. doInBackground builds a POST with Req_Get_Location parameters for
 * the order, user and transporter and sends it through MousekeTools. onPostExecute then hands the
 * response content on. setLocationInterface must be called before the task finishes, because
 * onPostExecute calls the listener without a null check.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Location;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

public class SuyunGetLocationTask extends BaseTask {
	
	String orderNumber;
	String userId;
	String transporterId;
	
	public SuyunGetLocationTask(Context context,String orderNumber,String userId,String transporterId) {
		super(context);
		this.context = context;
		this.orderNumber = orderNumber;
		this.userId = userId;
		this.transporterId = transporterId;
	}
	
	@Override
	protected AyResponse doInBackground(String... arg0) {
		HttpPost post = new HttpPost(AppHelper.realtimeMapUrl);
		new Req_Get_Location(orderNumber,userId,transporterId).processHttpParams(post, null);
		AyResponse resp = MousekeTools.sendRequest(post,context);
		return resp;
	}
	
	@Override
	protected void onPostExecute(AyResponse response) {
		super.onPostExecute(response);
		// The engine's last known device location is parsed only for debug logging; its longitude
		// and latitude strings must be numeric, or parseDouble throws.
		GpsLocation lasttLocation = SpotLiveEngine.instance.readLastKnownLocation();  
    	double lon = Double.parseDouble(lasttLocation.getLongitude()) ;
    	double lat = Double.parseDouble(lasttLocation.getLatitude());
    	
    	String locationString = response.getContent();
    	
    	AyLog.d("SuyunMap", "lon => " + lon);
    	AyLog.d("SuyunMap", "lat => " + lat);
    	
    	// Only the success callback is called here, with the response content whatever its value;
    	// this class never calls onGetLocationFailed.
    	locationInterface.onGetLocationSuccess(locationString);
    }
	
	LocationInterface locationInterface;
	
	public void setLocationInterface(LocationInterface locationInterface){
		this.locationInterface = locationInterface;
	}
	
	public static interface LocationInterface{
		public void onGetLocationSuccess(String location);
		public void onGetLocationFailed();
	} 

}
