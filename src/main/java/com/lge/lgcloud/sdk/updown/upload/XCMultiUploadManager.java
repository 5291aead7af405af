/*
 * Drives uploads on the shared transfer workers, choosing per file between one whole-file
 * multipart POST and a resumable part-by-part upload signed through LGCStorageApi. transfer
 * reports START, asks the delegate to prepare the data, then posts; the signed form of post turns
 * a sign reply into a URL and form fields, and the plain form builds the multipart body with the
 * file bytes and sends it synchronously. start(Context) must run first, because it creates the
 * storage API that the part path calls.
 */
package com.lge.lgcloud.sdk.updown.upload;

import android.content.Context;

import com.lge.lgcloud.sdk.api.LGCStorageApi;
import com.lge.lgcloud.sdk.constSet.LGCConstSet;
import com.lge.lgcloud.sdk.data.LGCPosterData;
import com.lge.lgcloud.sdk.http.HttpConnector;
import com.lge.lgcloud.sdk.response.storage.LGCPosterResponse;
import com.lge.lgcloud.sdk.updown.XCMultiTransferManager;
import com.lge.lgcloud.sdk.updown.upload.data.XCProgressMultipartEntity;
import com.lge.lgcloud.sdk.updown.upload.data.XCUploadData;
import com.lge.lgcloud.sdk.updown.upload.data.XCUploadEnum.XCUploadState;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Uploads files with up to maxCount at a time. A file with a URL is posted whole (multipart form,
 * the file in its field). A file without one is sent in parts under its upload id: each part is
 * posted to the URL upload_part_sign/ gives, then complete_multipart_upload_sign/ gives the URL
 * that joins them.
 */
public class XCMultiUploadManager extends XCMultiTransferManager<XCUploadData> {

    private XCMultiUploadDelegate mDelegate;
    private LGCStorageApi mStorageApi;

    public XCMultiUploadManager(XCMultiUploadDelegate delegate, int maxCount) {
        super(maxCount);
        mDelegate = delegate;
    }

    public void start(Context context) {
        mStorageApi = new LGCStorageApi(context);
        startWorkers();
    }

    public boolean isUploading() {
        return isRunning();
    }

    @Override
    protected String getKey(XCUploadData data) {
        return data.getKey();
    }

    @Override
    protected void onReady(String key) {
        mDelegate.onChangeState(key, XCUploadState.READY);
    }

    @Override
    protected void onCanceled(String key) {
        mDelegate.onChangeState(key, XCUploadState.CANCEL);
    }

    @Override
    protected void onFailed(String key, Exception e) {
        mDelegate.onFailUpload(key, e);
        mDelegate.onChangeState(key, XCUploadState.FAIL);
    }

    @Override
    protected void transfer(XCUploadData data) throws Exception {
        String key = data.getKey();
        mDelegate.onChangeState(key, XCUploadState.START);
        // A false return ends the transfer here with no further state or callback from this class.
        if (!mDelegate.onPreExecuteInBackground(data)) {
            return;
        }
        checkCanceled();
        // Read once for the whole-file post and for sizing the last part; a missing file gives 0.
        long fileLength = new File(data.getFilePath()).length();
        String response;
        if (data.getUrl() != null) {
            response = post(data, data.getUrl(), data.getParams(), 0, fileLength);
        } else {
            long partSize = LGCConstSet.MultiPartUploadSet.PART_SIZE;
            int totalPartNumber = data.getTotalPartNumber();
            // Resumes after the parts already sent: with partNumber 2 and 5 parts in all, parts 3,
            // 4 and 5 are posted.
            for (int part = data.getPartNumber() + 1; part <= totalPartNumber; part++) {
                // Parts are numbered from 1, so part p starts at (p - 1) * PART_SIZE. E.g. with a
                // 25-byte file and a part size of 10, part 3 starts at 20 and sends Math.min(10,
                // 5) = 5 bytes.
                long offset = (part - 1) * partSize;
                post(data, mStorageApi.uploadPartSignSync(data.getStoragePath(),
                        data.getUploadId(), part), offset, Math.min(partSize, fileLength - offset));
                // The part number is saved before the callback, so a later run with this same data
                // resumes after this part if a following one fails.
                data.setPartNumber(part);
                mDelegate.onChangePartNumber(key, part);
            }
            // The completion post sends only the signed fields, no file bytes (length 0); offset
            // fileLength makes any progress it reports read as the whole file.
            response = post(data, mStorageApi.completeMultipartUploadSignSync(
                    data.getStoragePath(), data.getUploadId()), fileLength, 0);
        }
        mDelegate.onCompleteUpload(key, response);
        mDelegate.onChangeState(key, XCUploadState.COMPLETE);
    }

    private String post(XCUploadData data, LGCPosterResponse sign, long offset, long length)
            throws Exception {
        // A failed sign reply throws with the server's message, failing the upload before anything
        // is posted.
        if (!sign.isSuccess()) {
            throw new Exception(sign.getMessage());
        }
        // Each signed field becomes a name/value pair, in the order the reply lists them.
        ArrayList<String[]> fields = new ArrayList<String[]>();
        for (Iterator<LGCPosterData> it = sign.iterator(); it.hasNext();) {
            LGCPosterData field = it.next();
            fields.add(new String[] {
                    field.getName(), field.getValue()
            });
        }
        return post(data, sign.getUrl(), fields, offset, length);
    }

    /**
     * Posts the fields and length bytes of the file from offset (none when length is 0), and
     * reports the progress within the whole file.
     */
    private String post(final XCUploadData data, String url, ArrayList<String[]> fields,
            final long offset, final long length) throws Exception {
        File file = new File(data.getFilePath());
        final long fileLength = file.length();
        XCProgressMultipartEntity entity = new XCProgressMultipartEntity(
                new XCProgressMultipartEntity.XCProgressListener() {
                    @Override
                    public void transferred(long transferred, long total) {
                        // Maps the bytes sent in this request onto the whole file: offset plus the
                        // same share of length. E.g. offset 20, length 5 and 60 of 120 request
                        // bytes sent give 20 + 60 * 5 / 120 = 22, using integer division.
                        mDelegate.onUpdateProgress(data.getKey(),
                                offset + transferred * length / total, fileLength);
                    }
                });
        // Fields go in as UTF-8 text/plain parts, ahead of the file part in the body.
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (String[] field : fields) {
            entity.addPart(field[0], new StringBody(field[1], text));
        }
        if (length > 0) {
            // The whole part is read into memory; readFully throws EOFException when the file is
            // shorter than offset plus length.
            byte[] part = new byte[(int) length];
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                in.seek(offset);
                in.readFully(part);
            } finally {
                in.close();
            }
            // The bytes go in the data's form field under the file's own name, typed
            // application/octet-stream.
            entity.addPart(data.getField(),
                    new ByteArrayBody(part, ContentType.DEFAULT_BINARY, file.getName()));
        }
        // The reply text is returned; transfer drops the replies to part posts and passes on only
        // the last one.
        HttpConnector connector = new HttpConnector(url, -1);
        connector.setEntity(entity);
        return connector.sendRequestSync();
    }
}
