/*
 * Handles a tap on a row of the URL suggestion list by reading that row's SuggestionItem and
 * acting on its type. Depending on the type, it loads a history URL in the active tab, opens a
 * link, reloads, or bypasses a certificate error page. Other types run a search in the current or
 * a new tab, or close the suggestions. The active tab comes from the shared tab manager, and every
 * exception is caught and ignored.
 */
package app.browser.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.pelrelio.browser.MainActivity;

import app.browser.favicon.GeckoTabSession;
import app.cache.ClickGuard;
import app.browser.favicon.SecurityCenter;
import app.filter.SecurityWrapper;
import app.util.UrlUtils;
import suggestions.SuggestionAdapter;
import suggestions.SuggestionItem;

import java.util.HashMap;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final /* synthetic */ MainActivity activity;
    private final /* synthetic */ SuggestionAdapter adapter;

    public ItemClickListener(MainActivity activity, SuggestionAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SuggestionAdapter urlListAdapter = adapter;
        try {
            // Fetched before the type is known; types 0, 3 and 5 use it, and if it is null those
            // throw, the exception is caught and the click guard is skipped.
            GeckoTabSession sessionTab = MainActivity.tabManager.getActiveTab();
            SuggestionItem item = (SuggestionItem) urlListAdapter.getItem(position);
            // -2 marks a missing item and matches no case, so a null item leads only to the click
            // guard.
            int mode = -2;
            if (item != null) mode = item.type;
            switch (mode) {
                case 0:
                    //history
                    sessionTab.loadUri(item.url);
                    break;
                case 1:
                    //link
                    try {
                        activity.openUrl(-1, item.url, true, true);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    MainActivity.tabManager.reloadTab();
                    break;
                case 3:
                    //ignore error page
                    sessionTab.getErrorInfo().category = 2;
                    SecurityCenter security = MainActivity.tabManager.tabHelper;
                    String tabUrl = sessionTab.getCurrentUri();
                    String siteUrl = UrlUtils.getHost2(tabUrl);
                    //add site to the exception list and save it
                    int isInvalid = security.invalidCerts.indexOf(siteUrl);
                    // indexOf below 0 means the host is absent, so a host is never added twice;
                    // the list is saved either way.
                    if (isInvalid < 0) {
                        security.invalidCerts.add(siteUrl);
                    }
                    security.saveInvalidCerts();
                    HashMap<String, SecurityWrapper> siteInfos = security.siteInfos;
                    // Only hosts that already have stored site info get mixedPassive set to 1 and
                    // saved again; other hosts get no new entry here.
                    if (siteInfos.containsKey(siteUrl)) {
                        SecurityWrapper info = siteInfos.get(siteUrl);
                        if (info != null) {
                            //flag
                            info.info.mixedPassive = 1;
                            //save
                            security.saveSiteInfo(siteUrl, info);
                        }
                    }
                    //reload
                    sessionTab.reload();
                    break;
                case 4:
                    //search
                    if (activity.runSearch(
                        MainActivity.tabManager.getCurrentTabInfo(),
                        item.url,
                        false
                    )) {
                        activity.closeSuggestions();
                    } else {
                        //error, no search
                        activity.showMessage(activity.getString(2131820671));
                    }
                    break;
                case 5:
                    //reload
                    sessionTab.reload();
                    break;
                case 6:
                    //open new tab
                    activity.runSearch(
                        MainActivity.tabManager.getCurrentTabInfo(),
                        item.url,
                        true
                    );
                    break;
                case -1:
                    activity.closeSuggestions();
                    break;
            }

            // The guard runs after the action, so it is applied only when nothing above threw.
            ClickGuard.guard(view);
        } catch (Exception ex) {
            //ignore error
        }
    }
}
