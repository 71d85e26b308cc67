// Stand-in for the Google Mobile Ads SDK, which no registry serves: called once initializing is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
    void onInitializationComplete(InitializationStatus initializationStatus);
}
