// Stand-in for com.google.android.gms.ads.LoadAdError (Mobile Ads is not served): a failure to load an ad, which the stand-in never has.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
