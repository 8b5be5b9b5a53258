/*
 * Read-only content provider that exposes one row titled current_tab, with an id, a name, an image
 * URI under CONTENT_URI and an empty image-data field. Every file request is served from
 * capture.png in the app's cache directory. Insert, update and delete throw, and getType reports
 * no type.
 */
package com.pelrelio.browser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class TabProvider extends ContentProvider {
	
	public static final String[] COLUMNS = new String[] {
		"_id", 
		"nameString",
		"imageUri",
		"imageData"
		};
	public static final Uri CONTENT_URI = 
		Uri.parse("content://com.pelrelio.safebrowser");
	public String[] tabTitles;
	

	@Override
	public final Uri insert( Uri paramUri, ContentValues paramContentValues) {
		throw new UnsupportedOperationException("This ContentProvider is read-only");
	}

	@Override
	public final boolean onCreate() {
		tabTitles = new String[]{"current_tab"};
		return true;
	}

	@Override
	public final Cursor query( Uri uri, String[] projections, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			// A null projection means all four columns, and unrecognised column names add no
			// value.
			if (projections == null) {
				projections = COLUMNS;
			}
			MatrixCursor localMatrixCursor = new MatrixCursor(projections);
			for (int i = 0; i < tabTitles.length; i++) {
				MatrixCursor.RowBuilder rb = localMatrixCursor.newRow();
				int j = projections.length;
				for (int k = 0; k < j; k++) {
					String str = projections[k];
					if ("_id".equals(str)) {
						// The row index doubles as the id, so the single row gets id 0 and an
						// imageUri ending in /0.
						rb.add(Integer.valueOf(i));
					}
					if ("nameString".equals(str)) {
						rb.add(tabTitles[i]);
					}
					if ("imageUri".equals(str)) {
						rb.add(Uri.withAppendedPath(
								CONTENT_URI, String.valueOf(i)));
					}
					if ("imageData".equals(str)) {
						rb.add("");
					}
				}
			}
			return localMatrixCursor;
		} catch (Exception e) {
		}
		// Any error while building the cursor yields null instead of an exception.
		return null;
	}
	
	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			File cacheDir = getContext().getCacheDir();
			// The requested URI is ignored: every call opens the same file, and a missing file
			// surfaces as FileNotFoundException.
			File tempFile = new File(cacheDir, "capture.png");

			return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (Exception e) {
			throw new FileNotFoundException();
		}
	}

	@Override
	public final int update( Uri paramUri, ContentValues paramContentValues,
			String paramString, String[] paramArrayOfString) {
		throw new UnsupportedOperationException("This ContentProvider is read-only");
	}

	@Override
	public final int delete( Uri paramUri, String paramString,
			String[] paramArrayOfString) {
		throw new UnsupportedOperationException("This ContentProvider is read-only");
	}

	@Override
	public final String getType( Uri paramUri) {
		return null;
	}
}
