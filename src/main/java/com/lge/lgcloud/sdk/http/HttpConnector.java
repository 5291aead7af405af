/*
 * Collects the URL, parameters, headers and an optional entity for one request, then
 * sendRequestSync performs it as a blocking POST on the calling thread. One ordered parameter list
 * feeds both the form body and getFullURL, so a signature computed over the full URL matches what
 * is sent. The calling thread's interrupt flag is checked before connecting, after the status
 * arrives and between read chunks. The setters must all be called before sendRequestSync, which
 * reads the fields as it builds the connection.
 */
package com.lge.lgcloud.sdk.http;

import com.lge.lgcloud.sdk.Exception.ServerCheckException;
import com.lge.lgcloud.sdk.utils.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

/**
 * One HTTP request. Parameters are form-encoded in the body, unless an entity is set, which is
 * then sent as the body instead (file uploads). getFullURL gives the URL with the parameters as a
 * query, which is what the API's request signature is computed over.
 */
public class HttpConnector {

    /**
     * POST is the only value, so every request goes out as a POST with a body.
     */
    public enum Method {
        POST
    }

    /**
     * Milliseconds, used as both the connect and the read timeout; a read that stalls for 30
     * seconds ends the request with an IOException.
     */
    private static final int TIMEOUT = 30000;

    private String mUrl;
    private int mRequestTag;
    private Method mMethod = Method.POST;
    /**
     * Name and value pairs in a list, so their order is kept and a name may repeat; the body and
     * the query are both built in this order.
     */
    private ArrayList<String[]> mParams = new ArrayList<String[]>();
    private ArrayList<String[]> mHeaders = new ArrayList<String[]>();
    private HttpEntity mEntity;

    public HttpConnector(String url, int requestTag) {
        mUrl = url;
        mRequestTag = requestTag;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public void setEntity(HttpEntity entity) {
        mEntity = entity;
    }

    public void addParam(String name, String value) {
        mParams.add(new String[] {
                name, value
        });
    }

    /**
     * A header whose value is null is not sent.
     */
    public void addHeaderParam(String name, String value) {
        mHeaders.add(new String[] {
                name, value
        });
    }

    public String getFullURL() {
        String query = getQuery();
        // Without parameters the bare URL is returned, with no trailing "?".
        return query.length() == 0 ? mUrl : mUrl + "?" + query;
    }

    private String getQuery() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] param : mParams) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder uses form encoding, so a space becomes "+" and "a&b" becomes "a%26b";
                // "&" goes only between pairs.
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * Sends the request and returns the reply's body as text.
     * 
     * @throws InterruptedException when the thread is interrupted before or during the exchange
     * @throws ServerCheckException when the server answers 503 (maintenance)
     * @throws IOException when the server cannot be reached or answers another error
     */
    public String sendRequestSync() throws InterruptedException, ServerCheckException,
            IOException {
        // Checked before any connection is opened, so a thread interrupted beforehand never
        // contacts the server.
        checkInterrupted();
        Trace.Debug("HttpConnector[" + mRequestTag + "] " + mMethod + " " + mUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(mMethod.name());
            for (String[] header : mHeaders) {
                if (header[1] != null) {
                    connection.addRequestProperty(header[0], header[1]);
                }
            }
            // Needed because a body is always written, from the entity or from the parameters.
            connection.setDoOutput(true);
            if (mEntity != null) {
                // Streams with the declared length instead of buffering the whole entity in
                // memory; writeTo must produce exactly that many bytes.
                connection.setFixedLengthStreamingMode(mEntity.getContentLength());
                connection.setRequestProperty("Content-Type", mEntity.getContentType().getValue());
                OutputStream out = connection.getOutputStream();
                mEntity.writeTo(out);
                out.close();
            } else {
                // This is the same text getQuery gives getFullURL, so the body carries exactly the
                // signed parameters.
                byte[] body = getQuery().getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Checked again once the status is in, so an interrupt during the exchange drops the
            // reply.
            checkInterrupted();
            if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                // getHeaderFieldDate parses an HTTP date into epoch milliseconds and gives 0 when
                // the header is absent or not a date, such as a plain number of seconds.
                throw new ServerCheckException(connection.getHeaderFieldDate("Retry-After", 0));
            }
            // Any other status, a 201 or 204 included, is treated as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + mUrl);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                // Checked for each chunk of up to 8192 bytes, so a long reply stops soon after a
                // cancel.
                checkInterrupted();
                reply.write(buffer, 0, read);
            }
            in.close();
            // The reply is always decoded as UTF-8, whatever charset it names.
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The interrupt flag is left set, so later steps of the same request see it too.
     */
    private void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Request " + mRequestTag + " canceled");
        }
    }
}
