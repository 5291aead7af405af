/*
 * Checks the HTTP server that MediaStreamService runs once created. A Range request for an image's
 * bytes must get a 206 partial response with the matching slice, and an id with no image row must
 * get a 404. Byte i of the 1000-byte file holds (byte) i, so any range can be checked against a
 * copy of the array.
 */
package com.lge.lgsmartshare.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lge.lgsmartshare.AppDriver;

import org.cybergarage.upnp.LocalHostManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamServiceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void servesAByteRangeOfAMediaFileAndNotFoundForAnUnknownId() throws Exception {
        byte[] content = new byte[1000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(mFolder.newFile("photo.jpg").toPath(), content);
        Context context = RuntimeEnvironment.getApplication();
        // Builds the app over the folder at 127.0.0.3. storeIPAddress then records that address
        // with LocalHostManager, and the requests below use it with port 10123.
        new AppDriver(mFolder.getRoot(), "127.0.0.3");
        LocalHostManager.getInstance().storeIPAddress(context);
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, null, null, null);
        cursor.moveToFirst();
        // The id of the only image row; the request path is image-item- followed by this id.
        long id = cursor.getLong(0);
        cursor.close();

        ServiceController<MediaStreamService> service = Robolectric.buildService(MediaStreamService.class).create();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.3:10123/image-item-" + id)
                    .openConnection();
            // Both ends of a byte range are inclusive, so 10-19 asks for 10 bytes. That matches
            // the Content-Range header and copyOfRange(10, 20), whose end is exclusive.
            connection.setRequestProperty("Range", "bytes=10-19");
            assertEquals(206, connection.getResponseCode());
            assertEquals("bytes 10-19/1000", connection.getHeaderField("Content-Range"));
            assertEquals("image/jpeg", connection.getContentType());
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(Arrays.copyOfRange(content, 10, 20), in.readAllBytes());
            }

            // The folder holds one file, so id + 1 names no image.
            connection = (HttpURLConnection) new URL("http://127.0.0.3:10123/image-item-" + (id + 1)).openConnection();
            assertEquals(404, connection.getResponseCode());
        } finally {
            // In finally, so the service's onDestroy is reached even when an assertion above
            // fails.
            service.destroy();
        }
    }
}
