/*
 * Writes four tagged MP3s under Music/Rock and Music/Jazz in a temporary root and syncs them into
 * the app's local media store. It then asks DataLoader for the folder, album and artist groups,
 * and for the songs inside one group of each. Groups go into a TreeMap and titles into a TreeSet,
 * so the assertions do not depend on the order DataLoader returns.
 */
package com.lge.lgsmartshare.loader.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.task.LocalMediaSyncTask;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/** The browse categories: this phone's songs grouped by folder, album and artist. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    /**
     * Collects titles into a sorted set, so duplicates collapse and the string is always in
     * alphabetical order.
     */
    private static String titles(List<MediaData> list) {
        TreeSet<String> titles = new TreeSet<>();
        for (MediaData data : list) {
            titles.add(data.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void songsGroupByTheirFolderAlbumAndArtist() throws Exception {
        File root = mMedia.getRoot();
        SampleMedia.mp3(new File(root, "Music/Rock"), "r1.mp3", "Stone Road", "Amp", "Loud", 1);
        SampleMedia.mp3(new File(root, "Music/Rock"), "r2.mp3", "Iron Sky", "Amp", "Loud", 2);
        SampleMedia.mp3(new File(root, "Music/Jazz"), "j1.mp3", "Blue Hour", "Bop", "Night", 3);
        SampleMedia.mp3(new File(root, "Music/Jazz"), "j2.mp3", "Late Train", "Amp", "Night", 4);
        // The driver is built only for its effect on the app's setup for this root; the instance
        // is not kept.
        new AppDriver(root, "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        // get() blocks until the sync has finished, so the queries below see all four songs.
        new LocalMediaSyncTask(app).execute().get();
        DeviceItem phone = DeviceItem.newLocalDeviceItem(app);

        TreeMap<String, Integer> groups = new TreeMap<>();
        for (FolderData folder : DataLoader.getFolderData(phone, 2, 0, 50)) {
            // Folders are keyed by their last name: Jazz and Rock hold two songs each.
            groups.put(folder.getFolder(), folder.getMediaCount());
        }
        assertEquals("{Jazz=2, Rock=2}", groups.toString());
        groups.clear();
        for (AlbumData album : DataLoader.getAlbumData(phone, 2, 0, 50)) {
            groups.put(album.getAlbum(), album.getMediaCount());
        }
        assertEquals("{Loud=2, Night=2}", groups.toString());
        groups.clear();
        for (ArtistData artist : DataLoader.getArtistData(phone, 2, 0, 50)) {
            groups.put(artist.getArtist(), artist.getMediaCount());
        }
        // Amp sings r1 and r2 in Rock and j2 in Jazz, across both albums, giving Amp=3 and Bop=1.
        assertEquals("{Amp=3, Bop=1}", groups.toString());

        assertEquals("[Blue Hour, Late Train]", titles(DataLoader.getMediaDataFromFolder(phone, "Jazz", 2, 0, 50, "title ASC")));
        assertEquals("[Blue Hour, Late Train]", titles(DataLoader.getMediaDataFromAlbum(phone, "Night", 2, 0, 50, "title ASC")));
        // The artist query crosses folders: Amp's three titles come from both Rock and Jazz.
        assertEquals("[Iron Sky, Late Train, Stone Road]", titles(DataLoader.getMediaDataFromArtist(phone, "Amp", 2, 0, 50, "title ASC")));
    }
}
