/*
 * Runs AppActivity under Robolectric against a loopback HTTP server that answers every request
 * with the text in guide and the status in code, then checks the list, dialogs, toasts and stored
 * settings. Background loads are queued on a PausedExecutorService, so nothing is fetched until
 * load() runs the queue and drains the main looper. start() builds a fresh activity and calls
 * load(), and click() and search() idle the looper after each action. rows() reads the list back
 * by drawing each row onto a recording Canvas. After each test the server stops and the static
 * App.channels and App.programs are emptied, since they outlive the activity.
 */
package com.welleza.android.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drives the app as a user does, with the guide served from this machine. Programmes are placed
 * in hours from now: channel A has a past, a current and three later ones; channel B two later ones,
 * the last with no end.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    /**
     * Milliseconds in an hour; at() and hour() shift now by multiples of it.
     */
    private static final long HOUR = 3600000;

    /**
     * Holds the AsyncTask work the activity queues until load() calls runAll, so a test can check
     * the state while a load is still pending, such as the spinning pull-to-refresh.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Read once per test so the guide times and the hours expected in assertions come from the
     * same instant.
     */
    private final long now = System.currentTimeMillis();
    private HttpServer server;
    /**
     * Each "#" line opens a channel, followed by its "yyyyMMddHHmm,title" lines in start order;
     * the handler reads this field on each request, so a test may replace it before start().
     */
    private String guide = "#A\n" + at(-3) + ",Past show\n" + at(-1) + ",Now show\n" + at(1) + ",Soon show\n" + at(3) + ",Later show\n" + at(10) + ",Night show\n"
            + "#B\n" + at(12) + ",Evening news\n" + at(30) + ",Late news\n";
    /**
     * Rows for the now range with only A selected: the header, the current show, the next one,
     * then the blank row that ends the list.
     */
    private final List<String> rangeNow = Arrays.asList("A", "now " + hour(-1) + " Now show", "next " + hour(1) + " Soon show", "");
    /**
     * code is the status the server answers with; requests counts hits so a test can tell a
     * refetch from a redraw.
     */
    private int code = 200, requests;
    private AppActivity activity;

    @Before
    public void serve() throws Exception
    {
        // Port 0 lets the system pick a free port, and the loopback address keeps the server on
        // this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange ->
        {
            requests++;
            final byte[] body = guide.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The activity fetches from the URL in this property.
        System.setProperty("epg.server", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
    }

    @After
    public void clear()
    {
        // A delay of 0 stops the server at once, without waiting on open exchanges.
        server.stop(0);
        // These lists are static and would otherwise carry channels and programmes into the next
        // test.
        App.channels.clear();
        App.programs.clear();
    }

    @Test
    public void startLoadsAtOnceAndReportsServerError() throws Exception
    {
        // Binding and then closing a free port leaves a URL on which nothing listens, so the load
        // cannot connect; the toast below shows it is still reported as "Server error".
        try (ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("epg.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // Set before the activity is built, so the load it starts during setup waits in the
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);

        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        final SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.main_pull_to_refresh);
        // While the load is queued, the spinner shows and search is disabled.
        assertTrue(pullToRefresh.isRefreshing());
        assertFalse(activity.findViewById(R.id.main_search).isEnabled());

        load();
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        assertFalse(pullToRefresh.isRefreshing());
        assertTrue(activity.findViewById(R.id.main_search).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadReadsChannelsAndProgrammes()
    {
        // Only B is stored as selected before the load.
        start("B");

        assertEquals("A", App.channels.get(0).name());
        assertFalse(App.channels.get(0).checked());
        assertEquals("B", App.channels.get(1).name());
        assertTrue(App.channels.get(1).checked());
        // Five programmes from A plus two from B; index 5 is B's first.
        assertEquals(7, App.programs.size());
        assertEquals("B", App.programs.get(5).channel);
        assertEquals("Evening news", App.programs.get(5).title);

        // Each programme ends where the next in the list starts, even across channels: at i = 4,
        // A's Night show ends at the start of B's Evening news.
        for (int i = 0; i < 6; i++)
        {
            assertEquals(App.programs.get(i + 1).start(), App.programs.get(i).end());
        }

        // The last programme has none after it, so its end is 0.
        assertEquals(0, App.programs.get(6).end());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loadWithoutProgrammesGivesNoResults()
    {
        // One channel with no programme lines.
        guide = "#A\n";
        start(null);

        assertEquals(1, App.channels.size());
        assertEquals("No results", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelsDialog);
    }

    @Test
    public void listShowsSelectedChannelsInRangeByState() throws Exception
    {
        // Bx names no channel in the guide, and B is not selected, so only A's rows appear.
        start("A,Bx");
        assertEquals(rangeNow, rows());

        App.setRange("next24");
        activity.onRefresh();
        load();
        // Adds A's shows at +3 h and +10 h; B's Evening news at +12 h falls inside 24 hours but is
        // left out because B is not selected.
        final List<String> rangeNext24 = Arrays.asList("A", "now " + hour(-1) + " Now show", "next " + hour(1) + " Soon show", "next " + hour(3) + " Later show",
                "next " + hour(10) + " Night show", "");
        assertEquals(rangeNext24, rows());

        // Left open for two hours: a refresh lists by the time of the refresh.
        final Field calendar = ProgramsView.class.getDeclaredField("calendar");
        // Reflection reaches the list's private calendar.
        calendar.setAccessible(true);
        ((Calendar) calendar.get(activity.findViewById(R.id.main_programs_view))).add(Calendar.HOUR, -2);
        activity.onRefresh();
        load();
        // The rows are unchanged, so the refresh reset the list's clock; had it kept the time two
        // hours back, Past show (-3 h to -1 h) would count as now.
        assertEquals(rangeNext24, rows());
    }

    @Test
    public void rangeDialogStoresChoiceAndRedrawsList()
    {
        start("A,B");

        // The range dialog opens with the stored choice checked.
        click(activity.findViewById(R.id.main_range));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.range_now)).isChecked());

        // Picking an item closes the dialog and stores the range at once.
        click(dialog.findViewById(R.id.range_past));
        assertFalse(dialog.isShowing());
        assertEquals("past", App.getRange());
        // Past keeps only A's programme that ended, from -3 h to -1 h; B has none before now.
        assertEquals(Arrays.asList("A", "past " + hour(-3) + " Past show", ""), rows());

        // The activity reopens this same dialog instance, so the earlier reference still sees the
        // new choice.
        click(activity.findViewById(R.id.main_range));
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.range_past)).isChecked());
        click(dialog.findViewById(R.id.range_next_4));
        // Next 4 keeps shows starting at +1 h and +3 h and drops Night show at +10 h.
        assertEquals(Arrays.asList("A", "now " + hour(-1) + " Now show", "next " + hour(1) + " Soon show", "next " + hour(3) + " Later show", ""), rows());

        click(activity.findViewById(R.id.main_range));
        click(dialog.findViewById(R.id.range_next_24));
        // Next 24 adds Night show at +10 h and B's Evening news at +12 h; Late news at +30 h lies
        // beyond.
        assertEquals(Arrays.asList("A", "now " + hour(-1) + " Now show", "next " + hour(1) + " Soon show", "next " + hour(3) + " Later show",
                "next " + hour(10) + " Night show", "B", "next " + hour(12) + " Evening news", ""), rows());
    }

    @Test
    public void channelsDialogPutsCheckedFirstAndStoresSortedIds()
    {
        start("B");
        // B's first programme starts at +12 h, so the now range shows only the blank row.
        assertEquals(Arrays.asList(""), rows());

        click(activity.findViewById(R.id.main_channels));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ViewGroup channels = dialog.findViewById(R.id.channels_view);
        // Checked channels are listed first, so B comes before A although the guide orders them A,
        // B.
        final CheckedTextView first = (CheckedTextView) channels.getChildAt(0), second = (CheckedTextView) channels.getChildAt(1);
        assertEquals("B", first.getText().toString());
        assertTrue(first.isChecked());
        assertEquals("A", second.getText().toString());
        assertFalse(second.isChecked());

        // Each tap stores the selection at once, sorted: checking A gives "A,B", not "B,A".
        click(second);
        assertEquals("A,B", App.getChannels());
        click(first);
        assertEquals("A", App.getChannels());

        // Closing the dialog redraws the list with the new selection, A only.
        click(dialog.findViewById(R.id.channels_button));
        assertFalse(dialog.isShowing());
        assertEquals(rangeNow, rows());
    }

    @Test
    public void searchListsMatchesAndClearAndBackLeaveIt()
    {
        start("A");
        final EditText query = activity.findViewById(R.id.main_query);

        // Search mode shows the back button and hides the range button.
        click(activity.findViewById(R.id.main_search));
        assertTrue(activity.findViewById(R.id.main_back).isShown());
        assertFalse(activity.findViewById(R.id.main_range).isShown());
        // Each word matches as a substring regardless of case: "late" in "Late news", "ews" inside
        // "news". Search ignores both the selection (B is unselected) and the range (+30 h).
        search(query, "late ews");
        assertEquals(Arrays.asList("B", "next " + hour(30) + " Late news", ""), rows());

        // The first clear empties the query but stays in search mode; the second leaves search
        // mode and restores the ranged list.
        click(activity.findViewById(R.id.main_clear));
        assertEquals("", query.getText().toString());
        assertTrue(activity.findViewById(R.id.main_back).isShown());
        click(activity.findViewById(R.id.main_clear));
        assertFalse(activity.findViewById(R.id.main_back).isShown());
        assertTrue(activity.findViewById(R.id.main_search).isShown());
        assertEquals(rangeNow, rows());

        // Focusing the query also enters search mode.
        query.requestFocus();
        assertTrue(activity.findViewById(R.id.main_back).isShown());
        // "b" matches only channel B's name: the header, its two programmes and the blank row make
        // 4.
        search(query, "b");
        assertEquals(4, rows().size());
        // In search mode, back leaves search instead of finishing the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.main_search).isShown());
        assertEquals(rangeNow, rows());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchNeedsEveryWordInsideChannelOrTitle()
    {
        start("A");
        final EditText query = activity.findViewById(R.id.main_query);

        // The double space adds no empty word; "show" matches every A title and "a" matches
        // channel A, so all five are listed, the past one included.
        search(query, "show  a");
        assertEquals(Arrays.asList("A", "past " + hour(-3) + " Past show", "now " + hour(-1) + " Now show", "next " + hour(1) + " Soon show",
                "next " + hour(3) + " Later show", "next " + hour(10) + " Night show", ""), rows());
        // "ight" is in Night show, but "b" is in neither its channel A nor its title, so nothing
        // is listed: every word must match.
        search(query, "ight b");
        assertEquals(Arrays.asList(""), rows());
        // A query of spaces only gives the normal ranged list.
        search(query, "  ");
        assertEquals(rangeNow, rows());
    }

    @Test
    public void tappingProgrammeShowsItsDetails()
    {
        start("A");

        // Child 0 is the A header; child 1 is Now show.
        click(((ViewGroup) activity.findViewById(R.id.main_programs_view)).getChildAt(1));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgramDialog);
        assertTrue(dialog.isShowing());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd\nHH:mm", Locale.US).format(new Date(now - HOUR)), text(dialog, R.id.dialog_program_date));
        assertEquals("A", text(dialog, R.id.dialog_program_channel));
        assertEquals("Now show", text(dialog, R.id.dialog_program_title));
        // Guide lines carry no description, so this stays blank.
        assertEquals("", text(dialog, R.id.dialog_program_description));

        click(dialog.findViewById(R.id.dialog_program_button));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pullReloadsOnlyWhenNothingIsLoaded()
    {
        code = 500;
        start("A");
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        assertTrue(App.programs.isEmpty());

        code = 200;
        activity.onRefresh();
        load();
        // The failed first load plus this refetch make 2 requests, since nothing had been loaded.
        assertEquals(2, requests);
        assertEquals(7, App.programs.size());

        App.setRange("past");
        activity.onRefresh();
        load();
        // With programmes held, the refresh only redraws: requests stays 2 and the spinner stops.
        assertEquals(2, requests);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.main_pull_to_refresh)).isRefreshing());
        assertEquals(Arrays.asList("A", "past " + hour(-3) + " Past show", ""), rows());
    }

    @Test
    public void bannerIsAddedOncePerProcessAfterTwoSeconds() throws Exception
    {
        final Field initialized = Firebase.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Resetting the static flag lets this test take the first-start path whatever ran before
        // it.
        initialized.set(null, false);
        start("A");
        final FrameLayout ads = activity.findViewById(R.id.main_ads);
        // The banner frame stays hidden until the 2 s delay passes.
        assertEquals(View.GONE, ads.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        start("A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The flag set by the first start stays set, so the second activity's ads frame stays
        // empty.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.main_ads)).getChildCount());
    }

    private String at(int hours)
    {
        // The timestamp form the guide lines use.
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(now + hours * HOUR));
    }

    private String hour(int hours)
    {
        // The hour text that the list rows show.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(now + hours * HOUR));
    }

    private void start(String channels)
    {
        if (channels != null)
        {
            App.setChannels(channels);
        }

        // Set again for each new activity so its setup load queues in the executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        load();
    }

    private void load()
    {
        // Runs the queued fetch, then lets the main looper deliver its result to the activity.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view)
    {
        view.performClick();
        // Runs the work the click posted before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(EditText query, String text)
    {
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Draws each row of the list and reads back its text, the first text led by the state its
     * colour stands for: a channel header "A", a programme "now 12:00 Title", the blank row "".
     */
    private List<String> rows()
    {
        final ViewGroup list = activity.findViewById(R.id.main_programs_view);
        final List<String> rows = new ArrayList<>();
        final List<Integer> colors = Arrays.asList(activity.getColor(R.color.red), activity.getColor(R.color.orange), activity.getColor(R.color.green));
        final List<String> states = Arrays.asList("past ", "now ", "next ");

        for (int i = 0; i < list.getChildCount(); i++)
        {
            final StringBuilder row = new StringBuilder();
            // A Canvas subclass that records each drawText call, so no bitmap is needed.
            list.getChildAt(i).draw(new Canvas()
            {
                @Override
                public void drawText(String text, float x, float y, Paint paint)
                {
                    final int state = colors.indexOf(paint.getColor());
                    // Red, orange and green text starts the row with "past ", "now " or "next "; a
                    // colour outside the three, like a header, adds no prefix. Later texts join
                    // with spaces: orange "12:00" then "Title" gives "now 12:00 Title".
                    row.append(row.length() > 0 ? " " : state >= 0 ? states.get(state) : "").append(text);
                }
            });
            rows.add(row.toString());
        }

        return rows;
    }
}
