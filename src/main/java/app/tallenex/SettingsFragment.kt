/*
 * Preference screen whose m override runs the base m first, then passes R.xml.preference to e.
 */
package app.tallenex

import android.os.Bundle
import com.sybevio.tallenex2.R
import com.zipoapps.premiumhelper.ui.settings.a_2

class SettingsFragment : a_2() {
    override fun m(savedInstanceState: Bundle?, rootKey: String?) {
        super.m(savedInstanceState, rootKey)
        e(R.xml.preference)
    }
}
