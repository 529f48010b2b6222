/*
 * Encrypts and decrypts a whole file with AES, using a key built from the file name given to the
 * constructor. The constructor sets up one cipher for each direction. Every read or write opens
 * the file anew, wraps the stream in a cipher stream, does one transfer and closes it. The File is
 * resolved from the path on first use.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFile
{
  private final String algorithm = "AES";
  Cipher decryptCipher;
  Cipher encryptCipher;
  CipherInputStream cipherInput;
  CipherOutputStream cipherOutput;
  SecretKeySpec key;
  String path;
  File file;


  public EncryptedFile(String fileName)
  {
	path = fileName;
	try {
      this.key = new SecretKeySpec(deriveKey(fileName.getBytes()), "AES");
      encryptCipher = Cipher.getInstance("AES");
      // Mode 1 is Cipher.ENCRYPT_MODE and mode 2 below is DECRYPT_MODE; both ciphers share one
      // key.
      encryptCipher.init(1, key);
      decryptCipher = Cipher.getInstance("AES");
      decryptCipher.init(2, key);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Builds a 128-bit AES key from a SHA1PRNG seeded with the given bytes.
  private byte[] deriveKey(byte[] paramArrayOfByte) throws NoSuchAlgorithmException {
	KeyGenerator localKeyGenerator = KeyGenerator.getInstance("AES");
	SecureRandom localSecureRandom = SecureRandom.getInstance("SHA1PRNG");
	localSecureRandom.setSeed(paramArrayOfByte);
	localKeyGenerator.init(128, localSecureRandom);
	SecretKey localSecretKey = localKeyGenerator.generateKey();
    return localSecretKey.getEncoded();
  }

  public void close() {
  }
  
  /**
   * The read and write methods call this lazily when no File has been made yet.
   */
  public void resolveFile() {
	  file = new File(path);
  }

  public int read(byte[] bytes) throws IOException {
	if (file == null) resolveFile();
	InputStream in;
    int out;
    in = new FileInputStream(file);
    cipherInput = new CipherInputStream(in, decryptCipher);
    out = cipherInput.read(bytes);
    // Closing the cipher stream also closes the file stream under it.
    cipherInput.close();
    return out;
  }

  public int read(byte[] bytes, int start, int size) throws IOException {
	if (file == null) resolveFile();
    InputStream in;
    int out;
    in = new FileInputStream(file);
    cipherInput = new CipherInputStream(in, decryptCipher);
    out = cipherInput.read(bytes, start, size);
    cipherInput.close();
    return out;
  }

  public void write(byte[] bytes) throws IOException {
	if (file == null) resolveFile();
	OutputStream out;
	// Opening without append truncates the file, so each write replaces all earlier contents.
	out = new FileOutputStream(file);
	cipherOutput = new CipherOutputStream(out, encryptCipher);
	cipherOutput.write(bytes);
	cipherOutput.flush();
	// Closing finishes the cipher, writing its final block before the file is closed.
	cipherOutput.close();
  }

  public void write(byte[] bytes, int start, int size) throws IOException {
	if (file == null) resolveFile();
	OutputStream out;
	out = new FileOutputStream(file);
	cipherOutput = new CipherOutputStream(out, encryptCipher);
	cipherOutput.write(bytes, start, size);
	cipherOutput.flush();
	cipherOutput.close();
  }
}
