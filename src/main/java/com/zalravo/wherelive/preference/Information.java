/*
 * Builds an about screen that shows the app version and has buttons to email the developer, rate
 * the app, buy the pro version and open a CustomActivity screen. onCreateView inflates the layout,
 * caches the views in fields and gives the four visible buttons icons. It attaches one shared
 * click listener that dispatches on the clicked view's id. onActivityCreated then fills in the
 * version and switches the pro button between an owned state and a purchase offer, so it depends
 * on the fields and view set up first. The email intent goes through launchIntent, which shows an
 * alert when no app can take it.
 */
package com.zalravo.wherelive.preference;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.about.CustomActivity;
import com.zalravo.wherelive.activity.WebViewActivity;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.Device;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWM;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragment;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Information extends BaseFragment {

    private final YWMLog logger = new YWMLog(Information.class);

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.information, container, false);
		
		text_pro = (TextView)rootView.findViewById(R.id.text_pro);

		btn_email = (IconicsButton)rootView.findViewById(R.id.btn_email);
		btn_pro = (IconicsButton)rootView.findViewById(R.id.btn_pro);
		btn_rating = (IconicsButton)rootView.findViewById(R.id.btn_rating);
		btn_open_source = (IconicsButton)rootView.findViewById(R.id.btn_open_source);
		btn_terms = (IconicsButton)rootView.findViewById(R.id.btn_terms);
		btn_privacy = (IconicsButton)rootView.findViewById(R.id.btn_privacy);

		IconicsDrawable gmd_rate_review = new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_rate_review).paddingDp(13).sizeDp(44).alpha(85);
		// One chevron drawable instance is reused as the right-hand icon on all four buttons
		// below.
		IconicsDrawable gmd_arrow = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_chevron_right).sizeDp(15).alpha(75).colorRes(R.color.accent_color);
		btn_rating.setCompoundDrawables(gmd_rate_review, null, gmd_arrow, null);
		IconicsDrawable gmd_email = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_email).paddingDp(13).sizeDp(44).alpha(85);
		btn_email.setCompoundDrawables(gmd_email, null, gmd_arrow, null);
		IconicsDrawable gmd_pro = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_cart).paddingDp(13).sizeDp(44).alpha(85);
		btn_pro.setCompoundDrawables(gmd_pro, null, gmd_arrow, null);
		IconicsDrawable gmd_open_source = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_github_box).paddingDp(13).sizeDp(44).alpha(85);
		btn_open_source.setCompoundDrawables(gmd_open_source, null, gmd_arrow, null);

		btn_open_source.setOnClickListener(clickListener);
		btn_rating.setOnClickListener(clickListener);
		btn_email.setOnClickListener(clickListener);
		btn_pro.setOnClickListener(clickListener);

		// Terms and privacy are hidden and get no click listener here.
		btn_terms.setVisibility(View.GONE);
		btn_privacy.setVisibility(View.GONE);

        return rootView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
    
		super.onActivityCreated(savedInstanceState);
		setVersion();

		// For a pro user the listener is removed, so tapping the button does nothing, and the
		// purchase text is hidden. Otherwise the listener from onCreateView is set again and the
		// purchase text is filled in.
		if(Common.getGlobalApplicationContext(getActivity()).isProVersion()){
			btn_pro.setText(AndroidUtil.getString(getActivity(), R.string.get_pro_user));
			btn_pro.setOnClickListener(null);
			text_pro.setVisibility(View.GONE);
		} else {
			btn_pro.setText(AndroidUtil.getString(getActivity(), R.string.get_pro));
			btn_pro.setOnClickListener(clickListener);
			text_pro.setText(AndroidUtil.getString(getActivity(), R.string.settings_buy_pro));
		}

	}

	private TextView text_pro;
	private IconicsButton btn_email;
	private IconicsButton btn_pro;
	private IconicsButton btn_rating;
	private IconicsButton btn_open_source;
	private IconicsButton btn_terms;
	private IconicsButton btn_privacy;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(v.getId() == R.id.btn_email) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array of addresses, and here it holds only the developer
				// address. The text/plain type lets any app that handles ACTION_SEND for plain
				// text be chosen.
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ AndroidUtil.getString(getActivity(), R.string.developer_email)});
				intent.setType("text/plain");
				launchIntent(intent);
			} else if(v.getId() == R.id.btn_rating) {
				IntentHandler.goFreeMarket(getActivity());
			} else if(v.getId() == R.id.btn_pro) {
				IntentHandler.goProMarket(getActivity());
			} else if(v.getId() == R.id.btn_open_source) {
				Intent i = new Intent(getActivity(), CustomActivity.class);
				startActivity(i);
			} else if(v.getId() == R.id.btn_terms) {
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("title", AndroidUtil.getString(getActivity(), R.string.terms_of_service));
				i.putExtra("loadUrl", YWM.TERMS_URL);
				startActivity(i);
			} else if(v.getId() == R.id.btn_privacy) {
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra("title", AndroidUtil.getString(getActivity(), R.string.privacy_policy));
				i.putExtra("loadUrl", YWM.PRIVACY_URL);
				startActivity(i);
			}
		}
	};

	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks are
	 * lost: lines "ab" and "cd" return "abcd". The reader uses the platform default charset, and
	 * both the reader and the stream are closed once the end is reached.
	 */
	public String inputStreamToString(final InputStream is) throws IOException {

		final StringBuffer sBuffer = new StringBuffer();
		BufferedReader dataIO = null;
		String strLine = null;

		dataIO = new BufferedReader(new InputStreamReader(is));
		while ((strLine = dataIO.readLine()) != null) {
			sBuffer.append(strLine);
		}   

		dataIO.close();
		is.close();

		return sBuffer.toString();

	}

	void launchIntent(Intent intent) {

		if (intent != null) {

			// With this flag, the launched activity is cleared from the task when the task is
			// reset, such as when the user relaunches the app from the launcher.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			try {

				startActivity(intent);

			} catch (final ActivityNotFoundException e) {
				// This is thrown when no installed app can handle the intent. The alert's message
				// speaks of sending email, which matches the email button, the only caller in this
				// class.
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.app_name);
				builder.setMessage(AndroidUtil.getString(getActivity(), R.string.not_useable_send_email));
				builder.setPositiveButton(AndroidUtil.getString(getActivity(), R.string.confirm), null);
				builder.show();
			}
		}
	}

	private void setVersion() {

		// getView() below needs the fragment's view to exist, which is why this runs from
		// onActivityCreated rather than onCreate.
		final Device device = new Device(getActivity());
		device.getPackageVersionCode();
		final String versionName = device.getPackageVersionName();
		((TextView) getView().findViewById(R.id.text_app_version))
				.setText(versionName);

	}

	@Override
	public boolean onKeyDown(View view, int keyCode, final KeyEvent event) {

		// result is never changed, so false is returned for every key, menu and back included, and
		// no key press is consumed here.
		boolean result = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				break;
		}

		return result;
	}

}
