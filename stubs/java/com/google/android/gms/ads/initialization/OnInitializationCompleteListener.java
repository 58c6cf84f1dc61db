// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (Mobile Ads is not served): told when initializing ends.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
