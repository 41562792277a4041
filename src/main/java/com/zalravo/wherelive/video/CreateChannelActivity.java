/*
 * Hosts the channel-creation web page in a WebView and reports the outcome to the caller through
 * the activity result. onCreate builds a reusable error dialog, configures the WebView and loads a
 * URL whose next parameter points at a completion path. onPageFinished checks each finished URL:
 * the completion path finishes with RESULT_OK, and the error page finishes after a toast. Network
 * errors set isError and show the retry/cancel dialog, whose listeners reload the page or step
 * back. Back presses walk the WebView history before leaving the activity.
 */
package com.zalravo.wherelive.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentActivity;
import com.zalravo.wherelive.widget.CustomProgressBar;

public class CreateChannelActivity extends BaseFragmentActivity  {
	private WebView webview;
	private AlertDialog.Builder alert;
	private CustomProgressBar customProgressBar;
	private YWMLog logger = new YWMLog(CreateChannelActivity.class);
	/**
	 * Set only by onReceivedError and never cleared here. Both dialog listeners act only while it
	 * is true.
	 */
	private boolean isError = false;
	
	/**
	 * The next parameter sends the site to /channel_creation_done when creation completes, which
	 * is the prefix onPageFinished waits for.
	 */
	private final String createChannelUrl = "https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done";
	
	/**
	 * Confirming sets RESULT_CANCELED and finishes. The negative button gets a
	 * null listener, so it only closes the dialog.
	 */
	private void showFinishDialog() {
		Common.showMessageDialog(this, "", AndroidUtil.getString(getBaseContext(), R.string.message_close_window)
				, AndroidUtil.getString(getBaseContext(), R.string.ok)
				, AndroidUtil.getString(getBaseContext(), R.string.cancel)
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
				, null);
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_channel_webview);		
		webview = (WebView) findViewById(R.id.webview1);

		customProgressBar = (CustomProgressBar) findViewById(R.id.custom_progressbar);

		// Built once; every alert.show() on an error creates a fresh dialog from these same
		// settings.
		alert = new AlertDialog.Builder(this);
		alert.setTitle(AndroidUtil.getString(getBaseContext(), R.string.error));
		alert.setPositiveButton(AndroidUtil.getString(getBaseContext(), R.string.retry), reloadAlertListener);
		alert.setNegativeButton(AndroidUtil.getString(getBaseContext(), R.string.cancel), cancelAlertListener);
		alert.setMessage(AndroidUtil.getString(getBaseContext(), R.string.error_message_network));
		
		webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(webChromeClient);
        webview.requestFocus();
        // Page scripts can call setMovieUrl through the name "CreateChannelViewer".
        webview.addJavascriptInterface(new AndroidBridge(), "CreateChannelViewer");
        
        webview.setScrollbarFadingEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


			@Override
            public void onPageFinished(WebView view, String url) {
            	 logger.e("url--->"+ url );

            	 // Both schemes are matched because the site may land on either one. This branch
            	 // finishes without setResult, so the caller receives the default canceled result.
            	 if(url.startsWith("https://m.youtube.com/#/oops") || url.startsWith("http://m.youtube.com/#/oops")){
                   	 Common.toast(CreateChannelActivity.this, AndroidUtil.getString(getBaseContext(), R.string.message_occur_error));
                  	 finish();
                }else if(url.startsWith("https://m.youtube.com/channel_creation_done") || url.startsWith("http://m.youtube.com/channel_creation_done")){
           		 		Intent resultData = new Intent();
			            setResult(RESULT_OK, resultData);
			            finish();
                }
               
               // Restores normal caching after back navigation switched to cache-first mode.
               webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            }

			@Override  
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				isError = true;
		        // Skips the dialog when the activity is already finishing, for example after one
		        // of the branches above called finish.
		        if (!isFinishing()) {
		            alert.show();
		        }
		    }

        });
		
		webview.loadUrl(createChannelUrl);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onBackPressed() {
		// With no history, the default back handling leaves the activity. Otherwise the previous
		// page is shown from cache when possible, so it appears even without network.
		if(webview.canGoBack() == false) {
			super.onBackPressed();
		}else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.goBack();
		}
	};

	private DialogInterface.OnClickListener cancelAlertListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no history to go back to, cancelling the error dialog closes the activity.
				if(isError) {
					if(webview.canGoBack()){
						webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						webview.goBack();
					}else
						finish();
				}
		}
	};

	
	private DialogInterface.OnClickListener reloadAlertListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(isError) {
				webview.reload();
			}
		}
	};
	
	
	   WebChromeClient webChromeClient = new WebChromeClient() {
			 // Shows page alerts as a native dialog that cannot be cancelled. Returning true tells
			 // the WebView the alert is handled, and result.confirm() in the button lets the
			 // page's script continue.
			 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
			 {
			      new AlertDialog.Builder(CreateChannelActivity.this)
			      .setMessage(message)
			      .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
			       {
			           public void onClick(DialogInterface dialog, int which) 
			          {
			              result.confirm();
			          }
			       })
			       .setCancelable(false)
			       .create()
			       .show();
			
			      return true;
		        }
			 
	        public void onProgressChanged(WebView view, int progress){
	        	// Both 0 and 100 hide the bar, so it shows only while a load is partway done.
	        	if (progress > 0 && progress < 100) {
					customProgressBar.show();
				}else { 
	        		customProgressBar.hide(); 
	    		}
	        }
	   };
	   
	   @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			}
			return super.onOptionsItemSelected(item);
		}

	private class AndroidBridge {
		@JavascriptInterface
		public void setMovieUrl(final String arg) {
			// Hands the URL from the page to openMediaPlayer through a posted Runnable rather than
			// calling it directly.
			new Handler().post(new Runnable() {
				public void run() {
					Common.openMediaPlayer(CreateChannelActivity.this, arg);
				}
			});
		}
	}
}
