/*
 * Stand-in for the pull parser of the UPnP library (org.cybergarage.xml.parser.XmlPullParser), which
 * the served upnp-stack 1.8.0 lacks: it hands on to the library's JaxpParser.
 */
package org.cybergarage.xml.parser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

public class XmlPullParser extends JaxpParser {
    /**
     * The library's parse(String) reads the text through StringBufferInputStream, which keeps only
     * the low byte of each char, so non-Latin titles would be garbled; the text goes in as UTF-8.
     */
    @Override
    public Node parse(String descr) throws ParserException {
        return parse(new ByteArrayInputStream(descr.getBytes(StandardCharsets.UTF_8)));
    }
}
