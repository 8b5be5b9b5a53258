package com.pelrelio.browser.component;

import android.graphics.Bitmap;

/**
 * One card of a HorizontalImagesView: the page image, the round site icon, the title and an
 * optional badge (-1 shows none). key and tabId tie the card to its tab.
 */
public final class ImageItem {
    public String title = "";
    public Bitmap bitmap = null;
    public Bitmap icon = null;
    /**
     * -1 shows no badge.
     */
    public int badge = -1;
    public String key = "";
    /**
     * Starts at -1 like badge; key and title start empty rather than null.
     */
    public int tabId = -1;

    public final void setIcon(Bitmap image) {
        icon = image;
    }
}
