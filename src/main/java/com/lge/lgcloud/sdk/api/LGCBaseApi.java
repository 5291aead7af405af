/*
 * Base class for API calls that POST form data to a cloud server and turn its XML replies into
 * typed response objects. Each request is built by generateConnector and signed in sendRequest.
 * Signing takes a first round trip to fetch the server date and computes an HMAC-SHA1 signature
 * over it. The parsed XML root is then handed by reflection to the response class's XMLElement
 * constructor. handleReponse writes login, renew and country data into the shared LGCSession and
 * may ask for one retry. Synchronous calls run on the caller's thread; asynchronous calls run on a
 * new thread tracked by tag and report to the delegate through a main-looper Handler.
 */
package com.lge.lgcloud.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lge.lgcloud.sdk.Exception.ServerCheckException;
import com.lge.lgcloud.sdk.config.LGCConfig;
import com.lge.lgcloud.sdk.encrypt.Base64Coder;
import com.lge.lgcloud.sdk.encrypt.SHA1Encrypt;
import com.lge.lgcloud.sdk.http.HttpConnector;
import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.response.member.LGCLoginResponse;
import com.lge.lgcloud.sdk.session.LGCSession;
import com.lge.lgcloud.sdk.utils.LGCApiUtils;
import com.lge.lgcloud.sdk.utils.StringUtils;
import com.lge.lgcloud.sdk.utils.Trace;
import com.lge.lgcloud.sdk.xml.XMLDocument;
import com.lge.lgcloud.sdk.xml.XMLElement;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class LGCBaseApi {
    private Context mContext;
    /**
     * Bound to the main looper, so every delegate callback and every async handleReponse call runs
     * on the UI thread, whichever worker produced the result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a request tag to the worker thread running it. A new async request with the same tag
     * cancels the old one first.
     */
    private SparseArray<Thread> mHttpThreadMap = new SparseArray<Thread>();

    protected LGCBaseApi(Context context) {
        mContext = context;
    }

    /**
     * Allows one retry. A ServerCheckException both triggers the broadcast and is rethrown, so the
     * caller still sees it. Other failures propagate unchanged.
     */
    protected LGCResponse startRequestSync(String command, HashMap<String, String> params,
            HashMap<String, String> headerParams, Class<? extends LGCResponse> responseClass)
            throws InterruptedException, ServerCheckException, Exception {
        try {
            return startRequestSync(command, params, headerParams, responseClass, true);
        } catch (ServerCheckException e) {
            handlerServerCheckException(e);
            throw e;
        }
    }

    /**
     * Returns at once; the result, error or cancellation comes later through the delegate on the
     * main thread.
     */
    protected void startRequestAsync(int requestTag, String command,
            HashMap<String, String> params, HashMap<String, String> headerParams,
            Class<? extends LGCResponse> responseClass,
            LGCApiDelegate<? extends LGCResponse> delegate) {
        startRequestAsync(requestTag, command, params, headerParams, responseClass, delegate, true);
    }

    /**
     * An unknown tag does nothing. The thread is only interrupted; if sendRequest then throws
     * InterruptedException, the delegate receives onCanceled.
     */
    public synchronized void cancelRequest(int requestTag) {
        Thread httpThread = mHttpThreadMap.get(requestTag);
        if (null != httpThread) {
            httpThread.interrupt();
            mHttpThreadMap.remove(requestTag);
        }
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    private LGCResponse generateResponse(Class responseClass, XMLElement rootElement)
            throws Exception {
        Constructor<LGCResponse> responseContructor = responseClass
                .getConstructor(XMLElement.class);
        
        return responseContructor.newInstance(rootElement);
    }

	/**
	 * Entries with an empty key or value are skipped. For example, {"a":"1","b":""} sends only
	 * a=1. The device description and the two fixed headers are added after the caller's values.
	 */
	private HttpConnector generateConnector(int requestTag, String url,
            HashMap<String, String> params, HashMap<String, String> headerParams) {
        HttpConnector connector = new HttpConnector(url, requestTag);
        connector.setMethod(HttpConnector.Method.POST);

        if (null != params) {
            Set<Map.Entry<String, String>> paramSet = params.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = paramSet.iterator(); iterator.hasNext();) {
                // An exception while reading one entry drops only that entry; the loop goes on
                // with the rest.
                try {
                    Map.Entry<String, String> paramEntry = iterator.next();
                    String key = paramEntry.getKey();
                    String value = paramEntry.getValue();
                    if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                        connector.addParam(key, value);
                    }
                } catch (Exception e) {
                }
            }
        }

        if (null != headerParams) {
            Set<Map.Entry<String, String>> paramSet = headerParams.entrySet();            
            for (Iterator<Map.Entry<String, String>> iterator = paramSet.iterator(); iterator.hasNext();) {
                Map.Entry<String, String> paramEntry = iterator.next();
                String key = paramEntry.getKey();
                String value = paramEntry.getValue();
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    connector.addHeaderParam(key, value);
                }
            }
        }

        // Sent on every request, including the date request in sendRequest.
        String deviceDescription = LGCApiUtils.getDeviceDescription(mContext);
		Trace.Error("DeviceDescription: " + deviceDescription);
		connector.addParam("device_description", deviceDescription);
        

        // The country header is read from the session when the connector is built. A retry builds
        // a new connector, so it carries any country code stored in between.
        LGCSession session = LGCSession.getInstance();
        connector.addHeaderParam("lgcloud-x-app-key", LGCConfig.getInstance(mContext).getApplicationKey());
        connector.addHeaderParam("lgcloud-country", session.getCountryCode(mContext));
        return connector;
    }

    /**
     * Fetches the server time, signs the request with it and sends the request.
     * 
     * @param connector
     * @return parsed root element of the response
     * @throws InterruptedException
     * @throws ServerCheckException
     * @throws Exception
     */
    private XMLElement sendRequest(HttpConnector connector) throws InterruptedException,
            ServerCheckException, Exception {
        // The date request uses tag -1 and no caller params, but still gets the device description
        // and the fixed headers from generateConnector.
        LGCConfig config = LGCConfig.getInstance(mContext);
        String url = config.getServerUrl(mContext) + "datetime/";
        HttpConnector signatureConnector = generateConnector(-1, url, null, null);

		String dateResponse = signatureConnector.sendRequestSync();
        XMLDocument document = new XMLDocument(dateResponse);
        XMLElement rootElement = document.parse();

        // Only the first character of the status attribute is checked. Anything not starting with
        // "1" throws before the real request is sent.
        String status = rootElement.getAttribute("status").substring(0, 1);
        if ("1".equals(status)) {
            int size = rootElement.getChildSize();
            for (int i = 0; i < size; i++) {
                XMLElement childElement = rootElement.getChild(i);
                String nameAttribute = childElement.getAttribute("name");
                // If no child is named date, the loop ends without adding either header, and the
                // request below still goes out.
                if ("date".equalsIgnoreCase(nameAttribute)) {
                    String date = childElement.getAttribute("value");
                    String fullURL = connector.getFullURL();
					// The signed text is the API part of the full URL, a newline, then the server
					// date. It is HMAC-SHA1'd with the secret key, Base64 encoded, and has line
					// breaks removed so the header value is one line.
					String signedString = LGCApiUtils.getApiFromUrl(fullURL) + "\n" + date;
                    byte[] encrypt = SHA1Encrypt.toHMac(signedString, config.getSecretKey());
                    String signature = Base64Coder.encodeLines(encrypt).replaceAll("\\n", "");
                    connector.addHeaderParam("lgcloud-x-signature", signature);
                    // The date header carries the exact value that was signed.
                    connector.addHeaderParam("date", date);	    		
                    break;
                }
            }
        } else {
            throw new Exception("Failed get server time");
        }
        
        // Second round trip: the real request, now carrying the signature headers.
        String response = connector.sendRequestSync();
        document = new XMLDocument(response);
        return document.parse();
    }

    /**
     * The recursive call passes canRetry false, so one call sends at most two signed requests,
     * each preceded by its own date request.
     */
    @SuppressWarnings("rawtypes")
	private LGCResponse startRequestSync(String command, HashMap<String, String> params,
            HashMap<String, String> headerParams, Class responseClass, boolean canRetry)
            throws InterruptedException, Exception {
        // The URL is resolved on each call. After handleReponse stores a new country code, the
        // retry goes to that country's region host, unless a fixed HostUrl is configured.
        String url = LGCConfig.getInstance(mContext).getServerUrl(mContext) + command;
        HttpConnector connector = generateConnector(-1, url, params, headerParams);
        XMLElement rootElement = sendRequest(connector);
        LGCResponse response = generateResponse(responseClass, rootElement);
        if (handleReponse(command, response, canRetry)) {
            response = startRequestSync(command, params, headerParams, responseClass, false);
        }
        
        return response;
    }

    /**
     * Synchronized with cancelRequest, so cancelling the previous thread and registering the new
     * one under requestTag happen under the same lock.
     */
    @SuppressWarnings("rawtypes")
	private synchronized void startRequestAsync(final int requestTag, final String command,
            final HashMap<String, String> params, final HashMap<String, String> headerParams,
            final Class responseClass, final LGCApiDelegate delegate, final boolean canRetry) {
        cancelRequest(requestTag);
        String url = LGCConfig.getInstance(mContext).getServerUrl(mContext) + command;
        // Built on the calling thread, so the session country is read now, before the worker
        // starts.
        final HttpConnector connector = generateConnector(requestTag, url, params, headerParams);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both network round trips and XML parsing run on the worker thread.
                    XMLElement rootElement = sendRequest(connector);
                    final LGCResponse response = generateResponse(responseClass, rootElement);
                    // handleReponse runs on the main thread, so session writes from replies happen
                    // there. A retry re-enters startRequestAsync from the main thread and starts a
                    // fresh worker under the same tag.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (handleReponse(command, response, canRetry)) {
                                    startRequestAsync(requestTag, command, params, headerParams,
                                            responseClass, delegate, false);
                                } else {
                                    // An exception thrown by the delegate's own onResponse is
                                    // reported to that delegate's onError.
                                    try {
                                        if (null != delegate) {
                                            delegate.onResponse(requestTag, response);
                                        }
                                    } catch (Exception e) {
                                        if (null != delegate) {
                                            delegate.onError(requestTag, e);
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                                if (null != delegate) {
                                    delegate.onCanceled(requestTag);
                                }
                            }
                        }
                    });
                } catch (final InterruptedException e) {
                    // Raised when cancelRequest interrupts the worker during sendRequest; reported
                    // as onCanceled on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != delegate) {
                                delegate.onCanceled(requestTag);
                            }
                        }
                    });
                } catch (final ServerCheckException e) {
                    // The broadcast is sent from the worker thread before onError is posted.
                    handlerServerCheckException(e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != delegate) {
                                delegate.onError(requestTag, e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != delegate) {
                                delegate.onError(requestTag, e);
                            }
                        }
                    });
                }
            }
        });
        // Registered before start, while the lock is held, so a cancelRequest for this tag can
        // always find the thread.
        mHttpThreadMap.put(requestTag, thread);
        thread.start();
    }

    /**
     * For a login response, stores its information in the session. For a
     * successful renew, updates the renew time. If the server reports a
     * different country code, stores it and returns true when canRetry is
     * true. If the response says the session expired, clears the session.
     * 
     * @param command
     * @param response
     * @param canRetry whether the request may be sent again
     * @return whether the request should be retried
     * @throws InterruptedException
     */
    private boolean handleReponse(String command, LGCResponse response, boolean canRetry)
            throws InterruptedException {
        // Becomes true only for the country-mismatch error code below, and only when canRetry is
        // true.
        boolean retry = false;
        LGCSession session = LGCSession.getInstance();
        // The command is matched case-insensitively. A login reply must be an LGCLoginResponse, or
        // the cast throws ClassCastException.
        if ("login/".equalsIgnoreCase(command)) {
            LGCLoginResponse loginResponse = (LGCLoginResponse) response;

            String sessionKey = loginResponse.getSessionKey();
            String countryCode = loginResponse.getCountryCode();
            String memberNum = loginResponse.getMbrNum();
            String serviceName = loginResponse.getServiceName();
            String serviceUrl = loginResponse.getServiceUrl();
            String email = loginResponse.getEmail();
            Date joinDate = loginResponse.getJoinDate();
            int lgCloudTermsAgreed = loginResponse.getLgCloudTermsAgreed();
            boolean isClsAgYn = loginResponse.isClsAgrYn(); 
            // This block runs before success is checked, so login time, renew time and terms flags
            // are written for any login reply.
            long loginTime = System.currentTimeMillis();
            session.setLoginTime(mContext, loginTime);
            session.setRenewTime(mContext, loginTime);
            session.setAgreeCloudTerms(mContext, lgCloudTermsAgreed != 0);
            session.setAgreeAccountTerms(mContext, isClsAgYn);

            // Empty fields leave the values already stored in the session unchanged.
            if (!TextUtils.isEmpty(memberNum)) {
                session.setMemberNum(mContext, memberNum);
            }
            if (!TextUtils.isEmpty(sessionKey)) {
                session.setSessionKey(mContext, sessionKey, true);
            }
            if (!TextUtils.isEmpty(countryCode)) {
                session.setCountryCode(mContext, countryCode);
            }
            if (!TextUtils.isEmpty(serviceName)) {
                session.setServiceName(mContext, serviceName);
            }
            if (!TextUtils.isEmpty(serviceUrl)) {
                session.setServiceUrl(mContext, serviceUrl);
            }
            if (!TextUtils.isEmpty(email)) {
                session.setEmail(mContext, email);
            }
            if (joinDate != null) {
                session.setJoinDate(mContext, joinDate);
            }
        }

        // A successful renew only refreshes the renew time; other successful commands change
        // nothing here.
        if (response.isSuccess()) {
            if ("renew/".equalsIgnoreCase(command)) {
                session.setRenewTime(mContext, System.currentTimeMillis());
            }
        } else {
            String message = response.getMessage();
            String messageDetail = response.getMessageDetail();
            String sspErrorCode = response.getSSPErrorCode();

            // The server's country code is stored, so getServerUrl may pick a different region
            // host on the retry.
            if ("USR.2410".equalsIgnoreCase(sspErrorCode)) {
                session.setCountryCode(mContext, response.getCountryCode());
                if (canRetry) {
                    retry = true;
                }
            } else if ((message != null && message.toLowerCase().contains("expire"))
                    || (messageDetail != null && messageDetail.toLowerCase().contains("expire"))) {
                // Any message or detail containing "expire" in any letter case, such as "Session
                // Expired", clears the whole session.
                LGCSession.getInstance().clearSession(mContext);
            }
        }
        return retry;
    }

    /**
     * Sends an app-wide broadcast whose long extra carries the end time taken from the exception.
     */
    private void handlerServerCheckException(ServerCheckException e) {
        Intent intent = new Intent("com.lge.lgcloud.sdk.action.SERVER_CHECK");
        intent.putExtra("BUNDLE_LONG_TIME", e.getEndTime());
        mContext.sendBroadcast(intent);
    }

    /**
     * Every callback arrives on the main thread. An exception thrown from onResponse is passed
     * back to onError with the same tag.
     */
    public interface LGCApiDelegate<Response extends LGCResponse> {
        public void onResponse(int requestTag, Response response) throws Exception;

        public void onCanceled(int requestTag);

        public void onError(int requestTag, Exception e);
    }
}
