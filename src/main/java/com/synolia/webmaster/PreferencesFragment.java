/*
 * Loads the preference screen from its resource and hooks the "prefrate" and "prefhelp" entries to
 * a shared click listener. It does this by storing them in static fields on Preferences.
 * RateHelpClickListener compares clicks against those fields, so they must be set here first.
 */
package com.synolia.webmaster;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public final class PreferencesFragment extends PreferenceFragment {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.layout.preferences);
        Preferences.ratePref = getPreferenceManager().findPreference("prefrate");
        Preferences.helpPref = getPreferenceManager().findPreference("prefhelp");
        // findPreference returns null when the key is absent from the loaded screen, so the
        // listener is attached only to entries that exist.
        if (Preferences.ratePref != null) {
            Preferences.ratePref.setOnPreferenceClickListener(Preferences.clickListener);
        }
        if (Preferences.helpPref != null) {
            Preferences.helpPref.setOnPreferenceClickListener(Preferences.clickListener);
        }
    }
}
