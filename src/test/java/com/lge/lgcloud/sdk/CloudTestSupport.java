/*
 * Test helpers shared by the SDK tests. They read the port from the HostUrl meta-data in the app
 * manifest, so CloudServer listens where the SDK will connect, and they turn callback-style SDK
 * calls into blocking ones. call hands a Result delegate to the request, then idles the
 * Robolectric main looper until one of the three callbacks sets done, because those callbacks are
 * posted to that looper and never run otherwise. response builds on call and fails when no
 * response arrived.
 */
package com.lge.lgcloud.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lge.lgcloud.sdk.api.LGCBaseApi;
import com.lge.lgcloud.sdk.response.LGCResponse;

import java.net.URI;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/**
 * Starts the cloud stand-in where the app's HostUrl setting points, and waits for the SDK's
 * asynchronous calls (their callbacks come on the main looper).
 */
public class CloudTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static int configuredPort() throws Exception {
        Context context = context();
        String hostUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("com.lge.lgcloud.sdk.HostUrl");
        return URI.create(hostUrl).getPort();
    }

    public static CloudServer startServer(String version, String storeUrl) throws Exception {
        return CloudServer.start(configuredPort(), version, storeUrl);
    }

    /** Runs an asynchronous SDK call and waits for its callback. */
    @SuppressWarnings("rawtypes")
    public static Result call(Consumer<LGCBaseApi.LGCApiDelegate> request) {
        Result result = new Result();
        request.accept(result);
        // Twenty seconds of wall-clock time, not looper time: the SDK's network work runs on other
        // threads, so idling the looper alone cannot speed it up.
        long end = System.currentTimeMillis() + 20000;
        while (!result.done && System.currentTimeMillis() < end) {
            // Runs whatever callbacks the SDK has posted to the main looper so far; Thread.yield
            // gives the worker threads a chance between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (!result.done) {
            throw new AssertionError("no callback");
        }
        return result;
    }

    /** The response, failing the test when the call ended in an error or was canceled. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <R extends LGCResponse> R response(Consumer<LGCBaseApi.LGCApiDelegate> request) {
        Result result = call(request);
        // Both an error and a cancel leave response null; after a cancel the AssertionError has a
        // null cause, because error was never set.
        if (result.response == null) {
            throw new AssertionError("no response", result.error);
        }
        // Unchecked cast: the caller's target type decides R, so a mismatch surfaces as a
        // ClassCastException at the call site.
        return (R) result.response;
    }

    /**
     * Each callback stores its outcome before setting the volatile done, so a thread that sees
     * done true also sees the stored response, error or canceled flag.
     */
    public static class Result implements LGCBaseApi.LGCApiDelegate<LGCResponse> {
        public volatile boolean done;
        public LGCResponse response;
        public Exception error;
        public boolean canceled;

        @Override
        public void onResponse(int requestTag, LGCResponse response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onCanceled(int requestTag) {
            canceled = true;
            done = true;
        }

        @Override
        public void onError(int requestTag, Exception e) {
            error = e;
            done = true;
        }
    }
}
