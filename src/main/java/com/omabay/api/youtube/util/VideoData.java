package com.omabay.api.youtube.util;

import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoRating;

/**
 * One row of the video lists: the YouTube video, the user's rating of it, the channel shown as its
 * artist and the privacy status chosen in the row menu.
 */
public class VideoData {

	private Video video;
	private VideoRating videoRating;
	private String gPlusUesrId;
	private String profileName;
	private String profileImageUrl;
	private String selectedStatus;

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public VideoRating getVideoRating() {
		return videoRating;
	}

	public void setVideoRating(VideoRating videoRating) {
		this.videoRating = videoRating;
	}

	public String getgPlusUesrId() {
		return gPlusUesrId;
	}

	public void setgPlusUesrId(String gPlusUesrId) {
		this.gPlusUesrId = gPlusUesrId;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getSelectedStatus() {
		return selectedStatus;
	}

	public void setSelectedStatus(String selectedStatus) {
		this.selectedStatus = selectedStatus;
	}

	public String getYouTubeId() {
		return video.getId();
	}

	public String getTitle() {
		return video.getSnippet().getTitle();
	}
}
