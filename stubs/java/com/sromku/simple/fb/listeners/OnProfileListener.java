package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/**
 * Stand-in for Simple Facebook's profile callback (the library is not part of this build).
 */
public abstract class OnProfileListener {
    public void onThinking() {
    }

    public void onComplete(Profile response) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
