/*
 * Shows the full details of one program. show(Program) fills in the date, channel, title and
 * description and then opens the dialog, and its button dismisses it.
 */
package com.welleza.android.epg;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

public class ProgramDialog extends Dialog
{
    private final TextView date, channel, title, description;
    private final ScrollView scroll;

    public ProgramDialog(Context context)
    {
        super(context);
        setContentView(R.layout.program_dialog);
        findViewById(R.id.dialog_program_button).setOnClickListener(view -> dismiss());
        date = findViewById(R.id.dialog_program_date);
        channel = findViewById(R.id.dialog_program_channel);
        title = findViewById(R.id.dialog_program_title);
        description = findViewById(R.id.dialog_program_description);
        scroll = findViewById(R.id.dialog_program_scroll);
    }

    public void show(final Program program)
    {
        // Date and hour go on separate lines. The scroll view is reset so that a long description
        // from the previous program does not leave it scrolled part-way.
        date.setText(program.date() + "\n" + program.hour());
        channel.setText(program.channel);
        title.setText(program.title);
        description.setText(program.description);
        scroll.scrollTo(0, 0);
        show();
    }
}
