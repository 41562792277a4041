/*
 * Shows the signed-in account's avatar by loading the photo URL saved in preferences into a square
 * thumbnail with Universal Image Loader. The progress indicator appears when loading starts and is
 * hidden on failure, cancellation or completion. An empty URL skips the load, leaving the image
 * and indicator as the layout inflates them.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.service.MainWindow.MainWindowCallbackListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LiveLoginView extends FrameLayout {
	private final YWMLog logger = new YWMLog(LiveLoginView.class);
	
	private MainWindowCallbackListener mainWindowCallbackListener;

	/**
	 * Universal Image Loader's shared instance, which the library requires to be initialised
	 * before loadImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public LiveLoginView(Context context) {
		this(context, null);
	}

	public LiveLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.login_google_plus, this, true);

		final ImageView imageView = (ImageView) findViewById(R.id.avatar);
		final ProgressBar progress_indicator = (ProgressBar) findViewById(R.id.progress_indicator);
		
		String photoUrl = AutoBoyPerferernce.getPhotoUrl(context);
		
		if (!TextUtils.isEmpty(photoUrl)) {
			// Both sides use account_thumbnail_size, so the loader targets a square: a dimension
			// of 96 px asks for a 96 x 96 image.
			int thumbSize = getResources().getDimensionPixelSize(R.dimen.account_thumbnail_size);
			ImageSize targetSize = new ImageSize(thumbSize, thumbSize);
			// The bitmap comes back through this listener rather than being bound to a view, so it
			// is placed in imageView by hand on completion.
			imageLoader.loadImage(photoUrl, targetSize, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress_indicator.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progress_indicator.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progress_indicator.setVisibility(View.GONE);
					// A completed load can still hand back null, in which case the layout's image
					// stays.
					if (loadedImage != null) {
						imageView.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress_indicator.setVisibility(View.GONE);
				}
			});
		}
	}

	public MainWindowCallbackListener getMainWindowCallbackListener() {
		return mainWindowCallbackListener;
	}

	public void setMainWindowCallbackListener(
			MainWindowCallbackListener mainWindowCallbackListener) {
		this.mainWindowCallbackListener = mainWindowCallbackListener;
	}
}
