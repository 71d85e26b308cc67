// Stand-in for the Google Mobile Ads SDK, which no registry serves: initializing is done at once
// and calls the listener back, as the SDK does once it is ready.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration)
    {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
