/*
 * Loads and unloads the native engine modules. LoadAllModules first calls SetJNI with the bundled
 * path, then loads each module id in order and stops at the first failure. UnloadAllModules walks
 * the same ids.
 */
package com.quanorix.emswbe.jniwrappers;

public class EmsModules {

  public static final int EMS_FIRST_MODULE_ID = 100;
  public static final int EMS_LAST_MODULE_ID = 400;
  public static final int EMS_LOG_MODULE_ID = 300;
  public static final int EMS_RA_MODULE_ID = 400;
  public static final int EMS_SCANNER_MODULE_ID = 100;
  public static final int EMS_UNPACKER_MODULE_ID = 200;

  public static native int LoadEmsModule(int moduleID);

  public static int LoadAllModules(String bundledPath) {

    final int i = SetJNI(bundledPath);
    if (i != 0) {
      return i;
    } else {
      // Stepping by 100 visits 100, 200, 300 and 400. If loading 300 fails, the method returns
      // -300, so a negative result names the module, while a nonzero SetJNI result is returned
      // unchanged.
      for (int j = EMS_FIRST_MODULE_ID; j <= EMS_LAST_MODULE_ID; j += EMS_SCANNER_MODULE_ID) {
        final int nRes = LoadEmsModule(j);
        if (nRes != 0) {
          return -j;
        }
      }
    }
    return i;
  }

  public static native int SetJNI(String bundledPath);

  public static native int UnloadEmsModule(int moduleID);

  public static void UnloadAllModules() {
    // Unload results are ignored, so every id is attempted even after a failure.
    for (int i = EMS_FIRST_MODULE_ID; i <= EMS_LAST_MODULE_ID; i += EMS_SCANNER_MODULE_ID) {
      UnloadEmsModule(i);
    }
  }

}
