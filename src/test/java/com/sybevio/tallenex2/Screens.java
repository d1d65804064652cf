package com.sybevio.tallenex2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/** Starts the app and its service the way Android does, for the tests and LaunchExample. */
class Screens {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the launcher activity from the manifest and starts it. */
    static ActivityController<?> launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        main.setClassName(app(), info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class), main).setup();
    }

    static void grantPermissions(testActivity activity) {
        shadowOf(app()).grantPermissions(activity.permissions.toArray(new String[0]));
    }

    /** Makes the Record service that the app's next bind reaches, as Android would. */
    static ServiceController<Record> prepareService() {
        ServiceController<Record> service = Robolectric.buildService(Record.class).create();
        // As on a device, unbinding doesn't report a disconnection.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), Record.class), service.get().onBind(new Intent(app(), Record.class)));
        return service;
    }

    /** Delivers the start that the app asked for, then its bind. */
    static void start(ServiceController<Record> service) {
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 1);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
