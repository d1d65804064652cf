// Stand-in for the outside screen helper: keeps the content clear of the system bars.
package ui;

import android.app.Activity;
import android.view.View;

import androidx.core.view.WindowCompat;

public class ScreenSetup {
    public static void beforeCreate(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
    }

    /** With neither view given, the whole content view takes the insets. */
    public static void afterContentView(Activity activity, View top, View bottom) {
        if (top == null && bottom == null) top = activity.findViewById(android.R.id.content);
        for (View view : new View[]{top, bottom}) {
            if (view == null) continue;
            view.setFitsSystemWindows(true);
            view.requestApplyInsets();
        }
    }
}
