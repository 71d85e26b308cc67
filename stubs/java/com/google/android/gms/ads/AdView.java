// Stand-in for the Google Mobile Ads SDK, which no registry serves: a plain banner-sized
// placeholder that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView
{
    public AdView(Context context)
    {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdSize(AdSize adSize)
    {
        final float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
    }

    public void loadAd(AdRequest adRequest)
    {
    }
}
