/*
 * Stand-in for the ad SDK's app tracking (the ad service is not part of this project). No app
 * presence is tracked, so the targeting string it answers, on the main thread, is empty.
 */
package com.burstly.lib.apptracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppTrackingManager
{
    public static void getPubTargetingStringAsync(Context context, String organizationId, final IAppTrackingListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            
            @Override
            public void run()
            {
                listener.getPubTargetingStringComplete("");
            }
        });
    }
}
