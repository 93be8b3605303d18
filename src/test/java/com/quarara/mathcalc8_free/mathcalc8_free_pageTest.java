/*
 * Runs the page's script outside any browser: it cuts the inline script from the bundled HTML
 * asset, evaluates it on Rhino with the real activity's bridge object, and calls its top-level
 * functions by name. This checks the line-by-line calculator, the layout values from setup, and
 * text save and load end to end, down to the files the preferences screen reads.
 */
package com.quarara.mathcalc8_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;

/** Runs the page's own script on Rhino, with "Android" bound to what the activity registered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class mathcalc8_free_pageTest {
    /**
     * The Rhino context is entered in loadPage and must be exited on the same thread in exit, once
     * for each test.
     */
    private Context js;
    private Scriptable page;

    @Before
    public void loadPage() throws IOException {
        // The activity is built for its assets and its registered bridge. The WebView never runs
        // the script itself.
        mathcalc8_free activity = Robolectric.buildActivity(mathcalc8_free.class).setup().get();
        String html;
        try (InputStream in = activity.getAssets().open("mathcalc8_free.html")) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        js = Context.enter();
        page = js.initStandardObjects();
        ScriptableObject.putProperty(page, "Android",
                Context.javaToJS(shadowOf(activity.myWebView).getJavascriptInterface("Android"), page));
        // The +8 skips the eight characters of "<script>". Only the text before the first
        // "</script>" is evaluated, under the asset's name so error messages point into it.
        js.evaluateString(page, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")),
                "mathcalc8_free.html", 1, null);
    }

    @After
    public void exit() {
        Context.exit();
    }

    private String call(String function, Object... args) {
        // Looks up a global script function by name, calls it with the page as this, and converts
        // the result to a string. A name that is not a function fails on the cast.
        return Context.toString(((Function) page.get(function, page)).call(js, page, page, args));
    }

    @Test
    public void eachLineGivesItsResultOrItsError() {
        // The limit -1 keeps trailing empty strings, so there is exactly one result per input
        // line. x = 2*3 gives 6, sqrt(6+10)+PI gives 4+PI, and x/4 gives 1.5, which shows that
        // assignments carry over between lines.
        String[] results = call("calc", "x = 2 * 3\nsqrt(x + 10) + PI\nnope(1)\n\nx / 4").split("\n", -1);
        assertEquals("6", results[0]);
        assertEquals(String.valueOf(4 + Math.PI), results[1]);
        assertTrue(results[2], results[2].contains("nope"));
        assertEquals("", results[3]);
        assertEquals("1.5", results[4]);
    }

    @Test
    public void setupGivesWhatThePreferencesSaveElseStoresTheDefaults() throws IOException {
        // With no setup file yet, setup returns the display defaults joined by commas and also
        // stores them, as the preferences screen shows next.
        assertEquals("345.0,550.0,174.0,35.0", call("setup"));
        mathcalc8_free_pref pref = mathcalc8_free_prefTest.open(null);
        assertEquals("345.0|550.0|174.0|35.0", mathcalc8_free_prefTest.fields(pref));

        ((EditText) pref.findViewById(R.id.width)).setText("300");
        pref.findViewById(R.id.save).performClick();
        // A saved value comes back exactly as typed, "300" without ".0", while the untouched
        // fields keep their stored defaults.
        assertEquals("300,550.0,174.0,35.0", call("setup"));

        // A file with only three values counts as unusable, so setup falls back to the defaults.
        mathcalc8_free_prefTest.open("300::500::150::");
        assertEquals("345.0,550.0,174.0,35.0", call("setup"));
    }

    @Test
    public void textIsSavedAndLoadedWholeAndFailuresAreTold() {
        // Newlines and "%" survive the round trip unchanged.
        assertEquals("OK", call("save_text", "work", "x = 1\n100%"));
        assertEquals("x = 1\n100%", call("load_text", "work"));
        assertTrue(call("load_text", "missing").startsWith("load error"));
        assertTrue(call("save_text", "", "1").startsWith("save error"));
    }
}
