/*
 * A WebView that draws its own thin horizontal progress bar across the top of the page, or drives
 * an external bar passed in through setProgressbar instead. The chrome client installed in the
 * constructor sends page load progress to whichever bar is active. It hides that bar at 100 and
 * shows it again on the next load. onScrollChanged moves the built-in bar with the scroll offset
 * so it stays at the visible top.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ProgressWebView extends WebView{

	   public ProgressWebView(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	        progressbar = new ProgressBar(context, null,  
	                android.R.attr.progressBarStyleHorizontal);  
	        // The bar height scales with screen width, e.g. 1080 / 150 = 7 px, and its width fills
	        // the view.
	        int progressBar_height= SpotliveTabBarRootActivity.getScreenWidth() / 150;
	        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, progressBar_height);  
	        progressbar.setLayoutParams(params); 
	        addView(progressbar);
	        setWebChromeClient(new WebChromeClient());  
	    }  
	   RelativeLayout.LayoutParams params;  
	     
	    public class WebChromeClient extends android.webkit.WebChromeClient {  
	        @Override  
	        public void onProgressChanged(WebView view, int newProgress) {  
				// Once an external bar is set, it takes every progress update and the built-in one
				// stays hidden.
				if (progressbar_input != null) {
					if (newProgress == 100) {
						progressbar_input.setVisibility(View.GONE);// 隐藏控件
					} else {
						// A bar hidden at the previous 100 is shown again here, so a new load such
						// as one at 40 displays at 40%.
						if (progressbar_input.getVisibility() == View.GONE)
							progressbar_input.setVisibility(View.VISIBLE);
						progressbar_input.setProgress(newProgress);
					}
				} else {
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);// 隐藏控件
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
				}
	            super.onProgressChanged(view, newProgress);  
	        }  
	    }  
	     
	    @Override  
	    protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
	        // Setting x and y to the scroll offsets keeps the built-in bar pinned to the top-left
	        // of the visible area instead of scrolling away with the content.
	        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();  
	        lp.x = l;  
	        lp.y = t;  
	        progressbar.setLayoutParams(lp);  
	        super.onScrollChanged(l, t, oldl, oldt);  
	    }  
	    
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();// 证书错误时取消加载，不信任无效证书
		}
	     
	    private ProgressBar progressbar; 
	    private ProgressBar progressbar_input;
	    /**
	     * The external bar replaces the built-in one, which is hidden at once.
	     */
	    public void setProgressbar(ProgressBar progressbar) {
	    	this.progressbar_input = progressbar;
	    	if (this.progressbar != null) {
				this.progressbar.setVisibility(View.GONE);// 隐藏控件
			}
		}
}
