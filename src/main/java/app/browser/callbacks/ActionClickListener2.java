/*
 * Routes clicks on the browser's main screen into MainActivity. Each listener is built with an
 * integer action code, and onClick switches on that code to open tabs, submit the address, show
 * menus and dialogs, toggle the side panel, reload or stop, go forward, or finish the terms
 * screen. Most branches act only while the clicked view is visible, and most pass a view to
 * ClickGuard.guard before acting. Dialog branches store the dialog on the activity (menuDialog,
 * choiceDialog, certificateDialog) and attach a DismissListener after show. Several branches defer
 * work through the activity's handler or the view's queue, and several drop any exception, leaving
 * the screen unchanged.
 */
package app.browser.callbacks;

import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.SessionRegistry;
import app.cache.ClickGuard;
import app.cache.ThemeColors;
import app.dialog.CertificateDialog;
import app.dialog.ChoiceDialog;
import app.dialog.ParamClickListener;
import app.dialog.SettingsClickListener;
import app.dialog.SiteDataDialog;
import app.dialog.SiteToggleListener;
import app.filter.BlockEventHolder;
import app.filter.SecurityWrapper;
import app.filter.SessionInfo;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.browser.AllowedHosts;
import com.pelrelio.browser.HideProgressCallback;
import com.pelrelio.browser.HideProgressCallbackTwo;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.pelrelio.browser.component.FavoritesManager;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.browser.component.WrapContentLinearLayoutManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoSession;

/**
 * Handles clicks on the main activity's views; {@code action} selects the behaviour.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Picks the branch in onClick; a code with no matching case falls to the default branch, which
     * shows the same confirm dialog as code 21 but with HideProgressCallbackTwo.
     */
    public final int action;
    /**
     * The activity the branches read state from and call into; onClick copies it into a local
     * before switching.
     */
    public final MainActivity activity;

    /**
     * Both fields are final, so a listener keeps one activity and one action code for its whole
     * life.
     */
    public ActionClickListener2(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Every case ends with break, so the order of cases in the switch has no effect on which one
     * runs.
     */
    @Override
    public final void onClick(View v) {
        final MainActivity a = activity;
        switch (action) {
            // Opens the tab list and closes the side panel; a hidden view ignores the click.
            case 4: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    a.openTabs();
                    a.hidePanel();
                }
                break;
            }
            // When the static cookie policy is Allow, the view goes to onAllowed; otherwise the
            // activity requests permission. Any exception from either path is dropped.
            case 5: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        if (MainActivity.getCookiePolicy() == CookiePolicy.Allow) {
                            a.onAllowed(v);
                        } else {
                            a.requestPermission();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Submits the address field, using the overlay input when it exists and the toolbar
            // input otherwise. Nothing happens while inputLocked is set; with an empty field the
            // panel is still hidden but nothing is submitted or guarded.
            case 12: {
                if (v.getVisibility() == View.VISIBLE) {
                    if (!a.inputLocked) {
                        a.hidePanel();
                        EditText ts = (a.overlayUrlInput == null ? a.urlInput : a.overlayUrlInput);
                        if (!ts.getText().toString().isEmpty()) {
                            ClickGuard.guard(v);
                            a.submitUrl();
                        }
                    }
                }
                break;
            }
            // No visibility check here. MainActivityAction 13 is posted to the view's message
            // queue, so it runs after this click returns rather than inline.
            case 9: {
                try {
                    ClickGuard.guard(v);
                    v.post(new MainActivityAction(a, 13));
                } catch (Exception e) {
                }
                break;
            }
            case 19: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        ClickGuard.guard(v);
                        a.openSettings();
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Builds and shows the main menu dialog. It hides the keyboard, picks the dialog
            // theme, wires the buttons and switches, appends six items, then sets the list's
            // layout manager and adapter before show.
            case 1: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    a.hideKeyboard();
                    final int themeId;

                    // Only UI_MODE_NIGHT_YES selects the dark dialog theme; any other flag value,
                    // including undefined, falls to the light theme.
                    if (ThemeColors.nightModeFlags(a) == Configuration.UI_MODE_NIGHT_YES)
                        themeId = R.style.DialogThemeDark;
                    else
                        themeId = R.style.DialogThemeLight;

                    MainActivity.tabManager.getActiveTab();
                    final MenuDialog menu = new MenuDialog(a, themeId);
                    final RecyclerView recycler = menu.list;
                    // The activity keeps this menu in menuDialog, and the dismiss listener at the
                    // end is attached through that field.
                    a.menuDialog = menu;
                    final GeckoTabManager tabManager = MainActivity.tabManager;

                    FavoritesManager.FavoritesAdapter favAdapter = a.favoritesAdapter;

                    menu.activity = a;
                    menu.listener = a.menuListener;
                    ImageView btnBack = menu.findViewById(R.id.backBtn);
                    // Back: the click goes to SettingsClickListener 0, and the long press goes to
                    // ActionLongClickListener 0, which opens the back history list.
                    btnBack.setOnClickListener(new SettingsClickListener(menu, 0));
                    btnBack.setOnLongClickListener(new ActionLongClickListener(a, 0));
                    ImageView btnForward = menu.findViewById(R.id.forwardBtn);
                    btnForward.setOnClickListener(new SettingsClickListener(menu, 5));
                    // Long-pressing forward uses ActionLongClickListener 1, which opens the
                    // forward history list.
                    btnForward.setOnLongClickListener(new ActionLongClickListener(a, 1));
                    ImageView btnReset = menu.findViewById(R.id.resetSettingsIcon);
                    btnReset.setOnClickListener(new SettingsClickListener(menu, 6));
                    ImageView btnFav = menu.findViewById(R.id.favBtn);
                    btnFav.setOnClickListener(new SettingsClickListener(menu, 7));
                    ImageView btnTranslate = menu.findViewById(R.id.btnTranslate);
                    btnTranslate.setOnClickListener(new SettingsClickListener(menu, 8));
                    menu.cancelButton = menu.findViewById(R.id.cancelButton);
                    menu.cancelButton.setOnClickListener(new SettingsClickListener(menu, 9));
                    menu.applyButton = menu.findViewById(R.id.applyButton);
                    menu.applyButton.setOnClickListener(new SettingsClickListener(menu, 1));
                    menu.okButton = menu.findViewById(R.id.okButton);
                    menu.okButton.setOnClickListener(new SettingsClickListener(menu, 2));
                    menu.addButton = menu.findViewById(R.id.addToFav);
                    // Add-to-favorites uses a ParamClickListener holding the favorites adapter
                    // rather than a SettingsClickListener.
                    menu.addButton.setOnClickListener(new ParamClickListener(0, menu, favAdapter));
                    ImageView btnHistory = menu.findViewById(R.id.clearBtn);
                    btnHistory.setOnClickListener(new SettingsClickListener(menu, 3));
                    menu.closeButton = menu.findViewById(R.id.closeBtn);
                    // The close button starts hidden but already has its listener, so showing it
                    // later needs no extra wiring.
                    menu.closeButton.setVisibility(View.GONE);
                    menu.closeButton.setOnClickListener(new SettingsClickListener(menu, 4));
                    menu.primarySwitch = menu.findViewById(R.id.primarySwitch);
                    menu.primarySwitch.setOnCheckedChangeListener(new SiteToggleListener(menu, 0));
                    menu.secondarySwitch = menu.findViewById(R.id.secondarySwitch);
                    menu.secondarySwitch.setOnCheckedChangeListener(new SiteToggleListener(menu, 1));
                    LinearLayout altSettings = menu.findViewById(R.id.altSettings);
                    LinearLayout topLayout = menu.findViewById(R.id.topLayout);
                    // Tapping the top layout is handled by an ActionClickListener bound to the
                    // altSettings layout with code 1.
                    topLayout.setOnClickListener(new ActionClickListener(altSettings, 1));

                    // Six MenuItem2 entries follow, with ids 10 to 15 as the third argument. They
                    // are appended to menuItems in this order after anything the dialog already
                    // holds.
                    String speech = a.getString(R.string.menuSpeech);
                    MenuDialog.MenuItem2 item2 = new MenuDialog.MenuItem2(speech, R.drawable.baseline_record_voice_over_24, 10);
                    menu.menuItems.add(item2);

                    String pip = a.getString(R.string.menuPip);
                    item2 = new MenuDialog.MenuItem2(pip, R.drawable.menu_picture_in_picture_24px, 11);
                    menu.menuItems.add(item2);

                    String wallpapers = a.getString(R.string.menuWallpapers);
                    item2 = new MenuDialog.MenuItem2(wallpapers, 2131623956, 12);
                    menu.menuItems.add(item2);

                    String workspace = a.getString(R.string.menuWorkspace);
                    item2 = new MenuDialog.MenuItem2(workspace, R.drawable.ic_baseline_workspaces_24, 13);
                    menu.menuItems.add(item2);

                    String sync = a.getString(R.string.menuSync);
                    item2 = new MenuDialog.MenuItem2(sync, R.drawable.ic_baseline_qr_code_24, 14);
                    menu.menuItems.add(item2);

                    String desktop = a.getString(R.string.menuDesktop);
                    item2 = new MenuDialog.MenuItem2(desktop, R.drawable.ic_desktop_windows_24dp, 15);
                    menu.menuItems.add(item2);

                    // The menu receives the tab manager and favorites adapter after the items are
                    // added and before its list adapter exists.
                    menu.postUpdate(tabManager, favAdapter);

                    // Anchors the dialog to the top right and sets its slide animation on the
                    // window's attributes; this is skipped when the dialog has no window.
                    Window window = menu.getWindow();
                    if (window != null) {
                        window.setGravity(Gravity.TOP | Gravity.RIGHT);
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.windowAnimations = R.style.DialogSlideAnimYUp;
                    }

                    // The layout manager and ItemAdapter are set before show(), with the adapter
                    // built from the activity's base context.
                    recycler.setLayoutManager(new WrapContentLinearLayoutManager(1));
                    menu.adapter = menu.new ItemAdapter(a.getBaseContext());
                    recycler.setAdapter(menu.adapter);
                    menu.show();
                    // Attached after show, through a.menuDialog, which holds the same object as
                    // menu.
                    a.menuDialog.setOnDismissListener(new DismissListener(a, 0));
                }
                break;
            }
            // Builds a site-data dialog listing the hosts from tabManager.visitedUrls. It is shown
            // only when at least one entry survives the filtering; any exception inside the try
            // leaves it unshown.
            case 17: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    final int themeId;

                    if (ThemeColors.nightModeFlags(a) == Configuration.UI_MODE_NIGHT_YES)
                        themeId = R.style.DialogThemeDark;
                    else
                        themeId = R.style.DialogThemeLight;

                    final SiteDataDialog dataDialog = new SiteDataDialog(a, themeId);
                    final RecyclerView recycler = dataDialog.recyclerView;
                    final GeckoTabManager tabManager = MainActivity.tabManager;
                    // The holder pairs the activity with this dialog and is installed below as the
                    // dialog's callback.
                    final ActivityCallbackHolder holder = new ActivityCallbackHolder(a, dataDialog);

                    try {
                        dataDialog.activity = a;
                        dataDialog.searchKey = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.1 Safari/605.1.15";
                        dataDialog.iconSize = 5000;
                        dataDialog.callback = holder;
                        final ArrayList<SiteDataDialog.SiteDataItem> COOKIES = dataDialog.filteredItems;
                        SiteDataDialog.SiteDataItem item;

                        // Only filteredItems is cleared; allItems receives each kept item appended
                        // alongside it.
                        COOKIES.clear();
                        final HashMap<String, Long> HOSTS = tabManager.visitedUrls;

                        if (HOSTS != null) {
                            Set<String> keys = HOSTS.keySet();
                            Iterator<String> iterator = keys.iterator();

                            while (iterator.hasNext()) {
                                String url = iterator.next();
                                item = new SiteDataDialog.SiteDataItem();
                                // Unboxing throws for entries without a value
                                @SuppressWarnings("unused") final long COUNT = HOSTS.get(url);
                                // A URL with no host, such as an opaque one, leaves title null,
                                // and the check below skips that item.
                                item.title = null;

                                try {
                                    final Uri uri = Uri.parse(url);
                                    item.title = uri.getHost();
                                } catch (Exception e) {
                                }

                                if (item.title != null) {
                                    item.url = url;

                                    // Hosts exactly equal to about, resource or android are kept
                                    // out of both lists; the comparison is case-sensitive.
                                    if (item.title.equals("about") || item.title.equals("resource") || item.title.equals("android")) {
                                    } else {
                                        COOKIES.add(item);
                                        dataDialog.allItems.add(item);
                                    }
                                }
                            }
                        }

                        // With no items left, no adapter is created and the dialog is never shown.
                        if (COOKIES.size() > 0) {
                            SiteDataDialog.SiteDataAdapter adapter = dataDialog.new SiteDataAdapter(a.getBaseContext());
                            recycler.setLayoutManager(new WrapContentLinearLayoutManager(1));
                            recycler.setAdapter(adapter);
                            Window window = dataDialog.getWindow();
                            // This dialog is anchored at the bottom centre, unlike the menu and
                            // certificate dialogs, which sit at the top right.
                            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.windowAnimations = R.style.DialogSlideAnimYUp;
                            dataDialog.show();
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }
            // Saves the current page into the ns_my_favorites folder, provided the favorites
            // adapter reports a valid selection.
            case 6: {
                if (v.getVisibility() == View.VISIBLE) {
                    // Uses the same field choice as code 12: the overlay input when present,
                    // otherwise the toolbar input.
                    final EditText FIELD = (a.overlayUrlInput == null ? a.urlInput : a.overlayUrlInput);
                    final String QUERY = FIELD.getText().toString();

                    if (a.favoritesAdapter.hasValidSelection()) {
                        ClickGuard.guard(v);

                        // When the current page already is a favorite, this adds nothing, but the
                        // click is still guarded.
                        if (!a.favoritesAdapter.hasCurrentItem()) {
                            CharSequence title = a.titleView.getText();
                            String titleStr = title.toString();
                            // The URL saved is the raw text of the address field, not the
                            // session's URI, so text typed but not submitted is what gets stored;
                            // the title comes from titleView.
                            a.favorites.addOrUpdateItem(0, 0, -1, titleStr, QUERY, "ns_my_favorites");
                        }
                    }
                }
                break;
            }
            // Same favorite add as code 6, but the title and URL come from the session at the
            // current tab index, and the item is saved through addFavorite.
            case 15: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        final FavoritesManager.FavoritesAdapter FAV_ADAPTER = a.favoritesAdapter;

                        if (FAV_ADAPTER != null) {
                            if (FAV_ADAPTER.hasValidSelection() && !FAV_ADAPTER.hasCurrentItem()) {
                                ClickGuard.guard(v);
                                // The session is looked up in SessionRegistry by the tab list's
                                // currentIndex.
                                final GeckoTabSession SESSION = SessionRegistry.sessionAt(MainActivity.tabManager.tabList.currentIndex);
                                String title;
                                SessionInfo info = null;

                                if (SESSION != null) {
                                    info = new SessionInfo(SESSION);
                                }

                                title = info.getDisplayTitle(a);
                                String url = info.session.getCurrentUri();
                                a.addFavorite("ns_my_favorites", url, title);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                break;
            }
            // Accepts the terms. commit() writes termsready synchronously before the terms layout
            // is hidden; then defaults are applied and startup continues. Code 0 does the same
            // without applyDefaults.
            case 11: {
                PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext()).edit().putBoolean("termsready", true).commit();
                a.termsLayout.setVisibility(View.GONE);
                a.applyDefaults();
                a.continueStartup();
                break;
            }
            // Closes the panel and keyboard, then shows the home screen.
            case 7: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    a.hidePanel();
                    a.hideKeyboard();
                    a.showHome();
                }

                break;
            }
            case 20: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        a.openMore();
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Toggles the side panel. Any visibility other than GONE, including INVISIBLE, counts
            // as shown and gets hidden.
            case 14: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    boolean on = (a.panelView.getVisibility() != View.GONE);

                    if (on) {
                        a.hidePanel();
                    } else {
                        a.showPanel();
                    }
                }
                break;
            }
            // Hides the panel and clears focus from the address field, then runs
            // MainActivityAction 10 after 100 ms on the activity's handler. Code 23 does the same
            // with action 9 and without clearing focus.
            case 22: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        ClickGuard.guard(v);
                        a.hidePanel();
                        a.clearUrlFocus();
                        a.handler.postDelayed(new MainActivityAction(a, 10), 100L);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 23: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        ClickGuard.guard(v);
                        a.hidePanel();
                        a.handler.postDelayed(new MainActivityAction(a, 9), 100L);
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Decides on the reload button's tag, not on the clicked view. A null tag reloads the
            // current tab bypassing the cache; any non-null tag stops the current tab. Code 2 runs
            // exactly the same steps.
            case 3: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);

                    if (a.reloadButton.getTag() == null) {
                        MainActivity.tabManager.reloadTabBypassCache();
                    } else {
                        MainActivity.tabManager.stopCurrentTab();
                    }
                }

                break;
            }
            case 2: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);

                    if (a.reloadButton.getTag() == null) {
                        MainActivity.tabManager.reloadTabBypassCache();
                    } else {
                        MainActivity.tabManager.stopCurrentTab();
                    }
                }
                break;
            }
            // Opens a ChoiceDialog only while a.choiceDialog is null, so clicks while the field
            // holds a dialog do nothing. When the nav_flag boolean resource is true, the second
            // and third options are hidden before show.
            case 18: {
                try {
                    if (a.choiceDialog == null) {
                        ClickGuard.guard(v);
                        a.choiceDialog = new ChoiceDialog(a);

                        if (a.getResources().getBoolean(R.bool.nav_flag)) {
                            a.choiceDialog.secondOption.setVisibility(View.GONE);
                            a.choiceDialog.thirdOption.setVisibility(View.GONE);
                        }

                        Window window = a.choiceDialog.getWindow();
                        window.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.windowAnimations = R.style.DialogSlideAnimYUp;
                        a.choiceDialog.show();
                        a.choiceDialog.setOnDismissListener(new DismissListener(a, 2));
                    }
                } catch (Exception e) {
                }

                break;
            }
            // Leaves overlay mode before guarding the view, then hides the overlay and restores
            // the toolbar.
            case 25: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        a.exitOverlayMode();
                        ClickGuard.guard(v);
                        a.hideOverlay();
                        a.restoreToolbar();
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Closes the overlay like code 25 but without exitOverlayMode or a guard, and calls
            // showToolbar before restoreToolbar.
            case 24: {
                if (v.getVisibility() == View.VISIBLE) {
                    a.hideOverlay();
                    a.showToolbar();
                    a.restoreToolbar();
                }
                break;
            }
            // The view is guarded only when closeDialogs returns true, but the panel is hidden
            // either way.
            case 8: {
                if (v.getVisibility() == View.VISIBLE) {
                    if (a.closeDialogs()) {
                        ClickGuard.guard(v);
                    }

                    a.hidePanel();
                }
                break;
            }
            // No visibility check. Shows a confirm dialog built from the enableString and
            // pipPermission strings with HideProgressCallback as its callback.
            case 21: {
                try {
                    final String ENABLE = a.getString(R.string.enableString);
                    final String PIP_MESSAGE = a.getString(R.string.pipPermission);
                    a.showConfirmDialog(ENABLE, PIP_MESSAGE, new HideProgressCallback(a));
                } catch (Exception e) {
                }

                break;
            }
            // Shows the paintings string through showInfo, unless input is locked.
            case 16: {
                try {
                    if (v.getVisibility() == View.VISIBLE) {
                        if (!a.inputLocked) {
                            ClickGuard.guard(v);
                            a.showInfo(a.getString(R.string.paintings));
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            // Same panel toggle as code 14, but it guards the activity's panelButton instead of
            // the clicked view.
            case 13: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(a.panelButton);

                    if (a.panelView.getVisibility() != View.GONE) {
                        a.hidePanel();
                    } else {
                        a.showPanel();
                    }
                }
                break;
            }
            // Shows the site information dialog for the current tab. It is skipped when there is
            // no current tab, when the URL is in AllowedHosts, or when a certificate dialog is
            // already held in a.certificateDialog.
            case 28: {
                try {
                    final SessionInfo SESSION = MainActivity.tabManager.getCurrentTabInfo();

                    if (SESSION != null) {
                        final String URL = MainActivity.getSessionUrl(SESSION);

                        if (!AllowedHosts.contains(URL)) {
                            if (a.certificateDialog == null) {
                                ClickGuard.guard(v);
                                final SecurityWrapper info = MainActivity.tabManager.tabHelper.getSiteInfo(URL);
                                final int themeId;

                                if (ThemeColors.nightModeFlags(a) == Configuration.UI_MODE_NIGHT_YES)
                                    themeId = R.style.DialogThemeDark;
                                else
                                    themeId = R.style.DialogThemeLight;

                                a.certificateDialog = new CertificateDialog(a, themeId);
                                BlockEventHolder eventData = SESSION.session.siteState;
                                // Stays 0 unless the session's siteState holds a block event; then
                                // that event's cookie behaviour category is passed to
                                // bindCertificate instead.
                                int trackingProtection = 0;

                                if (eventData != null) {
                                    ContentBlocking.BlockEvent blockEvent = eventData.blockEvent;

                                    if (blockEvent != null) {
                                        trackingProtection = blockEvent.getCookieBehaviorCategory();
                                    }
                                }

                                final CertificateDialog dialog = a.certificateDialog;
                                // The icon currently shown in the toolbar's siteIcon view is
                                // handed to the dialog as its logo.
                                Drawable browserLogo = a.siteIcon.getDrawable();
                                dialog.bindCertificate(info, browserLogo, trackingProtection);
                                Window window = dialog.getWindow();
                                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.windowAnimations = R.style.DialogSlideAnimYUp;
                                dialog.show();

                                // DismissListener 1 is attached after show, through the activity
                                // field that holds this dialog.
                                a.certificateDialog.setOnDismissListener(new DismissListener(a, 1));
                            }
                        }
                    }
                } catch (Exception e) {
                }

                break;
            }
            // Re-posts the shared urlRunnable with a null url and fromUser false. removeCallbacks
            // first drops any pending run, so at most one copy is queued. Code 27 is identical
            // except fromUser is true.
            case 26: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    Handler handler = a.handler;
                    MainActivity.UrlRunnable runnable = a.urlRunnable;
                    handler.removeCallbacks(runnable);
                    runnable.url = null;
                    runnable.fromUser = false;
                    a.handler.post(runnable);
                }
                break;
            }
            case 27: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    Handler handler = a.handler;
                    MainActivity.UrlRunnable runnable = a.urlRunnable;
                    handler.removeCallbacks(runnable);
                    runnable.url = null;
                    runnable.fromUser = true;
                    a.handler.post(runnable);
                }
                break;
            }
            // Accepts the terms like code 11 but skips applyDefaults.
            case 0: {
                PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext()).edit().putBoolean("termsready", true).commit();
                a.termsLayout.setVisibility(View.GONE);
                a.continueStartup();
                break;
            }
            // Goes forward only when canGoForward, keyed by the current session's hashCode, allows
            // it. The toolbar is shown if hidden and the panel closed before navigating.
            case 10: {
                if (v.getVisibility() == View.VISIBLE) {
                    final SessionInfo SESSION = MainActivity.tabManager.getCurrentTabInfo();
                    if (SESSION != null) {
                        final int TAB = SESSION.session.hashCode();
                        if (GeckoTabManager.canGoForward(TAB)) {
                            ClickGuard.guard(v);

                            if (!a.toolbarShown) {
                                a.showToolbar();
                            }

                            a.hidePanel();
                            final GeckoTabManager manager = MainActivity.tabManager;
                            try {
                                // The session to navigate is taken from SessionRegistry by the tab
                                // list's current index, not from SESSION.
                                final GeckoSession session = SessionRegistry.sessionAt(manager.tabList.currentIndex);
                                if (session != null) {
                                    // stop() ends any load in progress before goForward; a failure
                                    // here is dropped after the toolbar and panel have already
                                    // changed.
                                    session.stop();
                                    session.goForward();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                break;
            }
            // Any unlisted code shows the same confirm dialog as code 21, but with
            // HideProgressCallbackTwo.
            default: {
                try {
                    a.showConfirmDialog(a.getString(R.string.enableString), a.getString(R.string.pipPermission), new HideProgressCallbackTwo(a));
                } catch (Exception e) {
                }
                break;
            }
        }
    }
}
