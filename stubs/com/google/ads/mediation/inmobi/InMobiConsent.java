// Stand-in for the InMobi ad adapter's InMobiConsent: keeps the consent it is given; no ad network
// is called.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {

    private static JSONObject consent;

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }
}
