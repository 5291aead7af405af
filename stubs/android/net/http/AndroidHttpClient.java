/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the platform): newInstance, execute and
 * close, handing on to Apache httpclient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = HttpClients.custom().setUserAgent(userAgent).build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // Nothing is left to release.
        }
    }
}
