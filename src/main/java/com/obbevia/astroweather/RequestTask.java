/*
 * Performs one HTTP GET on a background thread and hands the body text to a listener on the UI
 * thread. doInBackground takes the URL as the first execute argument, reads the whole response and
 * returns it. onPostExecute then passes that string, or null after a network failure, to the
 * listener. The listener must be set before the task finishes, since onPostExecute calls it
 * without a check.
 */
package com.obbevia.astroweather;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class RequestTask extends AsyncTask<String, String, String> {

    Listener listener;
    String myUrl;

    public void setOnRequestTaskResponseListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... uri) {
        Log.i("JSON", "CONECTACNDO...");
        // Only the first argument is used; any further strings passed to execute are ignored.
        myUrl = uri[0];
        URL url;
        String response = null;
        try {
            url = new URL(uri[0]);
        } catch (MalformedURLException e) {
            // A malformed URL is not caught by the block below, so it ends the background work
            // with an exception instead of producing a null response.
            throw new IllegalArgumentException("invalid url: " + uri);
        }

        HttpURLConnection urlConnection = null;

        try {
            Log.i("JSON", "PIDIENDO...");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // getResponseCode sends the request. Any code other than 200, such as 404, becomes an
            // IOException, so the catch below leaves response null.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + responseCode);
                }

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                Log.i("JSON", "RECIBIENDO....");
                // readLine strips line terminators, so each line gets "\n" added back; a body with
                // any lines therefore always ends in a newline.
                builder.append(line + "\n");
            }

            response = builder.toString();

        } catch (MalformedURLException e) {
            // handle invalid URL
            e.printStackTrace();
        } catch (ProtocolException e) {
            // handle invalid Protocol
            e.printStackTrace();
        } catch (IOException e) {
                // handle I/O error
                e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            urlConnection.disconnect();
        }

        // A null value here means the request failed; the caught exceptions are only printed.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onResponse(result);
    }
}
