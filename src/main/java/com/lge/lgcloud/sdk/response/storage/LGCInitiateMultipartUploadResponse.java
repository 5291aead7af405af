/*
 * Adds the upload id to the common reply fields; LGCStorageApi sends it back as upload_id with
 * every later call of the same upload.
 */
package com.lge.lgcloud.sdk.response.storage;

import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

/**
 * Reply of initiate_multipart_upload/: the id the parts of one upload are sent under.
 */
public class LGCInitiateMultipartUploadResponse extends LGCResponse {
    private String mUploadId;

    public LGCInitiateMultipartUploadResponse(XMLElement response) {
        super(response);
        mUploadId = response.getAttribute("upload_id");
    }

    public String getUploadId() {
        return mUploadId;
    }
}
