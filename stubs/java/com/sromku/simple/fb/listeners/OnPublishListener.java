package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's publish callback (the library is not part of this build).
 */
public abstract class OnPublishListener {
    public void onThinking() {
    }

    public void onComplete(String postId) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
