/*
 * Lists App.channels as checkable rows backed directly by the shared list, so adapter positions
 * are indices into it. Tapping a row flips its check mark, updates the matching Channel and
 * rewrites the saved comma list from every checked channel. update reorders the list and rebinds
 * all rows.
 */
package com.welleza.android.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class ChannelsView extends RecyclerView
{
    private final Adapter adapter = new Adapter();

    private static class ViewHolder extends RecyclerView.ViewHolder
    {
        final CheckedTextView checkedTextView;

        ViewHolder(final CheckedTextView checkedTextView)
        {
            super(checkedTextView);
            this.checkedTextView = checkedTextView;

            checkedTextView.setOnClickListener(view ->
            {
                // getAdapterPosition can return -1 while a row is being rebound or removed, so a
                // tap at an out-of-range position is ignored.
                final int position = getAdapterPosition();
                if (position >= 0 && position < App.channels.size())
                {
                    this.checkedTextView.toggle();
                    App.channels.get(position).checked(this.checkedTextView.isChecked());

                    // Rebuilds the whole selection on every tap. With A and C checked, the loop
                    // gives ",A,C", and removing the first comma saves "A,C". With nothing
                    // checked, an empty string is saved.
                    String channels = "";

                    for (Channel channel : App.channels)
                    {
                        if (channel.checked())
                        {
                            channels += "," + channel.name();
                        }
                    }

                    App.setChannels(channels.replaceFirst(",", ""));
                }
            });
        }
    }

    public ChannelsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setHasFixedSize(true);
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(context));
    }

    private static class Adapter extends RecyclerView.Adapter<ChannelsView.ViewHolder>
    {
        @Override
        public void onBindViewHolder(@NonNull ChannelsView.ViewHolder viewHolder, int position)
        {
            final Channel channel = App.channels.get(position);
            viewHolder.checkedTextView.setText(channel.name());
            viewHolder.checkedTextView.setChecked(channel.checked());
        }

        @Override
        public int getItemCount()
        {
            return App.channels.size();
        }

        @NonNull
        @Override
        public ChannelsView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type)
        {
            return new ChannelsView.ViewHolder((CheckedTextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channels_item, viewGroup, false));
        }
    }

    public void update()
    {
        // Checked channels first
        Collections.sort(App.channels, (channel1, channel2) ->
        {
            if (channel1.checked() && !channel2.checked())
            {
                return -1;
            }
            else if (!channel1.checked() && channel2.checked())
            {
                return 1;
            }

            return 0;
        });

        // The whole list is rebound because sorting can move any row, and the view then returns to
        // the top.
        adapter.notifyDataSetChanged();
        scrollToPosition(0);
    }
}
