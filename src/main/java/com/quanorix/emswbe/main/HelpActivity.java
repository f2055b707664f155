package com.quanorix.emswbe.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Stopwatch;
import com.quanorix.emswbe.library.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class for manual/instructions (in HTML). Implement method for loading html pages and display
 */
public class HelpActivity extends Activity {
    // pages which can be showed
    public static final int MANUAL_ANTIVIRUS = 1;
    public static final int MANUAL_ANTISPAM = 2;
    public static final int MANUAL_ANTITHEFT = 3;
    public static final int MANUAL_SECURITY_AUDIT = 4;
    public static final int MANUAL_UPDATE = 5;
    public static final int MANUAL_PASSWORD = 6;
    public static final int MANUAL_REMOTE_ADMIN = 7;

    public static final String HELP_FILE_NAME = "HELP_FILE_NAME";

    // ID of page which should be showed
    int _pageToLoad = 0;

    byte myBackCount;

    Stopwatch myStopWatch;

    // Web view component for showing HTML manual
    public WebView myWebView;

    // Framelayout container for adding webview into
    private FrameLayout _frameLayout;

    /**
     * Method will set correct path to html website
     * 
     * @param pageToLoad ID of page which should be loaded
     * @param localization Localization of manual
     */
    private void loadPage(int pageToLoad, String localization) {
        String url = localization;

        // Any id outside 1..7, including the 0 that onCreate uses when no extra is given, loads
        // the index page.
        switch (pageToLoad) {
            case MANUAL_ANTISPAM:
                url += "/an_antispam.htm";
                break;
            case MANUAL_ANTITHEFT:
                url += "/an_antitheft.htm";
                break;
            case MANUAL_SECURITY_AUDIT:
                url += "/an_security_audit.htm";
                break;
            case MANUAL_UPDATE:
                url += "/an_update.htm";
                break;
            case MANUAL_PASSWORD:
                url += "/an_password.htm";
                break;
            case MANUAL_REMOTE_ADMIN:
                url += "/an_remote_admin.htm";
                break;
            case MANUAL_ANTIVIRUS:
                url += "/an_antivirus.htm";
                break;
            default:
                url += "/an_index.htm";
                break;
        }
        myWebView.loadUrl(url);
    }

    /**
     * Detect the locale and load corresponding language of help file. If not found or language file is corrupted,
     * default file is used.
     */
    @SuppressWarnings("null")
    private void setLocalizationHelp() {
        boolean correctLocalizationFound = false;
        Locale currentLocale = getResources().getConfiguration().locale;
        String shortSelectedLanguage2 = null;
        String shortSelectedLanguage = null;
        String selectedLanguage = null;
        String default_localization = "file:///android_asset/default";
        AssetManager assetmanager = getAssets();
        ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904,
                                              "HelpActivity.setLocalizationHelp()." + "Locale+=" +
                                                      currentLocale.toString());
        try {
            // Build folder suffix from locale (language-rREGION or language)
            if ((currentLocale != null) && (currentLocale.toString().contains("_"))) {
                // A locale such as "pt_BR" becomes "pt-rBR", the Android resource qualifier form.
                // Only the first two parts are used, so any variant is dropped.
                String[] tmpResult = currentLocale.toString().split("_");
                selectedLanguage = tmpResult[0] + "-r" + tmpResult[1];
            } else if (currentLocale != null) {
                selectedLanguage = currentLocale.toString();
            } else {
                selectedLanguage = "";
            }
            // Exact folder name, e.g. "values-pt-rBR", or "values-de" for a locale without a
            // region.
            shortSelectedLanguage = "values-" + selectedLanguage;

            // Folder name with language only (without region)
            if (selectedLanguage.contains("-")) {
                // Language-only folder name, e.g. "values-pt" from "pt-rBR". An empty locale gives
                // just "values-".
                shortSelectedLanguage2 = "values-" + selectedLanguage.substring(0, selectedLanguage.indexOf("-"));
            } else {
                shortSelectedLanguage2 = "values-" + selectedLanguage;
            }
            // If no language is in application, load default language
            if (Tools.countLanguageAssets(getApplicationContext()) == 0) {
                loadPage(_pageToLoad, default_localization);
                return;
            }
            // Go through assets and test all cases
            String[] assetFiles = assetmanager.list("");
            for (int i = 0; i < assetFiles.length; i++) {
                // If string contains values-xx and is exactly same with loaded locale value
                if (assetFiles[i].equals(shortSelectedLanguage)) {
                    selectedLanguage = assetFiles[i];
                    correctLocalizationFound = true;
                    break;
                }
            }
            // In case localization folder not found we are trying to find folder of the same language
            if (!correctLocalizationFound) {
                // Search folder with same language prefix
                for (int i = 0; i < assetFiles.length; i++) {
                    // This uses contains, not equals, so "values-pt" also matches "values-pt-rBR".
                    // The first folder in list order wins, and a bare "values-" matches any
                    // localization folder.
                    if (assetFiles[i].contains(shortSelectedLanguage2)) {
                        selectedLanguage = assetFiles[i];
                        correctLocalizationFound = true;
                        break;
                    }
                }
            }

            // Check if values-xx folder exists and search for all help files
            if (correctLocalizationFound && (selectedLanguage != null)) {
                ArrayList<String> htmFiles = new ArrayList<String>();
                String[] assetFiles2 = assetmanager.list(selectedLanguage);
                // If directory is empty, load default location
                if ((assetFiles2 == null) || (assetFiles2.length == 0)) {
                    selectedLanguage = default_localization;
                    loadPage(_pageToLoad, selectedLanguage);
                    return;
                }
                // Convert from array to ArrayList
                for (int i = 0; i < assetFiles2.length; i++) {
                    htmFiles.add(assetFiles2[i]);
                }
                // Test all file names
                if (!((htmFiles.contains("an_index.htm") && htmFiles.contains("an_antispam.htm") &&
                        htmFiles.contains("an_antitheft.htm") && htmFiles.contains("an_security_audit.htm") &&
                        htmFiles.contains("an_update.htm") && htmFiles.contains("an_password.htm") &&
                        htmFiles.contains("an_antivirus.htm") && htmFiles.contains("an_remote_admin.htm")))) {
                    // Seems that this directory is invalid, so load default path
                    selectedLanguage = default_localization;
                    loadPage(_pageToLoad, selectedLanguage);
                    return;
                } else {
                    // Set to put full path (values-xx)
                    selectedLanguage = "file:///android_asset/" + selectedLanguage;
                }
            } else {
                // Folder not found, so load default path
                selectedLanguage = default_localization;
            }
        } catch (IOException e) {
            // Without the asset list the default path is used; with a found folder its full path is used
            selectedLanguage = correctLocalizationFound ? "file:///android_asset/" + selectedLanguage : default_localization;
            ProtectionFlags.getInstance().sendLog(256, -1073741824, 50331904,
                                                  "HelpActivity.setLocalizationHelp()." + "catch+=" + e.getMessage());
            ProtectionFlags.getInstance().sendLog(
                                                  256,
                                                  -1073741824,
                                                  50331904,
                                                  "HelpActivity.setLocalizationHelp()." + "printStackTrace+=" +
                                                          ProtectionFlags.stackTraceToString(e.getStackTrace()));
            e.printStackTrace();
        }
        // Every path that did not return early ends here, with either the localized or the default
        // base.
        loadPage(_pageToLoad, selectedLanguage);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_layout);

        // Get information about pageToLoad
        Intent intent = getIntent();
        // Default page is index, so page is based 1 to n, if 0 is, it's index
        _pageToLoad = intent.getIntExtra(HELP_FILE_NAME, 0);

        _frameLayout = (FrameLayout) findViewById(R.id.webViewHelpContainer);

        // The WebView is created in code and owned by this activity. onDestroy detaches and
        // destroys it.
        myWebView = new WebView(getApplicationContext());
        _frameLayout.addView(myWebView);

        // With a WebViewClient set, links open inside this WebView, which builds the history that
        // onKeyDown navigates back through.
        myWebView.setWebViewClient(new WebViewClient());

        // This must run after myWebView exists, because loadPage calls it.
        setLocalizationHelp();

        // The stopwatch and counter detect a quick double press of Back in onKeyDown.
        myStopWatch = new Stopwatch();
        myBackCount = 0;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.help_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Pause timers, detach from the layout, then destroy. Any failure is only logged, so
            // super.onDestroy always runs.
            myWebView.pauseTimers();
            _frameLayout.removeView(myWebView);
            myWebView.destroy();
        } catch (Exception e) {
            ProtectionFlags.getInstance().sendLog(256, 268435456,
                                                  50331904,
                                                  "HelpActivity.onDestroy catch");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myBackCount++;
            // The first press starts the stopwatch. The second press stops it and resets the
            // count. If elapsed() is at most 1000, the activity closes even when WebView history
            // remains.
            if (myStopWatch.isRunning()) {
                if (myBackCount >= 2) {
                    myStopWatch.stop();
                    myBackCount = 0;
                    if (myStopWatch.elapsed() <= 1000) {
                        finish();
                        return true;
                    }
                }
            } else {
                myStopWatch.start();
            }
            // if the user navigated before within the WebView,then we have to go back and listen to the next key event
            if (myWebView.canGoBack()) {
                myWebView.goBack();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.Menu_QuitHelp: {
                finish();
                break;
            }

        }
        // Quit has already finished the activity. The item is still passed to super.
        return super.onOptionsItemSelected(item);
    }

}
