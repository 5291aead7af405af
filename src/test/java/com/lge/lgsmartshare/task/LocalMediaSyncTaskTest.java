/*
 * Runs LocalMediaSyncTask over images written to a temporary folder, after building an AppDriver
 * over that folder. It then reads the app's own database through DatabaseAdapter to see which
 * titles reached the library. The task's Boolean result tells whether that run synced anything.
 */
package com.lge.lgsmartshare.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.database.DatabaseAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The sync the intro runs: which files reach the app's library, and when a type is synced again. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaSyncTaskTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();

    private boolean sync() throws Exception {
        // get blocks until the task has finished and returns its result: true when the run synced
        // something, false when it found nothing to do.
        return new LocalMediaSyncTask(mApp).execute().get();
    }

    private static List<String> imageTitles() {
        List<String> titles = new ArrayList<>();
        // Up to 50 rows from offset 0, sorted by title, so the joined list string has a fixed
        // order. Titles come from file names without the extension: a.png becomes "a".
        for (MediaData data : DatabaseAdapter.getInstance().getLocalMediaData(1, 0, 50, "title ASC")) {
            titles.add(data.getTitle());
        }
        return titles;
    }

    @Test
    public void hiddenFilesAndGifsAreLeftOut() throws Exception {
        File camera = new File(mMedia.getRoot(), "Camera");
        SampleMedia.image(camera, "a.png", 3);
        SampleMedia.image(camera, ".b.png", 2);
        SampleMedia.image(camera, "c.gif", 1);
        new AppDriver(mMedia.getRoot(), "127.0.0.1");
        assertTrue(sync());
        // Of a.png, .b.png and c.gif, only a.png survives: the dot file and the GIF never reach
        // the library.
        assertEquals("[a]", imageTitles().toString());
    }

    @Test
    public void anOlderImageDeletedSyncsImagesAgain() throws Exception {
        File camera = new File(mMedia.getRoot(), "Camera");
        File older = SampleMedia.image(camera, "a.png", 3);
        SampleMedia.image(camera, "b.png", 2);
        SampleMedia.image(camera, "c.png", 1);
        new AppDriver(mMedia.getRoot(), "127.0.0.1");
        assertTrue(sync());
        // A second run with no file changed returns false.
        assertFalse("nothing changed, nothing synced", sync());

        older.delete();
        // Deleting a.png is enough for the next run to return true, and the library then holds
        // only b and c.
        assertTrue(sync());
        assertEquals("[b, c]", imageTitles().toString());
    }
}
