/*
 * Turns a click on the rate or help preference into a one-shot flag in default shared preferences,
 * then closes the Preferences screen. AppSettings.loadSettings reads and clears these flags on its
 * next call after start-up.
 */
package com.synolia.webmaster;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

final class RateHelpClickListener implements Preference.OnPreferenceClickListener {

    private final Preferences preferences;

    RateHelpClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preferences.getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        // The match is by object identity against the static fields set in PreferencesFragment;
        // any other preference only closes the screen.
        if (Preferences.ratePref == preference) {
            editor.putBoolean("rateNow", true);
        } else if (Preferences.helpPref == preference) {
            editor.putBoolean("helpNow", true);
        }
        editor.apply();
        this.preferences.finish();
        // Returning true marks the click as handled.
        return true;
    }
}
