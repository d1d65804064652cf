// Stand-in for the ads and billing SDK's analytics (an outside service, not rebuilt): events go to
// the log.
package analytics;

import android.os.Bundle;
import android.util.Log;

public class PremiumLogger {
    public static void logEvent(PremiumLogger logger, String event, Bundle params, boolean flag,
                                int mask, Object marker) {
        Log.i("PremiumLogger", event);
    }
}
