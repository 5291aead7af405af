/*
 * Handles the four actions through one ActionListener callback that dispatches by action name.
 * Browse reads a page of local media rows from DatabaseAdapter, turns each row into an ItemNode
 * and returns the page as DIDL-Lite text with its counts. Revision and the sharing checks read
 * DevicePreferences on every request, so a change in sharing takes effect on the next action.
 * DLNAMediaServer loads SCPD as this service's description, so its action and argument names must
 * match the names the handlers read and write.
 */
package net.alralia.dlna.upnp;

import android.content.Context;

import com.lge.lgsmartshare.constant.BrowseConstant;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.preferences.DevicePreferences;
import com.lge.lgsmartshare.preferences.RevisionPreferences;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

import net.alralia.dlna.upnp.object.DIDLLite;
import net.alralia.dlna.upnp.object.item.ItemNode;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;

/**
 * The ContentDirectory:1 service of DLNAMediaServer. Browse lists the containers "1" (images),
 * "2" (audio) and "3" (video) from the phone's own media in the app's database; Revision tells
 * the revision of each type, so a peer fetches again only the types that changed; Beam hands the
 * media another phone sends to the IBeamRequestListener; Ping answers that the phone is there.
 * A type the user does not share (DevicePreferences) browses as empty and has revision 0.
 */
public class ContentDirectory implements ActionListener {
    /**
     * The type under which DLNAMediaServer's description lists this service and looks it up to
     * load SCPD.
     */
    public static final String SERVICE_TYPE = BrowseConstant.SERVICE_TYPE_SMARTSHARE;

    /**
     * Argument names must equal those in SCPD, because actions read and set arguments by these
     * strings.
     */
    public static final String ARG_OBJECT_ID = "ObjectID";
    public static final String ARG_BROWSE_FLAG = "BrowseFlag";
    public static final String ARG_FILTER = "Filter";
    public static final String ARG_STARTING_INDEX = "StartingIndex";
    public static final String ARG_REQUESTED_COUNT = "RequestedCount";
    public static final String ARG_SORT_CRITERIA = "SortCriteria";
    public static final String ARG_RESULT = "Result";
    public static final String ARG_NUMBER_RETURNED = "NumberReturned";
    public static final String ARG_TOTAL_MATCHES = "TotalMatches";
    public static final String ARG_UPDATE_ID = "UpdateID";
    public static final String ARG_IMAGE_REVISION = "ImageRevision";
    public static final String ARG_AUDIO_REVISION = "AudioRevision";
    public static final String ARG_VIDEO_REVISION = "VideoRevision";
    public static final String ARG_SENDER_NAME = "SenderName";
    public static final String ARG_CONTENTS = "Contents";
    public static final String ARG_POSITION = "Position";

    /**
     * UPnP classes of the media types 1, 2 and 3.
     */
    private static final String[] UPNP_CLASSES = {
            null, "object.item.imageItem.photo", "object.item.audioItem.audio", "object.item.videoItem.movie"
    };

    /**
     * Built once from the argument and stateVariable helpers. Each argument names the state
     * variable that gives its data type; for example, StartingIndex uses A_ARG_TYPE_Index of type
     * ui4. Ping has no arguments. Revisions are declared as strings, which is why revision() sends
     * them through String.valueOf.
     */
    public static final String SCPD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
            + "<actionList>\n"
            + "<action><name>" + BrowseConstant.ACTION_NAME + "</name><argumentList>\n"
            + argument(ARG_OBJECT_ID, "in", "A_ARG_TYPE_ObjectID")
            + argument(ARG_BROWSE_FLAG, "in", "A_ARG_TYPE_BrowseFlag")
            + argument(ARG_FILTER, "in", "A_ARG_TYPE_Filter")
            + argument(ARG_STARTING_INDEX, "in", "A_ARG_TYPE_Index")
            + argument(ARG_REQUESTED_COUNT, "in", "A_ARG_TYPE_Count")
            + argument(ARG_SORT_CRITERIA, "in", "A_ARG_TYPE_SortCriteria")
            + argument(ARG_RESULT, "out", "A_ARG_TYPE_Result")
            + argument(ARG_NUMBER_RETURNED, "out", "A_ARG_TYPE_Count")
            + argument(ARG_TOTAL_MATCHES, "out", "A_ARG_TYPE_Count")
            + argument(ARG_UPDATE_ID, "out", "A_ARG_TYPE_UpdateID")
            + "</argumentList></action>\n"
            + "<action><name>" + BrowseConstant.ACTION_PING + "</name></action>\n"
            + "<action><name>" + BrowseConstant.ACTION_REVISION + "</name><argumentList>\n"
            + argument(ARG_IMAGE_REVISION, "out", "A_ARG_TYPE_Revision")
            + argument(ARG_AUDIO_REVISION, "out", "A_ARG_TYPE_Revision")
            + argument(ARG_VIDEO_REVISION, "out", "A_ARG_TYPE_Revision")
            + "</argumentList></action>\n"
            + "<action><name>" + BrowseConstant.ACTION_BEAM + "</name><argumentList>\n"
            + argument(ARG_SENDER_NAME, "in", "A_ARG_TYPE_SenderName")
            + argument(ARG_CONTENTS, "in", "A_ARG_TYPE_Result")
            + argument(ARG_POSITION, "in", "A_ARG_TYPE_Position")
            + "</argumentList></action>\n"
            + "</actionList>\n"
            + "<serviceStateTable>\n"
            + stateVariable("A_ARG_TYPE_ObjectID", "string")
            + stateVariable("A_ARG_TYPE_BrowseFlag", "string")
            + stateVariable("A_ARG_TYPE_Filter", "string")
            + stateVariable("A_ARG_TYPE_Index", "ui4")
            + stateVariable("A_ARG_TYPE_Count", "ui4")
            + stateVariable("A_ARG_TYPE_SortCriteria", "string")
            + stateVariable("A_ARG_TYPE_Result", "string")
            + stateVariable("A_ARG_TYPE_UpdateID", "ui4")
            + stateVariable("A_ARG_TYPE_Revision", "string")
            + stateVariable("A_ARG_TYPE_SenderName", "string")
            + stateVariable("A_ARG_TYPE_Position", "i4")
            + "</serviceStateTable>\n"
            + "</scpd>\n";

    /**
     * Called synchronously inside actionControlReceived, on the thread that delivered the action.
     * It receives the sender's name, the DIDL-Lite text of the beamed items and the position
     * argument as an int.
     */
    public interface IBeamRequestListener {
        void onBeamRequest(String senderName, String didlLiteXml, int position);
    }

    private final Context mContext;
    /**
     * Volatile so that a listener set on one thread is seen by the thread handling actions.
     */
    private volatile IBeamRequestListener mBeamRequestListener;

    public ContentDirectory(Context context) {
        mContext = context;
    }

    public void setOnBeamRequestListener(IBeamRequestListener listener) {
        mBeamRequestListener = listener;
    }

    @Override
    public boolean actionControlReceived(Action action) {
        String actionName = action.getName();
        Trace.Debug("ContentDirectory action :: " + actionName);

        // Returns true when the action was handled. It returns false for an unrecognised name or
        // for a Beam that arrives while no listener is set.
        if (BrowseConstant.ACTION_NAME.equals(actionName)) {
            return browse(action);
        } else if (BrowseConstant.ACTION_REVISION.equals(actionName)) {
            return revision(action);
        } else if (BrowseConstant.ACTION_BEAM.equals(actionName)) {
            // Copied to a local so it cannot change between the null check and the call.
            IBeamRequestListener listener = mBeamRequestListener;
            if (listener == null) {
                return false;
            }
            listener.onBeamRequest(action.getArgumentValue(ARG_SENDER_NAME),
                    action.getArgumentValue(ARG_CONTENTS), action.getArgumentIntegerValue(ARG_POSITION));
            return true;
        }
        // Any other name ends here and counts as handled only when it is Ping, which needs no
        // output.
        return BrowseConstant.ACTION_PING.equals(actionName);
    }

    private boolean browse(Action action) {
        String containerId = action.getArgumentValue(ARG_OBJECT_ID);
        // Unknown container IDs and unshared types both map to MEDIA_TYPE_NONE, which skips the
        // database and answers empty.
        int mediaType = getSharedMediaType(containerId);
        DIDLLite didlLite = new DIDLLite();
        int numberReturned = 0;
        int totalMatches = 0;

        if (mediaType != MediaConstant.MEDIA_TYPE_NONE) {
            DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
            // TotalMatches is the whole count for the type, while numberReturned counts only the
            // rows actually added. Example: with 120 videos, a request at StartingIndex 100 with
            // RequestedCount 50 can add at most 20 rows, while TotalMatches stays 120.
            totalMatches = dbAdapter.getLocalMediaCount(mediaType);
            for (MediaData mediaData : dbAdapter.getLocalMediaData(mediaType,
                    action.getArgumentIntegerValue(ARG_STARTING_INDEX),
                    action.getArgumentIntegerValue(ARG_REQUESTED_COUNT), "media_id")) {
                ItemNode item = newItemNode(mediaData);
                // Each item's parent is the container ID echoed from the request.
                item.setParentID(containerId);
                didlLite.addContentNode(item);
                numberReturned++;
            }
        }

        // Outputs are always set, so an unshared or unknown container answers with empty DIDL-Lite
        // text and zero counts, not an error.
        action.setArgumentValue(ARG_RESULT, didlLite.toString());
        action.setArgumentValue(ARG_NUMBER_RETURNED, numberReturned);
        action.setArgumentValue(ARG_TOTAL_MATCHES, totalMatches);
        // UpdateID is always 0. Changes are reported through the Revision action instead.
        action.setArgumentValue(ARG_UPDATE_ID, 0);
        return true;
    }

    private boolean revision(Action action) {
        RevisionPreferences revisionPref = RevisionPreferences.getInstance();
        DevicePreferences devicePref = DevicePreferences.getInstance();
        // A type that is not shared reports 0 whatever its stored revision, so switching sharing
        // changes the reported value whenever the stored revision is not 0.
        long imageRevision = devicePref.isImagePublic(mContext) ? revisionPref.getImageRevision(mContext) : 0;
        long audioRevision = devicePref.isAudioPublic(mContext) ? revisionPref.getAudioRevision(mContext) : 0;
        long videoRevision = devicePref.isVideoPublic(mContext) ? revisionPref.getVideoRevision(mContext) : 0;

        action.setArgumentValue(ARG_IMAGE_REVISION, String.valueOf(imageRevision));
        action.setArgumentValue(ARG_AUDIO_REVISION, String.valueOf(audioRevision));
        action.setArgumentValue(ARG_VIDEO_REVISION, String.valueOf(videoRevision));
        return true;
    }

    /**
     * The media type (1 image, 2 audio, 3 video) of a container the user shares, else 0.
     */
    private int getSharedMediaType(String containerId) {
        DevicePreferences devicePref = DevicePreferences.getInstance();
        // The ID must equal a container constant exactly. Example: "2" with audio shared gives
        // MEDIA_TYPE_AUDIO; with audio not shared it gives MEDIA_TYPE_NONE.
        if (BrowseConstant.CONTAINER_IMAGE.equals(containerId) && devicePref.isImagePublic(mContext)) {
            return MediaConstant.MEDIA_TYPE_IMAGE;
        } else if (BrowseConstant.CONTAINER_AUDIO.equals(containerId) && devicePref.isAudioPublic(mContext)) {
            return MediaConstant.MEDIA_TYPE_AUDIO;
        } else if (BrowseConstant.CONTAINER_VIDEO.equals(containerId) && devicePref.isVideoPublic(mContext)) {
            return MediaConstant.MEDIA_TYPE_VIDEO;
        }
        return MediaConstant.MEDIA_TYPE_NONE;
    }

    /**
     * The item of a local media row, served from this phone's media server address.
     */
    private ItemNode newItemNode(MediaData mediaData) {
        ItemNode item = new ItemNode();
        item.setID(String.valueOf(mediaData.getMediaId()));
        // Indexed by media type, so type 1 gives the photo class. Index 0 holds null, and a type
        // outside 0 to 3 would throw ArrayIndexOutOfBoundsException.
        item.setUPnPClass(UPNP_CLASSES[mediaData.getMediaType()]);
        item.setUDN(mediaData.getUDN());
        item.setTitle(mediaData.getTitle());
        item.setDate(mediaData.getAddDate());
        item.setFolder(mediaData.getFolder());
        item.setMimetype(mediaData.getMimeType());
        item.setLocation(mediaData.getLocation());
        item.setFileSize(mediaData.getFileSize());
        // The base URL is read at each browse, so served links point to the media server address
        // current at that time.
        item.setBaseUrl(Utils.getMediaServerAddress());

        // Type-specific fields are chosen by runtime class. A MediaData of any other subclass gets
        // only the common fields.
        if (mediaData instanceof ImageData) {
            ImageData image = (ImageData) mediaData;
            item.setWidth(image.getWidth());
            item.setHeight(image.getHeight());
        } else if (mediaData instanceof AudioData) {
            AudioData audio = (AudioData) mediaData;
            item.setArtist(audio.getArtist());
            item.setAlbum(audio.getAlbum());
            item.setTrack(audio.getTrack());
            item.setDuration(audio.getDuration());
        } else if (mediaData instanceof VideoData) {
            VideoData video = (VideoData) mediaData;
            item.setWidth(video.getWidth());
            item.setHeight(video.getHeight());
            item.setDuration(video.getDuration());
        }
        return item;
    }

    /**
     * Builds one SCPD argument element. Names are inserted without escaping, so they must be plain
     * XML-safe text.
     */
    private static String argument(String name, String direction, String stateVariable) {
        return "<argument><name>" + name + "</name><direction>" + direction
                + "</direction><relatedStateVariable>" + stateVariable + "</relatedStateVariable></argument>\n";
    }

    private static String stateVariable(String name, String dataType) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + dataType
                + "</dataType></stateVariable>\n";
    }
}
