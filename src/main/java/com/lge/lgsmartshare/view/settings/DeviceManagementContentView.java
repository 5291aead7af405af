/*
 * Shows one settings row with a name, a value and any content views the caller adds into an inner
 * container. The layout is inflated into this view itself, and the public methods only set text or
 * add children to the views found there.
 */
package com.lge.lgsmartshare.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

/**
 * Content View for DeviceManagement Section View
 *
 */
public class DeviceManagementContentView extends FrameLayout {
    /* =================================================================================================
     * Attributes
     * ================================================================================================= */
    private ViewGroup mContentViewContainer;
    private TextView  mNameTextView;
    private TextView  mValueTextView;

    /* =================================================================================================
     * Constructors
     * ================================================================================================= */
    public DeviceManagementContentView(Context context) {
        super(context);

        init(context);
    }

    public DeviceManagementContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public DeviceManagementContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Inflating with this as root attaches the layout directly, so the lookups below find children
     * of this view; all three fields are set only here, and every public method relies on that.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_device_management_content, this);

        mNameTextView = (TextView) findViewById(R.id.view_device_management_content_TextView_name);
        mValueTextView = (TextView) findViewById(R.id.view_device_management_content_TextView_value);
        mContentViewContainer = (ViewGroup) findViewById(R.id.id_content_container);
    }

    /* =================================================================================================
     * Public Methods
     * ================================================================================================= */
    public void addContentView(View contentView) {
        // Index 0 puts each new view before the container's existing children, so the most
        // recently added view comes first.
        mContentViewContainer.addView(contentView, 0);
    }

    public void setName(CharSequence name) {
        mNameTextView.setText(name);
    }

    /**
     * Unlike the section view, an empty value hides nothing here; the text is only set.
     */
    public void setValue(CharSequence text) {
        mValueTextView.setText(text);

    }

}
