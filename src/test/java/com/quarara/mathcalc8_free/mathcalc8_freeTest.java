/*
 * Builds the main activity on a fixed 360x640dp xxhdpi screen and checks how it loads its page,
 * handles the back key and its options menu, and what the "Android" script interface returns.
 * JUnit makes a new instance for each test, so every test gets a fresh activity together with its
 * WebView shadow and bridge object.
 */
package com.quarara.mathcalc8_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class mathcalc8_freeTest {
    private static final String PAGE = "file:///android_asset/mathcalc8_free.html";
    /**
     * A field initializer, so the activity is created and set up before each test body runs.
     */
    private final mathcalc8_free activity = Robolectric.buildActivity(mathcalc8_free.class).setup().get();
    private final ShadowWebView page = shadowOf(activity.myWebView);
    private final mathcalc8_free.WebAppInterface android =
            (mathcalc8_free.WebAppInterface) page.getJavascriptInterface("Android");

    private String startedScreen() {
        // Takes the next queued start intent from the shadow and returns its class name. Each call
        // consumes one intent, and it throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void pressBack() {
        // Sends both halves of a key press, down then up, as a device delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startLoadsThePageAndHandsItTheWindowSize() {
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertTrue(activity.myWebView.getSettings().getJavaScriptEnabled());
        // The sizes come back as decimal strings. The expected numbers depend on the screen set in
        // @Config.
        assertEquals("345.0", android.get_width());
        assertEquals("550.0", android.get_height());
    }

    @Test
    public void backStepsThroughThePageHistoryElseEndsTheScreen() {
        // With page history present, back goes one step back in the WebView and leaves the screen
        // open.
        page.setCanGoBack(true);
        pressBack();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        // With no history left, back does not call goBack again, so the count stays at 1, and the
        // activity finishes instead.
        pressBack();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRestartsOpensPreferencesAndQuits() {
        // RoboMenu holds the items that onCreateOptionsMenu adds, so they can be found by id.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Moves away from the page first. Otherwise the last URL would already be PAGE, and the
        // restart check would pass even if restart did nothing.
        activity.myWebView.loadUrl("about:blank");
        activity.onOptionsItemSelected(menu.findItem(mathcalc8_free.MENU_RESTART));
        assertEquals(PAGE, page.getLastLoadedUrl());
        activity.onOptionsItemSelected(menu.findItem(mathcalc8_free.MENU_PREFERENCES));
        assertEquals(mathcalc8_free_pref.class.getName(), startedScreen());
        // Opening the preferences starts another screen on top and keeps this one running.
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(menu.findItem(mathcalc8_free.MENU_QUIT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editPrefOpensThePreferences() {
        // Script-side access to the preferences: it returns "OK" and starts the same screen as the
        // menu item.
        assertEquals("OK", android.edit_pref());
        assertEquals(mathcalc8_free_pref.class.getName(), startedScreen());
    }

    @Test
    public void showDialogShowsAnAlertWithClose() throws Exception {
        // The page's calls arrive on the script bridge's own thread.
        Thread bridge = new Thread(() -> android.show_dialog("x = 3"));
        // Join first so the call has finished, then idle the main looper so work posted from the
        // bridge thread, such as showing the dialog, actually runs.
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Alert", shadowOf(dialog).getTitle());
        assertEquals("x = 3", shadowOf(dialog).getMessage());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void filesAreSavedAndLoadedAndFailuresComeBackAsText() {
        // A save and load round trip through the files folder. Failures come back as text that
        // starts with the operation's name, not as exceptions.
        assertEquals("OK", android.save("work", "1+1"));
        assertEquals("1+1", android.load("work"));
        assertTrue(android.load("missing").startsWith("load error"));
        // "" names the files folder itself, which cannot be written as a file.
        assertTrue(android.save("", "1").startsWith("save error"));
    }
}
