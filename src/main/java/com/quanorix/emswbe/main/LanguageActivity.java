package com.quanorix.emswbe.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.settings.Preferences;

import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

/**
 * Class for selecting language on application
 * 
 */
public class LanguageActivity extends Activity {

    String language = null;

    String languageShortcut = null;

    /**
     * Adapter index of the stored language. 0 is the default entry that setAppLanguages inserts at
     * the top.
     */
    int position = 0;

    TextView myTextView;

    ListView listLanguages;

    ArrayAdapter myAdapter;

    /**
     * Database of all available languages. First column means folder from values-XX, second is real name, third is two
     * java locale shortcut for language, fourth is country, if is necessary (Chinese, pt_BR...)
     */
    String[][] countries;

    Preferences mySettings;

    /**
     * MEthod for saving changed language by user. Old settings delete and save new one, then MainActivity is started
     * in new language
     */
    private void saveLanguage() {
        Configuration config;
        Locale locale;
        String shortcut = "";
        String country = "";
        String[] values = null;
        int position = -1;

        // Position 0 is always the default entry, so only positions above 0 map to a row of
        // countries.
        position = listLanguages.getCheckedItemPosition();

        // We can't save default
        if ((position > 0)) {
            for (int i = 0; i < countries.length; i++) {
                // Rows are matched by display name with contains. The first row whose name
                // contains the selected text wins.
                if (countries[i][1].contains((String) myAdapter.getItem(position).toString())) {
                    shortcut = countries[i][2];
                    country = countries[i][3];
                    // Save new settings
                    mySettings.setString("40010022", shortcut);
                    // Get full locale
                    Locale newLocale = new Locale(shortcut);
                    // A row with a country builds a region locale, e.g. "pt_BR" plus "BR" gives
                    // Locale("pt", "BR"). Rows without one keep Locale(shortcut), e.g.
                    // Locale("zh").
                    if (country.length() != 0) {
                        values = shortcut.split("_");
                        newLocale = new Locale(values[0], country);
                    }

                    // Get new settings of application and change locale for we can load specific language
                    config = getResources().getConfiguration();
                    config.locale = newLocale;
                    // Updating the resource configuration before starting MainActivity makes it
                    // load strings in the chosen language.
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    break;
                }
            }
        } else {
            // Set default locale
            mySettings.setString("40010022", "");
            locale = Locale.getDefault();
            config = getResources().getConfiguration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // Start MainActivity
        Intent in = new Intent(this, MainActivity.class);
        // Start MainActivity under the new configuration, then close this screen.
        startActivity(in);

        finish();
        return;
    }

    /**
     * Method will supply all necessary information for languageAdapter and get necessary data which language is now
     * used.
     */
    private void setAppLanguages() {

        // Adapter for language listView
        myAdapter = new ArrayAdapter<String>(this, R.layout.simple_one_item_layout2);

        // Get all available languages
        AssetManager assetManager = getAssets();
        String[] assetsFiles;
        try {
            assetsFiles = assetManager.list("");
            for (int i = 0; i < assetsFiles.length; i++) {
                if (assetsFiles[i].contains("values-")) {
                    // Limit 2 keeps region folders whole: "values-pt-rBR" gives ["values",
                    // "pt-rBR"], matched against column 0. Folders missing from the table are
                    // skipped.
                    String[] tmp = assetsFiles[i].split("-", 2);
                    if (tmp.length > 1) {
                        for (int j = 0; j < countries.length; j++) {
                            if (countries[j][0].equals(tmp[1])) {
                                myAdapter.add(countries[j][1]);
                                break;
                            }
                        }
                    }
                }
            }
            // Sort languages
            myAdapter.sort(Collator.getInstance(Locale.getDefault()));
            // Add default language
            myAdapter.insert(getResources().getString(R.string.Default_lan), 0);

            // Check if is already used localization (need for marking first position)
            for (int i = 0; i < countries.length; i++) {
                // A blank stored shortcut matches no row, so position stays 0 and language stays
                // null.
                if (!Tools.isBlank(languageShortcut)) {
                    if (countries[i][2].equals(languageShortcut)) {
                        // Position is looked up by display name after the sort and insert, so it
                        // matches the list shown.
                        int position = myAdapter.getPosition(countries[i][1]);
                        // Position could be -1 if localization is not in assets
                        if (position >= 0) {
                            // Save position
                            this.position = position;
                            // Save language
                            language = countries[i][1];
                        }
                        // Stop at the first row with the stored shortcut, even when its folder is
                        // absent from assets.
                        break;
                    }
                }
            }
        } catch (IOException e) {
            if (LogFile.loggingEnabled) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Method for putting on gui menu header with text
     * 
     * @param textID ID of string which should be put inside
     */
    private void setMenuHeader(int textID) {
        AutoResizeTextView tmpTextView;

        tmpTextView = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
        if (tmpTextView != null) {
            tmpTextView.setText(getResources().getString(textID));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        Locale locale;

        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.language_layout);

        // Set header with text
        setMenuHeader(R.string.Language_Header);

        // database of available localization languages/regions (FolderName, Name, Shortcut, country)
        countries = new String[][] { { "default", getResources().getString(R.string.Default_lan), "default", "" },
                { "cs", getResources().getString(R.string.Czech_lan), "cs", "" },
                { "da", getResources().getString(R.string.Danish_lan), "da", "" },
                { "de", getResources().getString(R.string.German_lan), "de", "" },
                { "en-rUS", getResources().getString(R.string.EnglishUS_lan), "en_US", "US" },
                { "es", getResources().getString(R.string.Spanish_lan), "es", "" },
                { "es-rCL", getResources().getString(R.string.SpanishChile_lan), "es_CL", "CL" },
                { "fi", getResources().getString(R.string.Finnish_lan), "fi", "" },
                { "fr", getResources().getString(R.string.French_lan), "fr", "" },
                { "fr-rCA", getResources().getString(R.string.FrenchCanada_lan), "fr_CA", "CA" },
                { "hu", getResources().getString(R.string.Hungarian_lan), "hu", "" },
                { "it", getResources().getString(R.string.Italian_lan), "it", "" },
                { "iw", getResources().getString(R.string.Hebrew_lan), "iw", "" },
                { "ja", getResources().getString(R.string.Japanese_lan), "ja", "" },
                { "ko", getResources().getString(R.string.Korean_lan), "ko", "" },
                { "nl", getResources().getString(R.string.Dutch_lan), "nl", "" },
                { "no", getResources().getString(R.string.Norwegian_lan), "no", "" },
                { "pl", getResources().getString(R.string.Polish_lan), "pl", "" },
                { "pt-rBR", getResources().getString(R.string.PortugueseBrazil_lan), "pt_BR", "BR" },
                { "ro", getResources().getString(R.string.Romanian_lan), "ro", "" },
                { "ru", getResources().getString(R.string.Russian_lan), "ru", "" },
                { "sk", getResources().getString(R.string.Slovak_lan), "sk", "" },
                { "sv", getResources().getString(R.string.Swedish_lan), "sv", "" },
                { "tr", getResources().getString(R.string.Turkish_lan), "tr", "" },
                { "zh", getResources().getString(R.string.ChineseTraditional_lan), "zh", "" },
                { "zh-rCN", getResources().getString(R.string.ChineseSimplified_lan), "zh_CN", "CN" } };

        myTextView = (TextView) findViewById(R.id.language);
        listLanguages = (ListView) findViewById(R.id.listLanguage);
        mySettings = ((EmsApplication) getApplicationContext()).getSettings();
        // The stored shortcut must be read before setAppLanguages, which compares table rows
        // against it.
        languageShortcut = mySettings.getString("40010022");
        setAppLanguages();
        listLanguages.setAdapter(myAdapter);

        // If we do not have set language or default option is set
        if (Tools.isBlank(language) || (position == 0)) {
            // Get default locale from device
            locale = Locale.getDefault();
            // Shows the device language, e.g. "English (United States)", or the language alone
            // when the country name is blank.
            String country = locale.getDisplayCountry();
            String fullLanguage = locale.getDisplayLanguage();
            if (!Tools.isBlank(country)) {
                fullLanguage += " (" + country + ")";
            }
            // Settings language not found, get local language
            myTextView.setText(fullLanguage);
            // Set default position
            listLanguages.setItemChecked(0, true);
        } else {
            // Set position on list
            myTextView.setText(language);
            // Mark position in list
            listLanguages.setItemChecked(position, true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Showing menu item
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antivirus_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the default handling first and then saves the selection, just like Done.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveLanguage();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent in;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.Antivirus_Menu_Settings_Done: {
                saveLanguage();
                break;
            }
            case R.id.Antivirus_Menu_Settings_Cancel: {
                in = new Intent(this, MainActivity.class);
                startActivity(in);
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
