/*
 * Checks LGCCommonApi.upgradeAsync against three server states. In the first, CloudServer answers
 * with a configured version and store URL; in the second, nothing listens on the configured port;
 * in the third, a bare HTTP server answers every request with 503. Each test waits for the
 * callback through CloudTestSupport and asserts on the response fields or on the kind of error
 * delivered.
 */
package com.lge.lgcloud.sdk.api;

import static com.lge.lgcloud.sdk.CloudTestSupport.call;
import static com.lge.lgcloud.sdk.CloudTestSupport.configuredPort;
import static com.lge.lgcloud.sdk.CloudTestSupport.context;
import static com.lge.lgcloud.sdk.CloudTestSupport.response;
import static com.lge.lgcloud.sdk.CloudTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lge.lgcloud.sdk.CloudTestSupport;
import com.lge.lgcloud.sdk.Exception.ServerCheckException;
import com.lge.lgcloud.sdk.response.common.LGCUpgradeResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LGCCommonApiTest {

    @Test
    public void upgradeAsyncDeliversTheServersNewestVersion() throws Exception {
        // The version and URL passed here are exactly what the upgrade response must carry back.
        CloudServer server = startServer("1.1.5b", "market://details?id=com.lge.lgsmartshare");
        try {
            LGCUpgradeResponse upgrade = response(d -> new LGCCommonApi(context()).upgradeAsync(1, d));
            assertTrue(upgrade.isSuccess());
            assertEquals("1.1.5b", upgrade.getUpgradeVersion());
            assertEquals("market://details?id=com.lge.lgsmartshare", upgrade.getUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void upgradeAsyncReportsAnErrorWhenTheServerIsDown() {
        // No server is started, so the connection to the configured port fails; call is used
        // instead of response because an error, not a response, is the expected outcome.
        CloudTestSupport.Result result =
                call(d -> new LGCCommonApi(context()).upgradeAsync(1, d));
        assertNull(result.response);
        assertNotNull(result.error);
    }

    @Test
    public void upgradeAsyncReportsAnErrorWhileTheServerIsUnderMaintenance() throws Exception {
        // Binds the same port the SDK reads from its HostUrl setting, so the upgrade request lands
        // on this handler.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", configuredPort()), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no body; the assertion below requires the SDK to
            // report this status as a ServerCheckException.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            CloudTestSupport.Result result =
                    call(d -> new LGCCommonApi(context()).upgradeAsync(1, d));
            assertTrue(result.error instanceof ServerCheckException);
        } finally {
            // A delay of 0 stops the server at once, freeing the port for the next test.
            server.stop(0);
        }
    }
}
