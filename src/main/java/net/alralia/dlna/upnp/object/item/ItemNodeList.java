/*
 * A Vector of items whose getItemNode is get by index, throwing ArrayIndexOutOfBoundsException
 * outside 0 to size() - 1.
 */
package net.alralia.dlna.upnp.object.item;

import java.util.Vector;

/**
 * The items of one Browse answer, in the order the server listed them.
 */
public class ItemNodeList extends Vector<ItemNode> {
    public ItemNode getItemNode(int n) {
        return get(n);
    }
}
