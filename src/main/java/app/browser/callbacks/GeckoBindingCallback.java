package app.browser.callbacks;

import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.dispatch.TaskRunnable;

import app.filter.SessionInfo;

import java.util.ArrayList;

import org.mozilla.gecko.GeckoThread;
import org.mozilla.gecko.process.GeckoProcessManager;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtensionController;

/**
 * One object serves several callback interfaces. Each method casts manager, request and payload to
 * its own types, so an instance must be built for the method that will be called, or the casts
 * throw ClassCastException.
 */
public final class GeckoBindingCallback implements GeckoTabManager.OnTabReady, GeckoResult.OnValueListener, GeckoResult.OnExceptionListener, GeckoResult.OnValueMapper {

    public final Object manager;
    public final Object request;
    public final Object payload;

    public GeckoBindingCallback(Object manager, Object request, Object payload) {
        this.manager = manager;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public void onReady() {
        SessionInfo sessionInfo = (SessionInfo) this.request;
        String url = (String) this.payload;
        MainActivity activity = ((MainActivity.TabOpenHandler) this.manager).activity;
        // If opening the URL fails, no refresh is scheduled.
        try {
            MainActivity.openUrl(sessionInfo, activity, url);
        } catch (Exception ignored) {
            return;
        }
        MainActivity.RefreshTask updateTask = activity.refreshTask;
        try {
            Handler handler = activity.handler;
            Runnable task = updateTask;
            // Removing the task before posting it leaves at most one refresh pending from here.
            // Repeated opens therefore collapse into a single refresh.
            handler.removeCallbacks(task);
            activity.handler.post(updateTask);
        } catch (Exception ignored) {
        }
    }

    @Override
    public Object onValue_2(Object source) throws RemoteException {
        org.mozilla.gecko.process.k_2 remoteProcessClient =
                (org.mozilla.gecko.process.k_2) source;
        GeckoProcessManager manager = (GeckoProcessManager) this.manager;

        GeckoProcessManager.h_2 bindRequest = (GeckoProcessManager.h_2) this.request;
        GeckoThread.d_2 args = bindRequest.c;

        GeckoThread.e_2 ioFds = bindRequest.d;
        ParcelFileDescriptor ioFd = ioFds.a;
        String processType = bindRequest.b;
        ParcelFileDescriptor logFd = ioFds.b;

        int bindResult = remoteProcessClient.B(
                manager,
                manager.a,
                args.a,
                args.b,
                args.c,
                args.e,
                processType,
                ioFd,
                logFd,
                ioFds.c,
                ioFds.d
        );

        GeckoProcessManager.a_2 allocated =
                (GeckoProcessManager.a_2) this.payload;

        // A non-zero result fails this step with an exception that carries the code. Zero returns
        // the allocated value.
        if (bindResult != 0) {
            GeckoProcessManager.g_2 exception =
                    new GeckoProcessManager.g_2(bindResult, allocated.g());
            throw exception;
        }

        return allocated.g();
    }

    @Override
    public GeckoResult onValue(Object value) {
        Void ignored = (Void) value;
        GeckoTabManager tabManager = (GeckoTabManager) this.manager;

        WebExtensionController controller = (WebExtensionController) this.request;

        // The UI task is queued before the install starts. Returning the install's GeckoResult
        // chains the next step onto the install result.
        TaskRunnable postTask =
                new TaskRunnable(
                        11,
                        tabManager,
                        controller
                );
        tabManager.postToUi(postTask);

        String extensionKey = (String) this.payload;
        GeckoResult installedExtension =
                controller.install(extensionKey);
        return installedExtension;
    }

    @Override
    public GeckoResult onException(Throwable throwable) {
        GeckoProcessManager manager = (GeckoProcessManager) this.manager;

        // The payload is the error log shared by the attempts of one bind request. Every failure
        // is appended before any decision, so its size counts the failures.
        ArrayList log = (ArrayList) this.payload;
        log.add(throwable);

        boolean isChildError = throwable instanceof GeckoProcessManager.g_2;
        GeckoProcessManager.h_2 bindRequest = (GeckoProcessManager.h_2) this.request;

        int fatalError = 2;
        if (isChildError) {
            GeckoProcessManager.g_2 childError =
                    (GeckoProcessManager.g_2) throwable;
            // Code 2 always retries, whatever the log size.
            if (childError.a == fatalError) {
                return manager.P(bindRequest, log);
            }
        }

        // Retry until three errors are logged, unless unbinding failed.
        int maxRetries = 3;
        // Example: the first and second errors (log sizes 1 and 2) retry. The third brings the
        // size to 3 and ends with a failed result.
        boolean shouldRetry =
                log.size() < maxRetries
                        && !(throwable instanceof GeckoProcessManager.i_2);

        if (shouldRetry) {
            return manager.P(bindRequest, log);
        }

        // Each entry is prefixed by its kind and ends with ';', e.g. "Error while binding:
        // <error>;".
        StringBuilder errors = new StringBuilder();

        if (log.size() != 0) {
            for (Object object : log) {
                Throwable error = (Throwable) object;

                if (error instanceof GeckoProcessManager.i_2) {
                    errors.append(
                            "Could not unbind: "
                    );
                } else if (error instanceof GeckoProcessManager.g_2) {
                    errors.append(
                            "Cannot restart child: "
                    );
                } else {
                    errors.append(
                            "Error while binding: "
                    );
                }

                errors.append(error)
                        .append(';');
            }
        }

        String message = log.size() != 0
                ? errors.toString()
                : "Empty log.";

        int lastIndex = log.size() - 1;
        // The last logged error becomes the cause of the final exception.
        Throwable lastError =
                (Throwable) log.get(lastIndex);

        GeckoResult result = GeckoResult.fromException(
                new RuntimeException(message, lastError)
        );
        return result;
    }
}
