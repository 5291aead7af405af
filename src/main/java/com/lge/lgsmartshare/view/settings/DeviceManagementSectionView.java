/*
 * Shows a settings section with a name, an optional value and an optional extra view. The value
 * container is shown or hidden depending on whether the value text or an extra view gives it
 * something to show.
 */
package com.lge.lgsmartshare.view.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

/**
 * DeviceManagement Section
 *
 */
public class DeviceManagementSectionView extends FrameLayout {
    /* =================================================================================================
     * Attributes
     * ================================================================================================= */
    private TextView mNameTextView;
    private TextView mValueTextView;

    /**
     * mValueContainer wraps the value area and is hidden when there is nothing to show;
     * mExtraLayout holds at most one view, because setExtraView clears it before adding.
     */
    private ViewGroup mValueContainer;
    private ViewGroup mExtraLayout;

    /* =================================================================================================
     * Constructors
     * ================================================================================================= */
    public DeviceManagementSectionView(Context context) {
        super(context);

        init(context);
    }

    public DeviceManagementSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public DeviceManagementSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_device_management_section, this);

        mNameTextView = (TextView) findViewById(R.id.view_device_management_section_TextView_name);
        mValueTextView = (TextView) findViewById(R.id.view_device_management_section_TextView_value);
        mValueContainer = (ViewGroup) findViewById(R.id.view_device_management_section_TextView_container);
        mExtraLayout = (ViewGroup) findViewById(R.id.view_device_management_section_FrameLayout_extra);

    }

    /* =================================================================================================
     * Public Methods
     * ================================================================================================= */
    public void setName(CharSequence text) {
        mNameTextView.setText(text);
    }

    /**
     * Null or empty text hides the whole value container with GONE, so it takes no space:
     * setValue("") collapses it and setValue("5") shows it.
     */
    public void setValue(CharSequence text) {
        mValueTextView.setText(text);
        if (!TextUtils.isEmpty(text)) {
            mValueContainer.setVisibility(View.VISIBLE);
        } else {
            mValueContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier extra view. A non-null view also makes the value container visible,
     * even after setValue hid it for empty text; null hides only the extra layout and leaves the
     * container as it was. A later setValue with empty text hides the container again.
     */
    public void setExtraView(View extraView) {
        mExtraLayout.removeAllViews();
        if (extraView != null) {
            mExtraLayout.setVisibility(View.VISIBLE);
            mExtraLayout.addView(extraView);
            mValueContainer.setVisibility(View.VISIBLE);
        } else {
            mExtraLayout.setVisibility(View.GONE);
        }
    }

}
