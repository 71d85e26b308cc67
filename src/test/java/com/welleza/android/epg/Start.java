package com.welleza.android.epg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, against the guide server named by -Depg.server, and
 * saves the screen and the dialog that is showing as PNG files. Surefire leaves it out of the
 * plain test run; run it with: mvn -B test -Dtest=Start -Depg.server=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        final SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.main_pull_to_refresh);

        // The load ends within the server's 10 s connect timeout, so 20 s is enough.
        for (int i = 0; i < 200 && pullToRefresh.isRefreshing(); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Lets the banner's 2 s delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(activity.getWindow().getDecorView(), "target/screen.png");

        final Dialog dialog = ShadowDialog.getLatestDialog();

        if (dialog != null && dialog.isShowing())
        {
            save(dialog.getWindow().getDecorView(), "target/dialog.png");
        }
    }

    private static void save(View view, String path) throws IOException
    {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        try (FileOutputStream out = new FileOutputStream(path))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Saved " + new File(path).getAbsolutePath());
    }
}
