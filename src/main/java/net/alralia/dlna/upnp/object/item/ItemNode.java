/*
 * Stores one media item's metadata as child elements of an "item" node and converts typed values
 * to and from text. Setters write through setProperty, so a null string removes the element.
 * Numeric getters read through getLong and the date getter through a fresh UTC formatter, both
 * falling back to 0. set copies a parsed element into a new ItemNode, which is how
 * MediaController.browse builds its list.
 */
package net.alralia.dlna.upnp.object.item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.alralia.dlna.upnp.object.ContentNode;

import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;

/**
 * A DIDL-Lite item. Title, class, date, artist, album and track use the DIDL-Lite elements; the
 * other fields a phone needs to show and fetch the media use elements of the "alralia" namespace
 * that DIDLLite declares. Numbers are written in decimal; the date is ISO 8601 in UTC to the
 * millisecond.
 */
public class ItemNode extends ContentNode {
    private static final String NAME = "item";

    private static final String DATE = "dc:date";
    private static final String ARTIST = "upnp:artist";
    private static final String ALBUM = "upnp:album";
    private static final String TRACK = "upnp:originalTrackNumber";
    /**
     * The "alralia:" names rely on the prefix that DIDLLite declares on its root, as the other
     * names rely on its dc and upnp prefixes.
     */
    private static final String UDN = "alralia:udn";
    private static final String FOLDER = "alralia:folder";
    private static final String MIMETYPE = "alralia:mimetype";
    private static final String LOCATION = "alralia:location";
    private static final String FILE_SIZE = "alralia:fileSize";
    private static final String WIDTH = "alralia:width";
    private static final String HEIGHT = "alralia:height";
    private static final String DURATION = "alralia:duration";
    private static final String BASE_URL = "alralia:baseUrl";

    /**
     * A fixed UTC millisecond format, e.g. 1500 ms after the epoch writes seconds 01 and fraction
     * .500; the 'Z' is a literal, so parsing needs exactly this shape.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public ItemNode() {
        super(NAME);
    }

    public static boolean isItemNode(Node node) {
        // Matches on the element name alone, without any namespace.
        return NAME.equals(node.getName());
    }

    /**
     * Takes over the attributes and child elements of a parsed item element.
     */
    public void set(Node node) {
        // Attributes are merged: those of the parsed element overwrite same-named ones, and any it
        // lacks, such as restricted from the constructor, stay.
        for (int n = 0; n < node.getNAttributes(); n++) {
            Attribute attr = node.getAttribute(n);
            setAttribute(attr.getName(), attr.getValue());
        }
        // Child elements are cleared before the copy, so properties set earlier don't mix with the
        // parsed ones.
        removeAllNodes();
        for (int n = 0; n < node.getNNodes(); n++) {
            addNode(node.getNode(n));
        }
    }

    public void setDate(long dateTime) {
        // dateTime is milliseconds since the epoch, written in UTC whatever the device time zone.
        setProperty(DATE, newDateFormat().format(new Date(dateTime)));
    }

    /**
     * 0 when the item has no date or one in another format.
     */
    public long getDateTime() {
        String date = getProperty(DATE);
        if (date == null) {
            return 0;
        }
        try {
            // A date written without the millisecond part or the trailing Z fails to parse and
            // gives 0.
            return newDateFormat().parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public void setUDN(String udn) {
        setProperty(UDN, udn);
    }

    public String getUDN() {
        return getProperty(UDN);
    }

    public void setFolder(String folder) {
        setProperty(FOLDER, folder);
    }

    public String getFolder() {
        return getProperty(FOLDER);
    }

    public void setMimetype(String mimetype) {
        setProperty(MIMETYPE, mimetype);
    }

    public String getMimetype() {
        return getProperty(MIMETYPE);
    }

    public void setLocation(String location) {
        setProperty(LOCATION, location);
    }

    public String getLocation() {
        return getProperty(LOCATION);
    }

    public void setArtist(String artist) {
        setProperty(ARTIST, artist);
    }

    public String getArtist() {
        return getProperty(ARTIST);
    }

    public void setAlbum(String album) {
        setProperty(ALBUM, album);
    }

    public String getAlbum() {
        return getProperty(ALBUM);
    }

    /**
     * The address of the serving phone's media server, e.g. "http://192.168.0.2:10123".
     */
    public void setBaseUrl(String baseUrl) {
        setProperty(BASE_URL, baseUrl);
    }

    public String getBaseUrl() {
        return getProperty(BASE_URL);
    }

    public void setFileSize(long fileSize) {
        // Written as decimal text, e.g. 2048 becomes "2048", which getLong reads back.
        setProperty(FILE_SIZE, String.valueOf(fileSize));
    }

    public long getFileSize() {
        return getLong(FILE_SIZE);
    }

    public void setDuration(long duration) {
        setProperty(DURATION, String.valueOf(duration));
    }

    public long getDuration() {
        return getLong(DURATION);
    }

    public void setWidth(int width) {
        setProperty(WIDTH, String.valueOf(width));
    }

    public int getWidth() {
        return (int) getLong(WIDTH);
    }

    public void setHeight(int height) {
        setProperty(HEIGHT, String.valueOf(height));
    }

    public int getHeight() {
        return (int) getLong(HEIGHT);
    }

    public void setTrack(int track) {
        setProperty(TRACK, String.valueOf(track));
    }

    public int getTrack() {
        return (int) getLong(TRACK);
    }

    /**
     * 0 when the element is missing or not a number.
     */
    private long getLong(String name) {
        try {
            // Long.parseLong throws NumberFormatException for null, so a missing element lands in
            // the same catch as text such as "12px".
            return Long.parseLong(getProperty(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A new formatter per call because SimpleDateFormat keeps parse state and is not thread-safe;
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private static SimpleDateFormat newDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
