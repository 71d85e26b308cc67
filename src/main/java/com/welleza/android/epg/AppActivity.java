/*
 * Drives the main screen. A toolbar switches between a normal mode (search, channels and range
 * buttons) and a search mode (query field, back and clear buttons). Below it sit a pull-to-refresh
 * list and two dialogs, and dismissing either dialog re-renders the list. load fetches the guide
 * text through Server.get, parses it into App.channels and App.programs, links each program's end
 * to the next start, and then re-renders ProgramsView. The controls are disabled while a fetch
 * runs and re-enabled when its callback finishes, whatever the response code.
 */
package com.welleza.android.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class AppActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
    private ChannelsDialog dialogChannels;
    private RangeDialog dialogRange;
    private EditText query;
    private ImageButton buttonSearch, buttonBack, buttonClear, buttonRange, buttonChannels;
    private RelativeLayout layout;
    private InputMethodManager inputMethodManager;
    private Toast toast;
    private SwipeRefreshLayout pullToRefresh;
    private ProgramsView programsView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Closing either dialog may change the stored channel or range selection, so the list is
        // redrawn on dismiss.
        dialogChannels = new ChannelsDialog(this);
        // noinspection Convert2Lambda
        dialogChannels.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                programsView.update();
            }
        });

        dialogRange = new RangeDialog(this);
        // noinspection Convert2Lambda
        dialogRange.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                programsView.update();
            }
        });

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        // Places the toast twelve dp6 units (72dp) below the top. The same toast instance is
        // reused for every message.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 12 * getResources().getDimensionPixelSize(R.dimen.dp6));

        layout = findViewById(R.id.main_layout);
        // Focus starts on the layout rather than the query field, so onFocusChange does not open
        // the soft keyboard at launch.
        layout.requestFocus();

        buttonSearch = findViewById(R.id.main_search);
        buttonSearch.setOnClickListener(this);

        buttonBack = findViewById(R.id.main_back);
        buttonBack.setOnClickListener(this);

        buttonClear = findViewById(R.id.main_clear);
        buttonClear.setOnClickListener(this);

        buttonChannels = findViewById(R.id.main_channels);
        buttonChannels.setOnClickListener(this);

        buttonRange = findViewById(R.id.main_range);
        buttonRange.setOnClickListener(this);

        query = findViewById(R.id.main_query);
        query.setOnClickListener(this);
        query.setOnFocusChangeListener(this);
        query.setOnEditorActionListener(this);

        programsView = findViewById(R.id.main_programs_view);

        pullToRefresh = findViewById(R.id.main_pull_to_refresh);
        pullToRefresh.setOnRefreshListener(this);

        Firebase.ads(this, findViewById(R.id.main_ads));

        load();
    }

    @Override
    public void onBackPressed()
    {
        // In search mode the back key leaves search instead of closing the activity.
        if (buttonBack.isShown())
        {
            buttonBack.performClick();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == buttonSearch.getId())
        {
            buttonSearch.setVisibility(View.GONE);
            buttonChannels.setVisibility(View.GONE);
            buttonRange.setVisibility(View.GONE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            query.requestFocus();
        }
        else if (view.getId() == buttonBack.getId())
        {
            // Leaving search clears the text and restores the normal buttons. It also resets the
            // list filter with an empty query and moves focus off the field, so onFocusChange
            // hides the keyboard.
            query.setText("");
            buttonBack.setVisibility(View.GONE);
            buttonClear.setVisibility(View.GONE);
            buttonSearch.setVisibility(View.VISIBLE);
            buttonChannels.setVisibility(View.VISIBLE);
            buttonRange.setVisibility(View.VISIBLE);
            programsView.search("");
            layout.requestFocus();
        }
        else if (view.getId() == buttonClear.getId())
        {
            // Clear on an empty field acts like back. Otherwise it only empties the text and keeps
            // the field focused.
            if (query.getText().toString().isEmpty())
            {
                buttonBack.performClick();
            }
            else
            {
                query.setText("");
                query.requestFocus();
            }
        }
        else if (view.getId() == buttonChannels.getId())
        {
            dialogChannels.show();
        }
        else if (view.getId() == buttonRange.getId())
        {
            dialogRange.show();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Gaining focus, whether by a tap or by the search button, enters search mode. Losing
        // focus only restores the hint and hides the keyboard, and leaves the buttons as they are.
        if (hasFocus)
        {
            query.setHintTextColor(getResources().getColor(R.color.text_hint));
            query.setHint(getString(R.string.search));

            buttonChannels.setVisibility(View.GONE);
            buttonRange.setVisibility(View.GONE);
            buttonSearch.setVisibility(View.GONE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);

            inputMethodManager.showSoftInput(view, 0);
        }
        else
        {
            query.setHintTextColor(getResources().getColor(R.color.text_secondary));
            query.setHint(getString(R.string.app_name));
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event)
    {
        // Only the keyboard search action runs the query, and returning true consumes it. Other
        // actions return false so they get default handling.
        if (id == EditorInfo.IME_ACTION_SEARCH)
        {
            programsView.search(query.getText().toString());
            layout.requestFocus();
            return true;
        }

        return false;
    }

    @Override
    public void onRefresh()
    {
        // With nothing loaded, a pull fetches from the server. Otherwise it only redraws the
        // cached data and stops the spinner at once.
        if (App.programs.isEmpty())
        {
            load();
        }
        else
        {
            programsView.update();
            pullToRefresh.setRefreshing(false);
        }
    }

    private void setButtonsEnabled(final boolean enabled)
    {
        query.setEnabled(enabled);
        buttonSearch.setEnabled(enabled);
        buttonBack.setEnabled(enabled);
        buttonClear.setEnabled(enabled);
        buttonChannels.setEnabled(enabled);
        buttonRange.setEnabled(enabled);
    }

    /**
     * Shows the spinner, redraws the current (possibly empty) lists and locks the controls until
     * the server callback runs.
     */
    private void load()
    {
        pullToRefresh.setRefreshing(true);
        programsView.update();
        layout.requestFocus();
        setButtonsEnabled(false);

        Server.get((code, response) ->
        {
            // A non-200 response keeps the previous lists and shows an error toast.
            if (code == HttpURLConnection.HTTP_OK)
            {
                App.channels.clear();
                App.programs.clear();

                String channel = "";

                // A line starting with # names a channel, and every following line up to the next
                // # belongs to it, in the form start,title with start as yyyyMMddHHmm. A channel
                // is marked checked when its name appears in the saved comma list.
                for (String line : response.split("\n"))
                {
                    if (line.startsWith("#"))
                    {
                        channel = line.substring(1);
                        App.channels.add(new Channel(channel).checked(Arrays.asList(App.getChannels().split(",")).contains(channel)));
                    }
                    else
                    {
                        App.programs.add(new Program(channel, line.split(",")[0], "", line.split(",")[1], ""));
                    }
                }

                // Each program ends where the next one starts
                for (int i = 0; i < App.programs.size() - 1; i++)
                {
                    // The last program has no successor, so it keeps the end of 0 that the
                    // constructor set.
                    final Program program = App.programs.get(i);
                    program.end(App.programs.get(i + 1).start());
                }

                // A 200 response with no program lines is reported as no results.
                if (App.programs.isEmpty())
                {
                    toast.setText(getString(R.string.no_results));
                    toast.show();
                }
            }
            else
            {
                toast.setText(getString(R.string.server_error));
                toast.show();
            }

            pullToRefresh.setRefreshing(false);
            programsView.update();
            setButtonsEnabled(true);

            // When no channel has been chosen yet, the channel dialog opens after the load so the
            // user can pick some.
            if (App.getChannels().isEmpty())
            {
                dialogChannels.show();
            }
        });
    }
}
