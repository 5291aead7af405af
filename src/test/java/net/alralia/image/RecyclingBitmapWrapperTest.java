package net.alralia.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import net.alralia.image.widget.RecyclingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclingBitmapWrapperTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private RecyclingBitmapWrapper newWrapper(int width, int height) {
        return new RecyclingBitmapWrapper(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void bitmapIsRecycledOnlyWhenNeitherCacheNorViewHoldsIt() {
        ImageCache cache = new ImageCache(.2f);
        RecyclingBitmapWrapper wrapper = newWrapper(10, 10);
        cache.addBitmapToCache("key", wrapper);

        RecyclingImageView view = new RecyclingImageView(mApp, null);
        view.setImageDrawable(new RecyclingBitmapDrawable(mApp.getResources(), wrapper));
        view.setImageDrawable(null);
        assertFalse("still cached", wrapper.getBitmap().isRecycled());

        view.setImageDrawable(new RecyclingBitmapDrawable(mApp.getResources(), wrapper));
        cache.clearCache();
        assertFalse("still displayed", wrapper.getBitmap().isRecycled());

        view.setImageDrawable(null);
        assertTrue(wrapper.getBitmap().isRecycled());
    }

    @Test
    public void bitmapNeverDisplayedSurvivesLeavingTheCache() {
        ImageCache cache = new ImageCache(.2f);
        RecyclingBitmapWrapper wrapper = newWrapper(10, 10);
        cache.addBitmapToCache("key", wrapper);
        cache.clearCache();
        assertFalse(wrapper.getBitmap().isRecycled());
    }

    @Test
    public void cacheIsSizedFromItsShareOfMemory() {
        // 1200 x 1100 ARGB_8888 is about 5 MB, more than the fixed 4 MB default.
        ImageCache cache = new ImageCache(.2f);
        RecyclingBitmapWrapper wrapper = newWrapper(1200, 1100);
        cache.addBitmapToCache("key", wrapper);
        assertSame(wrapper, cache.getBitmapFromMemCache("key"));
    }
}
