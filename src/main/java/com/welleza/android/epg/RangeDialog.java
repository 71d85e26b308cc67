/*
 * Lets the user pick one of four time ranges. Each option's tag holds the range key, which is
 * saved with App.setRange and shown as the only checked option.
 */
package com.welleza.android.epg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

public class RangeDialog extends Dialog implements View.OnClickListener {

    private final CheckedTextView past;
    private final CheckedTextView now;
    private final CheckedTextView next4;
    private final CheckedTextView next24;

    public RangeDialog(Context context) {
        super(context);

        setContentView(R.layout.range_dialog);

        past = findViewById(R.id.range_past);
        past.setOnClickListener(this);

        now = findViewById(R.id.range_now);
        now.setOnClickListener(this);

        next4 = findViewById(R.id.range_next_4);
        next4.setOnClickListener(this);

        next24 = findViewById(R.id.range_next_24);
        next24.setOnClickListener(this);

        setChecked(App.getRange());
    }

    @Override
    public void onClick(View view) {
        // The tag is the range key, the same string that App.getRange returns and that setChecked
        // compares.
        final String range = view.getTag().toString();

        // Only a change is saved; tapping the option that is already checked just closes the
        // dialog.
        if (!((CheckedTextView) view).isChecked()) {
            App.setRange(range);
        }

        setChecked(range);

        dismiss();
    }

    private void setChecked(final String range) {
        // A range that matches no tag leaves all four options unchecked.
        past.setChecked(range.equals(past.getTag().toString()));
        now.setChecked(range.equals(now.getTag().toString()));
        next4.setChecked(range.equals(next4.getTag().toString()));
        next24.setChecked(range.equals(next24.getTag().toString()));
    }
}
