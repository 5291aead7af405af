/*
 * Base for DIDL-Lite objects held as XML nodes: identifiers are kept as attributes and properties
 * as named child elements, all read and written through setProperty and getProperty.
 */
package net.alralia.dlna.upnp.object;

import org.cybergarage.xml.Node;

/**
 * A DIDL-Lite object as an XML element: id and parentID are attributes, the properties are child
 * elements that DIDLLite writes out and the receiver's parser reads back in.
 */
public abstract class ContentNode extends Node {
    /**
     * id and parentID go on the element itself; dc:title and upnp:class are child elements, named
     * with prefixes that DIDLLite declares on its root.
     */
    private static final String ID = "id";
    private static final String PARENT_ID = "parentID";
    private static final String RESTRICTED = "restricted";
    private static final String TITLE = "dc:title";
    private static final String UPNP_CLASS = "upnp:class";

    protected ContentNode(String name) {
        super(name);
        // Every node starts with restricted="1"; ItemNode.set may overwrite it with the value from
        // a parsed element.
        setAttribute(RESTRICTED, "1");
    }

    public void setID(String id) {
        setAttribute(ID, id);
    }

    public String getID() {
        return getAttributeValue(ID);
    }

    public void setParentID(String parentId) {
        setAttribute(PARENT_ID, parentId);
    }

    public void setTitle(String title) {
        setProperty(TITLE, title);
    }

    public String getTitle() {
        return getProperty(TITLE);
    }

    public void setUPnPClass(String upnpClass) {
        setProperty(UPNP_CLASS, upnpClass);
    }

    public String getUPnPClass() {
        return getProperty(UPNP_CLASS);
    }

    /**
     * A null value leaves the element out, so the getter gives null again after the round trip.
     */
    protected void setProperty(String name, String value) {
        if (value == null) {
            removeNode(name);
        } else {
            setNode(name, value);
        }
    }

    protected String getProperty(String name) {
        Node node = getNode(name);
        return (node != null) ? node.getValue() : null;
    }
}
