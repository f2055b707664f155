/*
 * Declares int-returning operations that read entries, write named or paired byte payloads or
 * blocks, and flush the log.
 */
package com.quanorix.emswbe.jniwrappers;

public interface LogSink {
    int readEntry(int header);
    int readEntryInto(int header, byte[] buffer);
    int writeNamed(String name, int arg, byte[] payload, int mode);
    int writeNamedCounted(String name, int arg, byte[] payload, int[] sizeHint);
    int writeBlock(byte[] source, int mode, int sourceSize, byte[] dest);
    int writePair(byte[] keyPayload, byte[] valuePayload, int mode);
    int flushLog();
}
