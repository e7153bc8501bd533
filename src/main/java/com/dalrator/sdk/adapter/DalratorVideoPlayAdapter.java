/*
 * Plays a video in a FullScreenVideoView with a MediaController that the constructor attaches. For
 * an http URL, play() resolves the address: a Youku page becomes an m3u8 stream URL, a YouTube
 * watch page becomes a URL read from the feed API, and any other URL is replaced by the app's read
 * URL keyed by video name. It then plays with a progress dialog and an error toast. Otherwise a
 * non-empty name is handed to a PostBeforePlay task; pause, start and stopPlayVideoThread control
 * playback and that task later.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostBeforePlay;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.tools.video.FullScreenVideoView;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DalratorVideoPlayAdapter {

    String videoName;
    String videoUrl;
    FullScreenVideoView mVideoView;
    Context context;
    PostBeforePlay beforePlay;

    MediaController mc;
    
	public DalratorVideoPlayAdapter(
			String videoName,String videoUrl, FullScreenVideoView videoView, final Context context) {
		super();
		this.videoName = videoName;
		this.videoUrl = videoUrl;
		this.mVideoView = videoView;
		this.context = context;
		mc = new MediaController(context);
		setVideoView(videoView);
	}
	
	
	
	/**
	 * Returns the value of the v query parameter, the last one if it repeats, so "watch?v=abc&t=5"
	 * gives "abc". Without a query, a URL containing "embed" gives the text after its last '/'. It
	 * returns null when neither case matches or an exception is thrown; for example, a bare "v"
	 * with no '=' throws and is logged.
	 */
	protected static String extractYoutubeId(String url) throws MalformedURLException {  
        String id = null;  
        try {  
            String query = new URL(url).getQuery();  
            if (query != null) {  
            String[] param = query.split("&");  
            for (String row : param) {  
                String[] param1 = row.split("=");  
                if (param1[0].equals("v")) {  
                    id = param1[1];  
                }  
            }  
        } else {  
            if (url.contains("embed")) {  
                id = url.substring(url.lastIndexOf("/") + 1);  
                }  
            }  
        } catch (Exception ex) {  
            Log.e("Exception", ex.toString());  
        }  
        return id;  
    }  
	
	private static String youku_video_compare_url_head = "http://v.youku.com/v_show/id_";
	private static String youku_video_url_request_head = "http://v.youku.com/player/getM3U8/vid/";
	private static String youku_video_url_request_end = "/type/mp4/v.m3u8";
	private static String youtube_video_url_head = "http://www.youtube.com/watch";
	/**
	 * "…/v_show/id_KEY.html" becomes the request head, then KEY, then "/type/mp4/v.m3u8". A
	 * YouTube watch URL goes through getUrlVideoRTSP, and any other URL is dropped in favor of the
	 * read URL with the video name.
	 */
	private String getUrl(String url) {
		String videoUrl = "";
		if (url.contains(youku_video_compare_url_head)) {
			String temp =
			url.replace(youku_video_compare_url_head, "").trim();
			String[] temp2 = temp.split(".html");
			String key = temp2[0];
			videoUrl = youku_video_url_request_head + key +youku_video_url_request_end;
		} else {
			if (url.contains(youtube_video_url_head)) {
				// youtube视频
				videoUrl = getUrlVideoRTSP(url);
			} else {
				videoUrl = AppHelper.readUrl + "?n=" + videoName;
			}
		}
		AyLog.d("DalratorVideoPlayAdapter", "videoUrl:" + videoUrl);
		return videoUrl;
	}

	/**
	 * Scans the feed's media:content elements. Each one with a yt:format attribute and a url
	 * replaces the candidate, and the first with format "1" returns the current candidate at once.
	 * With no format "1" the last candidate is returned; with no match at all, or on any
	 * exception, the input URL comes back unchanged.
	 */
	public static String getUrlVideoRTSP(String urlYoutube) {
	    try {

	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	            // Refuses DOCTYPE declarations where the parser supports it; otherwise parsing
	            // goes on with the default settings.
	            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException ignored) {
	            // not every parser supports this feature
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        String id = extractYoutubeId(urlYoutube);
	        URL url = new URL("http://gdata.youtube.com/feeds/api/videos/" + id);
	        HttpURLConnection con = (HttpURLConnection) url.openConnection();
	        Document doc = db.parse(con.getInputStream());
	        Element el = doc.getDocumentElement();
	        NodeList list = el.getElementsByTagName("media:content");
	        String cursor = urlYoutube;
	        for (int i = 0; i < list.getLength(); i++) {
	            Node node = list.item(i);
	            if (node != null) {
	                NamedNodeMap nodeMap = node.getAttributes();
	                HashMap<String, String> maps = new HashMap<String, String>();
	                for (int j = 0; j < nodeMap.getLength(); j++) {
	                    Attr att = (Attr) nodeMap.item(j);
	                    maps.put(att.getName(), att.getValue());
	                }
	                if (maps.containsKey("yt:format")) {
	                    String f = maps.get("yt:format");
	                    if (maps.containsKey("url")) {
	                        cursor = maps.get("url");
	                    }
	                    if (f.equals("1")) {
	                        return cursor;
	                    }
	                }
	            }
	        }
	        return cursor;
	    } catch (Exception ex) {
	        return urlYoutube;
	    }
	}
	
	/**
	 * The dialog stays up until the player is prepared or reports an error.
	 */
	private void playServerVideo(String url){
		mVideoView.setVideoURI(Uri.parse(url));
		setPreparedAndErrorListener(mVideoView);
		mVideoView.start();
		mc.setPressed(true);
		
			
	}
	
	/**
	 * The dialog shows at once. On prepare it is dismissed and the controller shown with timeout
	 * 0, which keeps it up. On error, playback stops, the dialog closes and a toast appears;
	 * returning true tells the player the error was handled.
	 */
	private void setPreparedAndErrorListener(final FullScreenVideoView mVideoView2) {
		final CustomProgressDialog dialog = new CustomProgressDialog(context, 0);
		dialog.show();
		dialog.setCancelable(true);
		mVideoView2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					mc.show(0);
				}
			}
		});
		
		mVideoView2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mVideoView2.stopPlayback();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, context.getResources().getString(ResourceIndex.getResourceId("R.string.not_play_video"))
						, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
				
	}



	/**
	 * Shows the controller for 20 seconds, takes focus and schedules a redraw after 150 ms.
	 */
	private void setVideoView(FullScreenVideoView mVideoView) {
		
		mVideoView.setEnabled(true);
		mVideoView.canPause();
		mVideoView.cancelLongPress();
		
		mVideoView.setMediaController(mc);
		mc.show(20000);
		mVideoView.requestFocus();
		mVideoView.postInvalidateDelayed(150);
	}

	/**
	 * Pauses only while playing, then hides the controller.
	 */
	public void pause(){
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		if (mc != null) {
			mc.setPressed(false);
			mc.setVisibility(View.INVISIBLE);
			mc.hide();
		}
	}
	/**
	 * Uses the URL path only when videoUrl has at least four characters starting with "http",
	 * which includes https. Otherwise a non-empty name starts a PostBeforePlay task that
	 * stopPlayVideoThread can cancel.
	 */
	public void play(){
		if (videoUrl != null && videoUrl.length() > 3 && videoUrl.substring(0, 4).equals("http") ) {
			String videoURL = videoUrl;
			videoURL = getUrl(videoURL);
			playServerVideo(videoURL);
		} else {
			if (!videoName.equals("")){
				String url = AppHelper.readUrl+"?n="+videoName;
				beforePlay = new PostBeforePlay(videoName, url, context, mVideoView,mc);
				beforePlay.execute();
			}
		}
	}
	/**
	 * Resumes only when not already playing, and shows the controller again after pause hid it.
	 */
	public void start() {
		if (mVideoView != null && (!mVideoView.isPlaying())) {
			mVideoView.start();
		}
		if (mc != null) {
			mc.setPressed(true);
			mc.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Cancels the task with interrupt allowed and drops the reference; does nothing when there is
	 * no task or it is already cancelled.
	 */
	public void stopPlayVideoThread() {
		if (beforePlay != null && !beforePlay.isCancelled()) {
			beforePlay.cancel(true);
			beforePlay = null;
		}
	}

}
