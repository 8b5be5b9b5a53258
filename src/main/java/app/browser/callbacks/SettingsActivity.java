package app.browser.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.cache.ThemeColors;

/**
 * Hosts the settings fragment and installs the layout's toolbar as the action bar.
 */
public final class SettingsActivity extends h.c_2 {

    @Override
    public boolean h() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(2131492893);
            m0.w_2 fragmentManager = getSupportFragmentManager();

            m0.a_2 transaction = new m0.a_2(fragmentManager);
            SettingsFragment fragment = new SettingsFragment();

            // The fragment is added to its container before the toolbar setup runs.
            transaction.c(2131296469, fragment, null, 2);
            transaction.e(false);

            Toolbar toolbar = (Toolbar) findViewById(2131296944);

            h.g_2 delegate = (h.g_2) e();
            Object host = delegate.p;

            // The toolbar swap runs only when the delegate's host is an Activity. An action bar
            // supplied by the window decor leads to the exception below.
            if (host instanceof Activity) {
                delegate.F();
                ActionBar actionBar = delegate.u;

                if (actionBar instanceof androidx.appcompat.app.f_2) {
                    throw new IllegalStateException("This Activity already has an action bar supplied " +
                            "by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and " +
                            "set windowActionBar to false in your theme to use a Toolbar instead.");
                }

                delegate.v = null;

                // Any existing action bar is handled and cleared before the toolbar version
                // replaces it.
                if (actionBar != null) {
                    actionBar.h();
                }

                delegate.u = null;

                if (toolbar != null) {

                    // Host is an Activity at this point, so the title always comes from the
                    // activity.
                    CharSequence title = host instanceof Activity
                            ? ((Activity) host).getTitle()
                            : delegate.w;

                    androidx.appcompat.app.e_2 toolbarActionBar =
                            new androidx.appcompat.app.e_2(toolbar, title, delegate.s);
                    delegate.u = toolbarActionBar;

                    delegate.s.b = toolbarActionBar.c;
                    toolbar.setBackInvokedCallbackEnabled(true);
                } else {

                    delegate.s.b = null;
                }

                delegate.h();
            }

            if (f() != null) {
                f().m(true);
                f().o();
            }

            // Theme colours are applied only after the content view and toolbar exist.
            ThemeColors.apply(this);

            int themeRes = 0x20;
            setTheme(themeRes);

        } catch (Exception ignored) {
        }
    }

    /**
     * Settings fragment. It inflates the preference XML and shows either the root screen or the
     * sub-screen named by key.
     */
    public static class SettingsFragment extends androidx.preference.b_2 {

        @Override
        public void m(String key) {

            w0.g_2 provider = this.i0;

            // Must run after super.onCreate has created the provider; an earlier call throws.
            if (provider == null) {
                RuntimeException exception = new RuntimeException(
                        "This should be called after super.onCreate."
                );
                throw exception;
            }

            Context context = requireContext();
            // This flag is set only while the XML is inflated and is cleared after pending edits
            // are applied.
            provider.e = true;

            w0.f_2 inflater = new w0.f_2(context, provider);
            Resources resources = context.getResources();
            int xmlRes = 2132017155;
            XmlResourceParser parser = resources.getXml(xmlRes);

            Preference preferenceScreen;

            try {
                // The parser is closed in finally, so it is released even when inflation throws.
                preferenceScreen = inflater.c(parser);
            } finally {
                parser.close();
            }

            PreferenceScreen result = (PreferenceScreen) preferenceScreen;
            Preference rootPreference = result;

            rootPreference.o(provider);

            SharedPreferences.Editor editor = provider.d;
            // Pending editor changes are applied once, after the whole tree is inflated.
            if (editor != null) {
                editor.apply();
            }

            provider.e = false;

            // A null key keeps the root. A key naming a plain preference rather than a
            // PreferenceScreen throws IllegalArgumentException.
            if (key != null) {

                Preference found = result.F(key);

                if (!(found instanceof PreferenceScreen)) {
                    String message =
                            "Preference object with key " + key + " is not a PreferenceScreen";
                    throw new IllegalArgumentException(message);
                }

                result = (PreferenceScreen) found;
            }

            Preference currentRoot = result;
            w0.g_2 preferences = this.i0;

            PreferenceGroup currentScreen =
                    preferences.g;

            // Setting the same screen again does nothing. A new screen first detaches the old one.
            if (currentRoot != currentScreen) {
                if (currentScreen != null) {
                    currentScreen.r();
                }

                preferences.g = result;

                if (result != null) {
                    this.k0 = true;
                    if (this.l0) {
                        Handler handler = this.n0;
                        // Message 1 is sent only when none is pending, so back-to-back screen
                        // changes queue a single message.
                        if (!handler.hasMessages(1)) {
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }
            }
        }
    }
}
