/*
 * Encrypts and decrypts streams with a single DES key that the constructor builds once. Both
 * ciphers and a 1024-byte copy buffer are instance fields shared by every call, so one instance
 * should not be used by several threads at once. encrypt and decrypt copy data through a
 * CipherOutputStream or CipherInputStream and report IOExceptions to ProtectionFlags logging
 * instead of throwing them.
 */
package com.quanorix.emswbe.activation.core;

import com.quanorix.emswbe.library.ProtectionFlags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesIO {
	Cipher encryptCipher;
	Cipher decryptCipher;
	
	/**
	 * Reused by both encrypt and decrypt; its size only sets the copy chunk.
	 */
	byte[] buffer = new byte[1024];
	
	DesIO(String key) {
		ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "DesIO.DesIO() += entering constructor...");
		try {
			// DESKeySpec takes the first 8 bytes of the UTF-8 key and throws InvalidKeyException
			// if there are fewer; every checked exception here is printed and swallowed, leaving
			// the ciphers null.
			DESKeySpec dks = new DESKeySpec(key.getBytes("UTF8"));
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey desKey = skf.generateSecret(dks);
			// Plain "DES" lets the security provider choose its default mode and padding, so the
			// stored file depends on those defaults.
			encryptCipher = Cipher.getInstance("DES");
			decryptCipher = Cipher.getInstance("DES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);
			decryptCipher.init(Cipher.DECRYPT_MODE, desKey);
			
			ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "DesIO.DesIO() -= leaving constructor...");
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void encrypt(InputStream in, OutputStream out) {
		try {
			ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "DesIO.encrypt() += entering method...");
			// Only the local reference is replaced; the caller's stream becomes the sink
			// underneath the cipher.
			out = new CipherOutputStream(out, encryptCipher);
			
			int numRead = 0;
			while ((numRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, numRead);
			}
			// Closing the cipher stream writes the final padded block and also closes the caller's
			// stream, so nothing more can be written to it.
			out.close();
			
			ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "DesIO.encrypt() -= leaving method...");
		} catch (java.io.IOException e) {
			ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904, "DesIO.encrypt() == An IOException was thrown");
			ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904, "DesIO.encrypt() == IOException:message = " + e.getMessage());
			ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
					"DesIO.encrypt() == IOException:stackTrace = " + ProtectionFlags.stackTraceToString(e.getStackTrace()));
		}
	}
	
	public void encrypt(byte[] bytes, OutputStream out) {
		// A null array throws NullPointerException here, before encrypt's try block is entered.
		encrypt(new ByteArrayInputStream(bytes), out);
	}
	
	public byte[] decryptToBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// If decryption fails partway, the bytes written so far, possibly none, are returned.
		decrypt(in, out);
		return out.toByteArray();
	}
	
	public void decrypt(InputStream in, OutputStream out) {
		try {
			ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "DesIO.decrypt() += entering method...");
			in = new CipherInputStream(in, decryptCipher);
			// The input is not closed here; the caller owns it, as loadFromFile shows by closing
			// it in its finally block.
			int numRead = 0;
			while ((numRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, numRead);
			}
			// Closing a ByteArrayOutputStream has no effect, so decryptToBytes can still read its
			// contents afterwards.
			out.close();
			
			ProtectionFlags.getInstance().sendLog(32, 268435456, 50331904, "DesIO.decrypt() -= leaving method...");
		} catch (java.io.IOException e) {
			ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904, "DesIO.decrypt() == An IOException was thrown");
			ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904, "DesIO.decrypt() == IOException:message = " + e.getMessage());
			ProtectionFlags.getInstance().sendLog(32, Integer.MIN_VALUE, 50331904,
					"DesIO.decrypt() == IOException:stackTrace = " + ProtectionFlags.stackTraceToString(e.getStackTrace()));
		}
	}
}
