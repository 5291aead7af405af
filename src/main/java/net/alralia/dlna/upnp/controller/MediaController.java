/*
 * Sends ContentDirectory actions to one remote device and turns the answers into revision data, an
 * item list or a yes/no. Every call looks up the action by name on the device's ContentDirectory
 * service, sets its input arguments and posts it. It then blocks until the answer and reads the
 * output arguments from the same Action object. A device without that service or action makes
 * revision return null, beam return false and browse throw.
 */
package net.alralia.dlna.upnp.controller;

import com.lge.lgsmartshare.constant.BrowseConstant;
import com.lge.lgsmartshare.data.RevisionData;
import com.lge.lgsmartshare.utils.Trace;

import net.alralia.dlna.upnp.ContentDirectory;
import net.alralia.dlna.upnp.object.item.ItemNode;
import net.alralia.dlna.upnp.object.item.ItemNodeList;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.parser.XmlPullParser;

/**
 * Calls the ContentDirectory actions of another phone's media server.
 */
public class MediaController {
    private final Device mDevice;

    public MediaController(Device device) {
        mDevice = device;
    }

    /**
     * The peer's revisions under its UDN, or null when it could not be asked.
     */
    public RevisionData revision() {
        Action action = getAction(BrowseConstant.ACTION_REVISION);
        if (action == null || !action.postControlAction()) {
            return null;
        }
        // Starts from the default instance for the peer's UDN and overwrites all three revisions;
        // if any one fails to parse, nothing partly filled is returned.
        RevisionData revisionData = RevisionData.defaultInstance(mDevice.getUDN());
        try {
            // Long.parseLong also throws NumberFormatException on a null value, so an absent
            // argument ends in null as well.
            revisionData.setImageRevision(Long.parseLong(action.getArgumentValue(ContentDirectory.ARG_IMAGE_REVISION)));
            revisionData.setAudioRevision(Long.parseLong(action.getArgumentValue(ContentDirectory.ARG_AUDIO_REVISION)));
            revisionData.setVideoRevision(Long.parseLong(action.getArgumentValue(ContentDirectory.ARG_VIDEO_REVISION)));
        } catch (NumberFormatException e) {
            Trace.Error("MediaController revision :: " + e.toString());
            return null;
        }
        return revisionData;
    }

    /**
     * Up to count items of the container from index start; an empty list past the end.
     *
     * @throws IllegalStateException when the peer cannot be asked or refuses
     * @throws ParserException when its answer is no DIDL-Lite
     */
    public ItemNodeList browse(String containerId, int start, int count) throws ParserException {
        Action action = getAction(BrowseConstant.ACTION_NAME);
        if (action == null) {
            throw new IllegalStateException("No Browse on " + mDevice.getUDN());
        }
        action.setArgumentValue(ContentDirectory.ARG_OBJECT_ID, containerId);
        // Lists only the container's direct children, with every property and in the server's own
        // order.
        action.setArgumentValue(ContentDirectory.ARG_BROWSE_FLAG, "BrowseDirectChildren");
        action.setArgumentValue(ContentDirectory.ARG_FILTER, "*");
        action.setArgumentValue(ContentDirectory.ARG_STARTING_INDEX, start);
        action.setArgumentValue(ContentDirectory.ARG_REQUESTED_COUNT, count);
        action.setArgumentValue(ContentDirectory.ARG_SORT_CRITERIA, "");
        if (!action.postControlAction()) {
            throw new IllegalStateException("Browse failed :: " + action.getStatus().getDescription());
        }

        ItemNodeList itemNodes = new ItemNodeList();
        // Only direct children of the DIDL-Lite root named "item" are kept; containers and other
        // elements are skipped, so the list can be shorter than count even before the end.
        Node didlNode = new XmlPullParser().parse(action.getArgumentValue(ContentDirectory.ARG_RESULT));
        for (int n = 0; n < didlNode.getNNodes(); n++) {
            if (ItemNode.isItemNode(didlNode.getNode(n))) {
                ItemNode item = new ItemNode();
                item.set(didlNode.getNode(n));
                itemNodes.add(item);
            }
        }
        return itemNodes;
    }

    /**
     * Asks the peer to play the media in the DIDL-Lite document, starting at position; true when
     * it accepted.
     */
    public boolean beam(String senderName, String didl, int position) {
        Action action = getAction(BrowseConstant.ACTION_BEAM);
        if (action == null) {
            return false;
        }
        action.setArgumentValue(ContentDirectory.ARG_SENDER_NAME, senderName);
        action.setArgumentValue(ContentDirectory.ARG_CONTENTS, didl);
        action.setArgumentValue(ContentDirectory.ARG_POSITION, position);
        return action.postControlAction();
    }

    private Action getAction(String name) {
        Service service = mDevice.getService(ContentDirectory.SERVICE_TYPE);
        // null when the device lacks the ContentDirectory service or the service lacks the named
        // action.
        return (service != null) ? service.getAction(name) : null;
    }
}
