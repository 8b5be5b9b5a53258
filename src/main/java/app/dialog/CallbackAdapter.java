package app.dialog;

import android.view.View;

import app.blacklist.BlacklistCategory;
import app.browser.callbacks.DelayedPostTask;
import app.cache.ClickGuard;
import app.filter.FilterPreferences;

import com.google.firebase.storage.StreamDownloadTask;
import com.pelrelio.browser.component.DragListGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// Shared callback holding four captured values; their meaning depends on the callback being served.
final public class CallbackAdapter implements ClickGuard.ClickAction, StreamDownloadTask.StreamProcessor {
  public final Object second;
  public final Object first;
  public final Object third;
  public final Object fourth;

  public CallbackAdapter(Object first, Object second, Object third, Object fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @Override
  public void dispatch() {
    // Here first is the grid adapter, second the clicked view whose tag is the item, third the grid
    // and fourth the listener.
    View view = (View) this.second;
    DragListGridView.GridAdapter itemView = (DragListGridView.GridAdapter) this.first;
    DragListGridView.Item tag;
    try {
      tag = (DragListGridView.Item) view.getTag();
      // Nothing is reported while the item list is null.
      if (itemView.allItems == null) {
        return;
      }
    } catch (Exception e) {
      return;
    }
    DragListGridView gridView = (DragListGridView) this.third;
    if (gridView != null) {
      String namespace;
      int index;
      try {
        namespace = gridView.namespace;
        index = itemView.indexOfItem(tag);
      } catch (Exception e) {
        return;
      }
      DragListGridView.Listener listener = (DragListGridView.Listener) this.fourth;
      try {
        // An item not found in the list is reported as a null item, still with the grid's
        // namespace.
        if (index >= 0) {
          listener.onItemRenamed(itemView.allItems.get(index), namespace);
        } else {
          listener.onItemRenamed(null, namespace);
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void doInBackground(StreamDownloadTask.TaskSnapshot snapshot, InputStream stream) {
    // Here first is the blacklist category, second the output stream, third the target file and
    // fourth the filter preferences.
    File file = (File) this.third;
    FilterPreferences preferences = (FilterPreferences) this.fourth;
    BlacklistCategory runnable = (BlacklistCategory) this.first;
    runnable.getClass();
    byte[] buffer;
    try {
      // The task's size is read but not used.
      long size = snapshot.getTotalByteCount();
      // Copies in chunks of 1,048,576 bytes (1 MiB).
      buffer = new byte[1048576];
    } catch (Exception e) {
      runnable.downloading = false;
      return;
    }
    while (true) {
      int read;
      try {
        read = stream.read(buffer);
      } catch (Exception e) {
        break;
      }
      FileOutputStream output = (FileOutputStream) this.second;
      try {
        if (read != -1) {
          output.write(buffer, 0, read);
          continue;
        }
        // At end of stream, both streams are closed before the completion task is posted, so the
        // file is complete when that task runs.
        stream.close();
        output.close();
        BlacklistCategory.sitesHandler.post(new DelayedPostTask(runnable, file, preferences, 11));
        return;
      } catch (Exception e) {
        break;
      }
    }
    // Reached on any read, write or close failure. It clears the downloading flag and posts no
    // completion task.
    runnable.downloading = false;
  }

  // cancelAnimator (fragment effects), createComponent (Firebase App Check registrar) and onValue
  // (GeckoView translations) were library copies reaching internals; cut (see readme-notes.txt).
}
