// Stand-in for the ads and billing SDK's settings configuration (an outside service, not rebuilt).
package com.zipoapps.premiumhelper.ui.settings;

import android.os.Bundle;

public class b_2 {
    public static class a_2 {
        /** The settings fragment's arguments. */
        public Bundle a() {
            return new Bundle();
        }
    }
}
