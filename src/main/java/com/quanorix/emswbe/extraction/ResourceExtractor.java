/*
 * Copies raw resources into the app's private files directory, and skips the copy when the file
 * already there looks at least as new. Both extract methods read a short header from the existing
 * file and from the packaged resource, then take an identifier and a version from fixed offsets.
 * They return true without writing when the identifiers match and the existing version is not
 * lower. Otherwise, or when reading the existing file fails, they overwrite it with the resource
 * bytes in 1024-byte chunks. The result is true when the file is kept or fully copied, and false
 * when the copy throws.
 */
package com.quanorix.emswbe.extraction;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ResourceExtractor {
    private final Context context;

    private static boolean enabled = false;

    public ResourceExtractor(Context context) {
        this.context = context;
    }

    public boolean extractLibrary(int resourceId, String fileName) {
        File extractedfile = new File(context.getFilesDir(), fileName);

        if (extractedfile.exists() && extractedfile.canRead()) {
            InputStream inputStream = null;
            try {
                byte[] buffExtractedFile = new byte[512];
                inputStream = context.openFileInput(fileName);

                short extractedFileVendorId;
                short extractedFileVersion;

                // A single read call fills the header; if it returns fewer than 512 bytes, both
                // values become 0.
                int read = inputStream.read(buffExtractedFile, 0, 512);
                if (read == 512) {

                    // header offset stored little-endian at bytes 188 and 189
                    ByteBuffer b = ByteBuffer.allocate(2);

                    // ByteBuffer is big-endian by default, so putting byte 189 before byte 188
                    // makes getShort(0) return (byte189 << 8) | byte188.
                    b.put(buffExtractedFile[189]);
                    b.put(buffExtractedFile[188]);

                    // Example: byte 188 = 0x40 and byte 189 = 0x00 give 64, so PECoffPos is 192
                    // and iPEHeaderPos is 260. The identifier then comes from bytes 260–261 and
                    // the version from 262–263. An offset that puts these indexes outside the
                    // 512-byte buffer throws, and the generic catch then falls through to a fresh
                    // copy.
                    int PECoffPos = b.getShort(0) + 128;

                    int iPEHeaderPos = PECoffPos + 68;

                    b = ByteBuffer.allocate(2);

                    b.put(buffExtractedFile[iPEHeaderPos + 1]);
                    b.put(buffExtractedFile[iPEHeaderPos]);

                    extractedFileVendorId = b.getShort(0);

                    // Only two bytes are put into this three-byte buffer, and getShort(0) reads
                    // those two, again low byte last in the buffer.
                    b = ByteBuffer.allocate(3);

                    b.put(buffExtractedFile[iPEHeaderPos + 3]);
                    b.put(buffExtractedFile[iPEHeaderPos + 2]);

                    extractedFileVersion = b.getShort(0);
                } else {
                    extractedFileVendorId = 0;
                    extractedFileVersion = 0;
                }

                inputStream.close();

                // The resource header is read into the same buffer, overwriting the existing
                // file's bytes, whose values are already saved.
                inputStream = context.getResources().openRawResource(resourceId);

                short resourceVendorId;
                short resourceFileVersion;

                read = inputStream.read(buffExtractedFile, 0, 512);
                if (read == 512) {

                    ByteBuffer b = ByteBuffer.allocate(2);

                    b.put(buffExtractedFile[189]);
                    b.put(buffExtractedFile[188]);

                    int PECoffPos = b.getShort(0) + 128;

                    int iPEHeaderPos = PECoffPos + 68;

                    b = ByteBuffer.allocate(2);

                    b.put(buffExtractedFile[iPEHeaderPos + 1]);
                    b.put(buffExtractedFile[iPEHeaderPos]);

                    resourceVendorId = b.getShort(0);

                    b = ByteBuffer.allocate(3);

                    b.put(buffExtractedFile[iPEHeaderPos + 3]);
                    b.put(buffExtractedFile[iPEHeaderPos + 2]);

                    resourceFileVersion = b.getShort(0);
                } else {
                    resourceFileVersion = 0;
                    resourceVendorId = 0;
                }

                inputStream.close();

                // When neither header could be read, both pairs are 0 and the existing file is
                // kept. With equal identifiers, an existing version of 3 against a resource
                // version of 2 keeps the file, while 1 against 2 falls through to the copy.
                if (extractedFileVendorId == resourceVendorId && extractedFileVersion >= resourceFileVersion)
                    return true;

            } catch (FileNotFoundException e) {
                Log.i("Ems", " extractFile: FileNotFoundException");
            } catch (IOException e) {
                Log.i("Ems", " extractFile: IOException");
            } catch (Exception e) {
                Log.i("Ems", " extractFile: Exception");
            } finally {
                // Any failure above only logs, then falls through to copying; closeQuietly handles
                // the stream whether it is null, already closed or still open.
                closeQuietly(inputStream);
            }
        }

        // load file from resources
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);

            byte[] buffer = new byte[1024];

            // MODE_PRIVATE replaces any existing file of that name, so an older copy is rewritten
            // from its start.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            int length;
            while (true) {
                // read may return fewer bytes than requested, so only length bytes are written on
                // each pass.
                length = inputStream.read(buffer, 0, buffer.length);
                // True is returned only after the whole resource has been written and both streams
                // closed.
                if (length == -1) {
                    // end of stream
                    inputStream.close();
                    outputStream.close();
                    return true;
                }
                // write to disk
                outputStream.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            Log.i("Ems", " extractFile: FileNotFoundException2");
        } catch (IOException e) {
            Log.i("Ems", " extractFile: IOException2");
        } catch (Exception e) {
            Log.i("Ems", " extractFile: Exception2");
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }

        // Reached only when opening, reading or writing threw.
        return false;
    }

    /**
     * Same keep-or-copy rule as extractLibrary, but using a 10-byte header.
     */
    public boolean extractData(int resourceId, String fileName) {

        File extractedfile = new File(context.getFilesDir(), fileName);

        if (extractedfile.exists() && extractedfile.canRead()) {
            InputStream inputStream = null;
            try {
                byte[] buffExtractedFile = new byte[10];

                inputStream = context.openFileInput(fileName);

                short extractedFileVersionId = 0;
                short extractedFileProductCode = 0;

                // Bytes 4–5 give the version id and bytes 6–7 the product code, each built with
                // the higher-index byte as the high byte. For example, byte 4 = 0x02 and byte 5 =
                // 0x01 give 0x0102 = 258. A short read leaves both at 0.
                int read = inputStream.read(buffExtractedFile, 0, 10);
                if (read == 10) {
                    ByteBuffer b = ByteBuffer.allocate(2);

                    b.put(buffExtractedFile[5]);
                    b.put(buffExtractedFile[4]);

                    extractedFileVersionId = b.getShort(0);

                    b = ByteBuffer.allocate(3);

                    b.put(buffExtractedFile[7]);
                    b.put(buffExtractedFile[6]);

                    extractedFileProductCode = b.getShort(0);
                }

                inputStream.close();

                inputStream = context.getResources().openRawResource(resourceId);

                short ResourceFileVersionId = 0;
                short ResourceFileProductCode = 0;

                // The resource's first ten bytes are parsed the same way; if it has fewer, its
                // values stay 0.
                read = inputStream.read(buffExtractedFile, 0, 10);
                if (read == 10) {

                    ByteBuffer b = ByteBuffer.allocate(2);

                    b.put(buffExtractedFile[5]);
                    b.put(buffExtractedFile[4]);

                    ResourceFileVersionId = b.getShort(0);

                    b = ByteBuffer.allocate(3);

                    b.put(buffExtractedFile[7]);
                    b.put(buffExtractedFile[6]);

                    ResourceFileProductCode = b.getShort(0);
                }

                inputStream.close();

                // The product codes must match and the existing version id must be at least the
                // resource's; equal headers, including two unreadable ones, keep the file.
                if (extractedFileProductCode == ResourceFileProductCode && extractedFileVersionId >= ResourceFileVersionId)
                    return true;
            } catch (FileNotFoundException e) {
                Log.i("Ems", " extractDb: FileNotFoundException");
            } catch (IOException e) {
                Log.i("Ems", " extractDb: IOException");
            } catch (Exception e) {
                Log.i("Ems", " extractDb: Exception");
            } finally {
                closeQuietly(inputStream);
            }
        }

        // load file from resources
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);

            byte[] buffer = new byte[1024];

            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            int length;
            while (true) {
                length = inputStream.read(buffer, 0, buffer.length);
                if (length == -1) {
                    // end of stream
                    inputStream.close();
                    outputStream.close();
                    return true;
                }
                // write to disk
                outputStream.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            Log.i("Ems", " extractDb: FileNotFoundException2");
        } catch (IOException e) {
            Log.i("Ems", " extractDb: IOException2");
        } catch (Exception e) {
            Log.i("Ems", " extractDb: Exception2");
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }

        return false;
    }

    /**
     * Closes without throwing: null is ignored and an IOException from close is swallowed, so
     * finally blocks can call it on streams that were closed already or never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
