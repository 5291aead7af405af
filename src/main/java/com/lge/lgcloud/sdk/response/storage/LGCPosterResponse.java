/*
 * Collects the target URL from the root and one LGCPosterData for each child element, so the
 * fields can be posted in the order the server sent them.
 */
package com.lge.lgcloud.sdk.response.storage;

import com.lge.lgcloud.sdk.data.LGCPosterData;
import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.xml.XMLElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reply of poster/ and of the multipart sign calls: the URL a file (or part) is posted to, and
 * the form fields to post with it, one child element with name and value attributes each.
 */
public class LGCPosterResponse extends LGCResponse {
    private String mUrl;
    /**
     * Filled only by the constructor and never null; a reply without children gives an iterator
     * with no elements.
     */
    private ArrayList<LGCPosterData> mPosterDataList = new ArrayList<LGCPosterData>();

    public LGCPosterResponse(XMLElement response) {
        super(response);
        mUrl = response.getAttribute("url");
        // Every child is taken, whatever its tag.
        int size = response.getChildSize();
        for (int i = 0; i < size; i++) {
            XMLElement child = response.getChild(i);
            mPosterDataList.add(new LGCPosterData(child.getAttribute("name"),
                    child.getAttribute("value")));
        }
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Iterates the internal list, so calling remove on it changes this response.
     */
    public Iterator<LGCPosterData> iterator() {
        return mPosterDataList.iterator();
    }
}
