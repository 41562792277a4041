/*
 * Keeps a list of video sizes that failed, stored as one JSON string under
 * PREF_VIDEO_ERROR_RESOLUTION in the WHERELIVE_CONFIG preferences. Each change reads the whole
 * list with Gson, edits it in memory and writes the whole list back with a synchronous commit, so
 * nothing is cached between calls. Entries are matched with VideoSize.compare, and each entry
 * carries an alert-notified flag that isNotifyOnError reads and putNotifyOnError sets.
 */
package com.zalravo.wherelive.recode;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.wherelive.common.YWMLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecorderErrorManager {
    private static final YWMLog logger = new YWMLog(RecorderErrorManager.class);
    private final String PREF_VIDEO_ERROR_RESOLUTION = "PREF_VIDEO_ERROR_RESOLUTION";

    private Context context;

    public RecorderErrorManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null, not an empty list, when no context is held or nothing is stored.
     */
    public List<VideoSize> getVideoErrorList() {
        List<VideoSize> videoList = null;

        if (this.context != null) {
            SharedPreferences preferences = context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE);

            String json = preferences.getString(PREF_VIDEO_ERROR_RESOLUTION, null);
            if (json != null) {
                Type listType = new TypeToken<List<VideoSize>>() {
                }.getType();
                Gson gson = new Gson();
                videoList = gson.fromJson(json, listType);
            }
        }

        return videoList;
    }

    public void removeAllError() {
        // Putting null removes the key, so the next read returns null.
        context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_VIDEO_ERROR_RESOLUTION, null)
                .commit();
    }

    public void removeError(final VideoSize videoSize) {
        if (context == null || videoSize == null) {
            return;
        }

        List<VideoSize> list = getVideoErrorList();
        if (list != null) {
            // Walks backwards so that removing index i does not shift entries still to be checked;
            // every matching entry is removed.
            for (int i = list.size() - 1; i >= 0; --i) {
                VideoSize size = list.get(i);
                if (size != null && videoSize.compare(size)) {
                    logger.e(size.getString() + " removed from RecorderErrorManager");
                    list.remove(i);
                }
            }
            // The list is rewritten even when nothing matched.
            addVideoErrorList(list);
        }
    }

    public boolean isExistError(final VideoSize videoSize) {
        boolean isExist = false;

        if (context == null || videoSize == null) {
            return false;
        }

        List<VideoSize> list = getVideoErrorList();
        // Stops at the first entry that compare matches; null entries are skipped.
        if (list != null && !list.isEmpty()) {
            for (VideoSize item : list) {
                if (item != null) {
                    isExist = videoSize.compare(item);
                    if (isExist) {
                        break;
                    }
                }
            }
        }

        return isExist;
    }

    public void putVideoError(final VideoSize videoSize) {
        if (context == null) {
            return;
        }

        // Duplicates are skipped. A null size passes this check and is stored as a null entry,
        // which removeError and isExistError skip.
        if (!isExistError(videoSize)) {
            List<VideoSize> list = getVideoErrorList();
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(videoSize);
            addVideoErrorList(list);
        }
    }

    /**
     * Returns the notified flag of the first matching entry, or false when none matches or nothing
     * is stored.
     */
    public boolean isNotifyOnError(final VideoSize videoSize) {
        boolean isNotifyOnError = false;
        if (context != null) {
            List<VideoSize> list = getVideoErrorList();
            if (list != null) {
                for (VideoSize item : list) {
                    if (videoSize.compare(item)) {
                        isNotifyOnError = item.isAlertNotified();
                        break;
                    }
                }
            }
        }

        return isNotifyOnError;
    }

    public void putNotifyOnError(final VideoSize videoSize) {
        if (context == null) {
            return;
        }

        // Only the first match is flagged, and the list is rewritten even when none matches; with
        // nothing stored, nothing is written.
        List<VideoSize> list = getVideoErrorList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (videoSize.compare(list.get(i))) {
                    list.get(i).setAlertNotified(true);
                    break;
                }
            }
            addVideoErrorList(list);
        }
    }

    private void addVideoErrorList(List<VideoSize> list) {
        // Replaces the stored list as a whole; an empty list is stored as an empty JSON array
        // rather than removed.
        Gson gson = new Gson();
        String json = gson.toJson(list);

        context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_VIDEO_ERROR_RESOLUTION, json)
                .commit();
    }

    public void clear() {
        // Same effect as removeAllError: the key is removed.
        context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_VIDEO_ERROR_RESOLUTION, null)
                .commit();
    }

}
