// Stand-in for com.google.android.gms.ads.AdRequest (Mobile Ads is not served): a request for an ad, with nothing set.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
