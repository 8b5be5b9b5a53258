package com.pelrelio.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does and passes the terms gate the way a person does (its Accept button). */
final class Browser {
    private Browser() {
    }

    static ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume to a visible window.
        ActivityController<MainActivity> controller = intent == null
                ? Robolectric.buildActivity(MainActivity.class).setup()
                : Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The terms screen shows only until it has been accepted, so the click is made only while
        // it is visible.
        if (activity.termsLayout.getVisibility() == android.view.View.VISIBLE) {
            activity.findViewById(R.id.terms_accept_button).performClick();
        }
        idle();
        return controller;
    }

    static MainActivity started() {
        return start(null).get();
    }

    /** The first view of the type in the tree, depth first. */
    static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        // The view itself is checked before its children; null when no view in the tree matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A new process: the app's statics hold nothing (no tab store or its map, tabs, tab manager, engine runtime, site settings,
     * captures in memory); only what was stored (database, preferences, files) is left.
     */
    static void newProcess() {
        // Called after the old activity is destroyed and before the next start, so that start
        // builds each of these again.
        com.pelrelio.geckobrowser.gecko.TabsStateStore.instance = null;
        com.pelrelio.geckobrowser.gecko.TabsStateStore.tabsByNamespace.clear();
        com.pelrelio.geckobrowser.gecko.TabsStateStore.loadFinished = false;
        com.pelrelio.geckobrowser.gecko.TabsStateStore.loadListeners.clear();
        com.pelrelio.geckobrowser.database.SessionDatabase.instance = null;
        app.browser.favicon.SessionRegistry.sessions.clear();
        MainActivity.tabManager = null;
        com.pelrelio.geckobrowser.gecko.GeckoTabManager.instance = null;
        com.pelrelio.geckobrowser.gecko.GeckoTabManager.appSettings = null;
        com.pelrelio.geckobrowser.gecko.GeckoTabManager.runtime = null;
        app.cache.ImageCache.captureCache.clear();
        app.cache.ImageCache.memoryCache.clear();
        app.cache.ImageCache.appContext = null;
    }

    /** Runs the main looper until the condition holds (work on other threads), for at most about two seconds; returns it. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 20 ms, about two seconds; a timeout returns false rather than
        // failing, so the caller asserts.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        return condition.call();
    }

    /** The consent dialog of the new-tab button, answered as a person does: accept, a birth date in 1990, accept. */
    static android.app.Dialog giveConsent(MainActivity activity) {
        activity.findViewById(R.id.new_tab_button).performClick();
        idle();
        android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first accept leads to the age step; field1 opens the date picker.
        consent.findViewById(R.id.btn_accept).performClick();
        consent.findViewById(R.id.field1).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Months count from 0, so 4 is the fifth month.
        picker.updateDate(1990, 4, 12);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The second accept confirms the age that was picked.
        consent.findViewById(R.id.btn_accept).performClick();
        idle();
        return consent;
    }

    /** Types url in the address bar and presses the keyboard's Go, then lets the load run. */
    static void open(MainActivity activity, String url) {
        activity.urlInput.setText(url);
        // Go is sent straight to the field, so no keyboard or focus is needed.
        activity.urlInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        idle();
    }

    static void idle() {
        // Each of the five rounds runs the queued tasks, then advances the clock 100 ms, so posts
        // delayed up to about half a second also run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
