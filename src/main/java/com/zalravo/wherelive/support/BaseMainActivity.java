package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the launcher activity: unlike the other base screens it runs no login check, since the
 * launch has to run before sign-in.
 */
public class BaseMainActivity extends Activity {

    public Context getContext() {
        return this;
    }
}
