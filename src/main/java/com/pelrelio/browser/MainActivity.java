package com.pelrelio.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.snackbar.Snackbar;

import com.pelrelio.browser.component.AutoCompleteUrl;
import com.pelrelio.browser.component.ContentBlockingDialog;
import com.pelrelio.browser.component.DownloadManager;
import com.pelrelio.browser.component.DownloadsDialog;
import com.pelrelio.browser.component.DragListView;
import com.pelrelio.browser.component.FavoritesManager;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.browser.component.TabBar;
import com.pelrelio.browser.component.tabs.BrowserTabs;
import com.pelrelio.configuration.ConfigurationService;
import com.pelrelio.configuration.ConfigurationServiceBase;
import com.pelrelio.configuration.LauncherServiceListener;
import com.pelrelio.geckobrowser.ext.Autocomplete;
import com.pelrelio.geckobrowser.ext.Favorites;
import com.pelrelio.geckobrowser.gecko.CustomGeckoView;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.MidessSession;
import com.pelrelio.geckobrowser.gecko.SearchMatchStore;
import com.pelrelio.geckobrowser.gecko.TabsStateStore;

import app.blacklist.FilterManager;
import app.blacklist.SyncManager;
import app.browser.callbacks.ActionClickListener2;
import app.browser.callbacks.CookiePolicy;
import app.browser.callbacks.DismissListener;
import app.browser.callbacks.MainActivityAction;
import app.browser.callbacks.RefreshTask;
import app.browser.callbacks.TabCaptureCallback;
import app.browser.callbacks.TabIndexCallback;
import app.browser.favicon.GeckoPermissionDelegate;
import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.SessionRegistry;
import app.cache.ImageCache;
import app.cache.ThemeColors;
import app.dialog.CertificateDialog;
import app.dialog.ChoiceDialog;
import app.dialog.DialogHelper;
import app.dialog.HistoryAdapter;
import app.dialog.ProgressDialog;
import app.filter.HistoryListHolder;
import app.filter.FilterPreferences;
import app.filter.HistoryMode;
import app.filter.SessionInfo;

import org.mozilla.geckoview.GeckoSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The browser's main screen: address bar, tab bar, favorites, the page view and the panels
 * around it. Holds the tab engine (tabManager) and joins the launcher configuration service.
 */
public class MainActivity extends AppCompatActivity implements LauncherServiceListener {

    /** The app's own blank start page. */
    public static final String BLANK_URL = "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=";

    /** The user agent of the desktop modes that the tab bar's desktop toggle gives a site. */
    public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0";

    // ---------------------------------------------------------------- static state

    public static GeckoTabManager tabManager = null;
    /**
     * Set in onCreate. onDestroy clears it only while it still points at that activity, so a newer
     * activity is never unset by an older one's destroy.
     */
    public static MainActivity instance = null;
    public static boolean debugEnabled = false;
    public static boolean isRunning = false;
    public static boolean ready = false;
    public static boolean remoteEnabled = false;
    public static boolean servicesAvailable = false;
    public static boolean isMidess = false;
    /**
     * While true, leaving fullscreen (onEngineStopped) does not bring the toolbar back.
     */
    public static boolean toolbarHidden = false;
    /** Set when the favorites change and the grid has to be rebuilt on the next refresh. */
    public static boolean favoritesChanged = false;

    // ---------------------------------------------------------------- engine and services

    public final Handler handler = new Handler(Looper.getMainLooper());
    public BrowserDelegate browserDelegate;
    public TabActions tabActions;
    public DownloadManager downloadStore;
    public SyncManager syncManager;
    public ConfigurationServiceBase configurationService;
    /**
     * A fresh state object is created per activity. The tab manager's extension is set separately
     * through ExtensionUpdateTask.
     */
    public MidessExtension.ExtensionState extension = new MidessExtension.ExtensionState();
    public AllowedHosts.ServiceKind serviceMode = AllowedHosts.ServiceKind.None;
    public SessionInfo currentSession;
    public Bundle savedState;
    /** The connectivity indicator's poller: it runs on its own thread while the activity lives. */
    public app.filter.NetworkProbe.ConnectivityPoller connectivityPoller;

    // ---------------------------------------------------------------- views

    public View rootView;
    public LinearLayout mainView;
    public LinearLayout toolbarLayout;
    public LinearLayoutCompat toolbar;
    public LinearLayout searchBar;
    public AutoCompleteUrl urlInput;
    /** The address field as a plain EditText (the same view as urlInput in this layout). */
    public EditText urlField;
    /** Address field of the overlay mode; null while no overlay is open. */
    public EditText overlayUrlInput;
    public EditText findInput;
    public TextView findResultCount;
    public View findBar;
    public TextView titleView;
    public ImageView faviconView;
    public ImageView siteIcon;
    public ImageView thumbnailView;
    public View progressView;
    public View reloadButton;
    public View searchClearButton;
    public View searchSubmitButton;
    public TextView tabsButton;
    public View panelButton;
    public View panelView;
    public View bottomPanel;
    public View errorPanel;
    public View errorButton;
    public View editModeButton;
    public View serviceBanner;
    public TextView serviceStatusText;
    public View suggestionsView;
    /** The search provider list (shown in suggestionsView) and its choice handler. */
    public app.dialog.SearchProviderList.SearchProviderAdapter searchProviderAdapter;
    public SearchController searchController;
    public View termsLayout;
    public CustomGeckoView geckoView;
    public android.widget.GridView favoritesView;

    public TabBar tabBar;
    public Favorites favorites;
    public FavoritesManager.FavoritesAdapter favoritesAdapter;
    public BrowserTabs browserTabs;
    public DragListView.DragAdapter tabAdapter;
    public ActivityControl menuListener;

    // ---------------------------------------------------------------- dialogs

    public Snackbar snackbar;
    public ProgressDialog downloadProgressDialog;
    public android.app.Dialog progressDialog;
    public ContentBlockingDialog blockingDialog;
    public CertificateDialog certificateDialog;
    public ChoiceDialog choiceDialog;
    public ActionDialog actionDialog;
    public android.app.Dialog modeDialog;
    public MenuDialog menuDialog;

    // ---------------------------------------------------------------- flags

    public boolean progressVisible = false;
    public boolean blankTabOpen = false;
    public boolean inFullScreen = false;
    public boolean inputLocked = false;
    public boolean isResetting = false;
    public boolean pendingReset = false;
    public boolean exitRequested = false;
    public boolean mainScreenShown = false;
    public boolean extensionReady = false;
    public boolean filterSyncEnabled = true;
    public boolean serviceCheckEnabled = true;
    public boolean toolbarShown = true;
    public boolean started = false;
    /** Action waiting for a confirmation (see performPendingAction). */
    public ActionCallback pendingAction;

    // ---------------------------------------------------------------- runnables

    public final UrlRunnable urlRunnable = new UrlRunnable("", false);
    public final MainActivityAction autocompleteRunnable = new MainActivityAction(this, 1);
    public final PageListener pageListener = new PageListener(this);
    public final RefreshTask refreshTask = new RefreshTask(pageListener, 0);
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUi();
        }
    };
    /**
     * Posted rather than run inline, so the toolbar and menu refresh after the current event
     * finishes.
     */
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateToolbar();
            refreshMenu();
        }
    };
    /**
     * Pushes the tab list to the launcher service with changed=false after every strip rebuild.
     */
    public final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTabs();
            sendCurrentTabs(false);
        }
    };
    public final Runnable downloadsRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The progress dialog may already be gone from its window. The failure is swallowed so
            // the menu still refreshes.
            try {
                if (downloadProgressDialog != null) downloadProgressDialog.refresh();
            } catch (Exception ignored) {
            }
            refreshMenu();
        }
    };
    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before afterReset, which clears it again, so a reset posted during
            // afterReset is not lost.
            pendingReset = false;
            afterReset();
        }
    };
    public final Runnable postResetRunnable = new Runnable() {
        @Override
        public void run() {
            closeMenus();
            hidePanel();
            refreshTabs();
        }
    };
    /**
     * The kind numbers must match the cases in TabTask.run. Any kind other than 0 to 3, here 4,
     * means "active tab changed".
     */
    public final TabTask openTabTask = new TabTask(0);
    public final TabTask closedTabTask = new TabTask(1);
    public final TabTask openUrlTask = new TabTask(2);
    public final TabTask closedUrlTask = new TabTask(3);
    public final TabTask activeTabTask = new TabTask(4);
    public final TabCheckRunnable tabCheckRunnable = new TabCheckRunnable(this);
    public final NavigationUpdater navigationUpdater = new NavigationUpdater(this);
    public final ExtensionUpdater extensionUpdater = new ExtensionUpdater(this);
    public final ExtensionUpdateTask extensionUpdateTask = new ExtensionUpdateTask(this);

    // =================================================================== life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires super.onCreate first. instance and isRunning are set before any
        // view or callback can read them.
        super.onCreate(savedInstanceState);
        instance = this;
        isRunning = true;
        savedState = savedInstanceState;
        // the component colour attributes (values/components.xml) join the activity theme
        getTheme().applyStyle(R.style.ComponentColors, false);
        ThemeColors.apply(this);
        // Inflated after the theme style and colours are applied, so the views resolve the added
        // attributes.
        setContentView(R.layout.activity_main);

        rootView = findViewById(R.id.root_view);
        mainView = findViewById(R.id.main_view);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbar = findViewById(R.id.toolbar);
        searchBar = findViewById(R.id.search_bar);
        urlInput = findViewById(R.id.url_input);
        // The same view under a second name. submitUrl reads urlField when no overlay field is
        // open.
        urlField = urlInput;
        findBar = findViewById(R.id.find_bar);
        findInput = findViewById(R.id.find_input);
        findResultCount = findViewById(R.id.find_result_count);
        titleView = findViewById(R.id.title_view);
        faviconView = findViewById(R.id.favicon_view);
        siteIcon = findViewById(R.id.site_icon);
        // Also an alias: thumbnail and favicon share one ImageView.
        thumbnailView = faviconView;
        progressView = findViewById(R.id.progress_view);
        reloadButton = findViewById(R.id.reload_button);
        searchClearButton = findViewById(R.id.search_clear_button);
        searchSubmitButton = findViewById(R.id.search_submit_button);
        tabsButton = findViewById(R.id.tabs_button);
        panelButton = findViewById(R.id.panel_button);
        panelView = findViewById(R.id.panel_view);
        bottomPanel = findViewById(R.id.bottom_panel);
        errorPanel = findViewById(R.id.error_panel);
        errorButton = findViewById(R.id.error_button);
        editModeButton = findViewById(R.id.edit_mode_button);
        serviceBanner = findViewById(R.id.service_banner);
        serviceStatusText = findViewById(R.id.service_status_text);
        suggestionsView = findViewById(R.id.suggestions_view);
        termsLayout = findViewById(R.id.terms_layout);
        geckoView = findViewById(R.id.gecko_view);
        favoritesView = findViewById(R.id.favorites_view);
        browserTabs = findViewById(R.id.browser_tabs);
        // One callback class, where the mode number selects the selected or reselected behaviour.
        browserTabs.onItemSelected = new TabIndexCallback(this, 1);
        browserTabs.onItemReselected = new TabIndexCallback(this, 0);

        // toolbar actions (see ActionClickListener2)
        setAction(R.id.terms_accept_button, 0);
        setAction(R.id.reload_button, 2);
        setAction(R.id.forward_button, 10);
        setAction(R.id.tabs_button, 4);
        setAction(R.id.new_tab_button, 5);
        setAction(R.id.menu_button, 1);
        setAction(R.id.home_button, 7);
        setAction(R.id.favorite_button, 6);
        setAction(R.id.search_submit_button, 12);
        setAction(R.id.panel_button, 13);
        setAction(R.id.site_icon, 28);
        setAction(R.id.find_next_button, 26);
        setAction(R.id.find_prev_button, 27);
        setAction(R.id.find_close_button, 25);
        setAction(R.id.panel_settings_button, 19);
        setAction(R.id.panel_history_button, 17);
        setAction(R.id.panel_clear_data_button, 22);
        setAction(R.id.panel_clear_cache_button, 23);
        setAction(R.id.panel_choice_button, 18);
        setAction(R.id.panel_close_tabs_button, 9);
        setAction(R.id.panel_more_button, 20);
        findViewById(R.id.tracking_button).setOnClickListener(new app.browser.callbacks.ActionClickListener3(this, 2));
        // the downloads list (component.DownloadsDialog): finished items open through downloadStore.listener
        findViewById(R.id.panel_downloads_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, so it always lists the current downloads.
                new DownloadsDialog(downloadStore.listener, downloadStore).show();
            }
        });
        // the add-ons: install one by id (DialogClickListener mode 0), check the extension for an update
        findViewById(R.id.panel_addon_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's text is read by DialogClickListener when OK is pressed.
                EditText idField = new EditText(MainActivity.this);
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.addon_install_title).setView(idField)
                        .setPositiveButton(android.R.string.ok, new app.browser.callbacks.DialogClickListener(idField, 0))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        findViewById(R.id.panel_update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tabManager exists only after continueStartup, that is, after the terms gate.
                tabManager.checkExtensionUpdate();
            }
        });
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFailedPage();
            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
            }
        });

        browserDelegate = new BrowserDelegate(this);
        tabActions = new TabActions(this);
        // Created before continueStartup, so dialogs opened from the terms screen already have an
        // owner.
        menuListener = new ActivityControl(this);
        // registers for activity results, which is only allowed before the activity starts
        downloadStore = DownloadManager.getInstance(this, savedInstanceState);
        // Set right after getInstance, so no download event finds the listener null.
        downloadStore.listener = new DownloadListener(this);
        // the connectivity indicator: the error panel shows while the poller finds no connection
        connectivityPoller = new app.filter.NetworkProbe.ConnectivityPoller(this, new ConnectivityListener(this));
        connectivityPoller.thread = new android.os.HandlerThread("connectivity");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        connectivityPoller.thread.start();
        connectivityPoller.handler = new Handler(connectivityPoller.thread.getLooper());
        // The first poll runs on the connectivity thread, not the main thread. onDestroy quits the
        // thread.
        connectivityPoller.handler.post(connectivityPoller.pollTask);

        // The terms gate: nothing is loaded before the terms are accepted (ActionClickListener2
        // case 0/11 stores "termsready" and calls continueStartup).
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // First start, or terms not yet accepted: only the terms layout shows, and the engine is
        // not created yet.
        if (!prefs.getBoolean("termsready", false)) {
            termsLayout.setVisibility(View.VISIBLE);
        } else {
            termsLayout.setVisibility(View.GONE);
            continueStartup();
        }
    }

    private void setAction(int id, int action) {
        View v = findViewById(id);
        if (v != null) v.setOnClickListener(new ActionClickListener2(this, action));
    }

    /** Second half of the start, run once the terms are accepted. */
    public void continueStartup() {
        // Runs once per activity, even if the terms button is pressed again after startup.
        if (started) return;
        started = true;
        GeckoTabManager.GeckoViewConfig config = new GeckoTabManager.GeckoViewConfig();
        config.view = geckoView;
        // the small icon of web notifications (NotificationTask)
        config.startIndex = R.drawable.pelrelio;
        Intent intent = getIntent();
        // The intent is passed along so the tab manager can read how the app was launched.
        tabManager = new GeckoTabManager(intent, this, config, browserDelegate);

        tabBar = new TabBar(this, tabActions, 1);
        // Stored both as the static Favorites.component and in this field, so the other classes
        // reach the same manager.
        favorites = Favorites.component = new FavoritesManager(this);
        Favorites.load(this);
        float dpi = 88; // the tile size in dp, as favorites_view's columnWidth
        favoritesAdapter = new FavoritesManager.FavoritesAdapter(this, dpi, new MainActivityRef(this));
        if (favoritesView != null) favoritesView.setAdapter(favoritesAdapter);
        DragListView favoritesList = findViewById(R.id.favorites_list);
        // Built even when favorites_list is missing from the layout; only the wiring below is
        // skipped then.
        tabAdapter = new DragListView.DragAdapter(favoritesList, favoritesAdapter.namespaceSections, favoritesAdapter.gridItems);
        if (favoritesList != null) {
            favoritesList.setListener(new app.browser.callbacks.FavoritesDragListener(this));
            favoritesList.setAdapter(tabAdapter);
            // already attached (the terms gate came first): its row touch helper (drag, swipe) is attached now
            if (favoritesList.isAttachedToWindow()) (favoritesList.touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(favoritesList.new DragCallback(tabAdapter))).attachToRecyclerView(favoritesList);
        }

        urlInput.setOnActionListener(new MainActivityAutoCompleteListener(this));
        refreshAutocomplete();
        // Static and kept across activity re-creations. Only the first start builds the provider
        // list.
        if (com.pelrelio.geckobrowser.ext.SearchProviders.instance == null) {
            com.pelrelio.geckobrowser.ext.SearchProviders.instance = new app.dialog.SearchProviderList(this);
        }
        searchController = new SearchController(this);
        searchProviderAdapter = new app.dialog.SearchProviderList.SearchProviderAdapter(this);
        searchProviderAdapter.listener = searchController;
        if (suggestionsView instanceof android.widget.ListView) ((android.widget.ListView) suggestionsView).setAdapter(searchProviderAdapter);
        // Called after the adapters exist, because it rebuilds the address bar's provider items
        // from SearchProviders.items.
        updateSearchProvider(com.pelrelio.geckobrowser.ext.SearchProviders.selectedIndex);
        // while the address field is typed in, the provider list offers its text to each search provider
        urlInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Only typing counts. updateAddressBar sets text only while the field is
                // unfocused, so page loads never pop the list open.
                if (!urlInput.hasFocus()) return;
                searchProviderAdapter.prefix = s.toString();
                searchProviderAdapter.notifyDataSetChanged();
                suggestionsView.setVisibility(View.VISIBLE);
            }
        });
        findInput.addTextChangedListener(new UrlTextWatcher(this));

        // Detected before the connection starts, so the service callbacks find serviceMode already
        // set.
        serviceMode = ServiceDetector.detectServiceState(this);
        ConfigurationService.startConnection(this, savedState);
        if (filterSyncEnabled) {
            // The stored filter list is applied before SyncManager starts updating it.
            FilterManager.syncFilters(this, FilterPreferences.getInstance(this).getFilterList());
            syncManager = new SyncManager(this);
            syncManager.start();
        }

        // ACTION_VIEW opens the given page, else the start page.
        String url = null;
        // Only ACTION_VIEW with data carries a page. Launcher starts open the restored tabs alone.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            url = intent.getData().toString();
        }
        // the saved tabs come back (or one blank tab); a given URL replaces a blank tab
        tabManager.restoreTabs(null);
        // Runs after restoreTabs, so a blank restored tab can be reused instead of adding a second
        // tab.
        if (url != null) openStartUrl(url);
        handler.post(new MainActivityAction(this, 19));
        handler.post(syncRunnable);
        // Set last: other classes reading ready see a fully built activity.
        ready = true;
    }

    /** Opens the start URL; stored tabs whose load has not landed yet (a new process) come back first. */
    void openStartUrl(final String url) {
        // Stored active tabs of this namespace are still loading, so the check repeats every 50 ms
        // until loadFinished is set or none are stored.
        if (!TabsStateStore.loadFinished && !TabsStateStore.loadActiveTabIds(this, TabsStateStore.getInstance(this).getNamespace()).isEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openStartUrl(url);
                }
            }, 50);
            return;
        }
        GeckoTabSession current = tabManager.getActiveTab();
        String currentUrl = current != null ? current.getCurrentUri() : null;
        // a restored tab (loading) shows its URL only once its state is back
        if (current != null && !current.loading && (currentUrl == null || currentUrl.isEmpty() || currentUrl.equals("about:blank") || currentUrl.equals(BLANK_URL))) {
            // after the blank tab's start page, whose load restoreTabs posts 200 ms later; opened as a typed
            // URL (onNewIntent), not as the app's own page (loadUrl adds its host to AllowedHosts)
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openUrl(-1, url, true, true);
                }
            }, 200);
        } else {
            // The shown tab has a page or is still loading, so the URL gets its own tab instead of
            // replacing it.
            tabManager.openUrlInNewTab(0, url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this intent, not the one that created the activity.
        setIntent(intent);
        // Before the terms are accepted, tabManager is null and the URL is dropped.
        if (tabManager != null && intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            openUrl(-1, intent.getData().toString(), true, true);
        }
        // A tapped web notification (NotificationTask's content intent): the page gets its click.
        String tag = intent == null ? null : intent.getStringExtra("onClick");
        // The "onClick" extra is a key of urlTabIds. Its tab id then selects the notification to
        // click.
        if (tabManager != null && tag != null && tabManager.urlTabIds.containsKey(tag)) {
            org.mozilla.geckoview.WebNotification notification = tabManager.notifications.get(tabManager.urlTabIds.get(tag));
            if (notification != null) notification.click();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        if (tabManager != null) {
            // Posted, so the refresh runs after the resume completes.
            handler.post(refreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
        if (tabManager != null) {
            try {
                // Saved on every pause, because onDestroy is not guaranteed to run. Failures are
                // swallowed so the pause itself completes.
                tabManager.saveTabState();
                tabManager.saveVisitedUrls();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no service callback posts to the handler after it is cleared.
        ConfigurationService.removeListener(this);
        // Drops every pending runnable, including the delayed openStartUrl and load retries.
        handler.removeCallbacksAndMessages(null);
        // Ends the connectivity poller's thread. A new activity starts its own in onCreate.
        connectivityPoller.thread.quit();
        connectivityPoller.thread = null;
        if (instance == this) instance = null;
        isRunning = false;
        // the tabs' engine sessions go with the activity; their saved state stays for the next start's restoreTabs
        for (GeckoTabSession session : new ArrayList<>(SessionRegistry.sessions)) session.close();
        SessionRegistry.sessions.clear();
        super.onDestroy();
        // An exit asked for by a setting the engine reads only when its runtime is built (content blocking):
        // the browser comes back in a new process, whose runtime is built with the stored setting.
        if (exitRequested) {
            // The start is requested before the process is killed, so the system launches the
            // activity again in a new process.
            startActivity(new Intent(this, MainActivity.class));
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * The address field's editor action listener acts on the keyboard's Go/Search; the Enter that Android
     * then sends to the focused field (marked as coming from an editor action) goes no further.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if ((event.getFlags() & android.view.KeyEvent.FLAG_EDITOR_ACTION) != 0 && urlInput != null && urlInput.hasFocus()) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back closes things in this order: dialogs, then the panel, then fullscreen, then the
        // tab's history, and only then the activity.
        if (closeDialogs()) return;
        if (panelView != null && panelView.getVisibility() != View.GONE) {
            hidePanel();
            return;
        }
        if (inFullScreen) {
            exitFullScreen(this);
            return;
        }
        if (tabManager != null && tabManager.handleBackPress()) return;
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers the engine's own permission request, and only while tabs exist.
        if (requestCode != GeckoPermissionDelegate.REQUEST_CODE || tabManager == null) return;
        GeckoSession session = tabManager.getActiveTab();
        if (session == null || !(session.getPermissionDelegate() instanceof GeckoPermissionDelegate)) return;
        GeckoPermissionDelegate delegate = (GeckoPermissionDelegate) session.getPermissionDelegate();
        GeckoSession.PermissionDelegate.Callback callback = delegate.pendingCallback;
        if (callback == null) return;
        // Cleared before answering, so a repeated result cannot grant or reject twice.
        delegate.pendingCallback = null;
        // An empty result, when the request was cancelled, counts as denied. Every permission must
        // be granted for a grant.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) callback.grant();
        else callback.reject();
    }

    // =================================================================== LauncherServiceListener

    /** The extension's session reports its events through the connected service. */
    private void setSessionService(ConfigurationServiceBase service) {
        try {
            // The session may fail to initialise. The service is then just not attached.
            MidessSession.getInstance(this).configService = service;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void OnBinderDeath() {
        configurationService = null;
        setSessionService(null);
        servicesAvailable = false;
        // Action 19 is posted, not run, because these callbacks may arrive off the main thread.
        handler.post(new MainActivityAction(this, 19));
    }

    @Override
    public void OnServiceConfigNotReady() {
        servicesAvailable = false;
        handler.post(new MainActivityAction(this, 19));
    }

    @Override
    public void OnServiceConfigContinue(ConfigurationServiceBase parent) {
        configurationService = parent;
        setSessionService(parent);
        servicesAvailable = true;
        handler.post(new MainActivityAction(this, 19));
    }

    @Override
    public void OnServiceConfigConnected(ConfigurationServiceBase parent) {
        configurationService = parent;
        setSessionService(parent);
        servicesAvailable = true;
        handler.post(new MainActivityAction(this, 19));
        // A fresh connection also gets the current tab list.
        handler.post(syncRunnable);
    }

    @Override
    public void OnServiceConfigDisconnected(ConfigurationServiceBase parent) {
        // Only the binding this activity holds is dropped, so a late disconnect of an older one
        // leaves a newer connection in place.
        if (configurationService == parent) {
            configurationService = null;
            setSessionService(null);
        }
        servicesAvailable = false;
        handler.post(new MainActivityAction(this, 19));
    }

    @Override
    public void OnFilterChange() {
        // The filter sync and reload run on the main thread. Any failure is swallowed so the
        // service callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (filterSyncEnabled) {
                        FilterManager.syncFilters(MainActivity.this, FilterPreferences.getInstance(MainActivity.this).getFilterList());
                    }
                    if (tabManager != null) tabManager.reloadTab();
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void OnCaptureTab() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                captureTab();
            }
        });
    }

    /**
     * Takes a screenshot of the page for the launcher: the engine captures the shown tab, the
     * picture is written to cache/capture.png (served by TabProvider) and the service is told.
     */
    public void captureTab() {
        // Every path reports exactly once through done: false when there are no tabs, else after
        // the capture.
        final TabCaptureCallback done = new TabCaptureCallback(new TabCaptureHandler(this), 0);
        if (tabManager == null) {
            done.onResult(false);
            return;
        }
        tabManager.captureScreenshot(new GeckoTabManager.OnCaptureResult() {
            @Override
            public void onResult(boolean success) {
                // Success needs both the engine capture and the file write.
                done.onResult(success && saveCapture());
            }
        }, 1);
    }

    /**
     * Captures the shown tab's page (GeckoTabManager.CapturePreviewTask, half a second later) as its thumbnail:
     * kept in the capture files under the tab's key and shown on its tab strip card.
     */
    public void captureThumbnail() {
        final GeckoTabSession tab = tabManager != null ? tabManager.getActiveTab() : null;
        if (tab == null) return;
        // A capture still waiting is cancelled, so quick tab changes leave only the latest one.
        if (tabManager.pendingCapture != null) tabManager.uiHandler.removeCallbacks(tabManager.pendingCapture);
        tabManager.pendingCapture = tabManager.new CapturePreviewTask(new version.info.ActionCallback(1, tabManager, new GeckoTabManager.OnCaptureResult() {
            @Override
            public void onResult(boolean success) {
                // The engine leaves the captured bitmap in tab.favicon. Without one nothing is
                // stored.
                if (!success || tab.favicon == null) return;
                SessionInfo info = new SessionInfo(tab);
                ImageCache.cacheCapture(MainActivity.this, info.getHashHex(), tab.favicon);
                applyThumbnail(MainActivity.this, info, tab.favicon);
            }
        }));
        // Runs 500 ms later so the page has drawn before it is captured.
        tabManager.uiHandler.postDelayed(tabManager.pendingCapture, 500);
    }

    /** Writes the last capture of the shown tab to cache/capture.png. */
    public boolean saveCapture() {
        try {
            GeckoTabSession tab = tabManager.getActiveTab();
            Bitmap bitmap = tab != null ? tab.favicon : null;
            if (bitmap == null) return false;
            // Always the same file, so each capture replaces the previous one.
            FileOutputStream stream = new FileOutputStream(new File(getCacheDir(), "capture.png"));
            try {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                // Closed in finally, so a failed compress does not leak the stream.
                stream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends the open tabs to the launcher service. */
    public void sendCurrentTabs(boolean changed) {
        try {
            if (configurationService == null || tabManager == null) return;
            StringBuilder sb = new StringBuilder();
            for (SessionInfo info : SessionRegistry.getTabList()) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(getSessionUrl(info));
            }
            configurationService.sendCurrentTabs("browser", sb.toString(), changed);
        } catch (Exception ignored) {
        }
    }

    // =================================================================== static helpers

    /**
     * The consent answer (DialogHelper.showSingleDialog): Allow once the consent and age step
     * stored an age, Unknown before.
     */
    public static CookiePolicy getCookiePolicy() {
        if (instance == null) return CookiePolicy.Unknown;
        // -1 means no age stored. Any stored age, 0 included, allows.
        int age = FilterPreferences.getInstance(instance).prefs.getInt("childAge", -1);
        return age >= 0 ? CookiePolicy.Allow : CookiePolicy.Unknown;
    }

    /** Shows the session in the address bar, title and site icon. */
    public static void bindSession(SessionInfo info, MainActivity a, String url) {
        if (info == null || a == null) return;
        a.currentSession = info;
        // The blank start page and about:blank both count as blank, as does a missing URL.
        a.blankTabOpen = url == null || url.equals(BLANK_URL) || url.equals("about:blank");
        a.updateAddressBar(info, url);
        // the text zoom stored for the shown site (TabActions.adjustZoom: under its bare host) is its font size
        if (tabManager != null && GeckoTabManager.appSettings != null && url != null && info.session == tabManager.getActiveTab()) {
            tabManager.setFontSize(GeckoTabManager.appSettings.getTextZoom(app.util.UrlUtils.getHost2(url)));
        }
        if (a.titleView != null) a.titleView.setText(info.getDisplayTitle(a));
        refreshSiteIcon(info, a, url);
    }

    /** Loads the URL in the given (new) session and shows it. */
    public static void openUrl(SessionInfo info, MainActivity a, String url) {
        info.session.loadUri(url);
        bindSession(info, a, url);
        a.refreshTabs();
    }

    public static void refreshSiteIcon(SessionInfo info, MainActivity a, String url) {
        if (a.faviconView == null) return;
        // Empty, blank and about: pages get no icon lookup.
        if (url == null || url.equals("") || url.equals(BLANK_URL) || url.startsWith("about:")) {
            a.handler.post(new MainActivityAction(a, 0));
            return;
        }
        // the default site icon shows until the site's own is found (none found leaves it)
        a.faviconView.setImageResource(R.drawable.ic_favicon_default);
        ImageCache.loadIconAsync(a, url, null, 0, new ThumbnailCallbackImpl(a, info));
    }

    public static String getSessionUrl(SessionInfo info) {
        // Never null: a missing session or URL gives "".
        if (info == null || info.session == null) return "";
        String url = info.session.getCurrentUri();
        return url == null ? "" : url;
    }

    public static void setProgressVisible(MainActivity a, boolean visible) {
        a.progressVisible = visible;
        if (a.progressView != null) a.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static CharSequence[] removeItem(CharSequence[] items, int index) {
        // Out-of-range or null input comes back unchanged, not shortened.
        if (items == null || index < 0 || index >= items.length) return items;
        // Example: ["a","b","c"] with index 1 gives ["a","c"].
        CharSequence[] out = new CharSequence[items.length - 1];
        for (int i = 0, j = 0; i < items.length; i++) {
            if (i != index) out[j++] = items[i];
        }
        return out;
    }

    /**
     * Stores the site's user-agent mode (override flag, desktop) and brings the shown page's
     * viewport in line; callers reselect the tab to reload it.
     */
    public static void applySiteState(MainActivity a, String site, boolean override, boolean desktop) {
        try {
            // The user agent string picks the site mode as SiteSettings.getUserAgentType reads it back: desktop is an
            // override, OverrideDesktop with the override flag, else Override; not desktop is Desktop or Default.
            SharedPreferences prefs = FilterPreferences.getInstance(a.getApplicationContext()).prefs;
            // desktop+override gives userAgentDesktop, desktop alone gives userAgent, override
            // alone gives userAgentDesktopNoOverride, and neither gives null, which stores no user
            // agent.
            String key = desktop ? (override ? "userAgentDesktop" : "userAgent") : (override ? "userAgentDesktopNoOverride" : null);
            // a desktop mode's string is the desktop user agent while the configuration holds none
            if (desktop && !prefs.contains(key)) prefs.edit().putString(key, DESKTOP_USER_AGENT).commit();
            // A null key stores a null user agent for the site.
            GeckoTabManager.appSettings.setUserAgent(site, key == null ? null : prefs.getString(key, null));
            GeckoTabSession active = tabManager.getActiveTab();
            // Only the shown tab's viewport changes here. Other tabs pick up the mode when they
            // load again.
            if (active != null) tabManager.applyViewportMode(active);
            a.updateToolbar();
        } catch (Exception ignored) {
        }
    }

    public static void applyThumbnail(MainActivity a, SessionInfo info, Bitmap bitmap) {
        if (a.tabBar != null && info != null) a.tabBar.updateThumbnail(info.getHashHex(), bitmap);
    }

    public static void copyToClipboard(MainActivity a, String label, String text) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void dismissDownloadDialog(MainActivity a) {
        if (a.downloadProgressDialog != null) {
            try {
                a.downloadProgressDialog.dismiss();
            } catch (Exception ignored) {
            }
            a.downloadProgressDialog = null;
        }
    }

    public static void exitFullScreen(MainActivity a) {
        try {
            tabManager.exitAllFullScreen();
        } catch (Exception ignored) {
        }
        a.onEngineStopped();
    }

    /** Closes what covers the tab list before another tab is activated. */
    public static void prepareTabSelection(MainActivity a) {
        a.hideKeyboard();
        a.closeSuggestions();
        a.hideFindBar();
    }

    public static void showMainScreen(MainActivity a, boolean show) {
        if (a.mainView != null) a.mainView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void updateExtensionUi(MainActivity a) {
        a.extensionReady = tabManager != null && tabManager.extension != null;
        a.refreshMenu();
        a.updateToolbar();
    }

    public static void updateSessionInfo(MainActivity a, SessionInfo info) {
        if (a.currentSession != null && info.session == a.currentSession.session) {
            if (a.titleView != null) a.titleView.setText(info.getDisplayTitle(a));
            a.updateToolbar();
        }
    }

    public static void refresh(MainActivity a) {
        a.refreshUi();
    }

    // =================================================================== address bar

    /** Shows the URL in the address bar (the blank start page shows as an empty field). */
    public void updateAddressBar(int position, String url) {
        if (urlInput == null) return;
        // The built-in blank pages show as an empty field, so the user types into a clean bar.
        String shown = (url == null || url.equals(BLANK_URL) || url.equals("about:blank")) ? "" : url;
        // Text being typed is not overwritten by page updates.
        if (!urlInput.hasFocus()) {
            urlInput.setText(shown);
        }
        // Kept for when the field loses focus, so it then shows the page URL.
        urlInput.setTextWhenNoFocussed(shown);
        handler.post(autocompleteRunnable);
        if (favoritesAdapter != null) favoritesAdapter.setCurrentUri(url);
    }

    /** Updates the address bar only when the session is the one shown. */
    public void updateAddressBar(SessionInfo info, String url) {
        GeckoTabSession active = tabManager != null ? tabManager.getActiveTab() : null;
        // Without an active tab, or without a session given, the bar is updated anyway.
        if (info == null || active == null || info.session == active) {
            updateAddressBar(0, url);
        }
    }

    public void updateStatus(int position, String url) {
        updateAddressBar(position, url);
        updateToolbar();
    }

    public void submitUrl() {
        // The overlay field takes precedence while it is open.
        EditText field = overlayUrlInput != null ? overlayUrlInput : urlField;
        String text = field.getText().toString().trim();
        // Blank or whitespace-only input loads nothing.
        if (text.isEmpty()) return;
        hideKeyboard();
        clearUrlFocus();
        // Posted with fromUser true, so the text is also remembered as typed input.
        handler.post(new LoadUrlTask(text, true));
    }

    /**
     * Loads text typed or chosen by the user in the current tab: what looks like a URL loads as
     * it is, anything else goes to the search provider (searchIndex -1 = the selected one).
     */
    public void openUrl(int searchIndex, String url, boolean fromUser, boolean hideUi) {
        if (url == null || tabManager == null) return;
        if (hideUi) {
            hideKeyboard();
            closeSuggestions();
            hidePanel();
        }
        // The returned match may replace the text, for example with the search URL, and that
        // replacement is what the bar shows.
        SearchMatchStore.SearchMatch match = tabManager.loadInputOrSearch(url, searchIndex, false);
        // typed input is remembered and the suggestions (with the visited sites) are rebuilt
        if (fromUser) handler.post(new app.dispatch.TaskRunnable(3, this, url));
        updateAddressBar(0, match != null && match.replacement != null ? match.replacement : url);
    }

    public void openUrlDelayed(int delayMs, final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabManager.loadUrl(url);
            }
        }, delayMs);
    }

    /** The "+" cell of a favorites namespace: asks for a link (address, title) and adds it there. */
    public void openLink(final String namespace, String url, String title) {
        DialogHelper.showInputDialog(this, getString(R.string.favorite_edit), url, title, new DialogHelper.InputCallback() {
            @Override
            public void onInput(String link, String label) {
                addFavorite(namespace, link, label);
            }
        });
    }

    /** Searches the text with the search provider (in a new tab when asked); false when no search ran. */
    public boolean runSearch(SessionInfo info, String text, boolean newTab) {
        if (text == null || text.trim().isEmpty() || tabManager == null) return false;
        if (newTab) tabManager.openBlankTab();
        SearchMatchStore.SearchMatch match = tabManager.loadInputOrSearch(text, -1, true);
        // Counts as a search only when a non-empty replacement URL came back.
        boolean searched = match != null && match.replacement != null && !match.replacement.isEmpty();
        if (searched) updateAddressBar(0, match.replacement);
        return searched;
    }

    /** Opens the URL in another app; true when an app took it. */
    public boolean openInExternalApp(SessionInfo info, String url, boolean ask) {
        try {
            // "intent:" links are parsed with their own scheme. Everything else becomes a plain
            // VIEW of the URI.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Only activities that accept BROWSABLE links can receive it. The cleared component
            // and selector stop a link from naming its own target.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // No matching app gives false, instead of an ActivityNotFoundException from
            // startActivity.
            if (getPackageManager().queryIntentActivities(intent, 0).isEmpty()) return false;
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void refreshAutocomplete() {
        try {
            // favorites first, then the visited sites, then the stored entries
            Autocomplete.getInstance(this);
            // Before startup there is no tab manager, so only favorites and stored entries are
            // suggested.
            String[] sites = tabManager != null ? tabManager.visitedUrls.keySet().toArray(new String[0]) : new String[0];
            ArrayList suggestions = Autocomplete.buildSuggestions(this, FavoritesManager.FavoritesAdapter.toAutocompleteItems(), sites,
                    urlInput.getDefaultProviderIcon(), urlInput.getDefaultProviderIcon());
            urlInput.setAdapter(new AutoCompleteUrl.SuggestionAdapter(urlInput, suggestions));
        } catch (Exception ignored) {
        }
    }

    public void updateSearchProvider(int index) {
        if (tabManager != null) tabManager.searchProviderIndex = index;
        // the address bar's left items are the search providers
        ArrayList<AutoCompleteUrl.LeftItem> leftItems = new ArrayList<>();
        for (com.pelrelio.geckobrowser.ext.SearchProviders.Item item : com.pelrelio.geckobrowser.ext.SearchProviders.items) leftItems.add(new AutoCompleteUrl.LeftItem(item.title));
        urlInput.setLeftItems(leftItems);
        urlInput.setLeftItemIndex(index);
        // the text moves right of the new provider's prefix on the next measure (AutoCompleteUrl.onMeasure)
        if (urlInput.leftPadding != -1f) urlInput.setPadding((int) urlInput.leftPadding, urlInput.getPaddingTop(), urlInput.getPaddingRight(), urlInput.getPaddingBottom());
        urlInput.leftPadding = -1f;
        urlInput.requestLayout();
        urlInput.invalidate();
    }

    public void updateSearchUi() {
        handler.post(autocompleteRunnable);
    }

    public void clearUrlFocus() {
        if (urlInput != null) urlInput.clearFocus();
        if (overlayUrlInput != null) overlayUrlInput.clearFocus();
    }

    public void clearInputFocus() {
        clearUrlFocus();
        if (findInput != null) findInput.clearFocus();
    }

    public void closeSuggestions() {
        if (urlInput != null) urlInput.dismissDropDown();
        if (suggestionsView != null) suggestionsView.setVisibility(View.GONE);
    }

    public void hideSuggestions() {
        closeSuggestions();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) focus = rootView;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // =================================================================== page state

    public boolean isLoading() {
        return progressVisible;
    }

    /** Shows the load progress (0-100); done hides the bar. Any thread may call it. */
    public void showProgress(final int progress, final boolean loading) {
        // Calls from other threads are re-posted to the main thread, because views may only be
        // touched there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress(progress, loading);
                }
            });
            return;
        }
        if (progressView instanceof android.widget.ProgressBar) {
            ((android.widget.ProgressBar) progressView).setProgress(progress);
        }
        // Progress 100 hides the bar, even if loading is still reported.
        setProgressVisible(this, loading && progress < 100);
        if (reloadButton != null) reloadButton.setTag(loading && progress < 100 ? Boolean.TRUE : null);
    }

    public void clearPendingState() {
        handler.removeCallbacks(urlRunnable);
        pendingAction = null;
    }

    /**
     * Covers the page view: with error the error panel and its retry button, without it the
     * start page (the built-in blank page shows the favorites).
     */
    public void showErrorPage(boolean error) {
        if (errorPanel != null) errorPanel.setVisibility(error ? View.VISIBLE : View.GONE);
        if (favoritesView != null) favoritesView.setVisibility(error ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the page view's layout size while it is covered.
        if (geckoView != null) geckoView.setVisibility(View.INVISIBLE);
        // Only the start page counts as a blank tab. The error panel does not.
        blankTabOpen = !error;
    }

    public void showPage() {
        blankTabOpen = false;
        if (errorPanel != null) errorPanel.setVisibility(View.GONE);
        if (geckoView != null) geckoView.setVisibility(View.VISIBLE);
        if (favoritesView != null) favoritesView.setVisibility(View.GONE);
    }

    public void showHome() {
        tabManager.loadUrl(BLANK_URL);
        blankTabOpen = true;
        updateAddressBar(0, BLANK_URL);
        showErrorPage(false);
    }

    /** Retry of the error page: the page comes back and loads again. */
    public void reloadFailedPage() {
        showPage();
        if (tabManager != null) tabManager.reloadTab();
    }

    public void reloadPage() {
        if (tabManager != null) tabManager.reloadTab();
    }

    public void reloadCurrent() {
        if (tabManager != null) tabManager.reloadTabBypassCache();
    }

    /** Opens a fresh blank tab (after the last tab was closed). */
    public void prepareNewTab() {
        currentSession = null;
        blankTabOpen = true;
        // A blank tab opens only when none remain, so calls after clearSessions never leave zero
        // tabs.
        if (tabManager.getTabCount() == 0) tabManager.openBlankTab();
        updateAddressBar(0, BLANK_URL);
        if (titleView != null) titleView.setText("");
    }

    public void onTabClosed() {
        // Closing the last tab immediately opens a blank one.
        if (tabManager.getTabCount() == 0) prepareNewTab();
        refreshTabs();
    }

    public void onActiveTabChanged() {
        SessionInfo info = tabManager.getCurrentTabInfo();
        if (info != null) {
            bindSession(info, this, info.session.getCurrentUri());
        }
        updateToolbar();
    }

    public void updateTabState() {
        updateToolbar();
        updateTabCount();
    }

    public void updateTabCount() {
        if (tabsButton != null && tabManager != null) tabsButton.setText(String.valueOf(tabManager.getTabCount()));
    }

    /** Forward/reload/stop states and site icons of the toolbar for the shown tab. */
    public void updateToolbar() {
        if (tabManager == null) return;
        try {
            GeckoTabSession active = tabManager.getActiveTab();
            if (tabBar != null) {
                // the bar's forward/reload/stop icons are its text zoom reset/in/out (ActionClickListener 6-8)
                tabBar.refresh(GeckoTabManager.appSettings, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A TRUE tag marks the button as stop while the page loads, and null marks it as
            // reload.
            if (reloadButton != null && active != null) reloadButton.setTag(active.loading ? Boolean.TRUE : null);
        } catch (Exception ignored) {
        }
        updateTabCount();
    }

    /** Rebuilds the tab strip from the open sessions and marks the current one. */
    public void refreshTabs() {
        if (tabBar != null && tabManager != null) {
            try {
                // Both lists are emptied first, so a rebuild never duplicates entries.
                tabBar.items.clear();
                tabBar.entries.clear();
                ArrayList<SessionInfo> list = SessionRegistry.getTabList();
                for (SessionInfo info : list) {
                    String url = getSessionUrl(info);
                    TabBar.TabItem item = new TabBar.TabItem(info.getHashHex(), info.getDisplayTitle(this), url);
                    item.url = url;
                    item.selected = tabManager.tabList.isActive(info.session);
                    item.thumbnail = (Bitmap) ImageCache.captureCache.get(info.getHashHex());
                    // The thumbnail is read from its file in the background and set on the card
                    // when ready.
                    if (item.thumbnail == null) loadCapture(info);
                    tabBar.addItem(item, info.session.hashCode());
                }
                tabBar.refresh(GeckoTabManager.appSettings, ViewGroup.LayoutParams.MATCH_PARENT);
                tabBar.scrollToSelected();
            } catch (Exception ignored) {
            }
        }
        updateTabCount();
        // The tab list view updates after this pass, through action 5.
        if (browserTabs != null) handler.post(new MainActivityAction(this, 5));
    }

    /** A capture not in memory (a tab restored after a restart) is read back from its file onto the tab's card. */
    void loadCapture(final SessionInfo info) {
        ImageCache.schedule(new ImageCache.CaptureLoadTask(info.getHashHex(), new app.browser.callbacks.CaptureCallback() {
            @Override
            public void onCaptured(final Bitmap bitmap) {
                // Applied on the main thread. A null bitmap, meaning no capture file, leaves the
                // card as it is.
                if (bitmap != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyThumbnail(MainActivity.this, info, bitmap);
                    }
                });
            }
        }));
    }

    public void refreshUi() {
        if (favoritesChanged && favoritesAdapter != null) {
            // Cleared before the rebuild, so a change made during it triggers another rebuild on
            // the next refresh.
            favoritesChanged = false;
            favoritesAdapter.rebuild();
        }
        updateToolbar();
        if (mainView != null) mainView.invalidate();
    }

    public void refreshChrome() {
        updateToolbar();
        refreshMenu();
    }

    public void refreshState() {
        refreshUi();
    }

    public void refreshToolbar() {
        updateToolbar();
    }

    public void refreshMenu() {
        if (menuDialog != null && tabManager != null) menuDialog.postUpdate(tabManager, favoritesAdapter);
    }

    public void updateLayout() {
        if (mainView != null) mainView.requestLayout();
    }

    public void onBrowsingDataCleared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, getString(R.string.data_cleared), Toast.LENGTH_SHORT).show();
                refreshUi();
            }
        });
    }

    /** Fullscreen entered by the page: the toolbar and panels go away. */
    public void onEngineStarted() {
        inFullScreen = true;
        if (toolbarLayout != null) toolbarLayout.setVisibility(View.GONE);
        if (bottomPanel != null) bottomPanel.setVisibility(View.GONE);
        // The window flag also hides the status bar while the page is fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Fullscreen left: the toolbar comes back. */
    public void onEngineStopped() {
        inFullScreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A toolbar hidden by setting stays hidden after fullscreen.
        if (toolbarLayout != null && !toolbarHidden) toolbarLayout.setVisibility(View.VISIBLE);
        updateToolbar();
    }

    public void setToolbarVisible(int offset, boolean visible) {
        toolbarShown = visible;
        if (toolbarLayout != null) {
            // The offset is only used when hiding. Visible means no translation.
            toolbarLayout.setTranslationY(visible ? 0 : offset);
            toolbarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showToolbar() {
        setToolbarVisible(0, true);
    }

    public void restoreToolbar() {
        if (toolbarLayout != null) toolbarLayout.animate().translationY(0);
        showToolbar();
    }

    public void restoreView() {
        restoreToolbar();
        showPage();
    }

    // =================================================================== panels, menus, dialogs

    /** The panel shows with the favorites organizer (namespaced DragListView, tabAdapter) above it. */
    public void showPanel() {
        if (panelView != null) panelView.setVisibility(View.VISIBLE);
        findViewById(R.id.favorites_list).setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        if (panelView != null) panelView.setVisibility(View.GONE);
        findViewById(R.id.favorites_list).setVisibility(View.GONE);
    }

    public void closePanels() {
        hidePanel();
        hideFindBar();
    }

    public void hideOverlay() {
        if (overlayUrlInput != null) {
            overlayUrlInput.clearFocus();
            overlayUrlInput = null;
        }
        closeSuggestions();
    }

    /** Leaves the overlay (find) mode: the find bar closes and the keyboard goes. */
    public void exitOverlayMode() {
        hideOverlay();
        hideFindBar();
        hideKeyboard();
    }

    /** Shows (or hides again) the tab switcher under the page. */
    public void openTabs() {
        if (bottomPanel == null) return;
        // Each call toggles the tab switcher, and opening it also refreshes its list.
        boolean show = bottomPanel.getVisibility() != View.VISIBLE;
        bottomPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) handler.post(new MainActivityAction(this, 5));
    }

    public void openTabSettings() {
        openSettings();
    }

    public void openSettings() {
        startActivity(new Intent(this, app.browser.callbacks.SettingsActivity.class));
    }

    public void openCookieSettings(String host) {
        Intent intent = new Intent(this, app.browser.callbacks.SettingsActivity.class);
        if (host != null) intent.putExtra("host", host);
        startActivity(intent);
    }

    /** Asks for the consent (and age) before the guarded actions may run. */
    public void requestCookieConsent() {
        DialogHelper.showSingleDialog(this, handler, new ActivityRefF(this));
    }

    public void openMore() {
        showMenu(true);
    }

    public void showMenu() {
        showMenu(false);
    }

    public void showMenu(boolean more) {
        View v = findViewById(R.id.menu_button);
        if (v != null) new ActionClickListener2(this, 1).onClick(v);
    }

    public void hideMenu() {
        if (menuDialog != null) {
            try {
                menuDialog.dismiss();
            } catch (Exception ignored) {
            }
            menuDialog = null;
        }
    }

    public void closeMenus() {
        hideMenu();
        if (modeDialog != null) {
            try {
                modeDialog.dismiss();
            } catch (Exception ignored) {
            }
            modeDialog = null;
        }
    }

    public void dismissPopups() {
        closeMenus();
        closeSuggestions();
        dismissSnackbar();
    }

    /** Closes every dialog; true when one was open. */
    public boolean closeDialogs() {
        boolean closed = false;
        // Every open dialog is dismissed, not just the first one found.
        android.app.Dialog[] dialogs = {menuDialog, modeDialog, actionDialog, choiceDialog, certificateDialog, blockingDialog, progressDialog};
        for (android.app.Dialog d : dialogs) {
            if (d != null && d.isShowing()) {
                d.dismiss();
                closed = true;
            }
        }
        return closed;
    }

    public void dismissSnackbar() {
        if (snackbar != null) {
            try {
                snackbar.dismiss();
            } catch (Exception ignored) {
            }
            snackbar = null;
        }
    }

    public void showSnackbar(String message, String action, int durationMs, ActionCallback callback) {
        handler.post(new SnackbarRunnable(durationMs, callback, this, message, action));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showInfo(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showPolicyBlockedMessage() {
        showMessage(getString(R.string.policy_blocked));
    }

    /** A yes/no dialog: OK runs callback.onAction, Cancel or closing runs onDismissed. */
    public void showConfirmDialog(String title, String message, final ActionCallback callback) {
        // Set by OK, because the dismiss listener also runs after OK and must not report a
        // dismissal then.
        final boolean[] acted = {false};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        acted[0] = true;
                        if (callback != null) callback.onAction();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cancel, back and tapping outside all end here without OK.
                if (!acted[0] && callback != null) callback.onDismissed();
            }
        });
        dialog.show();
    }

    public void performPendingAction() {
        ActionCallback action = pendingAction;
        // Cleared before running, so the action may set a new pending action, and a repeated call
        // cannot run it twice.
        pendingAction = null;
        if (action != null) action.onAction();
    }

    public void showHistory(HistoryMode mode) {
        GeckoTabSession active = tabManager.getActiveTab();
        // Tabs without a history list open no dialog.
        if (active == null || active.historyList == null) return;
        HistoryAdapter adapter = new HistoryAdapter(this, mode, new HistoryListHolder(active.historyList));
        adapter.onItemActionListener = new HistoryListener(this);
        AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(adapter, null).create();
        dialog.setOnDismissListener(new DismissListener(this, 1));
        // Stored as modeDialog, so closeMenus and closeDialogs can dismiss it.
        modeDialog = dialog;
        dialog.show();
    }

    public void openFindInPage() {
        if (findBar != null) findBar.setVisibility(View.VISIBLE);
        if (findInput != null) {
            findInput.setText("");
            findInput.requestFocus();
        }
        if (findResultCount != null) findResultCount.setVisibility(View.GONE);
    }

    public void hideFindBar() {
        // The finder's highlights are cleared only when the bar was actually open.
        if (findBar != null && findBar.getVisibility() != View.GONE) {
            findBar.setVisibility(View.GONE);
            try {
                GeckoTabSession active = tabManager.getActiveTab();
                if (active != null) active.getFinder().clear();
            } catch (Exception ignored) {
            }
        }
    }

    public void shareUrl() {
        GeckoTabSession active = tabManager.getActiveTab();
        if (active == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, active.getCurrentUri());
        startActivity(Intent.createChooser(intent, null));
    }

    public void addFavorite(String namespace, String url, String title) {
        // Favorites without a URL are not stored.
        if (favorites == null || url == null || url.isEmpty()) return;
        favorites.addOrUpdateItem(0, 0, -1, title, url, namespace);
        // Marks the grid for refreshUi to rebuild in the next line.
        favoritesChanged = true;
        refreshUi();
    }

    public void addBookmark(String namespace, String url, String title) {
        addFavorite(namespace, url, title);
    }

    /** The consent request of getCookiePolicy(). */
    public void requestPermission() {
        requestCookieConsent();
    }

    /** The new-tab button once the consent allows it: a blank tab opens and is shown. */
    public void onAllowed(View v) {
        // The new tab is the blank start page, and the start screen shows over it.
        tabManager.openUrlInNewTab(0, BLANK_URL);
        showErrorPage(false);
        updateAddressBar(0, BLANK_URL);
        handler.post(syncRunnable);
    }

    public void closeTabs() {
        tabManager.clearSessions();
        // clearSessions leaves no tab, so prepareNewTab opens a blank one.
        prepareNewTab();
        refreshTabs();
    }

    /** Restores the defaults after the terms are accepted the first time. */
    public void applyDefaults() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // apply writes asynchronously, and the field below takes effect right away.
        editor.putBoolean("filter_sync", true);
        editor.apply();
        filterSyncEnabled = true;
    }

    public void afterReset() {
        isResetting = false;
        pendingReset = false;
        refreshTabs();
        updateToolbar();
    }

    // =================================================================== nested types

    /** Answer of a confirm dialog / snackbar. */
    public interface ActionCallback {
        void onAction();

        void onDismissed();
    }

    /** Owner reference handed to menu and confirm dialogs. */
    public static final class ActivityControl implements MenuDialog.IMenuCallback {
        public final MainActivity activity;

        public ActivityControl(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * Menu entries 12 and 13 (like 10, 11, 14 and 15 in ActionClickListener) put one site
         * rule of the shown page's host back to its default and refresh the menu: 12 the blocking
         * check, 13 the media / pop-up rule (zoom level), as DelayedPostTask kind 3 shows them.
         */
        @Override
        public void onPrimaryAction() {
            try {
                // Without an active tab this throws, and the menu stays unchanged.
                String url = tabManager.getActiveTab().getCurrentUri();
                // Keyed by the bare host, the same key the text zoom uses.
                if (url != null) GeckoTabManager.appSettings.setBoolPermission(app.util.UrlUtils.getHost2(url), true);
                activity.refreshMenu();
                activity.updateToolbar();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onSecondaryAction() {
            try {
                String url = tabManager.getActiveTab().getCurrentUri();
                // Level 0 is stored for the host as its default.
                if (url != null) GeckoTabManager.appSettings.setZoomLevel(0, app.util.UrlUtils.getHost2(url));
                activity.refreshMenu();
                activity.updateToolbar();
            } catch (Exception ignored) {
            }
        }
    }

    /** Dialog with a chosen entry (selection 1-3, read by DismissListener). */
    public static class ActionDialog extends android.app.Dialog {
        /**
         * 0 means no entry chosen.
         */
        public int selection = 0;

        public ActionDialog(Context context) {
            super(context);
        }
    }

    /** The address bar's actions (AutoCompleteUrl key/click/editor listeners). */
    public static final class MainActivityAutoCompleteListener implements AutoCompleteUrl.ActionListener {
        public final MainActivity activity;

        public MainActivityAutoCompleteListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onAutoComplete(String text) {
            activity.openUrl(-1, text, true, true);
        }

        /** A "Search with" row of the drop-down: they come first, one per search provider in their order. */
        public void onAutoComplete(String text, int position, AutoCompleteUrl.Suggestion suggestion) {
            // position selects the search provider for a "Search with" row. A suggestion's own URL
            // takes precedence over the typed text.
            activity.openUrl(position, suggestion != null && suggestion.url != null ? suggestion.url : text, true, true);
        }

        /** Enter/Go on an empty field: opens the settings. */
        public void vSettings() {
            activity.openSettings();
        }

        public void goBack() {
            activity.closeSuggestions();
            activity.hideKeyboard();
            activity.clearUrlFocus();
        }

        public void onFocus(boolean focused) {
            if (focused) {
                // Selects all on focus, so typing replaces the shown URL.
                activity.urlInput.selectAll();
            } else {
                activity.closeSuggestions();
            }
        }
    }

    /** Loads (or searches) text given by the user. */
    public final class LoadUrlTask implements Runnable {
        public final String url;
        public final boolean fromUser;

        public LoadUrlTask(String url, boolean fromUser) {
            this.url = url;
            this.fromUser = fromUser;
        }

        @Override
        public void run() {
            // Empty text loads nothing.
            if (url == null || url.isEmpty()) return;
            openUrl(-1, url, fromUser, true);
        }
    }

    /**
     * Find in page (the shared urlRunnable): url is the text to find, null finds the next match
     * again; fromUser then means backwards (find bar buttons 26/27).
     */
    public final class UrlRunnable implements Runnable {
        public final MainActivity activity = MainActivity.this;
        public String url;
        public boolean fromUser;

        public UrlRunnable(String url, boolean fromUser) {
            this.url = url;
            this.fromUser = fromUser;
        }

        @Override
        public void run() {
            if (tabManager == null) return;
            // A null url finds the next match of the current search, with fromUser as the
            // direction.
            tabManager.findInPage(url, fromUser, new FindResultCallback(this));
        }

        /** Receives find-in-page results (app.dispatch.TaskRunnable kind 9 shows them). */
        public final class FindResultCallback {
            public final UrlRunnable parent;

            public FindResultCallback(UrlRunnable parent) {
                this.parent = parent;
            }
        }
    }

    /** Runs a tab session's job on the UI thread: shows the session. */
    public final class SessionRunnable implements Runnable {
        public final GeckoTabSession session;

        public SessionRunnable(GeckoTabSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            try {
                // The session is activated before binding, so bindSession sees it as the shown
                // tab.
                tabManager.activateTab(session);
                SessionInfo info = new SessionInfo(session);
                bindSession(info, MainActivity.this, session.getCurrentUri());
                refreshTabs();
            } catch (Exception ignored) {
            }
        }
    }

    /** Opens the URL in a newly created session (delayed from NavigationHandler). */
    public final class OpenSessionTask implements Runnable {
        public final GeckoTabSession session;
        public final String url;

        public OpenSessionTask(GeckoTabSession session, String url) {
            this.session = session;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                tabManager.activateTab(session);
                // Activated first, so the new session is the one the address bar shows.
                openUrl(new SessionInfo(session), MainActivity.this, url);
            } catch (Exception ignored) {
            }
        }
    }

    /** The shared tab tasks (openTabTask, closedTabTask, openUrlTask, closedUrlTask, activeTabTask). */
    public final class TabTask implements Runnable {
        public final int kind;
        public SessionInfo tab;
        public String url;
        public String label;

        public TabTask(int kind) {
            this.kind = kind;
        }

        @Override
        public void run() {
            try {
                switch (kind) {
                    case 0: // a tab is open and loaded
                        bindSession(tab, MainActivity.this, tab.session.getCurrentUri());
                        updateToolbar();
                        break;
                    case 1: // the tab was closed
                        onTabClosed();
                        break;
                    case 2: // the open tab shows a new url
                        bindSession(tab, MainActivity.this, url);
                        break;
                    case 3: // url of a closed session
                        updateAddressBar(0, url);
                        if (titleView != null) titleView.setText(label);
                        break;
                    default: // active tab changed
                        onActiveTabChanged();
                        break;
                }
                // Every kind ends by pushing the updated tab list to the launcher.
                handler.post(syncRunnable);
            } catch (Exception ignored) {
            }
        }
    }

    /** Checks the tab after a load started (TaskRunnable), keeping the toolbar in step. */
    public static final class TabCheckRunnable implements Runnable {
        public final MainActivity activity;
        public SessionInfo tab;
        public int position;
        public boolean atStart;

        public TabCheckRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // Sessions closed since the check was posted are skipped.
                if (tab == null || !tab.session.isOpen()) return;
                bindSession(tab, activity, tab.session.getCurrentUri());
                if (atStart) activity.updateAddressBar(position, tab.session.getCurrentUri());
                activity.updateToolbar();
            } catch (Exception ignored) {
            }
        }
    }

    /** Refreshes back/forward buttons. */
    public static final class NavigationUpdater implements Runnable {
        public final MainActivity activity;

        public NavigationUpdater(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.updateToolbar();
        }
    }

    /** Applies extension settings after they were posted (DispatchRunnable, debounced). */
    public static final class ExtensionUpdater implements Runnable {
        public final MainActivity activity;
        public MidessExtension extension;

        public ExtensionUpdater(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (extension != null) {
                // Pending settings are flushed only when an extension is present. The UI updates
                // either way.
                MidessExtension.flushPending();
            }
            updateExtensionUi(activity);
        }
    }

    /** Sets the new extension on the tab manager once per second at most. */
    public static final class ExtensionUpdateTask implements Runnable {
        public final MainActivity activity;
        public boolean pending;
        public MidessExtension extension;

        public ExtensionUpdateTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Cleared first, so an update arriving during this run can schedule another.
            pending = false;
            try {
                tabManager.setExtension(extension);
                // Stays unchanged if setExtension throws.
                activity.extensionReady = extension != null;
            } catch (Exception ignored) {
            }
            updateExtensionUi(activity);
        }
    }

    /** Owner of the RefreshTask. */
    public static final class PageListener {
        public final MainActivity activity;

        public PageListener(MainActivity activity) {
            this.activity = activity;
        }
    }

    /** Owner of NetworkProbe.ConnectivityPoller. */
    public static final class ConnectivityListener {
        public final MainActivity activity;

        public ConnectivityListener(MainActivity activity) {
            this.activity = activity;
        }
    }

    /** Owner of history rows (HistoryAdapter). */
    public static final class HistoryListener {
        public final MainActivity activity;

        public HistoryListener(MainActivity activity) {
            this.activity = activity;
        }
    }

    /** Owner of TabCaptureCallback. */
    public static final class TabCaptureHandler {
        public final MainActivity activity;

        public TabCaptureHandler(MainActivity activity) {
            this.activity = activity;
        }
    }

    /** Owner of GeckoBindingCallback (the new-tab request). */
    public static final class TabOpenHandler {
        public final MainActivity activity;

        public TabOpenHandler(MainActivity activity) {
            this.activity = activity;
        }
    }

    /** Download state changes of DownloadManager. */
    public static final class DownloadListener {
        public final MainActivity activity;

        public DownloadListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onDownloadFinished(DownloadManager.DownloadItem item) {
            // the finished item is off the queue and in the history: store both
            activity.downloadStore.saveToPreferences();
            // Remove-then-post keeps at most one pending refresh during bursts of download events.
            activity.handler.removeCallbacks(activity.downloadsRefreshRunnable);
            activity.handler.post(activity.downloadsRefreshRunnable);
        }

        public void onDownloadStopped(DownloadManager.DownloadItem item) {
            activity.handler.removeCallbacks(activity.downloadsRefreshRunnable);
            activity.handler.post(activity.downloadsRefreshRunnable);
        }
    }
}
