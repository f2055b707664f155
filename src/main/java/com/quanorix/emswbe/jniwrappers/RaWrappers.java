/*
 * Bridges the remote-administration side. Some methods call native RA functions directly,
 * converting Strings to bytes, while RAGetValue, RASetValue and the RATask methods forward to a
 * LogSink stored by setRaImplementations. The forwarding methods catch every Throwable, pass its
 * message to an empty logCat and return -1. The password wrappers size their output buffers and
 * turn the native result into a String, or null when the result is nonzero.
 */
package com.quanorix.emswbe.jniwrappers;

public class RaWrappers {

  private static final boolean DEBUG = false;
  private static final boolean bLocDbgMsg = false;
  /**
   * Null until setRaImplementations runs; before then each forwarding call throws
   * NullPointerException inside its try, which is caught and gives -1.
   */
  private static LogSink raImpl = null ;

  public static native int RAExecute();

  public static int RAGetValue(String pStrEntryName, int pEntryType, byte[] pBuffer,
      int[] pBuffSize) {
    // -1 comes back both when the sink throws and when the sink itself returns -1, so a caller
    // cannot tell the two apart.
    int ret = -1 ;
    try {
      ret = raImpl.writeNamedCounted(pStrEntryName, pEntryType, pBuffer, pBuffSize) ;
    }
    catch (Throwable t) {
      logCat(t.getMessage()); 
    }
    return ret;
  }

  private static native int RAPasswordDecode(byte[] p0, int p1, byte[] p2, int[] p3);

  public static String RAPasswordDecode(String passwd) {
    byte[] passwdInput = passwd.getBytes();
    // The output buffer is as long as the input, and its capacity goes into pBuffSize. After a 0
    // result, the length left there bounds the String, so 12 input bytes allow at most 12 output
    // bytes.
    byte[] tmpOut = new byte[passwdInput.length];
    int[] pBuffSize = new int[1];
    pBuffSize[0] = tmpOut.length;

    int res = RAPasswordDecode(passwdInput, passwdInput.length, tmpOut, pBuffSize);
    if (res == 0) {
      return new String(tmpOut, 0, pBuffSize[0]);
    }

    return null;
  }

  private static native int RAPasswordEncode(byte[] p0, int p1, byte[] p2, int[] p3);

  public static String RAPasswordEncode(String passwd) {
    int res;
    String retObject = null;
    byte[] tmpOut;
    int[] pBuffSize = new int[1];

    byte[] passwdInput = passwd.getBytes();
    // This is a two-byte buffer for the sizing call; that call's result is overwritten unchecked,
    // so only the second call decides success.
    tmpOut = new byte[2];
    pBuffSize[0] = tmpOut.length;

    // first call only queries the required output size
    res = RAPasswordEncode(passwdInput, passwdInput.length, tmpOut, pBuffSize);

    tmpOut = new byte[pBuffSize[0]];
    res = RAPasswordEncode(passwdInput, passwdInput.length, tmpOut, pBuffSize);
    if (res == 0) {
      final String passNew;
      // Runs over the whole buffer before the String is built, so the returned text holds no NUL
      // characters.
      for (int i = 0; i < tmpOut.length; i++) {
        if (tmpOut[i] == 0) {
          tmpOut[i] = '0'; // replace NUL bytes with '0'
        }
      }
      passNew = new String(tmpOut, 0, pBuffSize[0]);
      retObject = passNew;
    }
    return retObject;
  }

  private static native int RAPasswordHash(byte[] p0, int[] p1);

  /**
   * p1 is handed to the native call unchanged, and the String is converted with the platform
   * default charset.
   */
  public static int RAPasswordHash(String p0, int[] p1) {
    return RAPasswordHash(p0.getBytes(), p1);
  }

  public static int RASetValue(String keyName, int valueType, byte[] valuePtr, int valueSize) {
    int ret = -1;
    try {
      ret = raImpl.writeNamed(keyName, valueType, valuePtr, valueSize);
    } catch (Throwable t) {
      logCat(t.getMessage());
    }
    return ret;
  }

  public static native int RAStop();

  public static int RATaskConfig(final int taskName) {
    int ret = -1;
    try {
      ret = raImpl.readEntry(taskName);
    } catch (Throwable t) {
      logCat(t.getMessage());
    }
    return ret;
  }

  public static int RATaskNotify(byte[] p1, byte[] p2, final int p3) {
    int ret = -1;
    try {
      ret = raImpl.writePair(p1, p2, p3);
    } catch (Throwable t) {
      logCat(t.getMessage());
    }
    return ret;
  }

  public static int RATaskScan(byte[] objName, final int objType, final int taskId, byte[] logPath) {
    int ret = -1;
    try {
      ret = raImpl.writeBlock(objName, objType, taskId, logPath);
    } catch (Throwable t) {
      logCat(t.getMessage());
    }
    return ret;
  }

  public static int RATaskSecurityAudit(final int nTaskType, byte[] logPath) {
    int ret = -1;
    try {
      ret = raImpl.readEntryInto(nTaskType, logPath);
    } catch (Throwable t) {
      logCat(t.getMessage());
    }
    return ret;
  }

  public static int RATaskUpdate() {
    int ret = -1;
    try {
      ret = raImpl.flushLog();
    } catch (Throwable t) {
      logCat(t.getMessage());
    }
    return ret;
  }

  public static native int RAVersion(int[] p0);

  /**
   * The String overloads convert with the platform default charset, so the bytes the native side
   * sees depend on it.
   */
  public static int RAXmlConfigExport(String p0) {
    return RAXmlConfigExport(p0.getBytes());
  }

  private static native int RAXmlConfigExport(byte[] p0);

  public static int RAXmlConfigImport(String p0) {
    return RAXmlConfigImport(p0.getBytes());
  }

  private static native int RAXmlConfigImport(byte[] p0);

  public static int RAXmlLogExport(String p0, final int p1, final int p2) {
    return RAXmlLogExport(p0.getBytes(), p1, p2);
  }

  private static native int RAXmlLogExport(byte[] p0, int p1, int p2);

  /**
   * The message is discarded, so exceptions caught above leave no trace beyond the -1 result.
   */
  private static void logCat(String msg) {
  }

  /**
   * Sets the implementation used by the RA callbacks.
   */
  public static void setRaImplementations(LogSink raImpl) {
    // The static field is replaced for all later calls from any caller in the process.
    RaWrappers.raImpl = raImpl ;
  }

}
