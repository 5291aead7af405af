/*
 * Assembles a DIDL-Lite document: the constructor declares the default namespace and the dc, upnp
 * and alralia prefixes on the root, addContentNode appends objects in call order, and toString
 * serializes the whole tree.
 */
package net.alralia.dlna.upnp.object;

import org.cybergarage.xml.Node;

/**
 * A DIDL-Lite document: the DIDL-Lite root element with one child element per content node.
 */
public class DIDLLite {
    /**
     * Namespace of the properties DIDL-Lite has no element for (see ItemNode).
     */
    public static final String ALRALIA_NAMESPACE = "urn:schemas-alralia-net:metadata-1-0/";

    private final Node mRootNode = new Node("DIDL-Lite");

    public DIDLLite() {
        // The default namespace is set as a plain xmlns attribute, the prefixed ones through
        // setNameSpace.
        mRootNode.setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
        mRootNode.setNameSpace("dc", "http://purl.org/dc/elements/1.1/");
        mRootNode.setNameSpace("upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
        mRootNode.setNameSpace("alralia", ALRALIA_NAMESPACE);
    }

    public void addContentNode(ContentNode node) {
        mRootNode.addNode(node);
    }

    @Override
    public String toString() {
        return mRootNode.toString();
    }
}
