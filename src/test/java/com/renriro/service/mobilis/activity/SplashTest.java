/*
 * Checks which screen Splash opens on launch. The choice depends only on the getting-started flag
 * in the PREFERENCE file. A fresh install, with no flag stored, leads to Getting_started; once the
 * flag is false, Splash opens Main. Each test builds Splash from the launcher intent and reads the
 * first intent Splash started.
 */
package com.renriro.service.mobilis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Starts the launcher activity that the manifest names, as the device's launcher would. */
    private Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent start = pm.getLaunchIntentForPackage(app.getPackageName());
        // The started intent is read right after setup, with no idle, so Splash must have chosen
        // its next screen during setup.
        Splash splash = Robolectric.buildActivity(Splash.class, start).setup().get();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + opened.getComponent().getShortClassName());
        return opened;
    }

    @Test
    public void freshInstallOpensGettingStarted() {
        // Preferences are empty on a fresh run, so the missing flag counts as getting started not
        // done.
        assertEquals(Getting_started.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void finishedGettingStartedOpensMain() {
        // This is the same file and key that the getting-started flow sets to false when it
        // finishes.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("Getting started", false).apply();
        assertEquals(Main.class.getName(), launch().getComponent().getClassName());
    }
}
