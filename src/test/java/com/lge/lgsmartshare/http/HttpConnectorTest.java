/*
 * Runs HttpConnector against a local JDK HttpServer on a free port. It checks which delegate
 * callback each outcome produces: a body, a non-200 status, no active network, or a cancel.
 * Callbacks arrive on another thread and reach the test through a blocking queue polled with a
 * timeout. The slow path uses two latches, so the test can cancel exactly while the server is
 * holding a request open.
 */
package com.lge.lgsmartshare.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpConnectorTest {
    /**
     * Created fresh for each test in startServer and stopped in stopServer.
     */
    private HttpServer mServer;
    /**
     * Counted down by the slow handler once the request has reached the server.
     */
    private final CountDownLatch mRequestArrived = new CountDownLatch(1);
    /**
     * Holds the slow handler's response until the test, or stopServer, counts it down.
     */
    private final CountDownLatch mReleaseResponse = new CountDownLatch(1);
    /** The delegate's single call, as "complete:body", "failed:exception" or "canceled". */
    private final BlockingQueue<Object> mResults = new ArrayBlockingQueue<>(2);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which request reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/subtitle.srt", exchange -> {
            byte[] body = "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // The declared length equals the body's byte count, so the whole text is sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.createContext("/missing.srt", exchange -> {
            // Length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mServer.createContext("/slow.srt", exchange -> {
            mRequestArrived.countDown();
            try {
                // Waits for the release for at most five seconds, then answers 200 with no body.
                mReleaseResponse.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The test is ending.
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // Releases a slow handler that is still waiting, so its thread is not left blocked once
        // the server stops.
        mReleaseResponse.countDown();
        mServer.stop(0);
    }

    private HttpConnector request(String path) {
        HttpConnector connector = new HttpConnector(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + mServer.getAddress().getPort() + path, 0);
        connector.setDelegate(new HttpConnector.HttpConnectorDelegate() {
            public void onFailedRequest(HttpConnector c, Exception error) { mResults.add(error); }
            public void onCompleteRequest(HttpConnector c, String response) { mResults.add("complete:" + response); }
            public void onCanceledRequest(HttpConnector c) { mResults.add("canceled"); }
        });
        // The request runs asynchronously; its outcome arrives only through mResults.
        connector.sendRequestAsync();
        return connector;
    }

    @Test
    public void bodyReachesOnCompleteRequest() throws Exception {
        request("/subtitle.srt");
        // The body arrives unchanged, newlines included, after the "complete:" prefix.
        assertEquals("complete:1\n00:00:01,000 --> 00:00:02,000\nHello\n", mResults.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void statusOtherThan200FailsWithStatusException() throws Exception {
        request("/missing.srt");
        Object result = mResults.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof StatusException);
        // The 404 from /missing.srt reaches onFailedRequest as a StatusException carrying 404.
        assertEquals(404, ((StatusException) result).getStatus());
    }

    @Test
    public void withoutNetworkItFailsWithNotConnectedInternetException() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the delegate gets NotConnectedInternetException instead of a
        // response.
        shadowOf(cm).setActiveNetworkInfo(null);
        request("/subtitle.srt");
        Object result = mResults.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof NotConnectedInternetException);
    }

    @Test
    public void cancelEndsInOnCanceledRequestOnly() throws Exception {
        HttpConnector connector = request("/slow.srt");
        // Waits until the server holds the request, so the cancel hits a request in flight.
        assertTrue(mRequestArrived.await(5, TimeUnit.SECONDS));
        connector.cancel();
        // The response is released only after cancel, to check that the late reply does not
        // produce a complete call.
        mReleaseResponse.countDown();
        assertEquals("canceled", mResults.poll(5, TimeUnit.SECONDS));
        // A second poll that finds nothing within 300 ms shows that cancel produced exactly one
        // callback.
        assertEquals(null, mResults.poll(300, TimeUnit.MILLISECONDS));
    }
}
