/* Stand-in for Google Analytics' CampaignTrackingReceiver (com.google.android.gms.analytics), not
 * served by any registry: logs the install referrer it receives to Logcat; sends nothing. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the referrer, unlike Google Analytics, which forwards it for campaign
        // tracking.
        Log.d(GoogleAnalytics.TAG, "campaign referrer: " + intent.getStringExtra("referrer"));
    }
}
