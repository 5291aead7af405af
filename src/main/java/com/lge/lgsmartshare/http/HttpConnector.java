/*
 * Fetches a URL's body as text on a new thread and reports the outcome through
 * HttpConnectorDelegate. sendRequestAsync starts the thread; sendRequest checks connectivity,
 * opens the connection, requires status 200, reads the whole body and decodes it. cancel may be
 * called from another thread and works through the shared volatile flag and connection. A delegate
 * must be set before sending, since the closing call goes to it.
 */
package com.lge.lgsmartshare.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ibm.icu.text.CharsetMatch;
import com.ibm.icu.text.CharsetDetector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET of a URL's body as text, on its own thread. Exactly one delegate call ends each
 * request, on that thread: onCompleteRequest, onFailedRequest (NotConnectedInternetException,
 * StatusException for a status other than 200, or the I/O error) or, after cancel(),
 * onCanceledRequest.
 */
public class HttpConnector {
    public interface HttpConnectorDelegate {
        void onFailedRequest(HttpConnector connector, Exception error);

        void onCompleteRequest(HttpConnector connector, String response);

        void onCanceledRequest(HttpConnector connector);
    }

    private Context mContext;
    private String mUrl;
    private HttpConnectorDelegate mDelegate;

    /**
     * Written by cancel on the caller's thread and read by the request thread, hence volatile.
     */
    private volatile boolean mCanceled;
    /**
     * Published once the connection is opened, so cancel can disconnect it in the middle of the
     * request.
     */
    private volatile HttpURLConnection mConnection;

    /**
     * requestTag lets a caller tell its requests apart; this class does not read it.
     */
    public HttpConnector(Context context, String url, int requestTag) {
        mContext = context;
        mUrl = url;
    }

    public void setDelegate(HttpConnectorDelegate delegate) {
        mDelegate = delegate;
    }

    public void sendRequestAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        }).start();
    }

    /**
     * Breaks off a running request; its thread then reports onCanceledRequest.
     */
    public void cancel() {
        mCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            // Disconnecting closes the connection under the request thread, so a blocked read can
            // end early.
            connection.disconnect();
        }
    }

    private void sendRequest() {
        String response = null;
        Exception error = null;
        try {
            if (!isConnected()) {
                throw new NotConnectedInternetException();
            }
            mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            int status = mConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new StatusException(status);
            }
            byte[] body = readAll(mConnection.getInputStream());
            // Decoded only once the whole body is in memory, since charset detection needs the
            // bytes.
            response = new String(body, getCharset(mConnection.getContentType(), body));
        } catch (Exception e) {
            error = e;
        } finally {
            // Disconnects on every path, success or failure, after the body has been read.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }

        // The flag outranks the result: a request canceled after it finished still reports
        // onCanceledRequest, not its response.
        if (mCanceled) {
            mDelegate.onCanceledRequest(this);
        } else if (error != null) {
            mDelegate.onFailedRequest(this, error);
        } else {
            mDelegate.onCompleteRequest(this, response);
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            // Reads in 4 KB chunks until the end of the stream; the stream is closed even when a
            // read throws.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * The charset the server names; otherwise the one detected from the bytes (subtitle files
     * come in local encodings such as MS949), UTF-8 when nothing is detected.
     */
    private static String getCharset(String contentType, byte[] body) {
        if (contentType != null) {
            // Matches "charset=" in any case and takes the rest, so "text/plain; charset=UTF-8"
            // gives "UTF-8".
            int index = contentType.toLowerCase().indexOf("charset=");
            if (index != -1) {
                return contentType.substring(index + "charset=".length()).trim();
            }
        }
        // ICU guesses the charset from the byte patterns; no match falls back to UTF-8.
        CharsetMatch match = new CharsetDetector().setText(body).detect();
        return match != null ? match.getName() : "UTF-8";
    }
}
