/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent). The real agent opens Umeng's
 * feedback conversation screen, backed by Umeng's server; that service is not here, so
 * startFeedbackActivity opens nothing and says so in the Android log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Log.i("FeedbackAgent", "no feedback service here: nothing opened for "
                + (context == null ? null : context.getPackageName()));
    }
}
