package com.valnobex.app.handlers;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables on the main looper. A posted runnable stays referenced by the queue until it
 * runs or is removed, so a runnable that nothing else holds still runs. removeCallbacks(null) does
 * nothing, and removeCallbacksAndMessages works as Handler's (null removes everything pending).
 */
public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

}
