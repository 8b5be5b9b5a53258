/*
 * Offers a locally held image file through a snackbar. It shows full progress, then a snackbar
 * naming the file. Pressing the action opens the file as a stream and adds it to the download
 * store under the fixed label image_data. Letting the snackbar dismiss instead deletes the file,
 * records it in download history and refreshes the downloads view.
 */
package com.pelrelio.browser;

import java.io.File;
import java.io.FileInputStream;

import app.filter.SessionInfo;

public final class ImageUploadHandler {
	public final MainActivity owner;
	public final String sessionId;
	public final SessionInfo page;

	public ImageUploadHandler(SessionInfo page, MainActivity owner, String sessionId) {
		this.owner = owner;
		this.sessionId = sessionId;
		this.page = page;
	}

	public final void uploadFile(final File file, String fileName, String userAgent, long contentLength) {
		final MainActivity mainActivity = owner;
		try {
			mainActivity.showProgress(100, false);
			mainActivity.showSnackbar(fileName, mainActivity.getString(2131820651),
					8000, new MainActivity.ActionCallback() {
						@Override
						public final void onAction() {
							final ImageUploadHandler handler = ImageUploadHandler.this;
							try {
								final FileInputStream fileInputStream = new FileInputStream(file);
								// Unlike onDismissed, this path keeps the file, because the store
								// receives it together with its open stream.
								handler.owner.downloadStore.addDownload(file, fileInputStream, "image_data",
										handler.sessionId, fileName, userAgent, contentLength, handler.page.getDisplayUrl(),
										handler.page.getDisplayTitle(handler.owner), handler.page.session.getCurrentUri());
							} catch (final Exception ignored) {
							}
						}

						@Override
						public final void onDismissed() {
							final ImageUploadHandler handler = ImageUploadHandler.this;
							try {
								// The file is deleted before the history entry is written, so
								// history keeps only its metadata. A failed delete does not stop
								// the history update.
								file.delete();
							} catch (Exception ignored) {
							}
							try {
								handler.owner.downloadStore.addToHistory(handler.page.getHashHex(), handler.sessionId, fileName, userAgent, contentLength, handler.page.getDisplayUrl(),
										handler.page.getDisplayTitle(handler.owner), handler.page.session.getCurrentUri());
								MainActivity browser = handler.owner;
								browser.handler.removeCallbacks(browser.downloadsRefreshRunnable);
								browser = handler.owner;
								browser.handler.post(browser.downloadsRefreshRunnable);
							} catch (Exception ignored) {
							}
						} });
		} catch (Exception ignored) {
		}
	}
}
