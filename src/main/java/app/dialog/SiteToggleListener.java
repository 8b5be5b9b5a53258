/*
 * Checked-change handler for switches in a MenuDialog that apply domain-keyed site settings to the
 * current tab. Both branches do nothing while dialog.changed is true. Otherwise they read the
 * current tab's display URL, call MainActivity.applySiteState, and then reselect the same tab
 * through selectTabInternal with a load callback bound to the dialog's listener. Any exception in
 * these steps is swallowed.
 */
package app.dialog;

import app.browser.favicon.SiteMode;
import app.browser.favicon.SiteSettings;
import app.filter.SessionInfo;

import android.widget.CompoundButton;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.PageLoadCallback;
import com.pelrelio.browser.PageLoadCallbackTwo;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

public final class SiteToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * 0 selects the first branch, and every other value takes the default branch.
     */
    public final int kind;
    public final MenuDialog dialog;

    public SiteToggleListener(MenuDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean changedTo) {
        switch (kind) {
            case 0:
                MenuDialog dialogExt = dialog;
                if (!dialog.changed) {
                    MainActivity.ActivityControl objExt = dialogExt.listener;
                    try {
                        SessionInfo sessionInfo1 = MainActivity.tabManager.getCurrentTabInfo();
                        String domainName = sessionInfo1.getDisplayUrl();
                        // Kind 0 stores nothing itself: it passes the saved flag unchanged, with
                        // the new switch state as the last argument.
                        boolean contentFilterListed = GeckoTabManager.appSettings.getFlagPermission(domainName);
                        MainActivity.applySiteState(dialogExt.activity, domainName, contentFilterListed, changedTo);
                        GeckoTabManager tabManager = MainActivity.tabManager;
                        PageLoadCallbackTwo pageLoadCallbackTwo2 = new PageLoadCallbackTwo(objExt, sessionInfo1);
                        // Kind 0 uses PageLoadCallbackTwo, while the default branch uses
                        // PageLoadCallback.
                        tabManager.selectTabInternal(sessionInfo1.session, true, true, false, pageLoadCallbackTwo2);
                    } catch (Exception safesite) {
                    }
                }
                break;
            default:
                MenuDialog dialogExt2 = dialog;
                if (!dialog.changed) {
                    MainActivity.ActivityControl objExt2 = dialogExt2.listener;
                    try {
                        SessionInfo sessionInfo2 = MainActivity.tabManager.getCurrentTabInfo();
                        String domainName = sessionInfo2.getDisplayUrl();
                        SiteSettings appSettings = GeckoTabManager.appSettings;
                        // The default branch saves the switch state as the domain's flag before
                        // applying it.
                        appSettings.setFlagPermission(domainName, changedTo);
                        SiteMode userAgentType = appSettings.getUserAgentType(domainName);
                        // Only the Override and OverrideDesktop user-agent types count; any other
                        // SiteMode gives false.
                        boolean isBlocked = userAgentType == SiteMode.Override || userAgentType == SiteMode.OverrideDesktop;
                        // Here the new state goes in the third argument, with the derived value
                        // last, the reverse of kind 0.
                        MainActivity.applySiteState(dialogExt2.activity, domainName, changedTo, isBlocked);
                        GeckoTabManager tabManager2 = MainActivity.tabManager;
                        PageLoadCallback pageLoadCallback2 = new PageLoadCallback(objExt2, sessionInfo2);
                        tabManager2.selectTabInternal(sessionInfo2.session, true, true, false, pageLoadCallback2);
                    } catch (Exception safesite) {
                    }
                }
                break;
        }
    }

}
