/*
 * Called with the view once a loaded image has been set on it.
 */
package net.alralia.image.loader;

import net.alralia.image.widget.IRecyclingView;

public interface ImageLoadCallback {
    public void onLoadedImage(IRecyclingView view);
}
