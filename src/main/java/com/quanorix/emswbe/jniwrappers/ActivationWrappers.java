/*
 * Wraps three native activation and support calls so that callers pass one QuarantineEntry or
 * LogEntryData object instead of many arrays. Each wrapper allocates one-element arrays and fixed
 * byte buffers as out-parameters, calls the native method, and copies results back into the
 * object's fields only when the native call returns 0. IceEncrypt is exposed directly.
 */
package com.quanorix.emswbe.jniwrappers;

public class ActivationWrappers {

  private static native int CheckActivationCode(byte[] fileData, int fileDataSize, byte[] nameData,
      int nameDataSize, byte[] locationSrcData, long[] fileTime, byte[] locationDestData,
      int[] locationDestDataSize, int[] additionalData);

  public static int CheckActivationCode(QuarantineEntry entry) {
    long[] fileTime = new long[1];
    byte[] locationDestData = new byte[256];
    int[] locationDestDataSize = new int[1];
    int[] additionalData = new int[1];

    // The capacity, 256, goes into this slot before the call, and the value found here afterwards
    // is used as the length of destPath.
    locationDestDataSize[0] = locationDestData.length;
    int ret = CheckActivationCode(entry.fileData, entry.fileDataSize, entry.nameData,
        entry.nameDataSize, entry.srcPath.getBytes(), fileTime, locationDestData,
        locationDestDataSize, additionalData);

    // A nonzero additional code replaces the native return value, so the method returns that code
    // and leaves entry untouched even if the call itself returned 0.
    if (additionalData[0] != 0) {
      ret = additionalData[0];
    } else if (ret == 0) {
      entry.fileTimeValue = fileTime[0];
      entry.destPath = new String(locationDestData, 0, locationDestDataSize[0]);
      entry.entryFlags = additionalData[0];
    }

    return ret;
  }

  private static native int CheckSupportData(int[] p0, byte[] p1, byte[] p2, byte[] p3);

  public static int CheckSupportData(LogEntryData data) {
    int[] p0 = new int[1];
    int ret = CheckSupportData(p0, data.textA.getBytes(), data.textB.getBytes(),
        data.textC.getBytes());
    if (ret == 0) {
      data.code = p0[0];
    }

    return ret;
  }

  private static native int CreateUserData(byte[] buffer, int[] bufferSize, byte[] additionalData,
      byte[] flags);

  public static int CreateUserData(LogEntryData data) {
    // The native call reports the used length in bufferSize, which bounds textA; the String is
    // decoded with the platform default charset.
    byte buffer[] = new byte[32];
    int[] bufferSize = new int[1];
    int ret = CreateUserData(buffer, bufferSize, data.textB.getBytes(), data.textC.getBytes());
    if (ret == 0) {
      data.textA = new String(buffer, 0, bufferSize[0]);
    }

    return ret;
  }

  public static native int IceEncrypt(byte[] data, int flags, int length);
}
