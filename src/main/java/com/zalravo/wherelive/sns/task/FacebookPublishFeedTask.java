/*
 * Publishes a feed post through the SimpleFacebook singleton and relays its progress to a listener
 * the caller supplies. sendMessage builds a Privacy from the given settings and wraps it, with the
 * text fields and link, into a Feed. It passes both to publish along with an adapter listener that
 * turns each library callback into one of the three interface methods.
 */
package com.zalravo.wherelive.sns.task;

import android.content.Context;

import com.zalravo.wherelive.common.YWMLog;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class FacebookPublishFeedTask {

    private final YWMLog logger = new YWMLog(FacebookPublishFeedTask.class);

    private Context context;
    private FacebookPublishFeedCallbackListener facebookPublishFeedCallbackListener;

    public FacebookPublishFeedTask(Context context, FacebookPublishFeedCallbackListener facebookPublishFeedCallbackListener) {
        this.context = context;
        this.facebookPublishFeedCallbackListener = facebookPublishFeedCallbackListener;
    }

    /**
     * Callers implement this to follow a publish: onStart when the library begins, onResult with
     * the new post id, and onFail with a reason.
     */
    public interface FacebookPublishFeedCallbackListener {

        public void onStart();

        public void onResult(String response);

        public void onFail(String reason);
    }

    public void sendMessage(String name, String description, String message, String link, Privacy.PrivacySettings privacySettings) {

        // Create privacy settings
        Privacy privacy = new Privacy.Builder()
                .setPrivacySettings(privacySettings)
                .build();

        // Create Feed
        Feed feed = new Feed.Builder()
                .setMessage(message)
                .setName(name)
                .setDescription(description)
                .setLink(link)
                .setPrivacy(privacy)
                .build();

        // Publish
        SimpleFacebook.getInstance().publish(feed, new OnPublishListener() {

            @Override
            public void onException(Throwable throwable) {
                // Library exceptions and library failures both end in onFail; here the reason is
                // the throwable's message, which can be null.
                facebookPublishFeedCallbackListener.onFail(throwable.getMessage());
            }

            @Override
            public void onFail(String reason) {
                facebookPublishFeedCallbackListener.onFail(reason);
            }

            @Override
            public void onThinking() {
                facebookPublishFeedCallbackListener.onStart();
            }

            @Override
            public void onComplete(String postId) {
                logger.e(postId);
                facebookPublishFeedCallbackListener.onResult(postId);
            }
        });

    }

}
