/*
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have.
 * It lists the image, audio and video files of one folder (and its sub-folders) in the tables and
 * columns that the app queries, rescanning the folder on every query so that added and deleted
 * files show up as they would on a phone. Titles, artists and albums of MP3 files come from their
 * ID3v1 tag. Registered by the app's start (README) and by the tests.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, title TEXT, mime_type TEXT,"
            + " date_added INTEGER, _size INTEGER, bucket_display_name TEXT";
    private static File sFolder;
    private SQLiteDatabase mDb;

    /** Sets the folder whose files are the phone's media. */
    public static void setFolder(File folder) {
        sFolder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = scan();
        List<String> segments = uri.getPathSegments();
        // content://media/external/<images|audio|video>/<media|thumbnails|albums>[/id]
        String table = segments.get(1) + "_" + segments.get(2);
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        if (segments.size() > 3) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "_id = ?";
            args.add(segments.get(3));
        }
        return db.query(table, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
    }

    private SQLiteDatabase scan() {
        if (mDb == null) {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE files (" + COLUMNS + ", media_type TEXT, width INTEGER, height INTEGER,"
                    + " duration INTEGER, artist TEXT, album TEXT, album_id INTEGER, track INTEGER)");
            mDb.execSQL("CREATE VIEW images_media AS SELECT * FROM files WHERE media_type = 'image'");
            mDb.execSQL("CREATE VIEW audio_media AS SELECT * FROM files WHERE media_type = 'audio'");
            mDb.execSQL("CREATE VIEW video_media AS SELECT * FROM files WHERE media_type = 'video'");
            // album_art is always NULL here, whereas Android's albums table can give the path of
            // cached cover art.
            mDb.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, album, NULL AS album_art FROM files"
                    + " WHERE media_type = 'audio' GROUP BY album_id");
            mDb.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT, kind INTEGER)");
            mDb.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT, kind INTEGER)");
        }
        Set<String> present = new HashSet<>();
        if (sFolder != null) {
            addFiles(sFolder, present);
        }
        Cursor cursor = mDb.rawQuery("SELECT _data FROM files", null);
        while (cursor.moveToNext()) {
            if (!present.contains(cursor.getString(0))) {
                mDb.delete("files", "_data = ?", new String[] { cursor.getString(0) });
                mDb.delete("images_thumbnails", "_data = ?", new String[] { cursor.getString(0) });
            }
        }
        cursor.close();
        return mDb;
    }

    private void addFiles(File folder, Set<String> present) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, present);
                continue;
            }
            String mimeType = mimeType(file.getName());
            if (mimeType == null) {
                continue;
            }
            present.add(file.getPath());
            if (android.database.DatabaseUtils.queryNumEntries(mDb, "files", "_data = ?", new String[] { file.getPath() }) > 0) {
                continue;
            }
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", name.substring(0, name.lastIndexOf('.')));
            values.put("mime_type", mimeType);
            values.put("media_type", mimeType.substring(0, mimeType.indexOf('/')));
            // date_added comes from the file's modification time, whereas Android records when the
            // item was first added to its database.
            values.put("date_added", file.lastModified() / 1000);
            values.put("_size", file.length());
            values.put("bucket_display_name", folder.getName());
            values.put("duration", 0);
            if (mimeType.startsWith("image/")) {
                putImageSize(file, values);
            } else if (mimeType.startsWith("audio/")) {
                putId3Tag(file, values);
                values.put("duration", mp3Duration(file));
            } else if (mimeType.equals("video/mp4")) {
                values.put("duration", mp4Duration(file));
            }
            long id = mDb.insert("files", null, values);
            if (mimeType.startsWith("image/")) {
                // each image is its own thumbnail (the stand-in scales nothing down)
                ContentValues thumbnail = new ContentValues();
                thumbnail.put("image_id", id);
                thumbnail.put("_data", file.getPath());
                thumbnail.put("kind", 1);
                mDb.insert("images_thumbnails", null, thumbnail);
            }
        }
    }

    /**
     * Only these seven extensions count as media here; Android's scanner also takes many other
     * types, such as AAC or OGG audio.
     */
    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "avi": return "video/avi";
            case "mkv": return "video/x-matroska";
            default: return null;
        }
    }

    private static void putImageSize(File file, ContentValues values) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                values.put("width", reader.getWidth(0));
                values.put("height", reader.getHeight(0));
            }
        } catch (Exception e) {
            // an unreadable image keeps no size, as on a phone
        }
    }

    /** Reads an ID3v1 tag (the last 128 bytes, starting with "TAG"): title, artist, album, track. */
    private static void putId3Tag(File file, ContentValues values) {
        String artist = "<unknown>";
        String album = file.getParentFile().getName();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] tag = new byte[128];
            if (in.length() >= 128) {
                in.seek(in.length() - 128);
                in.readFully(tag);
                if (new String(tag, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
                    String title = field(tag, 3);
                    if (!title.isEmpty()) {
                        values.put("title", title);
                    }
                    artist = field(tag, 33).isEmpty() ? artist : field(tag, 33);
                    album = field(tag, 63).isEmpty() ? album : field(tag, 63);
                    if (tag[125] == 0) {
                        values.put("track", tag[126] & 0xff);
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable file keeps the defaults
        }
        values.put("artist", artist);
        values.put("album", album);
        // album_id here is the album name's hash masked to a non-negative int, not a row id from
        // an albums table as in Android.
        values.put("album_id", album.hashCode() & 0x7fffffff);
    }

    /** An MP3's length from its first MPEG audio frame's bit rate (a constant bit rate file). */
    private static long mp3Duration(File file) {
        int[] mpeg1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
        int[] mpeg2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = 0;
            byte[] head = new byte[10];
            in.readFully(head);
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                // an ID3v2 tag first: its size is four 7-bit bytes
                start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
            }
            in.seek(start);
            int header = in.readInt();
            if ((header >>> 21) != 0x7ff || ((header >> 17) & 3) != 1) {
                return 0;
            }
            int index = (header >> 12) & 0xf;
            int kbps = (((header >> 19) & 3) == 3) ? mpeg1[index % 15] : mpeg2[index % 15];
            long audioBytes = file.length() - start - (in.length() >= 128 ? 128 : 0);
            return kbps == 0 ? 0 : audioBytes * 8 / kbps;
        } catch (Exception e) {
            return 0;
        }
    }

    /** An MP4's length from its movie header box (moov/mvhd): duration over time scale. */
    private static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long pos = 0;
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[] { in.readByte(), in.readByte(), in.readByte(), in.readByte() }, StandardCharsets.ISO_8859_1);
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += 8;
                } else if (type.equals("mvhd")) {
                    int version = in.readByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = (version == 1) ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? 0 : duration * 1000 / scale;
                } else if (size < 8) {
                    return 0;
                } else {
                    pos += size;
                }
            }
        } catch (Exception e) {
            // not an MP4 the header can be read from
        }
        return 0;
    }

    private static String field(byte[] tag, int offset) {
        return new String(tag, offset, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
    }

    @Override
    public String getType(Uri uri) {
        // getType always gives null here, while Android's media provider returns the MIME type of
        // the item or list a URI names.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates all throw here, whereas Android's media provider accepts
        // them, for example to add an image through MediaStore.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
