/*
 * Passive container with no behavior: package-private references to the views of one video list
 * row, which code in this package fills in and reads.
 */
package com.zalravo.wherelive.video;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class VideoItemHolder {
	
	View btn_more;
	View parent_wrapper;
	ImageView thumbnail, image_profile;
	TextView text_artist, text_dislike_count, title, text_duration,recording_type;
	ImageButton btn_rating_like, btn_rating_dislike;
	RatingBar video_ratingBar;
	TextView text_like_count, text_view_count, text_publishedAt;
	View layout_artist;
	
	
}
