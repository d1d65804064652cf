// Stand-in for the ads and billing SDK's settings screen (an outside service, not rebuilt): a plain
// preference screen to which the app adds its own preferences.
package com.zipoapps.premiumhelper.ui.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class a_2 extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        m(savedInstanceState, rootKey);
    }

    public void m(Bundle savedInstanceState, String rootKey) {
    }

    public void e(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }
}
