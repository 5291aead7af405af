package net.alralia.dlna.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.manager.LocalMediaSyncManager;
import com.lge.lgsmartshare.manager.RemoteDeviceSyncManager;
import com.lge.lgsmartshare.preferences.DevicePreferences;
import com.lge.lgsmartshare.preferences.RevisionPreferences;
import com.lge.lgsmartshare.service.ControlCenterWorkThread;

import net.alralia.dlna.upnp.controller.MediaController;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.LocalHostManager;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DLNAMediaServerTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Phone A finds phone B over SSDP, syncs what B shares (revision, browse) and beams to it. */
    @Test
    public void peerFindsSyncsSharedTypesAndBeams() throws Exception {
        // the loopback setup of .ci/run, without which SSDP would go out by the default route
        assertNotNull("ip addr add 127.0.0.2/8 dev lo", NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.2")));
        // Reads the kernel routing table as text and requires a row on lo for the multicast route
        // named in the message.
        assertTrue("ip route replace 239.255.255.250/32 dev lo src 127.0.0.1",
                new String(Files.readAllBytes(Paths.get("/proc/net/route"))).matches("(?s).*\\nlo\\tFAFFFFEF\\t.*"));

        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", mFolder.newFile("photo.png"));
        byte[] song = new byte[200]; // ends in an ID3v1 tag: title, artist, track 4
        // Offset 72 is 200 − 128, so the ID3v1 tag fills the file's last 128 bytes. "TAG" starts
        // it and the title begins at tag offset 3; the artist sits at 33 and the track byte at
        // 126.
        System.arraycopy("TAGSong".getBytes(StandardCharsets.ISO_8859_1), 0, song, 72, 7);
        System.arraycopy("Singer".getBytes(StandardCharsets.ISO_8859_1), 0, song, 72 + 33, 6);
        song[72 + 126] = 4;
        Files.write(mFolder.newFile("song.mp3").toPath(), song);
        Files.write(mFolder.newFile("movie.mp4").toPath(), new byte[100]);

        // phone B on 127.0.0.2: its media in the database, videos not shared
        setPhoneAddress("127.0.0.2");
        LocalMediaSyncManager localSync = LocalMediaSyncManager.getInstance();
        // The && chain stops at the first failed sync, and the assertion fails with it.
        assertTrue(localSync.syncImageMedia(mContext) && localSync.syncAudioMedia(mContext)
                && localSync.syncVideoMedia(mContext));
        RevisionPreferences.getInstance().setImageRevision(mContext, 11);
        RevisionPreferences.getInstance().setAudioRevision(mContext, 12);
        // Phone A later reads the audio revision, 12, back from its own database after syncing B.
        RevisionPreferences.getInstance().setVideoRevision(mContext, 13);
        // Hiding videos is why phone A later counts no video rows and a browse of container "3"
        // comes back empty.
        DevicePreferences.getInstance().setVideoPublic(mContext, false);
        DLNAMediaServer server = new DLNAMediaServer(mContext, "Phone B");
        BlockingQueue<String> beams = new LinkedBlockingQueue<>();
        // Joins name, position and DIDL into one string, so a single equality checks all three.
        server.setOnBeamRequestListener((name, didl, position) -> beams.add(name + "|" + position + "|" + didl));
        assertTrue(server.start());

        // phone A on 127.0.0.1
        setPhoneAddress("127.0.0.1");
        BlockingQueue<Device> found = new LinkedBlockingQueue<>();
        ControlPoint controlPoint = new ControlPoint();
        controlPoint.addDeviceChangeListener(new DeviceChangeListener() {
            public void deviceAdded(Device dev) {
                found.add(dev);
            }

            public void deviceRemoved(Device dev) {
            }
        });
        // Finds phone B through this thread and control point; exit and then join in finally
        // ensure the thread has ended before the control point stops.
        ControlCenterWorkThread search = new ControlCenterWorkThread(mContext, controlPoint);
        search.start();
        try {
            // Waits up to 20 s for the first device found. A timeout gives null, which makes the
            // next line throw.
            Device peer = found.poll(20, TimeUnit.SECONDS);
            assertEquals(server.getUDN(), peer.getUDN());
            assertEquals("Phone B", peer.getFriendlyName());
            assertNotNull(peer.getService(ContentDirectory.SERVICE_TYPE).getAction("Beam"));

            CountDownLatch synced = new CountDownLatch(1);
            RemoteDeviceSyncManager remoteSync = new RemoteDeviceSyncManager(mContext);
            // The latch opens when RemoteDeviceSyncManager reports the peer ready, after its sync,
            // or the await fails after 20 s.
            remoteSync.setOnReadyDeviceTakeListener(dev -> synced.countDown());
            remoteSync.addDevice(peer);
            assertTrue(synced.await(20, TimeUnit.SECONDS));
            remoteSync.release();
            DatabaseAdapter db = DatabaseAdapter.getInstance();
            // The synced rows: one image, the song with its title, artist and track from the ID3
            // tag, and no rows of the type phone B stopped sharing.
            assertEquals(1, db.getRemoteMediaCount(peer.getUDN(), 1));
            AudioData audio = (AudioData) db.getRemoteMediaData(peer.getUDN(), 2, 0, 10, "media_id").get(0);
            assertEquals("Song", audio.getTitle());
            assertEquals("Singer", audio.getArtist());
            assertEquals(4, audio.getTrack());
            assertEquals(0, db.getRemoteMediaCount(peer.getUDN(), 3));
            assertEquals(12, db.getRevision(peer.getUDN()).getAudioRevision());
            assertEquals(0, new MediaController(peer).browse("3", 0, 50).size());

            // With a listener set, the beam succeeds and arrives within 5 s. Clearing the listener
            // makes the same beam return false.
            assertTrue(new MediaController(peer).beam("Phone A", "<DIDL-Lite/>", 2));
            assertEquals("Phone A|2|<DIDL-Lite/>", beams.poll(5, TimeUnit.SECONDS));
            server.setOnBeamRequestListener(null);
            assertFalse(new MediaController(peer).beam("Phone A", "<DIDL-Lite/>", 2));
        } finally {
            search.exit();
            search.join();
            controlPoint.stop();
            server.stop();
        }
    }

    /** A phone answers a search with its own address, though the other phone's shares the interface. */
    @Test
    public void answersASearchWithItsOwnAddress() throws Exception {
        setPhoneAddress("127.0.0.1");
        DLNAMediaServer server = new DLNAMediaServer(mContext, "Phone A");
        assertTrue(server.start());
        ControlPoint controlPoint = new ControlPoint();
        HostInterface.setInterface("127.0.0.2");
        try {
            // it starts with a search, after the server announced itself
            controlPoint.start();
            // Polls up to 100 times at 100 ms, about 10 s, for the server to show up.
            for (int wait = 0; wait < 100 && controlPoint.getDevice(server.getUDN()) == null; wait++) {
                Thread.sleep(100);
            }
            assertTrue(controlPoint.getDevice(server.getUDN()).getLocation().startsWith("http://127.0.0.1:"));
        } finally {
            controlPoint.stop();
            server.stop();
        }
    }

    private void setPhoneAddress(String ipAddress) throws Exception {
        // A new AppDriver over the same folder each time, followed by storing the address, so both
        // phones see the same media files under different addresses.
        new AppDriver(mFolder.getRoot(), ipAddress);
        LocalHostManager.getInstance().storeIPAddress(mContext);
    }
}
