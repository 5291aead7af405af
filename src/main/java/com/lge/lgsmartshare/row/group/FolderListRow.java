/*
 * Shows one folder as a list entry: its name, a count of items followed by the text_song string,
 * an optional new-media icon and a divider. setData stores the FolderData and fills the views. A
 * tap anywhere on the row passes that stored FolderData to the listener set by
 * setOnFolderClickListener.
 */
package com.lge.lgsmartshare.row.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnFolderClickListener;
import com.lge.lgsmartshare.data.group.FolderData;

public class FolderListRow extends FrameLayout {

    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private ImageView mNewIconImageView;
    private View mDividerView;

    private FolderData mFolderData;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnFolderClickListener mOnFolderClickListener;

    public FolderListRow(Context context) {
        super(context);
        init(context);
    }

    public FolderListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FolderListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_folder_list, this);

        // mClickListener is already assigned here, because field initializers run right after the
        // super constructor and before init is called.
        setOnClickListener(mClickListener);
        mTitleTextView = (TextView) findViewById(R.id.row_folder_list_TextView_title);
        mDescriptionTextView = (TextView) findViewById(R.id.row_folder_list_TextView_description);
        mNewIconImageView = (ImageView) findViewById(R.id.row_folder_list_ImageView_newIcon);
        mDividerView = findViewById(R.id.row_folder_list_View_divider);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mOnFolderClickListener != null){
                // Passes whatever setData stored last, which is null if the row is tapped before
                // any data is set.
                mOnFolderClickListener.onFolderClick(mFolderData);
            }

        }
    };

    /**
     * folderData must not be null, since its getters are called directly.
     */
    public void setData(FolderData folderData){
        mFolderData = folderData;

        /* Title */
        String title = folderData.getFolder();
        mTitleTextView.setText(title);

        /* Description */
        String description = folderData.getMediaCount() + " " + getContext().getString(R.string.text_song);
        // A media count of 12, for example, yields "12 " followed by the text_song string.
        mDescriptionTextView.setText(description);
        updateNewIcon(folderData);
    }

    public void setDividerVisibility(int visibility){
        mDividerView.setVisibility(visibility);
    }

    public void setOnFolderClickListener(OnFolderClickListener onFolderClickListener){
        mOnFolderClickListener = onFolderClickListener;
    }

    private void updateNewIcon(FolderData folderData){
        // GONE rather than INVISIBLE lets the layout reclaim the icon's space when there is
        // nothing new.
        if(folderData.isNewMedia()){
            mNewIconImageView.setVisibility(View.VISIBLE);
        }else{
            mNewIconImageView.setVisibility(View.GONE);
        }
    }
}
