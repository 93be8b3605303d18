/*
 * Preferences screen for four values: window width, height, text-area height and number of
 * columns. The values are stored together in the private file "setup_inc.mac", joined by "::".
 * onCreate wires the buttons, then fills the fields from that file. Save writes the fields and
 * shows a dialog whose Close button finishes the activity. Restore recomputes defaults from the
 * screen metrics with the main activity's formula, plus two derived values, and only fills the
 * fields without saving them.
 */
package com.quarara.mathcalc8_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class mathcalc8_free_pref extends Activity {
    private TextView width_label, height_label, textarea_height_label, no_of_cols_label;
    private EditText width_input, height_input, textarea_height_input, no_of_cols_input;
    private Button save_button, restore_button;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref);

        /* look up the views of the layout */
        width_label = (TextView) findViewById(R.id.width_label);
        width_input = (EditText) findViewById(R.id.width);
        height_label = (TextView) findViewById(R.id.height_label);
        height_input = (EditText) findViewById(R.id.height);
        textarea_height_label = (TextView) findViewById(R.id.textarea_height_label);
        textarea_height_input = (EditText) findViewById(R.id.textarea_height);
        no_of_cols_label = (TextView) findViewById(R.id.no_of_cols_label);
        no_of_cols_input = (EditText) findViewById(R.id.no_of_cols_input);
        save_button = (Button) findViewById(R.id.save);
        restore_button = (Button) findViewById(R.id.restore);

        /* set on click action for save button */
        save_button.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
            	String file_name = "setup_inc.mac";
				// Field order matters because loading reads positions 0 to 3, e.g.
				// "345.0::550.0::174.0::35.0".
				String file_content = width_input.getText().toString() + "::";
				file_content += height_input.getText().toString() + "::";
				file_content += textarea_height_input.getText().toString() + "::";
				file_content += no_of_cols_input.getText().toString();

				String ret = save(file_name, file_content);
				// save returns "OK" or a message starting with "save error", so the prefix tells
				// the two apart.
				if (ret.startsWith("save error")) {
					show_dialog("save error");
				} else {
					show_dialog("Change saved. Restart the program to see the effect");
				}
            }
        });

        /* set on click action for restore button */
        restore_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DisplayMetrics metrics = new DisplayMetrics();
                mathcalc8_free_pref.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		        /* set default value for the width and height of the calculator window */
                float w = metrics.widthPixels/metrics.density - 15;
		        float h = metrics.heightPixels/metrics.density - 90;
		        width_input.setText(String.valueOf(Math.ceil(w)));
            	height_input.setText(String.valueOf(Math.ceil(h)));
            	// Text-area height scales with window height, e.g. h = 550 gives 115*550/365 ≈
            	// 173.3, shown as "174.0"; w = 345 gives 34.5 columns, shown as "35.0".
            	float th = 115*h/365;
            	textarea_height_input.setText(String.valueOf(Math.ceil(th)));
            	float no_of_cols = w/10;
            	no_of_cols_input.setText(String.valueOf(Math.ceil(no_of_cols)));
            }
        });

        /* read stored values and fill the input fields */
    	String file_name = "setup_inc.mac";
    	// If the file is absent, load returns a "load error: ..." text with no "::", which splits
    	// into one part, so the fields keep their layout defaults.
    	String file_content = load(file_name);
    	// split drops trailing empty strings, so a file saved with an empty last field yields
    	// three parts and is skipped by the check below.
    	String[] value_array = file_content.split("::");
    	/* the file may be missing or incomplete */
    	if (value_array.length >= 4) {
    		width_input.setText(value_array[0]);
    		height_input.setText(value_array[1]);
    		textarea_height_input.setText(value_array[2]);
    		no_of_cols_input.setText(value_array[3]);
    	}
    }

    public void show_dialog(String str) {
        new AlertDialog.Builder(mathcalc8_free_pref.this)
            .setTitle("Alert")
            .setMessage(str)
            .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                    // Closing either dialog ends this screen and returns to the calculator.
                    finish();
                }
            })
        .show();
    }

    public String save(String file_name, String file_content) {
        // Each save overwrites the whole file.
        try (FileOutputStream fout = openFileOutput(file_name, Activity.MODE_PRIVATE)) {
            fout.write(file_content.getBytes());
            return "OK";
        } catch(IOException e) {
            return "save error: " + e.getMessage();
        }
    }

    public String load(String file_name) {
        try {
            FileInputStream fin = openFileInput(file_name);
            StringBuffer file_content = new StringBuffer("");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            String line;
            // Line breaks are dropped, which does not affect the single-line "::" format written
            // by save.
            while ((line = reader.readLine()) != null) {
                file_content.append(line);
            }
            reader.close();
            fin.close();
            return file_content.toString();
        } catch(IOException e) {
            return "load error: " + e.getMessage();
        }
    }

}
