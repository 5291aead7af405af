/*
 * Shows a settings menu entry with an icon and a text taken from resource ids, plus an integer
 * menu id the caller sets and reads back.
 */
package com.lge.lgsmartshare.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

public class SettingsMenuView extends FrameLayout {
    private ImageView mMenuIconImageView;
    private TextView mMenuTextView;

    /**
     * Only stored and returned for the caller; 0 until setMenuId is called.
     */
    private int mMenuId;

    public SettingsMenuView(Context context) {
        super(context);

        init(context);
    }

    public SettingsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SettingsMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Inflates into this view so both lookups find its children; the setters assume init has run,
     * which every constructor ensures.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_settings_menu, this);

        mMenuIconImageView = (ImageView) findViewById(R.id.view_settings_menu_ImageView_menuIcon);
        mMenuTextView = (TextView) findViewById(R.id.view_settings_menu_TextView_menuText);
    }

    /* =================================================================================================
     * Public Methods
     * ================================================================================================= */
    public void setMenuIconResource(int resId) {
        // Takes a drawable resource id, and setMenuTextResource below takes a string resource id,
        // not text.
        mMenuIconImageView.setImageResource(resId);
    }

    public void setMenuTextResource(int resId) {
        mMenuTextView.setText(resId);
    }

    public void setMenuId(int id) {
        mMenuId = id;
    }

    public int getMenuId() {
        return mMenuId;
    }
}
