/*
 * Snackbar callback that holds a pending download. Choosing the action hands the stream and the
 * page's hash, URL, title and current URI to the activity's download store as a new download.
 * Letting the snackbar dismiss instead only records the file in download history and then
 * refreshes the downloads view.
 */
package com.pelrelio.browser;

import java.io.InputStream;

import app.filter.SessionInfo;

public final class DownloadCallback implements MainActivity.ActionCallback {
	public final BrowserDelegate owner;
	public final InputStream stream;
	public final SessionInfo page;
	public final String mimeType;
	public final String fileName;
	public final String userAgent;
	public final long contentLength;

	public DownloadCallback(BrowserDelegate owner, InputStream stream, SessionInfo page, String mimeType, String fileName, String userAgent, long contentLength) {
		this.owner = owner;
		this.stream = stream;
		this.page = page;
		this.mimeType = mimeType;
		this.fileName = fileName;
		this.userAgent = userAgent;
		this.contentLength = contentLength;
	}

	@Override
	public final void onAction() {
		final BrowserDelegate browser = owner;
		final SessionInfo tabSession = page;
		try {
			final MainActivity activity = browser.activity;
			// Null goes where ImageUploadHandler passes a File, so this download is fed only by
			// the stream.
			activity.downloadStore.addDownload(null, stream, tabSession.getHashHex(), mimeType, fileName, userAgent, contentLength, tabSession.getDisplayUrl(), tabSession.getDisplayTitle(browser.activity), tabSession.session.getCurrentUri());
		} catch (Exception ignored) {
		} 
	}

	@Override
	public final void onDismissed() {
		final SessionInfo tabSession = page;
		final BrowserDelegate browser = owner;
		try {
			browser.activity.downloadStore.addToHistory(tabSession.getHashHex(), mimeType, fileName, userAgent, contentLength, tabSession.getDisplayUrl(), tabSession.getDisplayTitle(browser.activity), tabSession.session.getCurrentUri());
			MainActivity activity = browser.activity;
			// Removing any queued refresh before posting means repeated dismissals collapse into a
			// single pending refresh instead of stacking.
			activity.handler.removeCallbacks(activity.downloadsRefreshRunnable);
			activity = browser.activity;
			activity.handler.post(activity.downloadsRefreshRunnable);
		} catch (Exception ignored) {
		}
	}
}
