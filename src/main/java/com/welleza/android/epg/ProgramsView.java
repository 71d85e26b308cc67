/*
 * Fills a vertical list of TV programs from App.programs and opens the details dialog when a row
 * is tapped. The programs are either filtered by the stored time range and channel list, or
 * matched against search words. search and update both rebuild the shared list, which the inner
 * Adapter reads by position. add puts a row built from the channel name before each run of
 * programs from one channel, and sets each program's state against the moment update took.
 */
package com.welleza.android.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ProgramsView extends RecyclerView {

    /**
     * One hour in milliseconds; the range windows below are multiples of it.
     */
    private static final int HOUR = 3600000;

    private final ArrayList<Program> list = new ArrayList<>();
    private final Calendar calendar = Calendar.getInstance();
    private final Adapter adapter = new Adapter();
    private final ProgramDialog dialog;

    /**
     * Search words; the single empty string means no search, which update checks through query[0].
     */
    private String[] query = { "" };
    private String channel = "";
    private String date = "";

    private long now = 0;

    public ProgramsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);

        dialog = new ProgramDialog(context);
    }

    public void search(String text) {
        // An empty or blank text splits to one empty word, which sends update back to range mode;
        // repeated spaces give empty words, and those match any program.
        query = text.toLowerCase().trim().split(" ");

        update();
    }

    public void update() {
        list.clear();

        // Cleared so the first added program always gets a channel row.
        channel = "";

        final String range = App.getRange();
        final List<String> channels = Arrays.asList(App.getChannels().split(","));

        // now is taken once per rebuild so the range filter and every state set in add compare
        // against the same moment.
        calendar.setTimeInMillis(System.currentTimeMillis());
        now = calendar.getTime().getTime();

        if (query[0].isEmpty()) {
            for (Program current : App.programs) {
                if (channels.contains(current.channel)) {
                    // past needs both start and end before now; the other ranges keep programs
                    // that have not ended and start within 2, 4 or 24 hours. With now at 20:00,
                    // next4 keeps a show from 19:30 to 20:30 and one starting at 00:00, but not
                    // one starting at 00:01.
                    if ("past".equals(range) && current.start() < now && current.end() < now) {
                        add(current);
                    } else if ("now".equals(range) && current.end() >= now && current.start() <= now + (2 * HOUR)) {
                        add(current);
                    } else if ("next4".equals(range) && current.end() >= now && current.start() <= now + (4 * HOUR)) {
                        add(current);
                    } else if ("next24".equals(range) && current.end() >= now && current.start() <= now + (24 * HOUR)) {
                        add(current);
                    }
                }
            }
        } else {
            // Search mode ignores the range and the channel list and tests every program.
            for (Program p : App.programs) {
                final String[] splits = (p.channel + " " + p.title + " " + p.description).toLowerCase().split(" ");
                int count = 0;

                for (String w : query) {
                    for (String s : splits) {
                        if (s.contains(w)) {
                            count++;

                            break;
                        }
                    }
                }

                // The break counts each word at most once, so count reaches query.length only when
                // every word is a substring of some token of channel, title or description; for
                // "bbc news", a program on "BBC One" titled "News at Six" matches both.
                if (count >= query.length) {
                    add(p);
                }
            }
        }

        // Dumb margin at the end
        list.add(new Program(""));

        adapter.notifyDataSetChanged();

        scrollToPosition(0);
    }

    private void add(final Program program) {
        // Channel rows follow changes in the order of App.programs, so a channel that reappears
        // after another one gets a second row.
        if (!program.channel.equals(channel)) {
            channel = program.channel;

            list.add(new Program(channel));

            date = "";
        }

        list.add(program);

        // A program that ends exactly at now is still marked "now".
        if (program.start() < now && program.end() < now) {
            program.state = "past";
        } else if (program.start() < now) {
            program.state = "now";
        } else {
            program.state = "next";
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new ProgramView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.view.setProgram(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        final ProgramView view;

        ViewHolder(final ProgramView view) {
            super(view);

            this.view = view;

            view.setOnClickListener(v -> {
                final int position = getAdapterPosition();

                // getAdapterPosition can return -1 while the data is changing, hence the bounds
                // check.
                if (position >= 0 && position < list.size()) {
                    dialog.show(list.get(position));
                }
            });
        }
    }
}
