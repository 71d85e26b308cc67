/*
 * Holds a channel name and a mutable checked flag. The setter returns the instance so it can be
 * chained after construction.
 */
package com.welleza.android.epg;

public class Channel
{
    private final String name;
    private boolean checked;

    public Channel(String name)
    {
        this.name = name;
    }

    public Channel checked(boolean checked)
    {
        this.checked = checked;
        return this;
    }

    public boolean checked()
    {
        return checked;
    }

    public String name()
    {
        return name;
    }
}
