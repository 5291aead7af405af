/*
 * Tree node built by XMLDocument through the package-private setters and read by callers through
 * the public getters.
 */
package com.lge.lgcloud.sdk.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One element of a parsed reply: its tag name, attributes, child elements and text.
 */
public class XMLElement {
    private String mName;
    /**
     * A repeated attribute name keeps the last value put.
     */
    private HashMap<String, String> mAttributes = new HashMap<String, String>();
    /**
     * Kept in document order, so getChild(0) is the first child tag.
     */
    private ArrayList<XMLElement> mChildren = new ArrayList<XMLElement>();
    /**
     * Collects every text chunk of this element, so text split around child tags is joined without
     * them: <a>x<b/>y</a> gives "xy".
     */
    private StringBuilder mValue = new StringBuilder();

    XMLElement(String name) {
        mName = name;
    }

    void putAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    void addChild(XMLElement child) {
        mChildren.add(child);
    }

    void appendValue(String text) {
        mValue.append(text);
    }

    public String getName() {
        return mName;
    }

    /**
     * Null when the element has no such attribute.
     */
    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public int getChildSize() {
        return mChildren.size();
    }

    public XMLElement getChild(int index) {
        return mChildren.get(index);
    }

    /**
     * The element's own text, CDATA included.
     */
    public String getValue() {
        return mValue.toString();
    }
}
