/*
 * Walks the user through live-streaming setup in a WebView. When the account reports live
 * streaming enabled, it stores the channel details and finishes the host activity with RESULT_OK.
 * onActivityCreated creates the YoutubeAccount helper with this fragment as listener, loads the
 * setup URL from resources and calls requestAuth once. onPageFinished raises three flags as the
 * signup, send-code and match-code pages finish loading. When all three are set and the site
 * returns to its root, checkAuthRequest resets the account and asks again. Answers arrive in
 * onAccountChanged, and resume, pause, save and destroy calls are forwarded to the helper.
 */
package com.zalravo.wherelive.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseFragment;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.widget.CustomProgressBar;

public class CreateLiveChannelFragment extends BaseFragment implements YoutubeAccount.AccountChangeListener{
	private WebView webview;
	private AlertDialog.Builder alert;
	private CustomProgressBar customProgressBar;
	private YWMLog logger = new YWMLog(CreateLiveChannelFragment.class);
	private boolean isError = false;
	
	private final String matchCodeUrl1 = "https://m.youtube.com/verify_phone_number?action_match_code=1" ;
	private final String matchCodeUrl2 = "http://m.youtube.com/verify_phone_number?action_match_code=1" ;
	
	/**
	 * These are prefixes matched with startsWith in onPageFinished, and each pair covers https and
	 * http.
	 */
	private final String signupUrl1 = "https://m.youtube.com/live_streaming_signup" ;
	private final String signupUrl2 = "http://m.youtube.com/live_streaming_signup" ;
	
	private final String startPageUrl1 = "https://m.youtube.com/" ;
	private final String startPageUrl2 = "http://m.youtube.com/" ;
	
	private final String sendCodeUrl1 = "https://m.youtube.com/verify_phone_number?action_send_code=1" ;
	private final String sendCodeUrl2 = "http://m.youtube.com/verify_phone_number?action_send_code=1" ;
	
	private final String matchCodeUrl9 = "https://m.youtube.com/verify_phone_number?action_match_code=1" ;
	private final String matchCodeUrl10 = "http://m.youtube.com/verify_phone_number?action_match_code=1" ;
	
	/**
	 * Each flag turns true once its page is seen. live_streaming_signup is never reset. The other
	 * two are cleared after checkAuthRequest, so a second round needs both verify pages again.
	 */
	private boolean live_streaming_signup = false;
	private boolean action_send_code = false;
	private boolean action_match_code = false;
	private YoutubeAccount mYoutubeAccount;
	
	private CustomAlertDialog customAlertDialog;
	
	/**
	 * Acts only after a load error. With no WebView history, it closes the host activity.
	 */
	private DialogInterface.OnClickListener cancelAlertListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if(isError) {
				if(webview.canGoBack()){
					webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					webview.goBack();
				}else
					getActivity().finish();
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
	
	/**
	 * Page alerts become native dialogs that cannot be cancelled; confirm() resumes the page
	 * script. The progress bar shows only between 0 and 100.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
		{
			new AlertDialog.Builder(getActivity())
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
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
			if (progress > 0 && progress < 100) {
				customProgressBar.show();
			}else { 
				customProgressBar.hide(); 
			}
		}
	};
	
	/**
	 * Stores the flag in the fragment arguments under "EXTRA_AUTH_REQUEST".
	 */
	public static CreateLiveChannelFragment newInstance(boolean authRequest){
		CreateLiveChannelFragment fragment = new CreateLiveChannelFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("EXTRA_AUTH_REQUEST", authRequest);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * The dialog is kept in a field so onDestroy can dismiss it if it is still showing.
	 */
	private void showFinishDialog() {
		customAlertDialog = Common.showMessageDialog(getActivity(), "", AndroidUtil.getString(getActivity(), R.string.message_close_window)
				, AndroidUtil.getString(getActivity(), R.string.ok)
				, AndroidUtil.getString(getActivity(), R.string.cancel)
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
					}
				}
				, null);
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// container.
		View rootView = inflater.inflate(R.layout.create_channel_webview,  null);
		webview = (WebView) rootView.findViewById(R.id.webview1);

		customProgressBar = (CustomProgressBar) rootView.findViewById(R.id.custom_progressbar);

		alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(AndroidUtil.getString(getActivity(), R.string.error));
		alert.setPositiveButton(AndroidUtil.getString(getActivity(), R.string.retry), reloadAlertListener);
		alert.setNegativeButton(AndroidUtil.getString(getActivity(), R.string.cancel), cancelAlertListener);
		alert.setMessage(AndroidUtil.getString(getActivity(), R.string.error_message_network));
		
		webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(webChromeClient);
        webview.requestFocus();
        
        webview.setScrollbarFadingEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


			@Override
            public void onPageFinished(WebView view, String url) {
            	 logger.e("url--->"+ url );

            	 // On the site's error page, a toast is shown and the host activity closes without
            	 // setting a result.
            	 if(url.startsWith("https://m.youtube.com/#/oops") || url.startsWith("http://m.youtube.com/#/oops")){
                   	 Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_occur_error));
                  	 getActivity().finish();
                }else if(url.startsWith(signupUrl1) || url.startsWith(signupUrl2)){
                		live_streaming_signup = true;
                }else if(url.startsWith(sendCodeUrl1) || url.startsWith(sendCodeUrl2)){
                	action_send_code = true;
                }else if(url.startsWith(matchCodeUrl9) || url.startsWith(matchCodeUrl10)){
                	action_match_code = true;
                }
            	
            	// all verification steps passed and back on the start page
            	if((action_send_code && action_match_code && live_streaming_signup)){
            		if(url.equals(startPageUrl1) || url.equals(startPageUrl2) ){
            		
            			checkAuthRequest();
            			action_send_code = false;
                    	action_match_code = false;
                	
            		}
            	}
               
               // Undoes the cache-first mode that goBack or the cancel listener set.
               webview.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            }

			@Override  
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				isError = true;
		        // Skips the dialog when the host is already finishing, for example after the
		        // error-page branch.
		        if (!getActivity().isFinishing()) {
		            alert.show();
		        }
		    }

        });
		return rootView;
	}

	/**
	 * Called only from the completed-verification branch. The reset runs before requestAuth, so
	 * the new check follows it.
	 */
	private  void checkAuthRequest(){
		mYoutubeAccount.initialize(null);//실시간 하라고하면 계정을 한번 재설정 한다.
		requestAuth() ;
	}
	

	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, after onCreateView, so the webview exists for loadUrl. onResume, onPause
		// and onSaveInstanceState use this field without a null check and run after this point.
		mYoutubeAccount =  new YoutubeAccount(getActivity(), savedInstanceState, this);
		
		webview.loadUrl(getString(R.string.live_setting_url));
		
		requestAuth();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper adds its state to outState, and the bundle it returns goes to super. On
        // recreation, savedInstanceState reaches the YoutubeAccount constructor.
        super.onSaveInstanceState(mYoutubeAccount.onSaveInstanceState(outState));
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		mYoutubeAccount.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mYoutubeAccount.onPause();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where showFinishDialog never ran.
		if(customAlertDialog != null && customAlertDialog.isShowing()){
			customAlertDialog.dismiss();
		}
		
		if( mYoutubeAccount != null ){
			mYoutubeAccount.onDestroy();
		}
	}
	

	
	@Override
	public void onAccountChanged(YoutubeAccount.AuthInfo authInfo) {
		 try {
	            // Preferences are written only when an account name is present. If any write
	            // throws, the catch skips the remaining writes, the finish and the broadcast.
	            if (authInfo.getAccountName() != null) {
	                boolean isLinked = authInfo.isLinked();
	                AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), isLinked);

	                boolean isEnableLive = authInfo.isEnableLiveStreamingService();
	                AutoBoyPerferernce.setEnableYoutubeLive(getActivity(), isEnableLive);

	                String channelId = authInfo.getChannelId();
	                AutoBoyPerferernce.setYoutubeChannelId(getActivity(), channelId);

	                String channelName = authInfo.getChannelName();
	                AutoBoyPerferernce.setYoutubeChannelName(getActivity(), channelName);
	                
	                // Live streaming enabled ends the flow: the host returns RESULT_OK with an
	                // empty intent.
	                if(isEnableLive) {
	                    Intent resultData = new Intent();
	                    getActivity().setResult(Activity.RESULT_OK, resultData);
	                    getActivity().finish();
	                }
	            }
	            
	    		// Sent in every case that does not throw, including a null account name.
	    		getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
	        } catch (Exception e) {
	            logger.e("", e);
	        }
	}
	

        private void requestAuth() {
        	 try {
 	            // Nothing happens unless Play services are available. With no stored account name,
 	            // control goes to haveGooglePlayServices; otherwise the stored name is checked
 	            // with checkChannel. Failures are only logged as warnings.
 	            if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
 	                String accountName = AutoBoyPerferernce.getAccountName(getActivity());

 	                if (accountName == null) {
 	                	mYoutubeAccount.haveGooglePlayServices();
	                } else {
	                	mYoutubeAccount.checkChannel(accountName);
	               }
	           }
			} catch (Exception e) {
				 logger.w("", e);
			}
        }
		
		private boolean isAuthRequest(){
			boolean result = false; 
			// Reads the host activity's intent, not the fragment arguments. It returns false when
			// the activity, the intent or the extra is missing.
			if(getActivity() == null || getActivity().getIntent() == null){
				return result;
			}else{
				result = getActivity().getIntent().getBooleanExtra("EXTRA_AUTH_REQUEST", false);
			}
			return result;
		}
	
	
	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		// Always false, so key handling is left to the host.
		return false;
	}

	public boolean goBack() {
		// Returns true when the WebView stepped back in history. It returns false when the view is
		// not created yet or there is no history, letting the caller decide how to handle back
		// itself.
		boolean result = true;
		
		if(webview != null && webview.canGoBack() ){
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.goBack();
		}else{
			result = false;
		}
		
		return result;
	}
	
}
