/*
 * Writes small media files into a folder, creating the folder first if it is missing. Every method
 * except text() then sets the file's last-modified time through dated(). For example, minutesAgo 3
 * gives a time 180000 ms before now, so files made with 4, 3, 2 and 1 run from oldest to newest.
 */
package com.lge.lgsmartshare;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Small media files for a test's media folder: images drawn here, MP3 files that are only an ID3v1
 * tag, stand-in video files and subtitle texts. Each file is dated {@code minutesAgo} before now,
 * which the phone's media store takes as the time it was added.
 */
public final class SampleMedia {
    private SampleMedia() {
    }

    /** A 16x12 PNG or JPEG (by the name's extension) in one colour. */
    public static File image(File dir, String name, int minutesAgo) throws IOException {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the name's hash, so different names will usually give different
        // colours.
        image.setRGB(0, 0, Color.HSBtoRGB(name.hashCode() / 360f, 0.8f, 0.9f));
        File file = file(dir, name);
        // The format name is the text after the last dot, with "jpg" mapped to "jpeg" for ImageIO.
        // For example, "sky.png" gives "png".
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
        return dated(file, minutesAgo);
    }

    /** An MP3 file holding some frame bytes and an ID3v1 tag with title, artist and album. */
    public static File mp3(File dir, String name, String title, String artist, String album, int minutesAgo)
            throws IOException {
        // 256 bytes of body, then the 128-byte ID3v1 tag at the end of the file.
        byte[] data = new byte[256 + 128];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xfb;
        int tag = data.length - 128;
        // The tag starts at 384 - 128 = 256. "TAG" sits at its offset 0, then the title at 3, the
        // artist at 33 and the album at 63, so the album begins at byte 319.
        put(data, tag, "TAG");
        put(data, tag + 3, title);
        put(data, tag + 33, artist);
        put(data, tag + 63, album);
        return dated(Files.write(file(dir, name).toPath(), data).toFile(), minutesAgo);
    }

    /** A video file (its content is never decoded here). */
    public static File video(File dir, String name, int minutesAgo) throws IOException {
        return dated(Files.write(file(dir, name).toPath(), new byte[64]).toFile(), minutesAgo);
    }

    /** A text file such as a subtitle, in the given charset. */
    public static File text(File dir, String name, String text, String charset) throws IOException {
        // The file is not dated, so it keeps the time it was written.
        return Files.write(file(dir, name).toPath(), text.getBytes(charset)).toFile();
    }

    private static void put(byte[] data, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        // At most 30 bytes are copied, so a long text is cut instead of running into the next
        // field. A shorter text leaves the rest of its field zero.
        System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, 30));
    }

    private static File file(File dir, String name) {
        dir.mkdirs();
        return new File(dir, name);
    }

    private static File dated(File file, int minutesAgo) {
        // The 60000L makes the product a long.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }
}
