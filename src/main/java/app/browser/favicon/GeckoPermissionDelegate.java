/*
 * Answers GeckoView permission requests for the tab manager, either from per-host modes stored in
 * the app settings or by prompting through the current tab's prompt handler. Android runtime
 * permission requests go to the activity, and the Gecko callback is stored in pendingCallback
 * instead of being answered here. Media requests read the cache mode for video and the storage
 * mode for audio. Content requests use the tracking mode, the mixed-content mode or an in-memory
 * grant list, depending on the permission. Prompt callbacks write the user's answer back as 2
 * (allow) or 1 (deny) and then call scheduleDeferredUpdate, so a stored answer decides later
 * requests for that host.
 */
package app.browser.favicon;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.dialog.DismissListener;

import java.util.ArrayList;
import java.util.Locale;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

import app.util.UrlUtils;

import tabs.PromptHandler;

public final class GeckoPermissionDelegate implements GeckoSession.PermissionDelegate {
    /**
     * Request code sent with every runtime-permission request from this delegate.
     */
    public static int REQUEST_CODE = 1;
    public final GeckoTabManager controller;
    /**
     * Holds the callback of the latest Android permission request. A newer request overwrites it,
     * so only one is held at a time.
     */
    public GeckoSession.PermissionDelegate.Callback pendingCallback;

    /**
     * Full page URIs, not hosts, granted persistent storage. They are kept only in memory, so a
     * new delegate starts with an empty list.
     */
    public final ArrayList<String> grantedOrigins = new ArrayList<>();

    public GeckoPermissionDelegate(GeckoTabManager controller) {
        this.controller = controller;
    }

    @Override
    public void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, GeckoSession.PermissionDelegate.Callback callback) {
        // Saved before asking, because requestPermissions returns at once and the user's answer
        // arrives later.
        pendingCallback = callback;
        controller.activity.requestPermissions(permissions, REQUEST_CODE);
    }

    // Display labels for the sources offered in the media prompt.
    public String[] getMediaSourceNames(GeckoSession.PermissionDelegate.MediaSource[] sources) {
        // Null input gives null, so a missing video or audio list stays null for the caller.
        if (sources == null) {
            return null;
        }

        String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            final GeckoSession.PermissionDelegate.MediaSource source = sources[i];
            final int type = source.source;

            final String name = source.name;
            // A null name always gets the same fallback label. This check comes before the type
            // checks, so those checks never see a null name.
            if (name == null) {
                names[i] = controller.activity.getString(2131820771);
                continue;
            }

            // Type 0 sources get one of two fixed labels, chosen by whether the name contains
            // "front" in any case. For example, "Front Camera" matches and "Back" does not.
            if (type == 0) {
                if (name.toLowerCase(Locale.ENGLISH).contains("front")) {
                    names[i] = controller.activity.getString(2131820769);
                } else {
                    names[i] = controller.activity.getString(2131820768);
                }
                continue;
            }

            // Other types keep their own non-empty name. An empty name falls back to a type-2
            // label or, for any other type, to the same label as a null name.
            if (!name.isEmpty()) {
                names[i] = name;
            } else if (2 == type) {
                names[i] = controller.activity.getString(2131820770);
            } else {
                names[i] = controller.activity.getString(2131820771);
            }
        }
        return names;
    }

    @Override
    public void onMediaPermissionRequest(GeckoSession session, String uri, GeckoSession.PermissionDelegate.MediaSource[] video, GeckoSession.PermissionDelegate.MediaSource[] audio, MediaCallback callback) {
        // If the app lacks the Android permission for a requested stream, the request is rejected
        // without a prompt, after scheduleDeferredUpdate has run.
        if (audio != null &&
            (ContextCompat.checkSelfPermission(controller.activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
            video != null &&
            (ContextCompat.checkSelfPermission(controller.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            controller.scheduleDeferredUpdate();

            callback.reject();
            return;
        }

        // Stored modes use the host, as the page menu reads and resets them; the prompt names the authority.
        final String authority = UrlUtils.getHost2(uri);
        String promptMessage;
        int textId;
        int mode;

        // Video is tracked by the cache mode and audio by the storage mode, as the dialog
        // callbacks below write them.
        if (audio == null) {
            textId = 2131820850;
            promptMessage = controller.activity.getString(textId, Uri.parse(uri).getAuthority());
            mode = GeckoTabManager.appSettings.getCacheMode(authority);

        } else if (video == null) {
            textId = 2131820844;
            promptMessage = controller.activity.getString(textId, Uri.parse(uri).getAuthority());
            mode = GeckoTabManager.appSettings.getStorageMode(authority);

        } else {
            // With both streams requested, the lower of the two stored modes wins. For example,
            // video 2 and audio 1 gives 1, so the request is denied, and a 0 on either side leads
            // to a prompt.
            textId = 2131820846;
            promptMessage = controller.activity.getString(textId, Uri.parse(uri).getAuthority());
            mode = GeckoTabManager.appSettings.getStorageMode(authority);

            int cacheMode = GeckoTabManager.appSettings.getCacheMode(authority);
            if (cacheMode != mode) {
                mode = Math.min(mode, cacheMode);
            }
        }

        // A stored deny rejects the request without a prompt.
        if (mode == 1) {
            callback.reject();
            return;
        }

        // Any mode other than 1, including a stored allow, goes on to the prompt.
        String[] videoTypes = getMediaSourceNames(video);
        String[] audioTypes = getMediaSourceNames(audio);

        // The prompt is shown through the prompt handler of the tab at tabList.currentIndex, which
        // need not be the session that asked.
        PromptHandler promptDelegate = (PromptHandler) SessionRegistry.sessionAt(controller.tabList.currentIndex).getPromptDelegate();
        if (promptDelegate != null) {
            // Wraps Gecko's callback so that each answer also reaches Gecko and is stored per
            // host: 2 on grant and 1 on reject, in the cache mode for video and the storage mode
            // for audio.
            GeckoSession.PermissionDelegate.MediaCallback mediaCallback = new GeckoSession.PermissionDelegate.MediaCallback() {
                @Override
                public void grant(final MediaSource video, final MediaSource audio) {
                    callback.grant(video, audio);

                    if (video != null) {
                        controller.appSettings.setCacheMode(2, authority);
                    }

                    if (audio != null) {
                        controller.appSettings.setStorageMode(2, authority);
                    }

                    controller.scheduleDeferredUpdate();
                }

                // Variant of the grant above that takes string ids and stores modes the same way.
                @Override
                public void grant(final String video, final String audio) {
                    callback.grant(video, audio);

                    if (video != null) {
                        controller.appSettings.setCacheMode(2, authority);
                    }

                    if (audio != null) {
                        controller.appSettings.setStorageMode(2, authority);
                    }

                    controller.scheduleDeferredUpdate();
                }

                @Override
                public void reject() {
                    callback.reject();

                    // Takes no arguments and so uses the outer request's video and audio arrays,
                    // which means a reject records a deny for every stream that was requested.
                    if (video != null) {
                        controller.appSettings.setCacheMode(1, authority);
                    }

                    if (audio != null) {
                        controller.appSettings.setStorageMode(1, authority);
                    }

                    controller.scheduleDeferredUpdate();
                }
            };

            MainActivity activity = promptDelegate.activity;
            // Without an activity, or with neither stream requested, the wrapper's reject runs,
            // and it also stores a deny.
            if (activity != null && (video != null || audio != null)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LinearLayout container = PromptHandler.createLayout(builder, promptMessage, null);
                android.content.Context params = builder.getContext();
                // A spinner is added only for each stream that was requested, listing the labels
                // built above.
                Spinner videoSpinner = video != null ? PromptHandler.addMediaSpinner(params, container, video, videoTypes) : null;
                Spinner audioSpinner = audio != null ? PromptHandler.addMediaSpinner(params, container, audio, audioTypes) : null;
                PromptHandler.promptHandled = false;
                // Cancel gets no click handler here. Closing the dialog reaches the
                // DismissListener attached below.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new PromptClickListener(videoSpinner, audioSpinner, mediaCallback, 2));
                Dialog dialog = builder.create();
                dialog.setOnDismissListener(new DismissListener(mediaCallback, 2));
                dialog.show();
            } else {
                mediaCallback.reject();
            }
        }
    }

    @Override
    public GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, GeckoSession.PermissionDelegate.ContentPermission perm) {
        // Stored modes are keyed by host, while the persistent-storage list below is keyed by the
        // full perm.uri.
        String authority = UrlUtils.getHost2(perm.uri);

        GeckoSession.PermissionDelegate.Callback callback;
        int textId;

        // Stored modes: 0 = ask, 1 = deny, 2 = allow.
        if (perm.permission == 0) {
            // Permission 0 checks a global value first (the defaultZoom field), then the host's
            // tracking mode. The user is asked only when both are 0, and OriginPermissionCallback
            // stores the answer as the tracking mode.
            int ret;

            ret = controller.appSettings.defaultZoom;
            if (ret != 0) {
                if (ret == 2) {
                    return GeckoResult.fromValue(GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW);
                }
                return GeckoResult.fromValue(GeckoSession.PermissionDelegate.ContentPermission.VALUE_DENY);
            }

            ret = controller.appSettings.getTrackingMode(authority);
            if (ret != 0) {
                if (ret == 2) {
                    return GeckoResult.fromValue(GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW);
                }
                return GeckoResult.fromValue(GeckoSession.PermissionDelegate.ContentPermission.VALUE_DENY);
            }

            textId = 2131820845;
            callback = new OriginPermissionCallback(authority);

        } else if (PERMISSION_DESKTOP_NOTIFICATION == perm.permission) {
            return GeckoResult.fromValue(ContentPermission.VALUE_DENY);

        } else if (GeckoSession.PermissionDelegate.PERMISSION_PERSISTENT_STORAGE == perm.permission) {
            // Matches the exact URI string, so a different page of the same site is asked again.
            if (grantedOrigins.contains(perm.uri)) {
                Log.w("PermissionDelegate", "Persistent Storage for " + perm.uri + " already granted by user.");
                return GeckoResult.fromValue(ContentPermission.VALUE_ALLOW);
            }

            textId = 2131820849;
            callback = new PersistentStorageCallback(perm.uri);

        } else if (GeckoSession.PermissionDelegate.PERMISSION_XR == perm.permission) {
            // No callback is built for this prompt, so nothing here records the answer.
            textId = 2131820851;
            callback = null;

        } else if (GeckoSession.PermissionDelegate.PERMISSION_AUTOPLAY_AUDIBLE == perm.permission ||
                GeckoSession.PermissionDelegate.PERMISSION_AUTOPLAY_INAUDIBLE == perm.permission) {

            // Autoplay is decided without a prompt. A session that tabList does not report as
            // active is always denied, and an active one follows the host's boolean setting.
            if (controller.tabList.isActive(session)) {
                if (!controller.appSettings.getBoolPermission(authority)) {
                    return GeckoResult.fromValue(ContentPermission.VALUE_DENY);
                }
                return GeckoResult.fromValue(ContentPermission.VALUE_ALLOW);
            }

            return GeckoResult.fromValue(ContentPermission.VALUE_DENY);
        } else {
            // In this branch only permission 6 can reach a prompt. Any other unmatched value is
            // logged and denied.
            if (6 != perm.permission) {
                Log.w("PermissionDelegate", "Unknown permission: " + perm.permission);
                return GeckoResult.fromValue(ContentPermission.VALUE_DENY);
            }

            // Permission 6 uses the host's mixed-content mode: 2 allows, 1 denies, and 0 falls
            // through to a prompt whose answer SitePermissionCallback stores.
            int ret = controller.appSettings.getMixedContentMode(authority);
            if (ret != 0) {
                if (ret == 2) {
                    return GeckoResult.fromValue(ContentPermission.VALUE_ALLOW);
                }
                return GeckoResult.fromValue(ContentPermission.VALUE_DENY);
            }

            textId = 2131820847;
            callback = new SitePermissionCallback(authority);
        }

        // The message shows the URI's authority, which includes any port, while stored modes use
        // the value from UrlUtils.getHost2.
        String message = controller.activity.getString(textId, Uri.parse(perm.uri).getAuthority());
        PromptHandler promptDelegate = (PromptHandler) SessionRegistry.sessionAt(controller.tabList.currentIndex).getPromptDelegate();
        if (promptDelegate == null) {
            // Without a prompt handler on the current tab, every request that would be prompted is
            // denied.
            return GeckoResult.fromValue(ContentPermission.VALUE_DENY);
        }
        // Returned as is, so Gecko waits for the prompt handler's result.
        return promptDelegate.onPermissionPrompt(message, callback);
    }

    /**
     * Stores the answer to a mixed-content prompt for one host, 2 on grant and 1 on reject, and
     * then schedules an update.
     */
    public final class SitePermissionCallback implements GeckoSession.PermissionDelegate.Callback {
        public final String origin;
        public SitePermissionCallback(String host) {
            origin = host;
        }

        @Override
        public void grant() {
            controller.appSettings.setMixedContentMode(2, origin);
            controller.scheduleDeferredUpdate();
        }

        @Override
        public void reject() {
            controller.appSettings.setMixedContentMode(1, origin);
            controller.scheduleDeferredUpdate();
        }
    }

    /**
     * Follows the same pattern as above, but for the tracking mode used by permission 0.
     */
    public final class OriginPermissionCallback implements GeckoSession.PermissionDelegate.Callback {
        public final String origin;
        public OriginPermissionCallback(String host) {
            origin = host;
        }

        @Override
        public void grant() {
            controller.appSettings.setTrackingMode(2, origin);
            controller.scheduleDeferredUpdate();
        }

        @Override
        public void reject() {
            controller.appSettings.setTrackingMode(1, origin);
            controller.scheduleDeferredUpdate();
        }
    }

    /**
     * Records a grant by adding the full URI to grantedOrigins, which onContentPermissionRequest
     * checks before prompting again.
     */
    public final class PersistentStorageCallback implements GeckoSession.PermissionDelegate.Callback {
        public final String origin;
        public PersistentStorageCallback(String uri) {
            origin = uri;
        }

        @Override
        public void grant() {
            grantedOrigins.add(origin);
            controller.scheduleDeferredUpdate();
        }

        @Override
        public void reject() {
            // We don't add the origin so the next time we get a site asking for persistence,
            // we will ask again.
            controller.scheduleDeferredUpdate();
        }
    }
}
