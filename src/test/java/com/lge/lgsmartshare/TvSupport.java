/*
 * Test helpers that work on singletons and the Android shadows. forgetEarlierApps() resets state
 * that lives across tests in the JVM. found() waits on a discovery listener for the first device
 * added. row() builds a one-row MediaStore cursor. NfcTag gives the phone NFC hardware and,
 * through a dynamic proxy of INfcTag, a tag whose NDEF area is its message field.
 */
package com.lge.lgsmartshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.manager.DeviceManager;

import net.alralia.rhyme.player.RhymePlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** For the TV tests: the TV the app finds, MediaStore rows, and an NFC tag. */
public final class TvSupport {
    private TvSupport() {
    }

    /**
     * Singletons live as long as the JVM: forget what the app of earlier tests left in them (the TVs
     * DeviceManager found, the music player's listeners), as a new app process would. Call before
     * the app starts.
     */
    public static void forgetEarlierApps() {
        DeviceManager.getInstance().clearDeviceItem();
        // Released only when a player instance exists.
        if (RhymePlayer.getInstance() != null) {
            RhymePlayer.getInstance().release();
        }
    }

    /** Waits until the app has found a TV through SSDP and offers it (as to the share lists). */
    public static ConnectableDevice found(AppDriver phone) {
        final List<ConnectableDevice> found = new ArrayList<>();
        // Collects only onDeviceAdded callbacks; found() returns the first device added after this
        // call.
        DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) { found.add(device); }
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) { }
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) { }
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) { }
        });
        phone.until(() -> !found.isEmpty(), 30000);
        return found.get(0);
    }

    /** A MediaStore row (positioned) with the columns the media classes read. */
    public static Cursor row(long id, String title, String mimeType, long durationMs) {
        // Every row has size 1000, is 640x480, and has the path /sdcard/media/ followed by the
        // title.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "bucket_display_name", "date_added",
                "mime_type", "_data", "_size", "width", "height", "duration", "album", "artist", "track" });
        cursor.addRow(new Object[] { id, title, "media", 1700000000L, mimeType, "/sdcard/media/" + title, 1000L,
                640, 480, durationMs, "album", "artist", 1 });
        // Positioned on its only row, so callers can read columns without moving the cursor.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * An NFC tag with an NDEF area (empty at first) that keeps what is written to it. Made before
     * the app starts, it gives the phone NFC. Each tap hands the screen in front a new Tag for it.
     */
    public static final class NfcTag implements InvocationHandler {
        /**
         * Null until something is written, and ndefRead returns it as it stands.
         */
        public NdefMessage message;

        public NfcTag() {
            // Both the hardware flag and the package manager's feature are set, so the phone
            // reports NFC both ways.
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(PackageManager.FEATURE_NFC, true);
        }

        /** The tag as the phone's NFC service hands it on when it is held to the phone. */
        public Tag tag() {
            // The proxy sends each INfcTag call to invoke(). Each call makes a new Tag, but all of
            // them share this object, so message carries over from one tap to the next.
            INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                    new Class<?>[] { INfcTag.class }, this);
            Tag tag = new Tag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { new Bundle() },
                    1, 0, service);
            // Robolectric's Ndef.connect() leaves the tag alone: it is connected to NDEF from the start
            tag.setConnectedTechnology(TagTechnology.NDEF);
            return tag;
        }

        /** Holds the tag to the phone: the screen in front gets it through its NFC foreground dispatch. */
        public void tap(AppDriver phone) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // getIntent() gives the PendingIntent that the screen in front registered for
            // foreground dispatch. Sending ACTION_TAG_DISCOVERED with the tag through it reaches
            // that screen, and the 500 ms of run lets the screen handle it.
            shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent()
                    .send(app, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag()));
            phone.run(500);
        }

        /** The tag's side of the NFC service: connects, reads and writes the NDEF area. */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "ndefRead":
                    return message;
                case "ndefWrite":
                    // The written message is the call's second argument, and 0 is returned as the
                    // status.
                    message = (NdefMessage) args[1];
                    return 0;
                default:
                    Class<?> type = method.getReturnType();
                    // Any other call returns true if it returns a boolean, 0 if it returns an int,
                    // and null otherwise, so the tag's boolean checks such as connection all pass.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
            }
        }
    }
}
