/*
 * Fetches a text document with one HTTP GET on a background thread and hands the status code and
 * body to a listener on the main thread. The address comes from the system property epg.server,
 * with a built-in URL as the fallback. code and data are filled in doInBackground and read in
 * onPostExecute, which AsyncTask runs only after the background work ends.
 */
package com.welleza.android.epg;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Server {

    private static final String TAG = "Server";

    /**
     * Ten seconds in milliseconds, used only as the connect timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    public static void get(final OnServerResponseListener listener) {
        @SuppressLint("StaticFieldLeak") final AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            // Stays 0, or goes back to 0, if the request or the reading of the body fails.
            int code = 0;
            final StringBuilder data = new StringBuilder();

            @Override
            protected Boolean doInBackground(String... strings) {
                HttpURLConnection connection = null;

                try {
                    final URL url = new URL(System.getProperty("epg.server", "https://script.google.com/macros/s/SCRIPT_ID_PLACEHOLDER/exec"));

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIMEOUT);

                    code = connection.getResponseCode();

                    if (code == HttpURLConnection.HTTP_OK) {
                        final InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                        String line;

                        while ((line = reader.readLine()) != null) {
                            // Each line gets a trailing newline, so a non-empty body always ends
                            // with one, whatever line endings the response used.
                            data.append(line).append("\n");
                        }

                        inputStream.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ERROR", e);

                    // A failure partway through reading still leaves the lines already appended in
                    // data, so the listener can get code 0 together with a partial body.
                    code = 0;
                }

                if (connection != null) {
                    // Runs after both success and failure, because the catch does not return.
                    connection.disconnect();
                }

                // onPostExecute ignores this value; the outcome travels in code and data.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Runs on the main thread. A failure gives code 0; a non-200 status gives an empty body.
                listener.onServerResponse(code, data.toString());
            }
        };

        // Each call builds and starts a new task, so every call makes its own request and calls
        // the listener once.
        task.execute();
    }

    public interface OnServerResponseListener {
        void onServerResponse(int code, String body);
    }
}
