package app.browser.callbacks;

import app.filter.SessionInfo;
import app.settings.BlockingSettings;

import com.pelrelio.browser.DownloadCallback;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

import org.mozilla.geckoview.WebResponse;

import java.io.InputStream;

/**
 * Posted to the UI thread when a response is to be downloaded: shows a snackbar naming the file;
 * its action saves the stream through DownloadCallback, dismissing it records the entry only.
 * The request holder's target is the engine's WebResponse, whose Content-Type gives the MIME type.
 */
public final class DownloadStarter implements Runnable {

    public final BrowserDelegate owner;
    public final boolean active;
    public final SessionInfo page;
    public final BlockingSettings request;
    public final String fileName;
    public final InputStream stream;
    public final long contentLength;

    /**
     * Same as the other constructor, with the file name taken last.
     */
    public DownloadStarter(BrowserDelegate owner, boolean active, SessionInfo page, BlockingSettings request, InputStream stream, long contentLength, String fileName) {
        this(owner, active, page, request, fileName, stream, contentLength);
    }

    public DownloadStarter(BrowserDelegate owner, boolean active, SessionInfo page, BlockingSettings request, String fileName, InputStream stream, long contentLength) {
        this.owner = owner;
        this.active = active;
        this.page = page;
        this.request = request;
        this.fileName = fileName;
        this.stream = stream;
        this.contentLength = contentLength;
    }

    @Override
    public final void run() {
        MainActivity activity = owner.activity;
        try {
            // Stays empty when the response has no Content-Type header.
            String mimeType = "";
            String uri = null;
            String name = fileName;
            // Without an engine response, uri stays null and the file name passed in is used
            // unchanged.
            if (request != null && request.target instanceof WebResponse) {
                WebResponse response = (WebResponse) request.target;
                uri = response.uri;
                // ContentEvents reads the engine's headers by their lower-case names.
                if (response.headers != null && response.headers.get("content-type") != null) {
                    mimeType = response.headers.get("content-type");
                }
                // guessFileName builds the name from Content-Disposition or the URI and the MIME
                // type. The name passed in is then not used.
                name = android.webkit.URLUtil.guessFileName(uri, response.headers != null ? response.headers.get("content-disposition") : null, mimeType);
            }
            // DownloadCallback hands on (uri, file name, content type) as addDownload takes them.
            DownloadCallback callback = new DownloadCallback(owner, stream, page, uri, name, mimeType, contentLength);
            // 10000 ms keeps the prompt for 10 seconds. The callback handles both the save action
            // and the dismissal.
            activity.showSnackbar(activity.getString(R.string.download_prompt, name), activity.getString(R.string.download_save), 10000, callback);
        } catch (Exception ignored) {
        }
    }
}
