/*
 * Shows the app's preferences. On Honeycomb and later a PreferencesFragment replaces the content
 * view. On older releases the activity loads R.layout.preferences itself and attaches one
 * RateHelpClickListener to the prefrate and prefhelp entries.
 */
package com.synolia.webmaster;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so each onCreate replaces the one listener shared by all instances.
        clickListener = new RateHelpClickListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, new PreferencesFragment()).commit();
		} else {
            //noinspection deprecation (addPreferencesFromResource)
            addPreferencesFromResource(R.layout.preferences);
            ratePref = findPreference("prefrate");
            helpPref = findPreference("prefhelp");
            if (ratePref != null)
                ratePref.setOnPreferenceClickListener(clickListener);
            if (helpPref != null)
                helpPref.setOnPreferenceClickListener(clickListener);
		}
    }

    /**
     * Set only by the pre-Honeycomb branch here; the null checks skip keys absent from the
     * preferences resource.
     */
    static Preference ratePref = null;
    static Preference helpPref = null;
    static Preference.OnPreferenceClickListener clickListener = null;
}
