/*
 * Exercises LGCUploader and LGCDownloader end to end against CloudServer, with user kim created
 * and logged in through the synchronous member calls before each test. Files of random bytes are
 * written to the cache folder, uploaded, and compared byte for byte with what the server stored or
 * with what the downloader wrote. Events records every delegate callback as a string tag in a
 * thread-safe list, and the tests poll that list with await because transfers report from worker
 * threads. Setting cancelUpload or cancelDownload makes any progress callback cancel the transfer.
 * One test writes a multipart entity directly, with no progress listener.
 */
package com.lge.lgcloud.sdk.updown;

import static com.lge.lgcloud.sdk.CloudTestSupport.context;
import static com.lge.lgcloud.sdk.CloudTestSupport.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lge.lgcloud.sdk.api.LGCMemberApi;
import com.lge.lgcloud.sdk.response.common.LGCSSPTermResponse;
import com.lge.lgcloud.sdk.updown.upload.data.XCProgressMultipartEntity;
import com.lge.lgcloud.sdk.xml.XMLDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LGCUpDownTest {

    /** Records the callbacks of both; can cancel a transfer at its first progress. */
    private static class Events implements LGCUploader.LGCUploaderDelegate,
            LGCDownloader.LGCDownloaderDelegate {
        /**
         * CopyOnWriteArrayList because the transfer threads add tags while the test thread reads
         * them through contains.
         */
        final List<String> list = new CopyOnWriteArrayList<String>();
        /**
         * Volatile so a worker thread sees the transfer object the test assigned before adding the
         * file.
         */
        volatile LGCUploader cancelUpload;
        volatile LGCDownloader cancelDownload;

        void await(String event) throws InterruptedException {
            // Polls up to 400 times at 50 ms each, about 20 seconds, then fails with every event
            // seen so far.
            for (int i = 0; i < 400 && !list.contains(event); i++) {
                Thread.sleep(50);
            }
            assertTrue(event + " not in " + list, list.contains(event));
        }

        public void onEnqueue(String key) { list.add("enqueue:" + key); }
        public void onStartUpload(String key) { list.add("up-start:" + key); }
        public void onCompletePartInit(String key, String uploadId) { list.add("part-init:" + key); }
        public void onChangePartNumber(String key, int part) { list.add("part:" + key + ":" + part); }
        public void onCompleteUpload(String key) { list.add("up-complete:" + key); }
        public void onFailUpload(String key) { list.add("up-fail:" + key); }
        public void onCancelUpload(String key) { list.add("up-cancel:" + key); }
        public void onAlreadyUploadedFile(String key) { list.add("up-exists:" + key); }
        public void onNotEnoughStorage(String key) { list.add("up-full:" + key); }
        public void onStartDownload(String key) { list.add("down-start:" + key); }
        public void onCompleteDownload(String key) { list.add("down-complete:" + key); }
        public void onFailDownload(String key) { list.add("down-fail:" + key); }
        public void onCancelDownload(String key) { list.add("down-cancel:" + key); }

        /**
         * Runs on every progress report; when a target is set, each report calls cancel again with
         * the same key.
         */
        public void onUpdateProgress(String key, long current, long total) {
            list.add("progress:" + key);
            if (cancelUpload != null) {
                cancelUpload.cancel(key);
            }
            if (cancelDownload != null) {
                cancelDownload.cancel(key);
            }
        }
    }

    private CloudServer mServer;
    private Events mEvents = new Events();

    @Before
    public void setUp() throws Exception {
        mServer = startServer("1.0.0", "market://details?id=com.lge.lgsmartshare");
        LGCMemberApi api = new LGCMemberApi(context());
        LGCSSPTermResponse terms = new LGCSSPTermResponse(new XMLDocument(
                "<term status=\"1\"><term><clsType>MC01</clsType></term></term>").parse());
        // The synchronous calls return their responses directly, so setUp needs no looper polling,
        // and the login is finished before any transfer starts.
        assertTrue(api.addUserSync("kim", "pw", "US", "kim@example.com", "010", 1, terms).isSuccess());
        assertTrue(api.loginSync("kim", "pw").isSuccess());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private File writeFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable for a given size, so a failing
        // comparison sees the same bytes on every run.
        new Random(size).nextBytes(data);
        File file = new File(context().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private LGCUploader uploader() {
        // The delegate is set before start, so callbacks from the first transfer already reach
        // Events.
        LGCUploader uploader = new LGCUploader(context(), 1);
        uploader.setDelegate(mEvents);
        uploader.start();
        return uploader;
    }

    private LGCDownloader downloader() {
        LGCDownloader downloader = new LGCDownloader(context(), 1,
                context().getCacheDir().getPath() + "/dl");
        downloader.setDelegate(mEvents);
        downloader.start();
        return downloader;
    }

    private File upload(String key, String storagePath, int size) throws Exception {
        File file = writeFile(key, size);
        // add returns before the transfer ends, which is why the method waits for the up-complete
        // tag.
        uploader().add(key, storagePath, file.getPath(), null, 0);
        mEvents.await("up-complete:" + key);
        return file;
    }

    @Test
    public void uploadStoresTheFileWithProgressAndCompletion() throws Exception {
        // The bytes stored at the storage path must equal the local file, and at least one
        // progress report must have arrived.
        File file = upload("a", "/photos/a.jpg", 300000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), mServer.getStoredFile("/photos/a.jpg"));
        assertTrue(mEvents.list.contains("progress:a"));
    }

    @Test
    public void anEntityWithoutAProgressListenerIsWrittenOut() throws Exception {
        XCProgressMultipartEntity entity =
                new XCProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("key", new StringBody("photos/a.jpg", ContentType.TEXT_PLAIN));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // getContentLength must match the number of bytes writeTo produced, even though no
        // progress listener was ever set.
        assertEquals(entity.getContentLength(), out.size());
    }

    @Test
    public void aFileOverSixMegabytesIsUploadedInParts() throws Exception {
        // 7 * 1024 * 1024 = 7340032 bytes; the events must show a part upload being initialised
        // and reaching part 2.
        File file = upload("big", "/videos/big.mp4", 7 * 1024 * 1024);
        assertTrue(mEvents.list.contains("part-init:big"));
        assertTrue(mEvents.list.contains("part:big:2"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), mServer.getStoredFile("/videos/big.mp4"));
    }

    @Test
    public void downloadReturnsTheStoredFileByteForByte() throws Exception {
        File file = upload("a", "/photos/a.jpg", 300000);
        // The expected size passed in is the uploaded file's, 300000 bytes.
        String path = downloader().add("a", "/photos/a.jpg", file.length());
        mEvents.await("down-complete:a");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cancelStopsAnUploadInFlight() throws Exception {
        // Large enough that the upload is expected to be still running when its first progress
        // report cancels it.
        File file = writeFile("c", 3000000);
        // Assigned before add, so the very first progress callback already sees it.
        mEvents.cancelUpload = uploader();
        mEvents.cancelUpload.add("c", "/photos/c.jpg", file.getPath(), null, 0);
        mEvents.await("up-cancel:c");
        assertFalse(mEvents.list.contains("up-complete:c"));
        // A canceled upload must leave nothing stored at its path.
        assertNull(mServer.getStoredFile("/photos/c.jpg"));
    }

    @Test
    public void cancelStopsADownloadInFlight() throws Exception {
        // Uploaded while cancelDownload is still unset, so this upload finishes; only the download
        // below gets canceled.
        File file = upload("c", "/photos/c.jpg", 3000000);
        mEvents.cancelDownload = downloader();
        mEvents.cancelDownload.add("c", "/photos/c.jpg", file.length());
        mEvents.await("down-cancel:c");
        assertFalse(mEvents.list.contains("down-complete:c"));
    }
}
