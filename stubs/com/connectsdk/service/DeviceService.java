/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One service of a TV. Commands go to the TV one at a time on a worker thread, in the order they
 * were given, and their answers come back on the main thread.
 */
public class DeviceService {
    /**
     * PairingType has no constants in this stub, unlike the Connect SDK, where it lists pairing
     * modes such as NONE and PIN_CODE.
     */
    public enum PairingType {
    }

    private static final int TIMEOUT = 10 * 1000;

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DeviceService");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
    }

    /** Makes a service of the given class, which has a (ServiceDescription, ServiceConfig) constructor. */
    public static DeviceService getService(Class<? extends DeviceService> serviceClass,
            ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        try {
            return serviceClass.getConstructor(ServiceDescription.class, ServiceConfig.class)
                    .newInstance(serviceDescription, serviceConfig);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    /** Called when the device disconnects; ends whatever the service keeps running. */
    public void disconnect() {
    }

    protected interface Command<T> {
        T run() throws Exception;
    }

    /** Runs command on the worker thread and hands its result or failure to listener (may be null) on the main thread. */
    protected static <T> void send(final Command<T> command, final ResponseListener<T> listener) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                ServiceCommandError error = null;
                try {
                    result = command.run();
                } catch (Exception e) {
                    error = new ServiceCommandError(e.toString());
                }
                if (listener == null) {
                    return;
                }
                final T answer = result;
                final ServiceCommandError failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(answer);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        });
    }

    /** HTTP POST; returns the response body, or throws when the answer is not 2xx. */
    protected static String post(String url, String contentType, String soapAction, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (soapAction != null) {
                conn.setRequestProperty("SOAPACTION", soapAction);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
