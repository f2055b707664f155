/*
 * Checks selected entries of an APK zip against digests stored inside the same archive. For each
 * file, computeDigest hashes the entry with SHA-512 and XORs each byte with a rising mask.
 * verifyEntry then opens the entry whose name is the first 16 hex characters of that masked digest
 * and compares its bytes with the digest. The apkFile field is shared: openZipEntry reopens the
 * archive on every call and leaves it open for the caller to close, so calls must not overlap.
 * verifyFiles succeeds only if all four listed entries verify.
 */
package com.quanorix.emswbe.library;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Integrity checker */
public class IntegrityChecker {
	/**
	 * Reused for every file; digest() resets it after each computation, so one instance serves all
	 * four entries in turn.
	 */
	MessageDigest digest;
	String apkPath;
	/**
	 * Holds the archive opened by the latest openZipEntry call; verifyEntry and computeDigest
	 * close it after reading the stream.
	 */
	ZipFile apkFile;

	/**
	 * Integrity checker
	 * 
	 * @param apkPath
	 *            Apk path to check
	 */
	public IntegrityChecker(String apkPath) {
		this.apkPath = apkPath;
		setDigestAlgorithm("SHA-512");
	}

	/**
	 * Bytes to large string
	 * 
	 * @param data
	 *            Data to convert
	 * 
	 * @return String
	 */
	private String toHexString16(final byte[] data) {
		String hashStr = new BigInteger(1, data).toString(16);
		// Only the first 16 characters become the entry name; for example, a masked digest
		// starting 0x1a 0x2b gives a name beginning "1a2b".
		hashStr = hashStr.substring(0, 16);
		return hashStr;
	}

	/**
	 * Set digest for alogorithm
	 * 
	 * @param algorithm
	 *            Algorithm to check
	 */
	private void setDigestAlgorithm(String algorithm) {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("No such message digest algorithm!", e);
		}
	}

	/**
	 * Open zip entry
	 * 
	 * @param entryName
	 *            Entry name
	 * @return Input stream
	 */
	private InputStream openZipEntry(String entryName) {
		InputStream fileEntry = null;
		if (null == entryName)
			return fileEntry;
		try {
			apkFile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = apkFile.entries();
			ZipEntry zipEntry = null;
			while (entries.hasMoreElements()) {
				zipEntry = entries.nextElement();
				if (zipEntry.getName().equals(entryName)) {
					break;
				}
				// Cleared on each mismatch so that, if the loop ends without finding the name, no
				// stream is opened and null is returned.
				zipEntry = null;
			}
			if (zipEntry != null) {
				fileEntry = apkFile.getInputStream(zipEntry);
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileEntry;
	}

	/**
	 * Verify file entries
	 * 
	 * @param filename
	 *            File to check
	 * @return Status verify entry
	 */
	private boolean verifyEntry(String filename) {
		byte[] digest = computeDigest(filename);
		if (null != digest) {
			InputStream stream = openZipEntry(toHexString16(digest));
			if (null != stream) {
				try {
					byte[] storedDigest = new byte[digest.length];
					int readLen = stream.read(storedDigest);
					int totalReadLen = readLen;
					int reSize = digest.length - readLen;
					// Keeps reading until the buffer, sized to the digest length of 64 bytes, is
					// full or read reports no more data.
					while (reSize > 0 && readLen > 0) {
						readLen = stream.read(storedDigest, totalReadLen, reSize);
						totalReadLen += readLen;
						reSize -= readLen;
					}
					stream.close();
					apkFile.close();
					return Arrays.equals(digest, storedDigest);
				} catch (IOException e) {
					throw new RuntimeException("Unable to close hash-file!", e);
				}
			}
		}
		return false;
	}

	/**
	 * Compute digest for file
	 * 
	 * @param filename
	 *            File to check
	 * @return Masked digest bytes
	 */
	private byte[] computeDigest(String filename) {
		InputStream stream = openZipEntry(filename);
		if (null == stream) {
			System.out.println("Required file doesn't exist!");
			try {
				if (null != apkFile)
					apkFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		byte[] buffer = new byte[8192];
		int bytesRead;
		try {
			while ((bytesRead = stream.read(buffer)) > 0) {
				digest.update(buffer, 0, bytesRead);
			}
			byte[] digestBytes = digest.digest();
			int mask = 0x45;
			for (int i = 0, len = digestBytes.length; i < len; ++i) {
				// Byte i is XORed with 0x45 + i: byte 0 with 0x45, byte 1 with 0x46, up to byte 63
				// with 0x84.
				digestBytes[i] ^= mask++;
			}
			return digestBytes;
		} catch (IOException e) {
			throw new RuntimeException("Unable to process file!", e);
		} finally {
			// Closes both the entry stream and the archive that openZipEntry left open.
			try {
				stream.close();
				apkFile.close();
			} catch (IOException e) {
				throw new RuntimeException("Unable to close input stream for MD5 calculation!", e);
			}
		}
	}

	/**
	 * Verifying files bool
	 * 
	 * @return true if able
	 */
	public boolean verifyFiles() {
		String[] files = {"classes.dex", "AndroidManifest.xml", "lib/armeabi/libems.so", "lib/armeabi-v7a/libems.so"};
		for (int i = 0; i < files.length; i++) {
			// A missing entry makes computeDigest return null, so verifyEntry returns false and
			// the whole check stops at that file.
			if (!verifyEntry(files[i])) {
				return false;
			}
		}
		return true;
	}
}
