/*
 * Turns reply text into an XMLElement tree using Android's pull parser and a stack of open
 * elements.
 */
package com.lge.lgcloud.sdk.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;

/**
 * Parses the text of a reply into a tree of XMLElement.
 */
public class XMLDocument {
    private String mText;

    public XMLDocument(String text) {
        mText = text;
    }

    /**
     * Returns the root element. Malformed text throws.
     */
    public XMLElement parse() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(mText));
        // The open elements, innermost on top; each new element becomes a child of the top one.
        ArrayDeque<XMLElement> stack = new ArrayDeque<XMLElement>();
        XMLElement root = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                XMLElement element = new XMLElement(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.putAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (stack.isEmpty()) {
                    root = element;
                } else {
                    stack.peek().addChild(element);
                }
                stack.push(element);
            } else if (event == XmlPullParser.END_TAG) {
                stack.pop();
            } else if (event == XmlPullParser.TEXT && !stack.isEmpty()) {
                // Text is appended to the innermost open element, and only while an element is
                // open.
                stack.peek().appendValue(parser.getText());
            }
        }
        // A reply without any start tag throws instead of returning null.
        if (root == null) {
            throw new Exception("Empty reply");
        }
        return root;
    }
}
