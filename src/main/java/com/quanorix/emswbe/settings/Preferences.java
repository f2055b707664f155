/*
 * Wraps a SharedPreferences with typed getters that return the given default when a key holds
 * another type, and setters that put and commit at once through one editor made in the
 * constructor. Booleans are stored as the ints 1 and 0, so getBoolean, getFlag and setBoolean
 * share int keys. Every setter except setLong logs its entry and exit through Logger.
 */
package com.quanorix.emswbe.settings;

import android.content.SharedPreferences;

import com.quanorix.emswbe.logging.Logger;

public final class Preferences {

  private SharedPreferences.Editor editor;
  private SharedPreferences prefs;

  public Preferences(SharedPreferences sharedPref) {
    prefs = sharedPref;
    // One editor serves the object's whole life; each setter commits right after its put, so
    // nothing stays pending between calls.
    editor = prefs.edit();
  }

  public static void log(int logLevel, Object... text) {
    Logger.log(logLevel, Preferences.class, text);
  }

  public int getInt(String keyName, int valDefault) {
    int value = valDefault ;
    try {
      value = prefs.getInt(keyName, valDefault);
    } catch (ClassCastException ignored) {
    }
    return value;
  }

  public long getLong(String keyName, long valDefault) {
    long value = valDefault ;
    try {
      value = prefs.getLong(keyName, valDefault);
    } catch (ClassCastException ignored) {
    }
    return value;
  }

  public String getString(String keyName) {
    return getString(keyName, "") ;

  }

  public String getString(String keyName, String valDefault) {
    String value = valDefault ;
    try {
      value = prefs.getString(keyName, valDefault);
    } catch (ClassCastException ignored) {
    }
    return value;
  }

  public boolean getBoolean(String keyName, boolean valDefault) {
    boolean value;
    final int valDefaultInt ;
    if (valDefault) {
      valDefaultInt = 1 ;
    } else {
      valDefaultInt = 0 ;
    }
    try {
      // Reads an int, not a boolean: any nonzero stored int counts as true, and a value saved with
      // putBoolean throws ClassCastException and yields valDefault.
      int ret = prefs.getInt(keyName, valDefaultInt);
      if (ret != 0) {
        value = true;
      } else {
        value = false;
      }
    } catch (ClassCastException e) {
      value = valDefault;
    }
    return value;
  }

  public void setInt(String keyName, int value) {
    log(1, "setInt: keyName: " + keyName + " value: " + value);
    editor.putInt(keyName, value);
    // commit writes synchronously and returns a success flag, which is not checked here.
    editor.commit();
    log(32, "setInt");
  }

  public void setLong(String keyName, long value) {

    editor.putLong(keyName, value);
    editor.commit();
  }

  public void setString(String keyName, String value) {
    log(1, "setString: keyName: " + keyName + " value: " + value);
    editor.putString(keyName, value);
    editor.commit();
    log(32, "setString");
  }

  public void setBoolean(String keyName, boolean value) {
    log(1, "setBoolean: keyName: " + keyName + " value: " + value);
    final int valueInt ;
    if (value) {
      valueInt = 1 ;
    } else {
      valueInt = 0 ;
    }
    // true is stored as 1 and false as 0, matching getBoolean and getFlag.
    editor.putInt(keyName, valueInt);
    editor.commit();
    log(32, "setString");
  }

  public boolean getFlag(String keyName) {
    boolean ok;
    int iRet;
    try {
      // Unlike the other getters, this one catches any Exception, so every failure reads as 0 and
      // the flag as off.
      iRet = prefs.getInt(keyName, 0);
    } // Default value is 0: "OFF"
    catch (Exception e) {
      iRet = 0;
    }
    ok = (iRet != 0); // 0: "OFF"
    return ok;
  }

  /**
   * Behaves as getInt with a default of 0.
   */
  public int getIntOrZero(String key) {
    int value = 0 ;
    try {
      value = prefs.getInt(key, 0);
    } catch (ClassCastException ignored) {
    }
    return value;
  }


}
