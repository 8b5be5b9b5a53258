/*
 * Opens a finished download in another app by firing an ACTION_VIEW intent with the item's stored
 * target URI and content type.
 */
package com.pelrelio.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.pelrelio.browser.component.DownloadManager;

/**
 * Opens finished downloads by MIME type.
 */
public final class DownloadOpener {
    public final MainActivity activity;

    public DownloadOpener(MainActivity activity) { this.activity = activity; }

    /** Opens the downloaded file using appropriate app for its MIME type */
    public final void openDownload(DownloadManager.DownloadItem item) {
        Context a = activity;
        try {
            // Only items with status 4 are opened; any other status returns at once.
            if (item.status != 4) return;
            String mime = item.targetContentType;
            Intent openIntent = new Intent();
            openIntent.setAction(Intent.ACTION_VIEW);
            Uri fileUri = Uri.parse(item.targetUri);
            DocumentFile helper = DocumentFile.fromSingleUri(a, fileUri);
            // The intent is sent only when the file can be read, and it grants the receiving app
            // read access to the content URI. A failure, such as no app matching the type, is
            // swallowed.
            if (helper.canRead()) {
                openIntent.setDataAndType(helper.getUri(), mime);
                openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                a.startActivity(openIntent);
            }
        } catch (Exception ignored) {}
    }
}
