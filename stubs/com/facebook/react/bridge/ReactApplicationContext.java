package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for React Native's application context: the app's context plus the activity that is
 * in front.
 */
public class ReactApplicationContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /** What the host does when one of its activities comes to the front. */
    public void setCurrentActivity(Activity activity) {
        // Set by hand here, while React Native's context takes it from host lifecycle events.
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
