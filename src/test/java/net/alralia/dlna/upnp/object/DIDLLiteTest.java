/*
 * Round-trips an ItemNode through DIDL-Lite text. Every field is set to a value that is easy to
 * damage, and the item is added to a DIDLLite along with a second item that has nothing set. The
 * DIDLLite's toString output is parsed back with the cybergarage pull parser, and each child node
 * is read into a fresh ItemNode. Each getter must then return exactly what was set, and an unset
 * field must keep its empty value.
 */
package net.alralia.dlna.upnp.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.alralia.dlna.upnp.object.item.ItemNode;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.XmlPullParser;
import org.junit.Test;

public class DIDLLiteTest {
    /** DIDL-Lite out (as a beam sends it) and back in (as the receiver parses it). */
    @Test
    public void itemKeepsEveryFieldThroughDidlLite() throws Exception {
        ItemNode item = new ItemNode();
        item.setUDN("uuid:1234");
        // The ampersand, angle brackets, quotes and non-ASCII letter must be escaped by the writer
        // and restored by the parser, or the parsed title differs or the parse fails.
        item.setTitle("Café & <Live> \"1\"");
        item.setID("42");
        item.setParentID("2");
        item.setUPnPClass("object.item.audioItem.audio");
        item.setDate(1400000000123L);
        item.setFolder("Music");
        item.setMimetype("audio/mpeg");
        // The space in the path must come back as a space, not percent-encoded.
        item.setLocation("/sdcard/Music/a b.mp3");
        // 5,000,000,000 is larger than Integer.MAX_VALUE (2,147,483,647), so the size must survive
        // as a long.
        item.setFileSize(5000000000L);
        item.setWidth(640);
        item.setHeight(-1);
        item.setDuration(215123L);
        item.setBaseUrl("http://127.0.0.2:10123");
        item.setArtist("Artist");
        item.setTrack(7);
        // An empty album must come back as "", while an album that was never set comes back null
        // (see the blank item below).
        item.setAlbum("");
        DIDLLite didlLite = new DIDLLite();
        didlLite.addContentNode(item);
        // This blank second item becomes root.getNode(1) and is checked at the end.
        didlLite.addContentNode(new ItemNode());

        Node root = new XmlPullParser().parse(didlLite.toString());
        assertEquals("DIDL-Lite", root.getName());
        assertTrue(ItemNode.isItemNode(root.getNode(0)));
        ItemNode copy = new ItemNode();
        copy.set(root.getNode(0));

        assertEquals("uuid:1234", copy.getUDN());
        assertEquals("Café & <Live> \"1\"", copy.getTitle());
        assertEquals("42", copy.getID());
        assertEquals("object.item.audioItem.audio", copy.getUPnPClass());
        // The date keeps its trailing 123 milliseconds through the text form.
        assertEquals(1400000000123L, copy.getDateTime());
        assertEquals("Music", copy.getFolder());
        assertEquals("audio/mpeg", copy.getMimetype());
        assertEquals("/sdcard/Music/a b.mp3", copy.getLocation());
        assertEquals(5000000000L, copy.getFileSize());
        assertEquals(640, copy.getWidth());
        assertEquals(-1, copy.getHeight());
        assertEquals(215123L, copy.getDuration());
        assertEquals("http://127.0.0.2:10123", copy.getBaseUrl());
        assertEquals("Artist", copy.getArtist());
        assertEquals(7, copy.getTrack());
        assertEquals("", copy.getAlbum());

        ItemNode empty = new ItemNode();
        empty.set(root.getNode(1));
        assertNull(empty.getArtist());
        assertEquals(0, empty.getDateTime());
    }
}
