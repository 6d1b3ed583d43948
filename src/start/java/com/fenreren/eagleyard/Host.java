package com.fenreren.eagleyard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/**
 * The part of starting the app that a phone does itself and Robolectric 4.18.1 leaves to its caller:
 * the portal (its stand-in in stubs/portal) serving, the manifest's content providers created, and
 * the launcher's start of the app.
 */
public final class Host {
    private Host() {
    }

    /** Brings up the portal stand-in with its data file's tables and creates the content providers. */
    public static void start() throws Exception {
        Portal.start();
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Starts an activity with the intent that started it, as the phone does. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Taps the app's icon: the launcher starts the activity the manifest names for it. */
    public static Activity launch() throws Exception {
        start();
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }
}
