/*
 * Holds the channel and program lists shared across the app, and wraps the default shared
 * preferences that store the chosen time range and a comma-separated list of chosen channels.
 * onCreate sets the preferences field, so it must run before any getter or setter is used.
 */
package com.welleza.android.epg;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class App extends Application
{
    public static final ArrayList<Channel> channels = new ArrayList<>();
    public static final ArrayList<Program> programs = new ArrayList<>();
    private static final String DEFAULT_RANGE = "now";

    private static SharedPreferences preferences;

    @Override
    public void onCreate()
    {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Firebase.analytics(this);
    }

    static String getRange()
    {
        return preferences.getString("range", DEFAULT_RANGE);
    }

    static void setRange(String range)
    {
        preferences.edit().putString("range", range).commit();
    }

    static String getChannels()
    {
        return preferences.getString("channels", "");
    }

    /**
     * Ids are sorted so the same selection always gives the same string, e.g. "b,a" is saved as
     * "a,b". The commit call writes synchronously.
     */
    static void setChannels(String channels)
    {
        if (!channels.isEmpty())
        {
            String[] ids = channels.split(",");
            Arrays.sort(ids);
            channels = TextUtils.join(",", ids);
        }

        preferences.edit().putString("channels", channels).commit();
    }

    static void log(String message)
    {
    }
}
