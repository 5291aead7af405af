/*
 * Robolectric tests of the image package. The first two tests check that a bitmap wrapper is
 * recycled only after both the memory cache and every displaying view have let go of it. Another
 * checks that loaders fetched again after release run their loads and drop finished tasks. A URI
 * image that failed to decode must be fetched anew rather than remembered. The remaining tests
 * check that XToast shows its text and that the cache admits a large bitmap.
 */
package net.alralia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Toast;

import com.lge.lgsmartshare.constant.FilePathConstant;
import com.sun.net.httpserver.HttpServer;

import net.alralia.image.loader.MediaImageLoader;
import net.alralia.image.loader.UriImageLoader;
import net.alralia.image.widget.RecyclingImageView;
import net.alralia.image.widget.XToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclingBitmapWrapperTest {
    /**
     * The Robolectric application supplies the context and resources for the views, drawables and
     * loaders below.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * A 10 x 10 ARGB_8888 bitmap takes 400 bytes (4 bytes a pixel).
     */
    private RecyclingBitmapWrapper newWrapper(int width, int height) {
        return new RecyclingBitmapWrapper(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void bitmapIsRecycledOnlyWhenNeitherCacheNorViewHoldsIt() {
        // The cache is given a 0.2 share of memory.
        ImageCache cache = new ImageCache(.2f);
        RecyclingBitmapWrapper wrapper = newWrapper(10, 10);
        cache.addBitmapToCache("key", wrapper);

        RecyclingImageView view = new RecyclingImageView(mApp, null);
        view.setImageDrawable(new RecyclingBitmapDrawable(mApp.getResources(), wrapper));
        // Dropping the drawable ends the view's hold, but the cache still holds the wrapper.
        view.setImageDrawable(null);
        assertFalse("still cached", wrapper.getBitmap().isRecycled());

        view.setImageDrawable(new RecyclingBitmapDrawable(mApp.getResources(), wrapper));
        // Now the order is reversed: the cache lets go while a view still displays the bitmap.
        cache.clearCache();
        assertFalse("still displayed", wrapper.getBitmap().isRecycled());

        view.setImageDrawable(null);
        // With neither holder left, the bitmap must now be recycled.
        assertTrue(wrapper.getBitmap().isRecycled());
    }

    @Test
    public void bitmapNeverDisplayedSurvivesLeavingTheCache() {
        ImageCache cache = new ImageCache(.2f);
        RecyclingBitmapWrapper wrapper = newWrapper(10, 10);
        cache.addBitmapToCache("key", wrapper);
        // The bitmap was never displayed, so leaving the cache alone must not recycle it.
        cache.clearCache();
        assertFalse(wrapper.getBitmap().isRecycled());
    }

    @Test
    public void loadersReleasedAndAskedForAgainLoadAndForgetFinishedLoads() {
        // Makes AsyncTask background work run at once on the calling thread, so both loads finish
        // inside loadBitmapAsync. Their results are still posted to the main looper, which the
        // idle call below delivers.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecyclingImageView view = new RecyclingImageView(mApp, null);
        // Fetching, releasing and fetching again checks that a loader obtained after release still
        // loads.
        MediaImageLoader.getImageLoader(4).release();
        MediaImageLoader media = MediaImageLoader.getImageLoader(4);
        media.loadBitmapAsync(mApp, view, MediaImageLoader.Media.AUDIO, 1, -1, null);
        UriImageLoader.getImageLoader("released").release();
        UriImageLoader uri = UriImageLoader.getImageLoader("released");
        uri.loadBitmapAsync(mApp, view, "", -1, null);
        // Delivers the posted results, so both tasks have finished before the maps are read.
        shadowOf(Looper.getMainLooper()).idle();
        // mLoaderTaskMap is private and is read by reflection. It must be empty once the tasks
        // finish, so no finished task keeps the view alive.
        assertTrue("finished tasks hold no view", ((Map<?, ?>) ReflectionHelpers.getField(media, "mLoaderTaskMap")).isEmpty());
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(uri, "mLoaderTaskMap")).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real image bytes only
    public void uriImageThatDoesNotDecodeIsAskedForAgain() throws Exception {
        new File(FilePathConstant.DIR_THUMB_PATH).mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // This 4 x 4 PNG is served once the server's body is swapped.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A one-element array lets the handler lambda, which may only capture effectively final
        // locals, see the body swapped below.
        byte[][] body = {"not an image".getBytes()};
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body[0].length);
            exchange.getResponseBody().write(body[0]);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            UriImageLoader loader = UriImageLoader.getImageLoader("server");
            // The first answer is not an image, so the load yields null.
            assertNull(loader.loadBitmapSync(mApp, url, false));
            body[0] = png.toByteArray();
            // The same URL now serves a real PNG. A non-null result shows the failed decode was
            // not remembered for that URL.
            assertNotNull(loader.loadBitmapSync(mApp, url, false));
        } finally {
            // Stops the server with no delay, even if an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void xToastShowsItsText() {
        XToast.makeText(mApp, "Saved", Toast.LENGTH_SHORT).show();
        // ShadowToast records the text of the last toast shown, so the XToast must go through the
        // platform Toast.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheIsSizedFromItsShareOfMemory() {
        // 1200 x 1100 ARGB_8888 is about 5 MB, more than the fixed 4 MB default.
        ImageCache cache = new ImageCache(.2f);
        // 1200 x 1100 x 4 bytes = 5,280,000 bytes.
        RecyclingBitmapWrapper wrapper = newWrapper(1200, 1100);
        cache.addBitmapToCache("key", wrapper);
        // assertSame shows the cache kept this very wrapper instead of turning it away as too
        // large.
        assertSame(wrapper, cache.getBitmapFromMemCache("key"));
    }
}
