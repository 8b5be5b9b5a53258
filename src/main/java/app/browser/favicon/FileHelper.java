/*
 * Copies files chosen for a GeckoView file prompt into the app's cache directory and confirms the
 * prompt with the copies. A single shared instance, built lazily from the application context,
 * owns a started HandlerThread with a Handler on its Looper. FileChooserTask, an inner task bound
 * to that instance, derives a base name and extension for each picked Uri and copies it with
 * copyToCache. It then completes the prompt's GeckoResult on the UI thread, or dismisses the
 * prompt if any step throws. getFileName and deleteRecursively are standalone helpers.
 */
package app.browser.favicon;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.pelrelio.browser.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class FileHelper {
    public static FileHelper instance = null;
    public final Context context;
    public HandlerThread thread = null;
    public Handler handler = null;
    public Looper looper = null;

    public FileHelper(Context context) {
        this.context = context;
        this.thread = new HandlerThread("FBSync", 1);
        // The thread has to be started first, because getLooper returns null for a thread that is
        // not running and otherwise waits until the looper exists.
        this.thread.start();
        this.looper = this.thread.getLooper();
        Looper looper = this.looper;
        this.handler = new Handler(looper);
    }

    /**
     * Streams the Uri's content through a 512 KiB buffer into a new temp file in the cache
     * directory, named prefix, a generated part, then extension, and returns a file Uri for it. An
     * I/O failure while opening, creating or copying is logged and gives null.
     */
    public static Uri copyToCache(FileHelper fileHelper, Uri uri, String prefix, String extension) {
        Context context = fileHelper.context;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            File tempFile = File.createTempFile(prefix, extension, context.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[524288];
            while (true) {
                int length = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the copy.
                if (length <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            return Uri.fromFile(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Content Uris are asked for the provider's _display_name column of the first row. If that is
     * unavailable, or for other schemes, the text after the last '/' (character 47) in the path is
     * used, e.g. "/sdcard/docs/report.pdf" gives "report.pdf".
     */
    public static String getFileName(FileHelper fileHelper, Uri uri) {
        String fileName = null;
        // The Uri must carry a scheme, since getScheme() returns null for one without.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = fileHelper.context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int displayNameIndex = cursor.getColumnIndex("_display_name");
                    if (displayNameIndex >= 0) {
                        fileName = cursor.getString(displayNameIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (fileName == null) {
            fileName = uri.getPath();
            int lastSeparatorIndex = fileName.lastIndexOf(47);
            if (lastSeparatorIndex != -1) {
                fileName = fileName.substring(lastSeparatorIndex + 1);
            }
        }
        return fileName;
    }

    /**
     * Deletes children depth-first before their directory and stops at the first failure,
     * returning false; anything already removed stays removed. Null, a missing path, or a
     * directory whose listing fails also give false.
     */
    public static boolean deleteRecursively(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(f, children[i]));
                    if (!success) {
                        return false;
                    }
                }
                return f.delete();
            }
            return false;
        } else if (f != null && f.isFile()) {
            return f.delete();
        } else {
            return false;
        }
    }

    /**
     * The helper keeps the application context, so the cached instance holds no reference to the
     * activity passed on the first call.
     */
    public static FileHelper getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new FileHelper(mainActivity.getApplicationContext());
        }
        return instance;
    }

    public final class FileChooserTask implements Runnable {

        public final MainActivity activity;
        public final GeckoSession.PromptDelegate.FilePrompt prompt;
        public final GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result;
        public final boolean multiple;
        public final Uri[] uris;

        public FileChooserTask(MainActivity activity, GeckoSession.PromptDelegate.FilePrompt prompt, boolean multi, Uri[] uris, GeckoResult result) {
            this.activity = activity;
            this.prompt = prompt;
            this.multiple = multi;
            this.uris = uris;
            this.result = result;
        }

        @Override
        public final void run() {
            Activity activity = this.activity;
            Uri[] uris = this.uris;
            FileHelper helper = FileHelper.this;

            try {
                // Holds one copy Uri per picked Uri, in order; a failed copy adds null.
                ArrayList result = new ArrayList<Uri>();

                for (int i = 0; i < uris.length; i++) {
                    // Copy each picked file into the cache, keeping its base name and extension
                    String nameExtensionPattern = "[.][^.]+$";
                    String extension;

                    // The regex drops only the last extension, e.g. "photo.large.jpg" becomes
                    // "photo.large"; a name without a dot is kept whole.
                    String name = getFileName(helper, uris[i]).replaceFirst(nameExtensionPattern, "");
                    // Temp file prefixes must be at least three characters long.
                    if (name.length() < 3) {
                        // Pads with underscores, e.g. "ab" becomes "ab_" and an empty name becomes
                        // "___".
                        name = (name + "___").substring(0, 3);
                    }

                    // Content Uris take the extension from the provider's MIME type, e.g.
                    // "image/png" gives "png"; other Uris take it from the end of the path. An
                    // unknown type gives null, which becomes the text ".null" below.
                    if (uris[i].getScheme().equals("content")) {
                        ContentResolver cR = helper.context.getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        extension = mime.getExtensionFromMimeType(cR.getType(uris[i]));
                    } else {
                        String fileName = Uri.fromFile(new File(uris[i].getPath())).toString();
                        extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                    }
                    extension = "." + extension;

                    Uri srcUri = copyToCache(helper, uris[i], name, extension);
                    result.add(srcUri);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // A single-file prompt confirms one Uri, a multiple one the whole array.
                        if (!FileChooserTask.this.multiple) {
                            // Single-file mode confirms only the first copy.
                            FileChooserTask.this.result.complete(FileChooserTask.this.prompt.confirm(FileChooserTask.this.activity, ((Uri) result.get(0))));
                        } else {
                            FileChooserTask.this.result.complete(FileChooserTask.this.prompt.confirm(FileChooserTask.this.activity, (Uri[]) result.toArray(new Uri[result.size()])));
                        }
                    }
                });

            } catch (Exception ex) {
                // Any exception during naming or copying, such as a Uri without a scheme,
                // dismisses the prompt rather than confirming part of the files.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FileChooserTask.this.result.complete(FileChooserTask.this.prompt.dismiss());
                    }
                });
            }

        }
    }
}
