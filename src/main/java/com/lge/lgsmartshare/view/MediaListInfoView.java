package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.data.group.GroupData;
import com.lge.lgsmartshare.loader.data.DataLoader;

/**
 * The MediaListInfoView class is ViewGroup subclass showing media count with description.
 */
public class MediaListInfoView extends FrameLayout {
    /**
     * Both text views are found in init and used by every setter.
     */
    private TextView mDescriptionTextView;
    private TextView mCountTextView;

    /**
     * Class constructor specifying Context, AttributeSet and current style resource
     * @param context				The Context described above
     * @param attrs					The attributes of the XML tag that is inflating the view
     * @param defStyle				An attribute in the current theme that contains a reference to a style resource
     */
    public MediaListInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Class constructor specifying Context and AttributeSet
     * @param context				The Context described above
     * @param attrs					The attributes of the XML tag that is inflating the view
     */
    public MediaListInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Class constructor specifying Context
     * @param context				The Context described above
     */
    public MediaListInfoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Initialize MediaLIstInfoView
     * @param context				The Context the view is running in, through which it can access the current theme,
     *                              resources, etc
     */
    private void init(Context context) {
        inflate(context, R.layout.view_media_list_info, this);

        mDescriptionTextView = (TextView) findViewById(R.id.view_media_list_info_TextView_description);
        mCountTextView = (TextView) findViewById(R.id.view_media_list_info_TextView_count);

        // The count starts as 0 files, so the label is never blank after construction.
        setCount(0);
    }

    /**
     * Set text as media description
     * @param description			The text describing media
     */
    public void setMediaDescription(CharSequence description) {
        mDescriptionTextView.setText(description);
    }

    /**
     * Set text as media description with mobile resource
     * @param resId					The identifier of the resource
     */
    public void setMediaDescription(int resId) {
        mDescriptionTextView.setText(resId);
    }

    /**
     * Set media description with {@link com.lge.lgsmartshare.data.DeviceItem}
     * @param deviceItem			The {@link com.lge.lgsmartshare.data.DeviceItem} as description
     */
    public void setMediaDescription(DeviceItem deviceItem) {
        // The device's own display name is shown, resolved with this view's context.
        String deviceFriendlyName = deviceItem.getDisplayName(getContext());
        mDescriptionTextView.setText(deviceFriendlyName);
    }

    /**
     * Set data on MediaListInfoView
     * @param groupData				The {@link com.lge.lgsmartshare.data.group.GroupData} as description
     */
    public void setMediaDescription(GroupData groupData) {
        // Only folder, album and artist groups are recognised, checked in that order. A null or
        // any other GroupData leaves the description unchanged, because isInstance(null) is false.
        if (FolderData.class.isInstance(groupData)) {
            String folder = ((FolderData) groupData).getFolder();
            mDescriptionTextView.setText(folder);

        } else if (AlbumData.class.isInstance(groupData)) {
            String album = ((AlbumData) groupData).getAlbum();
            mDescriptionTextView.setText(album);

        } else if (ArtistData.class.isInstance(groupData)) {
            String artist = ((ArtistData) groupData).getArtist();
            mDescriptionTextView.setText(artist);
        }
    }

    /**
     * Set data on MediaListInfoView
     * @param count					The number of count to set
     */
    public void setCount(int count) {
        Context context = getContext();
        // A count of 5 shows as "5 " plus the text_files string.
        mCountTextView.setText(count + " " + context.getString(R.string.text_files));
    }

    /**
     * Set count data
     * @param deviceItem			The {@link DeviceItem} associated with media data
     * @param mediaCategory			The category of media - All, Audio, Photo, Video
     */
    public void setCount(DeviceItem deviceItem, int mediaCategory) {
        // The count is loaded before the switch whatever the category. Categories 0, 1 and 3 use
        // the files label and 2 uses the song label. Any other category leaves the text as it was.
        int mediaCount = DataLoader.getMediaCount(deviceItem, mediaCategory);
        Context context = getContext();

        switch (mediaCategory) {
            case 0:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_files));
                break;

            case 1:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_files));
                break;

            case 2:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_song));
                break;

            case 3:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_files));
                break;

            default:
                break;
        }
    }

    /**
     * Set count on media list info view
     * @param groupData				The {@link GroupData} which holding media count information
     */
    public void setCount(GroupData groupData) {
        // This uses the same label mapping as the device-based overload, but takes both the type
        // and the count from the group.
        int mediaCategory = groupData.getMediaType();
        int mediaCount = groupData.getMediaCount();
        Context context = getContext();

        switch (mediaCategory) {
            case 0:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_files));
                break;

            case 1:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_files));
                break;

            case 2:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_song));
                break;

            case 3:
                mCountTextView.setText(mediaCount + " " + context.getString(R.string.text_files));
                break;

            default:
                break;
        }
    }

    /**
     * Set count on media list info view
     * @param deviceItem			The {@link DeviceItem} associated with media group information
     * @param mediaCategory			The category of media - All, Audio, Photo, Video
     * @param groupCategory			The grouped category of media - Album, Artist, Folder
     */
    public void setCount(DeviceItem deviceItem, int mediaCategory, int groupCategory) {
        Context context = getContext();

        // Group category 2 counts albums, 3 artists and 4 folders. Only the matching count is
        // loaded.
        switch (groupCategory) {
            case 2: {
                int albumCount = DataLoader.getAlbumCount(deviceItem, mediaCategory);
                mCountTextView.setText(albumCount + " " + context.getString(R.string.text_album));
                break;
            }

            case 3: {
                int artistCount = DataLoader.getArtistCount(deviceItem, mediaCategory);
                mCountTextView.setText(artistCount + " " + context.getString(R.string.text_artist));
                break;
            }

            case 4: {
                int folderCount = DataLoader.getFolderCount(deviceItem, mediaCategory);
                mCountTextView.setText(folderCount + " " + context.getString(R.string.text_folder));
                break;
            }

            default: {
                // For any other group category the count text is cleared rather than left stale.
                mCountTextView.setText("");
                break;
            }
        }
    }
}
