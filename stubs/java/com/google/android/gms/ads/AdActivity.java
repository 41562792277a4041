/*
 * Stand-in for Google Mobile Ads' AdActivity (no ad service is served): the full-screen ad shown
 * by InterstitialAd.show(), a plain placeholder with the word "Advertisement"; a tap or back
 * closes it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView placeholder = new TextView(this);
		placeholder.setText("Advertisement");
		placeholder.setTextColor(Color.BLACK);
		placeholder.setTextSize(32);
		placeholder.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(placeholder);
	}
}
