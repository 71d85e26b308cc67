/*
 * Draws one guide row directly on a canvas instead of using child text views. setProgram chooses
 * the content and colors. onDraw draws either a bold blue channel name, or an hour followed by an
 * ellipsized title. All positions are derived from a single row height.
 */
package com.welleza.android.epg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

public class ProgramView extends View
{
    private final TextPaint paint = new TextPaint();
    /**
     * All horizontal positions and baselines scale with the dp32 row height. With a 64 px row,
     * hours start at 35.2 px, titles at 140.8 px, and program text sits on a 43.52 px baseline.
     */
    private final float rowHeight;
    private int colorHour, colorTitle;
    private final float hourX, titleX, channelBaseline, programBaseline, textSizeChannel, textSizeProgram;
    private final int colorBlue, colorWhite, colorRed, colorOrange, colorGreen, colorGrayLight, colorGrayDark;
    private Program program = new Program("");

    public ProgramView(Context context)
    {
        super(context);

        final Resources resources = getResources();
        colorBlue = resources.getColor(R.color.blue);
        colorWhite = resources.getColor(R.color.white);
        colorRed = resources.getColor(R.color.red);
        colorOrange = resources.getColor(R.color.orange);
        colorGreen = resources.getColor(R.color.green);
        colorGrayLight = resources.getColor(R.color.gray_light);
        colorGrayDark = resources.getColor(R.color.gray_dark);

        rowHeight = resources.getDimensionPixelSize(R.dimen.dp32);
        hourX = 0.55f * rowHeight;
        titleX = 2.2f * rowHeight;
        channelBaseline = 0.85f * rowHeight;
        programBaseline = 0.68f * rowHeight;
        textSizeChannel = resources.getDimensionPixelSize(R.dimen.dp14);
        textSizeProgram = resources.getDimensionPixelSize(R.dimen.dp16);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setLinearText(true);
        paint.setAntiAlias(true);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
        setBackground(resources.getDrawable(R.drawable.selector));
        setFocusable(true);
        setClickable(true);
    }

    public void setProgram(Program program)
    {
        this.program = program;
        // Channel headers are neither focusable nor clickable, so only program rows take focus and
        // clicks.
        setFocusable(this.program.type == Program.TYPE_PROGRAM);
        setClickable(this.program.type == Program.TYPE_PROGRAM);

        // The state picks the hour and title colors. A state other than these three leaves the
        // current colors unchanged.
        switch (program.state)
        {
            case "now":
                colorHour = colorOrange;
                colorTitle = colorGrayLight;
                break;

            case "next":
                colorHour = colorGreen;
                colorTitle = colorWhite;
                break;

            case "past":
                colorHour = colorRed;
                colorTitle = colorGrayDark;
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes whatever size the parent offers. The layout params set the wanted height to one
        // row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        switch (program.type)
        {
            case Program.TYPE_PROGRAM:
                paint.setTypeface(Typeface.DEFAULT);

                paint.setTextSize(textSizeProgram);
                paint.setColor(colorHour);
                canvas.drawText(program.hour(), hourX, programBaseline, paint);

                paint.setColor(colorTitle);
                // The title may use the view width minus 2.5 rows. Since it starts at 2.2 rows,
                // this leaves 0.3 of a row free at the right edge.
                canvas.drawText(TextUtils.ellipsize(program.title, paint, getWidth() - 2.5f * rowHeight, TextUtils.TruncateAt.END).toString(), titleX, programBaseline, paint);
                break;

            case Program.TYPE_CHANNEL:
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(textSizeChannel);
                paint.setColor(colorBlue);
                // Channel names share the hour's left edge but sit on a lower baseline, in smaller
                // bold text.
                canvas.drawText(program.channel, hourX, channelBaseline, paint);
                break;
        }
    }
}
