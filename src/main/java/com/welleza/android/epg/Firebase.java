/*
 * Starts Firebase Analytics and, on the first ads call only, initializes Mobile Ads and then adds
 * a banner to the given container. The static initialized flag is set before initialization
 * begins, so later calls do nothing, even with another container.
 */
package com.welleza.android.epg;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Firebase
{
    private static boolean initialized;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final int DELAY = 2000;

    public static void analytics(Context context)
    {
        FirebaseAnalytics.getInstance(context);
    }

    public static void ads(final Context context, final FrameLayout layout)
    {
        if (!initialized)
        {
            initialized = true;
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());

            // noinspection Convert2Lambda
            MobileAds.initialize(context, new OnInitializationCompleteListener()
            {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus)
                {
                    // The banner is built 2000 ms after initialization completes. The no-argument
                    // Handler posts to the looper of the thread that runs this callback.
                    new Handler().postDelayed(() ->
                    {
                        final AdRequest adRequest = new AdRequest.Builder().build();
                        final AdView adView = new AdView(context);
                        adView.setAdUnitId(AD_UNIT_ID);
                        adView.setAdSize(AdSize.BANNER);
                        adView.loadAd(adRequest);
                        layout.addView(adView);
                        // The container becomes visible only after an ad view has been added to
                        // it.
                        layout.setVisibility(View.VISIBLE);
                    }, DELAY);
                }
            });
        }
    }
}
