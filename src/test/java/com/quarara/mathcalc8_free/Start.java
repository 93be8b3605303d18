/*
 * Boots the app under Robolectric the way a home-screen launcher would, then reports which page
 * the WebView loaded and the window size the "Android" bridge gives that page.
 */
package com.quarara.mathcalc8_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: starts the manifest's launcher activity and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Finds the entry screen through the manifest's launcher entry. If the manifest declares
        // no launcher activity, launch is null and the test stops with an exception.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast assumes the launcher is mathcalc8_free, because the test reads its myWebView
        // field next.
        mathcalc8_free main = (mathcalc8_free) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        mathcalc8_free.WebAppInterface android =
                (mathcalc8_free.WebAppInterface) shadowOf(main.myWebView).getJavascriptInterface("Android");
        System.out.println(shadowOf(main.myWebView).getLastLoadedUrl() + " in a window of "
                + android.get_width() + " x " + android.get_height());
    }
}
