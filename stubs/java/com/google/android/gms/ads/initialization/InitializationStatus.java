// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Mobile Ads is not served): the state handed on when initializing ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
