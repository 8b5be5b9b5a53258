/*
 * Hosts the settings screen. onCreate inflates the layout, puts a SettingsFragment into its
 * container, installs the toolbar with an up arrow, applies theme colors and sets a theme.
 * Pressing up acts like back.
 */
package app.browser.callbacks;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.cache.ThemeColors;

public final class SettingsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup shares one try, so the first failure silently skips every later step.
        try {
            setContentView(2131492893);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SettingsFragment fragment = new SettingsFragment();

            // replace removes any fragment already in the container before it adds the new one.
            transaction.replace(2131296469, fragment, null);
            transaction.commit();

            Toolbar toolbar = (Toolbar) findViewById(2131296944);

            // Installs the layout's toolbar as the action bar (throws when the window decor
            // already supplies one).
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().show();
            }

            ThemeColors.apply(this);

            int themeRes = 0x20;
            setTheme(themeRes);

        } catch (Exception ignored) {
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            // A null key inflates the whole preference hierarchy, while a non-null key roots the
            // screen at that preference.
            setPreferencesFromResource(2132017155, key);
        }
    }
}
