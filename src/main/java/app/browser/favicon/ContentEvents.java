/*
 * Receives GeckoView content callbacks and turns most of them into task objects posted to the UI
 * thread through the listener's manager, each carrying a numeric code chosen per event. It looks
 * up the matching tab wrapper in the shared SessionRegistry to record titles and manifests. It
 * changes the activity window directly for viewport-fit and fullscreen changes, and it decides
 * slow-script responses itself. For external downloads it works out the content type and length
 * before a ResponseTask takes the body stream. Each posting step is skipped when no listener was
 * supplied.
 */
package app.browser.favicon;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.browser.AllowedHosts;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;
import com.pelrelio.geckobrowser.gecko.MidessExtension;

import app.heartbeat.DelayedAction;
import app.browser.callbacks.DelayedPostTask;
import app.browser.cutout.ViewportFit;
import app.browser.mime.ContentException;
import app.browser.mime.ContentSniffer;
import app.browser.system.ImmersiveMode;
import app.util.UrlUtils;

import java.io.BufferedInputStream;

import org.json.JSONObject;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.SlowScriptResponse;
import org.mozilla.geckoview.WebResponse;

import tabs.PromptHandler;

public final class ContentEvents implements GeckoSession.ContentDelegate {

    public final MainActivity activity;
    public final SessionRegistry sessions;
    public final TabEvents listener;
    /**
     * Mirrors the last value passed to onFullScreen and starts out false.
     */
    public boolean fullscreen = false;
    /**
     * Set by onSlowScript and never cleared in this class, so the warning branch runs at most once
     * per instance.
     */
    public boolean slowScriptWarned = false;

    public ContentEvents(MainActivity activity, SessionRegistry sessions, TabEvents listener) {
        this.activity = activity;
        this.sessions = sessions;
        this.listener = listener;
    }

    @Override
    public void onTitleChange(@NonNull GeckoSession session, @Nullable String title) {
        Log.i("ContentDelegate", "Content title changed to " + title);

        // sessionFor gives null for a session the registry doesn't hold; the title is then dropped
        // and nothing is posted.
        GeckoTabSession tab = sessions.sessionFor(session);
        if (tab != null) {
            // The title is stored under the tab's base URL before the UI task is queued.
            tab.tabData.put(tab.getBaseUrl(), title);
            if (listener != null) {
                listener.manager.postToUi(new SessionUrlTask(listener, session, title, 1));
            }
        }
    }

    @Override
    public void onFirstComposite(@NonNull GeckoSession session) {
    }

    @Override
    public void onWebAppManifest(@NonNull GeckoSession session, @NonNull JSONObject manifest) {
        try {
            // For an unregistered session tab is null and the assignment throws; the empty catch
            // swallows it, so nothing is stored or posted.
            GeckoTabSession tab = sessions.sessionFor(session);
            tab.sessionJson = manifest;
            if (listener != null) {
                listener.manager.postToUi(new SessionLoadTask(listener, tab, 0));
            }
        } catch (Exception e) { }
    }

    @Override
    public GeckoResult<SlowScriptResponse> onSlowScript(
            @NonNull GeckoSession session,
            @NonNull String scriptFileName
    ) {
        GeckoTabSession tab = sessions.sessionFor(session);
        if (tab != null) {
            // scripts on the allowed hosts are always left running
            String[] allowList = AllowedHosts.hosts;
            // Only the first two entries of the host list are compared, by exact string equality
            // with the host of the tab's current URL.
            String host = UrlUtils.getHost2(tab.currentUrl);
            for (int i = 0; i < 2; i++) {
                if (allowList[i].equals(host)) {
                    return GeckoResult.fromValue(SlowScriptResponse.CONTINUE);
                }
            }
        }

        // A script accepted by the extension's whitelist continues even when no tab matched the
        // session.
        if (MidessExtension.isWhitelisted(scriptFileName)) {
            return GeckoResult.fromValue(SlowScriptResponse.CONTINUE);
        }

        // The prompt delegate comes from the registry's current tab, not from the session that
        // raised the event.
        PromptHandler prompt = (PromptHandler) sessions.sessionAt(sessions.currentIndex).getPromptDelegate();
        if (prompt != null) {
            // The result is completed at once with CONTINUE, so the chained DelayedAction receives
            // that value.
            GeckoResult result = new GeckoResult<>();

            // The warning is shown once per ContentEvents instance. Every slow script, warned or
            // not, gets a result that continues it.
            if (!this.slowScriptWarned) {
                this.slowScriptWarned = true;

                activity.getString(R.string.slow_script_message);
            }
            result.complete(SlowScriptResponse.CONTINUE);

            // Every prompt path passes through the DelayedAction with the value 10.
            return result.then(new DelayedAction(this, 10));
        }

        // Reached only when no prompt delegate is set and neither the host check nor the whitelist
        // matched.
        return null;
    }

    @Override
    public void onFocusRequest(@NonNull GeckoSession session) {
        Log.i("ContentDelegate", "Content requesting focus");
        if (listener != null) {
            listener.manager.postToUi(new SessionStateTask(listener, session, 3));
        }
    }

    @Override
    public void onMetaViewportFitChange(@NonNull GeckoSession session, @NonNull String viewportFit) {
        // Cutout modes exist from Android P (API 28); earlier versions return without touching the
        // window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        // The attributes are edited in place and take effect only once they are written back with
        // setAttributes below.
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (viewportFit.equals("cover")) {
            ViewportFit.cover(lp);

        } else if (viewportFit.equals("contain")) {
            ViewportFit.contain(lp);

        } else {
            ViewportFit.reset(lp);
        }
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onExternalResponse(@NonNull GeckoSession session, @NonNull WebResponse response) {
        String contentType = "";
        if (response.headers.containsKey("content-type")) {
            contentType = response.headers.get("content-type");
        }
        
        // A missing, null or non-numeric length leaves 0; for example "abc" makes parseLong throw
        // and the catch sets it back to 0.
        long contentLength = 0;
        try {
            if (response.headers.containsKey("content-length")) {
                String lengthStr = response.headers.get("content-length");
                if (lengthStr != null) {
                    contentLength = Long.parseLong(lengthStr);
                }
            }
        } catch (Exception e) {
            contentLength = 0;
        }
        
        // The same buffered stream goes to the sniffer and then to the ResponseTask; when there is
        // no listener it is closed here instead.
        BufferedInputStream is = new BufferedInputStream(response.body);

        try {
            // Sniffing happens only when the server sent no content-type, and a null sniff result
            // falls back to the empty type.
            if (contentType.equals("")) {
                ContentSniffer sniffer = new ContentSniffer(activity);
                contentType = sniffer.sniff(is);
                if (contentType == null) {
                    contentType = "";
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(response.uri), contentType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // The package manager is asked for an app that can view this URI and type; a non-null
            // component selects the ResponseTask constructor that also carries the intent.
            ComponentName component = intent.resolveActivity(
                activity.getApplicationContext().getPackageManager()
            );

            if (component != null) {
                if (listener != null) {
                    listener.manager.postToUi(new ResponseTask(
                        listener,
                        session,
                        response,
                        intent,
                        contentType,
                        contentLength,
                        is
                    ));
                } else {
                    is.close();
                }
                return;
            }

            // No app handles the type, so the task is posted without an intent.
            if (listener != null) {
                listener.manager.postToUi(new ResponseTask(
                    listener,
                    session,
                    response,
                    contentType,
                    contentLength,
                    is
                ));
            } else {
                is.close();
            }
            return;
        } catch (ActivityNotFoundException e) {
        } catch (ContentException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            return;
        }

        if (listener != null) {
            listener.manager.postToUi(new ResponseTask(
                listener,
                session,
                response,
                contentType,
                contentLength,
                is
            ));
        }
    }

    @Override
    public void onContextMenu(
            @NonNull GeckoSession session,
            int screenX,
            int screenY,
            @NonNull ContextElement element
    ) {
        if (listener != null) {
            // Screen coordinates and the context element are handed on unchanged for the UI
            // thread.
            listener.manager.postToUi(new DelayedPostTask(
                listener,
                session,
                screenX,
                screenY,
                element
            ));
        }
    }

    @Override
    public void onCloseRequest(@NonNull GeckoSession session) {
        // Close requests from sessions the registry doesn't list are ignored.
        if (sessions.indexOf(session) != -1) {
            if (listener != null) {
                listener.manager.postToUi(new SessionStateTask(listener, session, 0));
            }
        }
    }

    @Override
    public void onCrash(@NonNull GeckoSession session) {
        Log.e("ContentDelegate", "Crashed, reopening session");
        if (listener != null) {
            listener.manager.postToUi(new SessionStateTask(listener, session, 1));
        }
    }

    @Override
    public void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
        // setFlags(value, mask) touches only FLAG_FULLSCREEN: it is set on entering and cleared
        // with value 0 on leaving.
        activity.getWindow().setFlags(
            (fullScreen) ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        this.fullscreen = fullScreen;
        if (fullScreen) {
            // The older system UI flags hide the status and navigation bars; from Android R the
            // ImmersiveMode helper is applied as well.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ImmersiveMode.enterImmersive(activity.getWindow());
            }
        } else {
            // Leaving fullscreen replaces every earlier system UI flag with LAYOUT_STABLE alone,
            // which brings the bars back.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ImmersiveMode.exitImmersive(activity.getWindow());
            }
        }

        // The posted event code depends only on the new state: 4 when entering, 1 when leaving.
        if (fullScreen) {
            if (listener != null) {
                listener.manager.postToUi(new TabEventTask(
                    listener,
                    4
                ));
            }
        } else {
            if (listener != null) {
                listener.manager.postToUi(new TabEventTask(
                    listener,
                    1
                ));
            }
        }
    }

    @Override
    public void onKill(@NonNull GeckoSession session) {
        // Logs the same text as onCrash; only the posted code differs, 2 here rather than 1.
        Log.e("ContentDelegate", "Crashed, reopening session");
        if (listener != null) {
            listener.manager.postToUi(new SessionStateTask(listener, session, 2));
        }
    }
}
