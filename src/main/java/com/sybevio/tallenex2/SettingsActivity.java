/*
 * Fills the screen with the settings fragment that PremiumManager creates from a new b_2.a_2.
 */
package com.sybevio.tallenex2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zipoapps.premiumhelper.ui.settings.b_2;

import app.tallenex.PremiumManager;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PremiumManager.createSettingsFragment(new b_2.a_2()))
                    .commit();
        }
    }
}
