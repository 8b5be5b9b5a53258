package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.browser.callbacks.CookiePolicy;
import app.browser.callbacks.SettingsActivity;
import app.dialog.CertificateDialog;
import app.dialog.SiteDataDialog;

import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Opens each URL in order, so the last one is the active page and the earlier ones form its
     * back history.
     */
    private static MainActivity startedWithPages(String... urls) {
        MainActivity activity = Browser.started();
        for (String url : urls) {
            Browser.open(activity, url);
        }
        return activity;
    }

    /** Text drawn in a colour that shows (not transparent). */
    private static void assertVisible(View text) {
        // A text colour with alpha 0 would draw nothing even with text set.
        assertTrue(android.graphics.Color.alpha(((android.widget.TextView) text).getCurrentTextColor()) > 0);
    }

    private static MenuDialog openMenu(MainActivity activity) {
        activity.findViewById(R.id.menu_button).performClick();
        // Lets the click's posted work show the dialog before it is checked.
        Browser.idle();
        assertNotNull(activity.menuDialog);
        assertTrue(activity.menuDialog.isShowing());
        return activity.menuDialog;
    }

    @Test
    public void menuFindInPageShowsTheFindersCount() {
        MainActivity activity = startedWithPages("https://example.org/a");
        MenuDialog menu = openMenu(activity);
        // The assertions below expect this button to open the find bar.
        menu.findViewById(R.id.favBtn).performClick();
        Browser.idle();
        assertEquals(View.VISIBLE, activity.findBar.getVisibility());
        activity.findInput.setText("word");
        Browser.idle();
        // the stand-in's finder answers current 0 of total 0: the count reads 0/0 and stays hidden
        assertEquals("0/0", activity.findResultCount.getText().toString());
        assertEquals(View.GONE, activity.findResultCount.getVisibility());
    }

    @Test
    public void menuZoomStepsTextUpAndResets() {
        MainActivity activity = startedWithPages("http://wiki.example.org:8080/a");
        MenuDialog menu = openMenu(activity);
        float before = MainActivity.tabManager.getFontSize();
        // Each press adds 0.1 to the font size, for example 1.0 to 1.1, and the menu stays open.
        menu.findViewById(R.id.applyButton).performClick();
        Browser.idle();
        assertEquals(before + 0.1f, MainActivity.tabManager.getFontSize(), 0.001f);
        assertTrue(menu.isShowing());
        // the zoom is the site's (a host with a port): another site shows unscaled, coming back brings it again
        Browser.open(activity, "https://example.org/b");
        assertEquals(1.0f, MainActivity.tabManager.getFontSize(), 0.001f);
        Browser.open(activity, "http://wiki.example.org:8080/c");
        assertEquals(before + 0.1f, MainActivity.tabManager.getFontSize(), 0.001f);
        menu = openMenu(activity);
        // okButton returns the font size to 1.0.
        menu.findViewById(R.id.okButton).performClick();
        Browser.idle();
        assertEquals(1.0f, MainActivity.tabManager.getFontSize(), 0.001f);
    }

    @Test
    public void menuEntryResetsTheSiteRuleItsRowShows() {
        MainActivity activity = startedWithPages("https://example.org/a");
        activity.findViewById(R.id.tabbar_adblock).performClick(); // the blocking check off for the site
        Browser.idle();
        assertEquals(false, GeckoTabManager.appSettings.getBoolPermission("example.org"));
        MenuDialog menu = openMenu(activity);
        // The list is measured and laid out at 1080 by 1920 so that child rows exist for
        // getChildAt.
        menu.list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.list.layout(0, 0, 1080, 1920);
        // Row 2 must be the entry with menuId 12; its state 0 reflects the rule switched off
        // above, and it turns to 1 after the click.
        MenuDialog.MenuItem2 row = menu.menuItems.get(2);
        assertEquals(12, row.menuId);
        assertEquals(0, row.state);
        menu.list.getChildAt(2).performClick();
        Browser.idle();
        assertEquals(true, GeckoTabManager.appSettings.getBoolPermission("example.org"));
        assertEquals(1, row.state);
    }

    @Test
    public void menuZoomStopsNearItsBounds() {
        MainActivity activity = startedWithPages("https://example.org/a");
        MenuDialog menu = openMenu(activity);
        // Eight steps of 0.1 would carry 1.0 past 1.3; the assertion requires the size to stop at
        // 1.3.
        for (int i = 0; i < 8; i++) {
            menu.findViewById(R.id.applyButton).performClick();
            Browser.idle();
        }
        assertEquals(1.3f, MainActivity.tabManager.getFontSize(), 0.001f);
        // Twelve decreases would pass the lower bound, so the size must settle on a floor between
        // 0.45 and 0.61.
        for (int i = 0; i < 12; i++) {
            menu.findViewById(R.id.cancelButton).performClick();
            Browser.idle();
        }
        float floor = MainActivity.tabManager.getFontSize();
        assertTrue(String.valueOf(floor), floor > 0.45f && floor < 0.61f);
    }

    @Test
    public void menuShareSendsThePageUrl() {
        MainActivity activity = startedWithPages("https://example.org/shared");
        MenuDialog menu = openMenu(activity);
        menu.findViewById(R.id.resetSettingsIcon).performClick();
        Browser.idle();
        // Share must start a chooser that wraps an ACTION_SEND carrying the page URL as text, and
        // close the menu.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.org/shared", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(menu.isShowing());
    }

    @Test
    public void backListShowsEarlierPagesAndPickingOneGoesThere() {
        MainActivity activity = startedWithPages("https://example.org/1", "https://example.org/2",
                "https://example.org/3");
        MenuDialog menu = openMenu(activity);
        // A long press on back shows the history list as activity.modeDialog.
        menu.findViewById(R.id.backBtn).performLongClick();
        Browser.idle();
        AlertDialog list = (AlertDialog) activity.modeDialog;
        assertTrue(list.isShowing());
        ListAdapter adapter = list.getListView().getAdapter();
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            urls.add(((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());
            assertVisible(row.findViewById(R.id.text));
        }
        // newest first, the current page left out
        assertEquals(java.util.Arrays.asList("https://example.org/2", "https://example.org/1"), urls);
        // Row 1 is the oldest page; tapping its container navigates there and closes the list.
        adapter.getView(1, null, list.getListView()).findViewById(R.id.imageinfocontainer).performClick();
        Browser.idle();
        assertEquals("https://example.org/1", MainActivity.tabManager.getActiveTab().getCurrentUri());
        assertFalse(list.isShowing());

        // the forward list then shows the later pages; tapping an entry's icon goes there too
        menu = openMenu(activity);
        menu.findViewById(R.id.forwardBtn).performLongClick();
        Browser.idle();
        list = (AlertDialog) activity.modeDialog;
        adapter = list.getListView().getAdapter();
        // From /1 the forward list holds the two later pages, with /2 at row 1.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list.getListView());
        assertEquals("https://example.org/2", ((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());
        row.findViewById(R.id.icon).performClick();
        Browser.idle();
        assertEquals("https://example.org/2", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void siteInfoShowsTheCertificateState() {
        MainActivity activity = startedWithPages("https://example.org/secure");
        activity.findViewById(R.id.site_icon).performClick();
        Browser.idle();
        CertificateDialog dialog = activity.certificateDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // An https page and a plain http page must show different certificate titles, and the http
        // one also sets a description.
        assertEquals(activity.getString(2131820864), dialog.titleView.getText().toString());
        assertVisible(dialog.titleView);
        dialog.dismiss();
        Browser.idle();

        Browser.open(activity, "http://example.net/plain");
        activity.findViewById(R.id.site_icon).performClick();
        Browser.idle();
        assertNotNull(activity.certificateDialog);
        assertEquals(activity.getString(2131820861), activity.certificateDialog.titleView.getText().toString());
        assertEquals(activity.getString(2131820862), activity.certificateDialog.descriptionView.getText().toString());
    }

    /** The panel's visited-sites list, after two sites were visited. */
    private static SiteDataDialog visitedSites() {
        MainActivity activity = startedWithPages("https://example.org/a", "https://other.net/b");
        activity.findViewById(R.id.panel_history_button).performClick();
        Browser.idle();
        // The history button shows a SiteDataDialog as the latest dialog.
        return (SiteDataDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void visitedSitesListFilterAndClear() {
        SiteDataDialog dialog = visitedSites();
        assertTrue(dialog.isShowing());
        ArrayList<String> hosts = new ArrayList<>();
        // Entries are listed per host, so the paths /a and /b do not appear in the titles.
        for (SiteDataDialog.SiteDataItem item : dialog.filteredItems) hosts.add(item.title);
        assertTrue(hosts.toString(), hosts.contains("example.org") && hosts.contains("other.net"));
        assertVisible(((SiteDataDialog.ResultViewHolder) dialog.recyclerView.findViewHolderForAdapterPosition(0)).titleView);

        // The search keeps only titles containing the text, which leaves one row here.
        dialog.searchField.setText("other");
        Browser.idle();
        assertEquals(1, dialog.recyclerView.getAdapter().getItemCount());
        assertEquals("other.net", dialog.filteredItems.get(0).title);

        // This button must empty visitedUrls and close the dialog.
        dialog.findViewById(2131296459).performClick();
        Browser.idle();
        assertTrue(MainActivity.tabManager.visitedUrls.isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void visitedSiteIconTapOpensTheRowsSite() {
        SiteDataDialog dialog = visitedSites();
        dialog.searchField.setText("example");
        Browser.idle();
        ((SiteDataDialog.ResultViewHolder) dialog.recyclerView.findViewHolderForAdapterPosition(0)).icon.performClick();
        Browser.idle();
        assertFalse(dialog.isShowing());
        String url = MainActivity.tabManager.getActiveTab().getCurrentUri();
        assertTrue(url, url.contains("example.org"));
    }

    @Test
    public void clearDataAfterConfirmEmptiesSiteStorage() throws Exception {
        MainActivity activity = startedWithPages("https://example.org/a");
        // Opening a page must have stored site data; otherwise the empty check after clearing
        // would prove nothing.
        Map<?, ?> data = storage();
        assertFalse(data.isEmpty());
        activity.findViewById(R.id.panel_clear_data_button).performClick();
        Browser.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Data is cleared only after the confirmation's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Browser.idle();
        assertTrue(storage().isEmpty());
    }

    /** The panel's restore-or-clear choice: each pick does its job, and the choice opens again after each. */
    @Test
    public void choiceDialogRestoresTheViewClearsDataAndClearsSavedEntries() throws Exception {
        MainActivity activity = startedWithPages("https://example.org/a");
        activity.findViewById(R.id.home_button).performClick();
        Browser.idle();
        activity.findViewById(R.id.panel_button).performClick();
        // After home and the panel button, the page view is INVISIBLE, and option a must bring it
        // back.
        assertEquals(View.INVISIBLE, activity.geckoView.getVisibility());
        choose(activity, R.id.share_option_a);
        assertEquals(View.VISIBLE, activity.geckoView.getVisibility());

        assertFalse(storage().isEmpty());
        choose(activity, R.id.share_option_c);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Browser.idle();
        assertTrue(storage().isEmpty());

        assertFalse(com.pelrelio.geckobrowser.ext.Autocomplete.items.isEmpty());
        choose(activity, R.id.share_option_b);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Browser.idle();
        assertTrue(com.pelrelio.geckobrowser.ext.Autocomplete.items.isEmpty());
    }

    private static void choose(MainActivity activity, int option) {
        activity.findViewById(R.id.panel_choice_button).performClick();
        Browser.idle();
        assertTrue(activity.choiceDialog.isShowing());
        activity.choiceDialog.findViewById(option).performClick();
        Browser.idle();
    }

    /** The engine's site data (the stand-in keeps it per session context). */
    private static Map<?, ?> storage() throws Exception {
        Object controller = GeckoTabManager.runtime.getStorageController();
        // Reads the engine's private "data" field; if that field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        java.lang.reflect.Field f = controller.getClass().getDeclaredField("data");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(controller);
    }

    @Test
    public void settingChangedInSettingsScreenReachesSiteSettings() {
        MainActivity activity = startedWithPages("https://example.org/a");
        activity.findViewById(R.id.panel_settings_button).performClick();
        Browser.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Browser.idle();
        // The preference fragment is found by its container id.
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(2131296469);
        SwitchPreferenceCompat desktop = ((PreferenceFragmentCompat) fragment)
                .findPreference(settings.getString(R.string.pref_desktop_default));
        boolean before = GeckoTabManager.appSettings.defaultDesktop;
        desktop.performClick();
        Browser.idle();
        // Both the switch and appSettings must flip, showing the change reaches the site settings.
        assertEquals(!before, desktop.isChecked());
        assertEquals(!before, GeckoTabManager.appSettings.defaultDesktop);
    }

    @Test
    public void firstStartShowsTermsThenConsentAndAcceptingLetsTheBrowserStart() {
        // the consent is asked once per process: skip when an earlier test of this run already gave it
        org.junit.Assume.assumeTrue(MainActivity.getCookiePolicy() != CookiePolicy.Allow
                && !app.dialog.DialogHelper.shown);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Browser.idle();
        assertEquals(View.VISIBLE, activity.termsLayout.getVisibility());
        assertFalse(activity.started);
        activity.findViewById(R.id.terms_accept_button).performClick();
        Browser.idle();
        assertEquals(View.GONE, activity.termsLayout.getVisibility());
        assertTrue(activity.started);

        // a new tab is guarded: the consent dialog comes first
        int tabs = app.browser.favicon.SessionRegistry.sessions.size();
        activity.findViewById(R.id.new_tab_button).performClick();
        Browser.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(tabs, app.browser.favicon.SessionRegistry.sessions.size());
        // closing it without consent opens nothing, and the next new tab asks again
        consent.findViewById(R.id.btn_close).performClick();
        Browser.idle();
        assertFalse(consent.isShowing());
        assertEquals(tabs, app.browser.favicon.SessionRegistry.sessions.size());
        activity.findViewById(R.id.new_tab_button).performClick();
        Browser.idle();
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The first accept moves on to the age step and does not close the dialog.
        consent.findViewById(R.id.btn_accept).performClick();
        // the age step: pick a birth date, then accept
        assertFalse(consent.findViewById(R.id.btn_accept).isEnabled());
        consent.findViewById(R.id.field1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is the fifth month.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Browser.idle();
        assertTrue(consent.findViewById(R.id.btn_accept).isEnabled());
        consent.findViewById(R.id.btn_accept).performClick();
        Browser.idle();
        assertFalse(consent.isShowing());
        assertEquals(CookiePolicy.Allow, MainActivity.getCookiePolicy());

        // With consent given, the next new tab opens without a dialog and adds one session.
        activity.findViewById(R.id.new_tab_button).performClick();
        Browser.idle();
        assertEquals(tabs + 1, app.browser.favicon.SessionRegistry.sessions.size());
    }
}
