/*
 * Shows a ChannelsView in a dialog whose button dismisses it. Each show re-sorts and rebinds the
 * list while it is hidden, then reveals it, so checked channels appear at the top with the list
 * scrolled to the start.
 */
package com.welleza.android.epg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class ChannelsDialog extends Dialog
{
    private final ChannelsView channelsView;

    public ChannelsDialog(Context context)
    {
        super(context);
        setContentView(R.layout.channels_dialog);
        findViewById(R.id.channels_button).setOnClickListener(view -> dismiss());
        channelsView = findViewById(R.id.channels_view);
    }

    @Override
    public void show()
    {
        super.show();
        channelsView.setVisibility(View.INVISIBLE);
        channelsView.update();
        channelsView.setVisibility(View.VISIBLE);
    }
}
