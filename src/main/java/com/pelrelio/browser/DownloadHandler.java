/*
 * Per-download helper that reports buffering progress to the activity's progress dialog and
 * reports failure on the UI thread. Once a file is written, it tries to open the file in an
 * external viewer through the app's FileProvider. If no viewer app exists, it reopens the file as
 * a stream and posts a DownloadStarter with the original request, page, name and length, so the
 * download flow continues instead.
 */
package com.pelrelio.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import app.browser.callbacks.DownloadStarter;
import androidx.core.content.FileProvider;
import app.dialog.ProgressDialog;
import app.settings.BlockingSettings;
import app.filter.SessionInfo;

public final class DownloadHandler {
	public final BrowserDelegate owner;
	public final SessionInfo page;
	public final BlockingSettings downloadRequest;
	public final String fileName;
	public final long contentLength;
	public final boolean openAfterDownload;

	public DownloadHandler(BrowserDelegate owner, SessionInfo page, BlockingSettings downloadRequest, String fileName, long contentLength, boolean shouldOpen) {
		this.owner = owner;
		this.page = page;
		this.downloadRequest = downloadRequest;
		this.fileName = fileName;
		this.contentLength = contentLength;
		this.openAfterDownload = shouldOpen;
	}

	/**
	 * Turns bytes transferred into a whole percentage: for total 200 and transferred 50,
	 * 50*100f/200 = 25. A total of zero or less is skipped so there is no division by zero, and
	 * nothing happens when no dialog is showing.
	 */
	public final void updateProgress(int total, int transferred) {
		if (total > 0) {
			try {
				final int round = Math.round(transferred * 100f / total);
				final MainActivity activity = owner.activity;
				final ProgressDialog dlg = activity.downloadProgressDialog;
				if (dlg != null) {
					dlg.progress = round;
					dlg.refresh();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * The download could not be buffered: the progress dialog closes and the failure is shown.
	 */
	public final void failed() {
		try {
			final MainActivity activity = owner.activity;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.dismissDownloadDialog(activity);
					activity.showMessage(activity.getString(R.string.download_failed));
				}
			});
		} catch (Exception ignored) {
		}
	}

	public final void openFile(String path) {
		final BrowserDelegate browser = owner;
		try {
			final MainActivity activity2 = browser.activity;
			MainActivity.dismissDownloadDialog(activity2);
			final File file = new File(path);
			// The authority is the package name plus .fileprovider and must match the provider
			// declared for the app. Otherwise getUriForFile throws, and the generic catch returns
			// silently.
			final Uri fileUri = FileProvider.getUriForFile(activity2, activity2.getPackageName() + ".fileprovider", file);
			final String type = activity2.getContentResolver().getType(fileUri);
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(fileUri, type);
			// Lets the receiving viewer read the content URI, which it could not open without this
			// grant.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			activity2.startActivity(intent);
			return;
		} catch (final ActivityNotFoundException ignored) {
			// sin visor disponible: se ofrece la descarga
		} catch (Exception ignored) {
			return;
		}
		final File file = new File(path);
		final FileInputStream stream;
		try {
			stream = new FileInputStream(file);
		} catch (final FileNotFoundException exception) {
			exception.printStackTrace();
			final MainActivity activity3 = browser.activity;
			MainActivity.dismissDownloadDialog(activity3);
			return;
		}
		try {
			browser.activity.runOnUiThread(new DownloadStarter(browser, openAfterDownload, page, downloadRequest, fileName, stream, contentLength));
		} catch (Exception ignored2) {
		}
	}
}
