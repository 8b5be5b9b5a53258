package app.dialog;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.browser.callbacks.DelayedPostTask;
import app.cache.ClickGuard;
import app.components.ComponentSource;
import app.components.InstanceFactory;
import app.components.QualifiedKey;
import app.core.AppInstance;
import app.download.FileDownloader;
import app.filter.FilterPreferences;
import app.fragment.DefaultEffectsController;
import app.fragment.EffectsController;
import app.heartbeat.HeartBeatInfo;
import app.service.BackgroundService;
import app.signal.CancelSignal;

import com.pelrelio.browser.component.DragListGridView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.TranslationsController;

// Shared callback holding four captured values; their meaning depends on the callback being served.
final public class CallbackAdapter implements ClickGuard.ClickAction, InstanceFactory, CancelSignal.Listener, GeckoResult.OnValueListener {
  public final Object second;
  public final Object first;
  public final Object third;
  public final Object fourth;

  /**
   * Stores the controller as first and the view as second, the order cancelAnimator reads them in.
   */
  public CallbackAdapter(View view, DefaultEffectsController.AnimationInfo animationInfo, DefaultEffectsController controller, EffectsController.Operation operation) {
    this.second = view;
    this.first = controller;
    this.third = animationInfo;
    this.fourth = operation;
  }

  public CallbackAdapter(Object first, Object second, Object third, Object fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @Override
  public void dispatch() {
    // Here first is a rename action, second the clicked view whose tag is the item, third the grid
    // and fourth the listener.
    View view = (View) this.second;
    DragListGridView.ItemView itemView = ((DragListGridView.ItemView.RenameAction) this.first).this$0;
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

  public void copyStream(com.google.firebase.storage.t_2.c_2 snapshot, BufferedInputStream stream) {
    // Here first is the download runnable, second the output stream, third the target file and
    // fourth the filter preferences.
    File file = (File) this.third;
    FilterPreferences preferences = (FilterPreferences) this.fourth;
    FileDownloader.DownloadRunnable runnable = (FileDownloader.DownloadRunnable) this.first;
    runnable.getClass();
    byte[] buffer;
    try {
      // The task's size is read but not used.
      long size = snapshot.this$0.p;
      // Copies in chunks of 1,048,576 bytes (1 MiB).
      buffer = new byte[1048576];
    } catch (Exception e) {
      runnable.this$0.downloading = false;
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
        FileDownloader.sitesHandler.post(new DelayedPostTask(runnable, file, preferences, 11));
        return;
      } catch (Exception e) {
        break;
      }
    }
    // Reached on any read, write or close failure. It clears the downloading flag and posts no
    // completion task.
    runnable.this$0.downloading = false;
  }

  @Override
  public void cancelAnimator() {
    EffectsController controller = (DefaultEffectsController) this.first;
    DefaultEffectsController.EffectInfo animationInfo = (DefaultEffectsController.AnimationInfo) this.third;
    EffectsController.Operation operation = (EffectsController.Operation) this.fourth;
    View view = (View) this.second;
    // The animation is cleared and the view transition ended before the animation info is marked
    // complete.
    view.clearAnimation();
    ViewGroup container = controller.container;
    container.endViewTransition(view);
    animationInfo.complete();
    // Level 2 is Log.VERBOSE, so the message is built only when verbose logging is on for this
    // tag.
    if (Log.isLoggable("FragmentManager", 2)) {
      StringBuilder message = new StringBuilder("Animation from operation ");
      message.append(operation);
      message.append(" has been cancelled.");
      Log.v("FragmentManager", message.toString());
    }
  }

  @Override
  public Object createComponent(ComponentSource source) {
    // Here the four fields are qualifier keys, resolved in order to three executors and one
    // scheduled executor.
    return new BackgroundService(source.get(AppInstance.class), source.getProvider(HeartBeatInfo.class),
        (Executor) source.getQualified((QualifiedKey) this.first),
        (Executor) source.getQualified((QualifiedKey) this.second),
        (Executor) source.getQualified((QualifiedKey) this.third),
        (ScheduledExecutorService) source.getQualified((QualifiedKey) this.fourth));
  }

  @Override
  public GeckoResult onValue(Object value) {
    // The incoming value must be a Long. First is the session translation; second, third and
    // fourth are passed along unchanged.
    Long longValue = (Long) value;
    GeckoResult result = (GeckoResult) this.second;
    String text = (String) this.third;
    TranslationsController.SessionTranslation translation = (TranslationsController.SessionTranslation) this.first;
    String otherText = (String) this.fourth;
    return TranslationsController.SessionTranslation.b(translation, result, text, otherText, longValue);
  }
}
