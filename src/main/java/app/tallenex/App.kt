/*
 * Sets up PremiumManager once, when the application process is created.
 */
package app.tallenex

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PremiumManager.initPremiumHelper(this)
    }
}
