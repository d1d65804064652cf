// Stand-in for the ads, billing and analytics SDK (an outside service, not rebuilt): it answers
// unpaid unless a test's own call sets it, shows no ads and sells nothing.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import analytics.PremiumLogger;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class c_2 {
    public static final Companion S = new Companion();
    private final PremiumLogger logger = new PremiumLogger();
    private boolean premium;

    public static class Companion {
        private c_2 instance;

        public void c(Application application, PremiumHelperConfiguration configuration) {
            instance = new c_2();
        }

        public c_2 a() {
            return instance;
        }
    }

    public boolean e0() {
        return premium;
    }

    /** Only a test's own call sets the paid answer. */
    public void setPremiumForTest(boolean premium) {
        this.premium = premium;
    }

    /** There is no store to ask, so the answer stays as it is. */
    public void g0() {
    }

    /** Interstitial ad: none is shown. */
    public static void u0(c_2 helper, AppCompatActivity activity, int requestCode, int delay,
                          Object callback, int mask, Object marker) {
    }

    public PremiumLogger G() {
        return logger;
    }

    /** Offers. */
    public c_2 d0() {
        return this;
    }

    public void j() {
        Log.i("PremiumHelper", "no offers to show");
    }

    /** Paywall. */
    public c_2 U() {
        return this;
    }

    public void b(Activity activity, String source) {
        Log.i("PremiumHelper", "paywall from " + source + ": nothing is sold");
    }
}
