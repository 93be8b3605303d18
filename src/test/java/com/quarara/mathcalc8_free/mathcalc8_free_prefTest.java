/*
 * Drives the preferences screen, which shows, restores and saves the four layout values kept as
 * "::"-joined text in setup_inc.mac in the app's files folder. The static helpers write that file
 * before the screen opens and read back its fields; the page test uses them too, to see what the
 * page's setup stored.
 */
package com.quarara.mathcalc8_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class mathcalc8_free_prefTest {
    /**
     * The order of the values in the file, in the "|"-joined output of fields, and in the
     * defaults.
     */
    private static final int[] FIELDS = {R.id.width, R.id.height, R.id.textarea_height, R.id.no_of_cols_input};

    static File setupFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "setup_inc.mac");
    }

    static mathcalc8_free_pref open(String stored) throws IOException {
        if (stored != null) {
            // Written before the activity is built so its start-up reads it. Passing null leaves
            // any existing file as it is.
            Files.write(setupFile().toPath(), stored.getBytes());
        }
        return Robolectric.buildActivity(mathcalc8_free_pref.class).setup().get();
    }

    static String fields(mathcalc8_free_pref pref) {
        String[] text = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            text[i] = ((EditText) pref.findViewById(FIELDS[i])).getText().toString();
        }
        // Joining with "|" keeps empty fields visible, so four empty fields read as "|||".
        return String.join("|", text);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void openingFillsTheFieldsFromTheSetupFile() throws IOException {
        assertEquals("300.0|500.0|150.0|30.0", fields(open("300.0::500.0::150.0::30.0")));
    }

    @Test
    public void anIncompleteSetupFileLeavesTheFieldsAlone() throws IOException {
        // With a fourth value missing, none of the fields is filled, not even the three present.
        assertEquals("|||", fields(open("300.0::500.0::150.0::")));
    }

    @Test
    public void saveWritesTheFieldsAndCloseEndsTheScreen() throws IOException {
        mathcalc8_free_pref pref = open(null);
        ((EditText) pref.findViewById(R.id.width)).setText("300.0");
        pref.findViewById(R.id.save).performClick();
        // Empty fields are saved as empty text, so only the three "::" separators follow "300.0".
        assertEquals("300.0::::::", new String(Files.readAllBytes(setupFile().toPath())));
        assertEquals("Change saved. Restart the program to see the effect", shadowOf(dialog()).getMessage());
        // The screen stays open until Close on the confirmation dialog is pressed. Idling the
        // looper runs the work that click posts.
        assertFalse(pref.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.isFinishing());
    }

    @Test
    public void aFailedSaveIsShown() throws IOException {
        // A folder where the file belongs can be neither read nor written.
        assertTrue(setupFile().mkdirs());
        mathcalc8_free_pref pref = open(null);
        // The folder in the file's place cannot be read, so opening the screen leaves every field
        // empty.
        assertEquals("|||", fields(pref));
        pref.findViewById(R.id.save).performClick();
        assertEquals("save error", shadowOf(dialog()).getMessage());
    }

    @Test
    public void restoreFillsTheDefaultsFromTheDisplayWithoutSaving() throws IOException {
        mathcalc8_free_pref pref = open(null);
        // Restore only refills the fields. Nothing is written until Save is pressed, so the file
        // is still absent.
        pref.findViewById(R.id.restore).performClick();
        assertEquals("345.0|550.0|174.0|35.0", fields(pref));
        assertFalse(setupFile().exists());
    }
}
