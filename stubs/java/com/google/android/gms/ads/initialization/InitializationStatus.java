// Stand-in for the Google Mobile Ads SDK, which no registry serves: the status handed to the
// initialization listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
}
