/*
 * Builds the form parameters for each storage call and sends it synchronously through LGCBaseApi,
 * so every method blocks the calling thread and can throw InterruptedException or
 * ServerCheckException. Every parameter map starts from newParams, which reads the current session
 * key from LGCSession. A whole file takes poster, then loaded. An upload in parts takes initiate,
 * then one upload_part_sign per part, then the complete sign, then loaded; each later step needs
 * the upload id returned by the first. list_parts reports whether an upload id is still open, and
 * downloads need only getter.
 */
package com.lge.lgcloud.sdk.api;

import android.content.Context;

import com.lge.lgcloud.sdk.Exception.ServerCheckException;
import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.response.storage.LGCGetterResponse;
import com.lge.lgcloud.sdk.response.storage.LGCInitiateMultipartUploadResponse;
import com.lge.lgcloud.sdk.response.storage.LGCPosterResponse;
import com.lge.lgcloud.sdk.session.LGCSession;

import java.util.HashMap;

/**
 * Storage calls of the signed-in member, used by LGCUploader, LGCDownloader and the upload
 * manager. Every call sends the session key and the storage path.
 */
public class LGCStorageApi extends LGCBaseApi {

    /**
     * Kept so that newParams reads the session key at every call; a key stored after this object
     * was built is still used.
     */
    private Context mContext;

    public LGCStorageApi(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Base map of every call: the session key as stored right now, and the storage path. Each call
     * gets a new map, and callers put their extra fields into it.
     */
    private HashMap<String, String> newParams(String path) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Null when no key is stored, since getSessionKey has no other default.
        params.put("session_key", LGCSession.getInstance().getSessionKey(mContext));
        params.put("path", path);
        return params;
    }

    /**
     * Shared by poster and initiate_multipart_upload, which take the same fields. Booleans go as
     * "true" or "false" and the size as a decimal count, e.g. 2048 for a 2 MB file given in
     * kilobytes.
     */
    private HashMap<String, String> newUploadParams(String path, boolean multipart, long sizeKB,
            boolean overwrite, boolean shared) {
        HashMap<String, String> params = newParams(path);
        params.put("multipart", String.valueOf(multipart));
        params.put("size", String.valueOf(sizeKB));
        params.put("overwrite", String.valueOf(overwrite));
        params.put("shared", String.valueOf(shared));
        return params;
    }

    /**
     * Asks for the URL the stored file is downloaded from.
     */
    public LGCGetterResponse getterSync(String path, boolean shared)
            throws InterruptedException, ServerCheckException, Exception {
        HashMap<String, String> params = newParams(path);
        params.put("shared", String.valueOf(shared));
        return (LGCGetterResponse) startRequestSync("getter/", params, null, LGCGetterResponse.class);
    }

    /**
     * Asks for the URL and form fields a whole file (sizeKB kilobytes) is posted with.
     */
    public LGCPosterResponse posterSync(String path, boolean multipart, long sizeKB,
            boolean overwrite, boolean shared)
            throws InterruptedException, ServerCheckException, Exception {
        // Sends the same parameters as initiateMultipartUploadSync; only the path of the call
        // differs, and the reply is read as URL plus form fields.
        return (LGCPosterResponse) startRequestSync("poster/",
                newUploadParams(path, multipart, sizeKB, overwrite, shared), null,
                LGCPosterResponse.class);
    }

    /**
     * Starts an upload in parts and returns its upload id.
     */
    public LGCInitiateMultipartUploadResponse initiateMultipartUploadSync(String path,
            boolean multipart, long sizeKB, boolean overwrite, boolean shared)
            throws InterruptedException, ServerCheckException, Exception {
        // The upload id in the reply comes only from this call, and listParts, uploadPartSign and
        // completeMultipartUploadSign all need it.
        return (LGCInitiateMultipartUploadResponse) startRequestSync("initiate_multipart_upload/",
                newUploadParams(path, multipart, sizeKB, overwrite, shared), null,
                LGCInitiateMultipartUploadResponse.class);
    }

    /**
     * Succeeds while the upload in parts is still open on the server.
     */
    public LGCResponse listPartsSync(String path, String uploadId)
            throws InterruptedException, ServerCheckException, Exception {
        HashMap<String, String> params = newParams(path);
        params.put("upload_id", uploadId);
        return startRequestSync("list_parts/", params, null, LGCResponse.class);
    }

    /**
     * Asks for the URL and form fields one part (numbered from 1) is posted with.
     */
    public LGCPosterResponse uploadPartSignSync(String path, String uploadId, int partNumber)
            throws InterruptedException, ServerCheckException, Exception {
        HashMap<String, String> params = newParams(path);
        params.put("upload_id", uploadId);
        // Written in decimal, so the third part goes as "3"; the first part is 1, not 0.
        params.put("part_number", String.valueOf(partNumber));
        return (LGCPosterResponse) startRequestSync("upload_part_sign/", params, null,
                LGCPosterResponse.class);
    }

    /**
     * Asks for the URL and form fields that join the uploaded parts into the file.
     */
    public LGCPosterResponse completeMultipartUploadSignSync(String path, String uploadId)
            throws InterruptedException, ServerCheckException, Exception {
        HashMap<String, String> params = newParams(path);
        params.put("upload_id", uploadId);
        return (LGCPosterResponse) startRequestSync("complete_multipart_upload_sign/", params,
                null, LGCPosterResponse.class);
    }

    /**
     * Confirms that the file has been transferred; the server then lists it.
     */
    public LGCResponse loadedSync(String path, long time)
            throws InterruptedException, ServerCheckException, Exception {
        HashMap<String, String> params = newParams(path);
        // The time is taken in milliseconds and sent in whole seconds; the division truncates, so
        // 1500999 becomes "1500".
        params.put("modtime", String.valueOf(time / 1000));
        return startRequestSync("loaded/", params, null, LGCResponse.class);
    }
}
