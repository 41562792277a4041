/*
 * Shows a popup where the user writes a message and posts the live stream link to Facebook,
 * Twitter or both, and also offers two public methods that post automatically without showing it.
 * A manual post runs as a chain: Send checks its inputs, Facebook is posted first if logged in and
 * toggled on, its success passes control to Twitter, and the chain ends by dismissing the popup
 * and showing a finished dialog. While a post runs, a progress layout replaces the main layout.
 * Failures go through a Handler that hides the progress and writes a failure line to the live log.
 * The shared watchUrl field must be set by showContextMenu or by the automatic Facebook post
 * before any Facebook post reads it.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.core.PopupWindows;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.service.MainWindow.MainWindowCallbackListener;
import com.zalravo.wherelive.recode.service.RecorderPreview.PreviewActionListener;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.sns.SNSSettingActivity;
import com.zalravo.wherelive.sns.task.FacebookPublishFeedTask;
import com.zalravo.wherelive.sns.task.FacebookPublishFeedTask.FacebookPublishFeedCallbackListener;
import com.zalravo.wherelive.sns.task.TwitterUpdateStatusTask;
import com.zalravo.wherelive.sns.task.TwitterUpdateStatusTask.TwitterUpdateStatusCallbackListener;
import com.zalravo.wherelive.widget.IconicsToggleButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Privacy;

public class ShareSnsPopupWindow extends PopupWindows implements OnClickListener, OnCheckedChangeListener {

	private final YWMLog logger = new YWMLog(ShareSnsPopupWindow.class);

	private Context context;
	private View rootView;
	private View anchorBox;
	private View anchor;
	private EditText edit_text_search;
	private TextView text_loading,text_length;
	private IconicsToggleButton btn_facebook, btn_twitter;
	private Button btn_send, btn_more, btn_cancel;
	private View layout_progressbar;
	private View layout_main;

	/**
	 * Link being shared, set by showContextMenu or by the public sendFacebookMessage. It is read
	 * by the Send and More buttons and by the private Facebook sender; the public
	 * sendTwitterMessage uses its own parameter instead.
	 */
	private String watchUrl;

	/**
	 * Gives access to the dialog window and the live log, which every result and error path writes
	 * to.
	 */
	private MainWindowCallbackListener mainWindowCallbackListener;
	/**
	 * Reports whether Facebook publish permission has been granted, which both Send and the
	 * automatic Facebook post check.
	 */
	private PreviewActionListener previewActionListener;

	public ShareSnsPopupWindow(Context context, MainWindowCallbackListener windowCallbackListener,
			PreviewActionListener actionListener) {
		super(context);

		this.context = context;
		this.mainWindowCallbackListener = windowCallbackListener;
		this.previewActionListener = actionListener;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = inflater.inflate(R.layout.share_live_popup, null);
		this.layout_progressbar = rootView.findViewById(R.id.layout_progressbar);
		this.layout_main = rootView.findViewById(R.id.layout_main);

		text_loading = (TextView) rootView.findViewById(R.id.text_loading);
		text_length = (TextView) rootView.findViewById(R.id.text_length);
		edit_text_search = (EditText) rootView.findViewById(R.id.edit_text_search);
		// mTextWatcher is a field initializer, so it already exists here because initializers run
		// before the constructor body; attaching it before initScreen sets any text lets the
		// prefilled title update the counter.
		edit_text_search.addTextChangedListener(mTextWatcher);

		btn_facebook = (IconicsToggleButton) rootView.findViewById(R.id.btn_facebook);
		btn_twitter = (IconicsToggleButton) rootView.findViewById(R.id.btn_twitter);
		btn_send = (Button) rootView.findViewById(R.id.btn_send);
		btn_more = (Button) rootView.findViewById(R.id.btn_more);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);

		IconicsDrawable ic_facebook = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_facebook).sizeDp(30)
				.colorRes(R.color.white).paddingDp(5);

		IconicsDrawable ic_twitter = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_twitter).sizeDp(30)
				.colorRes(R.color.white).paddingDp(5);

		btn_facebook.setCompoundDrawables(ic_facebook, null, null, null);
		btn_twitter.setCompoundDrawables(ic_twitter, null, null, null);

		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_more.setOnClickListener(this);

		// These listeners are registered before initScreen calls setChecked, so those calls run
		// onCheckedChanged too.
		btn_twitter.setOnCheckedChangeListener(this);
		btn_facebook.setOnCheckedChangeListener(this);

		setContentView(rootView);
	}

	/**
	 * Refreshes the popup from saved account state each time it is shown, so a login made in
	 * settings since the last showing is picked up.
	 */
	private void initScreen() {

		boolean isTwitterLogin = AccountPreferernce.isTwitterLogin(context);
		boolean isFacebookLogin = AccountPreferernce.isFacebookLogin(context);

		if (!isTwitterLogin) {
			btn_twitter.setBackgroundResource(R.drawable.common_btn_bg_selector);
		} else {
			btn_twitter.setBackgroundResource(R.drawable.twitter_bg_selector);
		}

		if (!isFacebookLogin) {
			btn_facebook.setBackgroundResource(R.drawable.common_btn_bg_selector);
		} else {
			btn_facebook.setBackgroundResource(R.drawable.facebook_bg_selector);
		}

		String message = AccountPreferernce.getSnsTitle(context);
		// An empty saved title leaves the field as it is, so text from an earlier showing stays.
		if(!TextUtils.isEmpty(message)){
			edit_text_search.setText(message);
		}

		// Each toggle is checked only when its service is logged in, so the listener these calls
		// trigger never reaches its settings dialog.
		btn_facebook.setChecked(isFacebookLogin);
		btn_twitter.setChecked(isTwitterLogin);

	}

	/**
	 * Stores the anchors and link before initScreen and showing, because the click handlers read
	 * watchUrl later.
	 */
	public void showContextMenu(View anchorBox, View anchor, final String watchUrl) {

		// With no Facebook instance the popup is not shown at all; only a toast appears.
		if (SimpleFacebook.getInstance() == null) {
			Common.toastGolbal(context, "Facebook instance is null", Toast.LENGTH_SHORT);
		} else {
			this.anchor = anchor;
			this.anchorBox = anchorBox;
			this.watchUrl = watchUrl;

			initScreen();
			preShow(0);
			mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismissWindow();
			break;
		case R.id.btn_send:

			// Both null and "" block Send, with the share notice toast.
			if (TextUtils.isEmpty(watchUrl)) {
				Common.toastGolbal(context, AndroidUtil.getString(context, R.string.message_share_notice), Toast.LENGTH_SHORT);
			} else {
				// Publish permission matters only while the Facebook toggle is on; confirming the
				// dialog opens settings with the public-permission request action.
				if (btn_facebook.isChecked() && !previewActionListener.isPublishPermission()) {

					mainWindowCallbackListener.getDialogWindow().showAlertDialog(
							AndroidUtil.getString(context, R.string.facebook),
							AndroidUtil.getString(context, R.string.not_set_facebook_publish),
							AndroidUtil.getString(context, R.string.confirm), new Runnable() {

								@Override
								public void run() {
									startSnsSettingActivity(SNSSettingActivity.ACTION_REQUEST_PUBLIC_PERMISSION);
								}
							}, AndroidUtil.getString(context, R.string.cancel), null);

				} else {
					// This checks saved login state, not the toggles. With a login but both
					// toggles off, the chain posts nothing and goes straight to onPublishFinished.
					boolean isTwitterLogin = AccountPreferernce.isTwitterLogin(context);
					boolean isFacebookLogin = AccountPreferernce.isFacebookLogin(context);

					if (!isTwitterLogin && !isFacebookLogin) {
						Common.toastGolbal(context, AndroidUtil.getString(context, R.string.no_sns_connection_error),
								Toast.LENGTH_SHORT);
					} else {
						sendMessage();
					}
				}
			}
			break;
		case R.id.btn_more: {
			// Unlike Send, this checks only for null, so an empty link still reaches the share
			// intent.
			if (watchUrl == null) {
				Common.toastGolbal(context, AndroidUtil.getString(context, R.string.message_share_notice), Toast.LENGTH_SHORT);
			} else {
				// The shared text is the subject string, a newline, then the link, with an empty
				// first argument.
				IntentHandler.pendingShareIntent(context, "",
						AndroidUtil.getString(context, R.string.share_live_subject) + "\n" + watchUrl);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses an empty message with a dialog whose confirm action does nothing; otherwise starts
	 * the chain, which always begins with the Facebook step.
	 */
	private void sendMessage() {

		String message = edit_text_search.getText().toString();

		if (TextUtils.isEmpty(message)) {
			mainWindowCallbackListener.getDialogWindow().showAlertDialog(AndroidUtil.getString(context, R.string.app_name),
					AndroidUtil.getString(context, R.string.sns_post_empty), AndroidUtil.getString(context, R.string.confirm),
					new Runnable() {

						@Override
						public void run() {

						}
					}, null, null);
		} else {
			sendFacebookMessage();
		}
	}

	/**
	 * Turning a toggle on for a service that is not logged in forces it back off and offers to
	 * open settings. The setChecked(false) call fires this listener again with isChecked false,
	 * which asks nothing, so the dialog is requested once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Turning a toggle off never prompts.
		switch (buttonView.getId()) {
		case R.id.btn_facebook:

			if (isChecked && !AccountPreferernce.isFacebookLogin(context)) {
				btn_facebook.setChecked(false);

				mainWindowCallbackListener.getDialogWindow().showAlertDialog(
						AndroidUtil.getString(context, R.string.facebook),
						AndroidUtil.getString(context, R.string.not_set_facebook),
						AndroidUtil.getString(context, R.string.confirm), new Runnable() {

							@Override
							public void run() {
								// A null action opens settings without setting an action on the
								// intent.
								startSnsSettingActivity(null);
							}
						}, AndroidUtil.getString(context, R.string.cancel), null);

				return;
			}
			break;
		case R.id.btn_twitter:

			if (isChecked && !AccountPreferernce.isTwitterLogin(context)) {
				btn_twitter.setChecked(false);

				mainWindowCallbackListener.getDialogWindow().showAlertDialog(
						AndroidUtil.getString(context, R.string.twitter),
						AndroidUtil.getString(context, R.string.not_set_twitter),
						AndroidUtil.getString(context, R.string.confirm), new Runnable() {

							@Override
							public void run() {
								startSnsSettingActivity(null);
							}
						}, AndroidUtil.getString(context, R.string.cancel), null);

				return;
			}

			break;
		default:
			break;
		}

	}

	private void startSnsSettingActivity(String action) {
		Intent intent = new Intent(context, SNSSettingActivity.class);
		if (action != null) {
			intent.setAction(action);
		}

		IntentHandler.startPendingIntent(context, intent);
	}

	/**
	 * First link of the manual chain. When Facebook is skipped because it is logged out or toggled
	 * off, control goes straight on to the Twitter step.
	 */
	private void sendFacebookMessage() {
		String message = edit_text_search.getText().toString();

		if (AccountPreferernce.isFacebookLogin(context) && btn_facebook.isChecked()) {
			FacebookPublishFeedTask facebookPublishFeedTask = new FacebookPublishFeedTask(context,
					new FacebookPublishFeedCallbackListener() {

						@Override
						public void onStart() {
							logger.e("sendFacebookMessage onStart-->");
							text_loading.setText(String.format(AndroidUtil.getString(context, R.string.publishing),
									AndroidUtil.getString(context, R.string.facebook)));
							showProgressBar(View.VISIBLE);
						}

						@Override
						public void onResult(String reason) {
							logger.e("sendFacebookMessage result-->" + reason);
							mainWindowCallbackListener.addLiveLog(String.format(AndroidUtil.getString(context, R.string.publishing_success),
									AndroidUtil.getString(context, R.string.facebook)));
							// Only success moves on to Twitter; onFail below goes to fail, which
							// ends the chain with the popup still open.
							onFacebookFinished();
						}

						@Override
						public void onFail(String reson) {
							logger.e("sendFacebookMessage onFail-->" + reson);
							fail(AndroidUtil.getString(context, R.string.facebook));
						}
					});

			sendFacebookMessage(facebookPublishFeedTask, message);

		} else {
			onFacebookFinished();
		}

	}

	/**
	 * Runs Twitter next when it is logged in and toggled on; otherwise it hides the progress and
	 * ends the chain.
	 */
	private void onFacebookFinished() {
		if (AccountPreferernce.isTwitterLogin(context) && btn_twitter.isChecked()) {
			sendTwitterMessage();
		} else {
			showProgressBar(View.INVISIBLE);
			onPublishFinished();
		}
	}

	/**
	 * Dismisses the popup first, then shows the finished dialog through the main window's dialog
	 * window; the empty Runnable just lets confirm close it.
	 */
	private void onPublishFinished() {
		dismissWindow();
		mainWindowCallbackListener.getDialogWindow().showAlertDialog(
				AndroidUtil.getString(context, R.string.post),
				AndroidUtil.getString(context, R.string.post_finished_successfully),
				AndroidUtil.getString(context, R.string.confirm), new Runnable() {

					@Override
					public void run() {

					}
				}, null, null);
	}

	private void sendTwitterMessage() {
		if (AccountPreferernce.isTwitterLogin(context) && btn_twitter.isChecked()) {
			String msg = edit_text_search.getText().toString();
			// For example, the message "Hello" and the link W become "Hello - W".
			String message = String.format("%s - %s", msg, watchUrl);

			new TwitterUpdateStatusTask(context, new TwitterUpdateStatusCallbackListener() {

				@Override
				public void onResult(boolean isSuccess) {
					logger.e("sendTwitterMessage result-->" + isSuccess);
					// Progress is hidden on both outcomes; a failed post only adds a log line and
					// leaves the popup open.
					showProgressBar(View.INVISIBLE);
					if (isSuccess) {
						mainWindowCallbackListener.addLiveLog(String.format(AndroidUtil.getString(context, R.string.publishing_success),
								AndroidUtil.getString(context, R.string.twitter)));
						// Only a successful Twitter post ends the chain with the finished dialog.
						onPublishFinished();
					} else {
						mainWindowCallbackListener.addLiveLog(String.format(AndroidUtil.getString(context, R.string.publishing_fail),
								AndroidUtil.getString(context, R.string.twitter)));
					}
				}

				@Override
				public void onStart() {
					logger.e("sendTwitterMessage onStart-->");
					text_loading.setText(String.format(AndroidUtil.getString(context, R.string.publishing),
							AndroidUtil.getString(context, R.string.twitter)));
					showProgressBar(View.VISIBLE);
				}

				@Override
				public void onFail(String reson) {
					fail(AndroidUtil.getString(context, R.string.twitter));
				}
			}).execute(message);

		} else {
			onPublishFinished();
		}
	}

	/**
	 * what = 1 matches the only case the handler acts on, and obj carries the service name shown
	 * in the log line.
	 */
	private void fail(String snsName) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = snsName;

		handler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument, so it runs handleMessage on the thread that built this
	 * window. UI updates from fail therefore happen there, whatever thread a task callback ran on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {

				showProgressBar(View.INVISIBLE);

				// String.valueOf turns a null obj into the text "null" instead of throwing.
				String snsName = String.valueOf(msg.obj);
				mainWindowCallbackListener.addLiveLog(String.format(AndroidUtil.getString(context, R.string.publishing_fail), snsName));
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * VISIBLE swaps the progress layout in; any other value, such as INVISIBLE or GONE, shows the
	 * main layout again.
	 */
	private void showProgressBar(int visivility) {
		layout_progressbar.setVisibility(visivility);

		if (visivility == View.VISIBLE) {
			layout_main.setVisibility(View.INVISIBLE);
		} else {
			layout_main.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Automatic Twitter post. It does nothing unless auto publish is on and Twitter is logged in,
	 * ignores the toggle, and writes every state change to the live log.
	 */
	public void sendTwitterMessage(String msg, String watchUrl) {
		if (AccountPreferernce.isAutoSnsPublish(context)) {
			if (AccountPreferernce.isTwitterLogin(context)) {
				String message = String.format("%s - %s", msg, watchUrl);

				new TwitterUpdateStatusTask(context, new TwitterUpdateStatusCallbackListener() {

					@Override
					public void onResult(boolean isSuccess) {
						logger.e("sendTwitterMessage result-->" + isSuccess);
						if (isSuccess) {
							mainWindowCallbackListener.addLiveLog(String.format(
									AndroidUtil.getString(context, R.string.publishing_success),
									AndroidUtil.getString(context, R.string.twitter)));
						} else {
							mainWindowCallbackListener.addLiveLog(String.format(
									AndroidUtil.getString(context, R.string.publishing_fail),
									AndroidUtil.getString(context, R.string.twitter)));
						}
					}

					@Override
					public void onStart() {
						logger.e("sendTwitterMessage onStart-->");
						mainWindowCallbackListener.addLiveLog(String.format(
								AndroidUtil.getString(context, R.string.publishing),
								AndroidUtil.getString(context, R.string.twitter)));
					}

					@Override
					public void onFail(String reson) {
						mainWindowCallbackListener.addLiveLog(String.format(
								AndroidUtil.getString(context, R.string.publishing_fail),
								AndroidUtil.getString(context, R.string.twitter)));
					}
				}).execute(message);
			}
		}
	}

	/**
	 * Automatic Facebook post. Twitter is tried only if Facebook is logged out or its post fails,
	 * so a successful Facebook post does not also go to Twitter.
	 */
	public void sendFacebookMessage(final String message, final String watchUrl) {
		// Set before the auto-publish check, so the field changes even when nothing is posted.
		this.watchUrl = watchUrl;
		if (AccountPreferernce.isAutoSnsPublish(context)) {
			if (AccountPreferernce.isFacebookLogin(context)) {
				// Without publish permission it logs a Facebook failure and does not try Twitter.
				if (previewActionListener.isPublishPermission()) {
					FacebookPublishFeedTask facebookPublishFeedTask = new FacebookPublishFeedTask(context,
							new FacebookPublishFeedCallbackListener() {

								@Override
								public void onStart() {
									logger.e("sendFacebookMessage onStart-->");
								}

								@Override
								public void onResult(String reason) {
									logger.e("sendFacebookMessage result-->" + reason);
									mainWindowCallbackListener.addLiveLog(String.format(
											AndroidUtil.getString(context, R.string.publishing_success),
											AndroidUtil.getString(context, R.string.facebook)));
								}

								@Override
								public void onFail(String reson) {
									logger.e("sendFacebookMessage onFail-->" + reson);
									mainWindowCallbackListener.addLiveLog(AndroidUtil.getString(context,
											R.string.need_facebook_publish));

									// fall back to twitter
									sendTwitterMessage(message, watchUrl);
								}
							});

					sendFacebookMessage(facebookPublishFeedTask, message);
				} else {
					mainWindowCallbackListener.addLiveLog(String.format(
							AndroidUtil.getString(context, R.string.publishing_fail),
							AndroidUtil.getString(context, R.string.facebook)));
				}
			} else {
				sendTwitterMessage(message, watchUrl);
			}
		}
	}

	/**
	 * Shared sender for both paths. The link comes from the field watchUrl, which showContextMenu
	 * and the automatic post set. The title comes from RecordPreferences and the post is public.
	 */
	private void sendFacebookMessage(FacebookPublishFeedTask facebookPublishFeedTask, String message) {
		String title = RecordPreferences.getLiveTitle(context);
		String name = AndroidUtil.getString(context, R.string.facebook_message_title);

		// The heading is a fixed string resource, the title is the saved live title, and the link
		// is read from the field at call time.
		facebookPublishFeedTask.sendMessage(name, title, message, watchUrl, Privacy.PrivacySettings.EVERYONE);
	}

	/**
	 * Keeps the counter under the message field current as the user types.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int after) {
			// Reads the field instead of s; both hold the same text. The maximum is read from the
			// resource on every change.
			int length = edit_text_search.getText().length();
			int max_length = context.getResources().getInteger(R.integer.sns_title_max_length);
			
			// For example, 12 characters typed with a maximum of 100 shows "12/100".
			String msg = String.format("%d/%d", length, max_length);
			
			text_length.setText(msg);
		}
		
		public void afterTextChanged(Editable s) {
			
		}
	};

}
