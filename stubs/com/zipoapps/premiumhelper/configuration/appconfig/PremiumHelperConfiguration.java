// Stand-in for the ads and billing SDK's configuration (an outside service, not rebuilt): its flags
// change nothing here.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Application;

public class PremiumHelperConfiguration {
    public static class a_2 {
        public a_2(Application application, boolean flag) {
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public PremiumHelperConfiguration a() {
            return new PremiumHelperConfiguration();
        }
    }
}
