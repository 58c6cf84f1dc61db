// Stand-in for com.google.android.gms.ads.AdError (Mobile Ads is not served): an ad's failure, which the stand-in never has.
package com.google.android.gms.ads;

public class AdError {
}
