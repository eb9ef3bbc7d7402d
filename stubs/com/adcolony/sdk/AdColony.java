// Stand-in for the AdColony SDK's AdColony: configuring it starts nothing, as no ad ever loads.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private AdColony() {
    }

    public static void configure(Activity activity, String appId, String... zoneIds) {
    }
}
