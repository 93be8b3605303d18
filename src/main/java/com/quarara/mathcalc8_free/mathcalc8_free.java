/*
 * Hosts a bundled HTML calculator page in a WebView with JavaScript enabled. It exposes a bridge
 * object named "Android" that lets the page open the preferences screen, show alert dialogs, read
 * and write files in app-private storage, and ask for a default window size. onCreate computes
 * that size in density-independent pixels before loading the page, so the getters already hold
 * values when the page's script runs. The Back key steps through WebView history first, and the
 * options menu reloads the page, opens preferences or finishes the activity.
 */
package com.quarara.mathcalc8_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class mathcalc8_free extends AppCompatActivity {
    WebView myWebView;
    /**
     * Default calculator size as text; since Math.ceil returns a double, the strings look like
     * "345.0" rather than "345".
     */
    private String cal_width, cal_height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        myWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing URLs
        // to another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the page can reach window.Android from its first script.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		/* set default value for the width and height of the calculator window */
		float w = metrics.widthPixels/metrics.density - 15;
		// Pixels divided by density give dp, e.g. 1080 px at density 3.0 gives 360 - 15 = 345, and
		// 1920 px gives 640 - 90 = 550.
		float h = metrics.heightPixels/metrics.density - 90;
        cal_width = String.valueOf(Math.ceil(w));
        cal_height = String.valueOf(Math.ceil(h));

        myWebView.loadUrl("file:///android_asset/mathcalc8_free.html");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise default handling runs,
        // which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* menu */
    protected static final int MENU_RESTART = 1;
    protected static final int MENU_PREFERENCES = 2;
    protected static final int MENU_QUIT = 3;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_RESTART, 0, "Restart");
        menu.add(0, MENU_PREFERENCES, 0, "Preferences");
        menu.add(0, MENU_QUIT, 0, "Quit");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_RESTART:
                // Reloading discards the page's in-memory state, but cal_width and cal_height are
                // not recomputed.
                myWebView.loadUrl("file:///android_asset/mathcalc8_free.html");
                break;
            case MENU_PREFERENCES:
                Intent i = new Intent();
                i.setClass(mathcalc8_free.this, mathcalc8_free_pref.class);
                startActivity(i);
                break;
            case MENU_QUIT:
                finish();
                break;
        }
        // The super result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static so its methods can call startActivity, runOnUiThread and openFileOutput on the
     * enclosing activity; mContext is stored but those calls use the outer activity.
     */
    public class WebAppInterface {
        Context mContext;

        /* Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /* ---- methods that can be called from JavaScript ------ */
        @JavascriptInterface
        public String edit_pref() {
            Intent i = new Intent();
            i.setClass(mathcalc8_free.this, mathcalc8_free_pref.class);
            startActivity(i);
            // Returns as soon as the activity is started, not when preferences are saved.
            return "OK";
        }

        @JavascriptInterface
        public void show_dialog(final String str) {
            // Script calls arrive on the bridge's own thread; dialogs are built on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(mathcalc8_free.this)
                        .setTitle("Alert")
                        .setMessage(str)
                        .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                            // Empty listener: Close only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int whichButton){}
                        })
                        .show();
                }
            });
        }

        @JavascriptInterface
        public String save_setup(String file_name, String file_content) {
			// MODE_PRIVATE replaces any earlier content; try-with-resources closes the stream on
			// both paths, and getBytes uses the platform default charset.
			try (FileOutputStream fout = openFileOutput(file_name, Context.MODE_PRIVATE)) {
				fout.write(file_content.getBytes());
				return "OK";
			} catch(IOException e) {
				// Failures come back as a string with this prefix instead of an exception, so the
				// script must check the returned text.
				return "save error: " + e.getMessage();
			}
        }

        @JavascriptInterface
        public String load_setup(String file_name) {
			try {
				FileInputStream fin = openFileInput(file_name);
				StringBuffer file_content = new StringBuffer("");
				BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
				String line;
				// readLine drops line terminators and lines are appended without them, so
				// multi-line content comes back joined into one line.
				while ((line = reader.readLine()) != null) {
					file_content.append(line);
				}
				reader.close();
				fin.close();
				return file_content.toString();
			} catch(IOException e) {
				// A missing file raises FileNotFoundException, an IOException, so it also ends up
				// here.
				return "load error: " + e.getMessage();
			}
        }

        /**
         * Same behaviour as save_setup under a second name callable from script.
         */
        @JavascriptInterface
        public String save(String file_name, String file_content) {
			try (FileOutputStream fout = openFileOutput(file_name, Context.MODE_PRIVATE)) {
				fout.write(file_content.getBytes());
				return "OK";
			} catch(IOException e) {
				return "save error: " + e.getMessage();
			}
        }

        /**
         * Same behaviour as load_setup under a second name callable from script.
         */
        @JavascriptInterface
        public String load(String file_name) {
			try {
				FileInputStream fin = openFileInput(file_name);
				StringBuffer file_content = new StringBuffer("");
				BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
				String line;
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

        @JavascriptInterface
    	public String get_width() {
            // Always the value computed in onCreate, never one from the preferences file.
            return cal_width;
    	}

    	@JavascriptInterface
    	public String get_height() {
            return cal_height;
    	}

    }

}
