/*
 * Encrypts and decrypts strings, byte arrays and streams with one symmetric algorithm whose key
 * and parameters a subclass supplies. The subclass constructor passes the algorithm name and must
 * call init before any other method is used, because the cipher fields stay null until then. init
 * builds an encrypting and a decrypting cipher from the same key and parameter spec, so one
 * reverses the other. The string and byte methods run these shared ciphers under the object's
 * lock; the stream wrappers share the same cipher instances.
 */
package motive.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import motive.logging.Log;

import org.apache.commons.codec.binary.Base64;

public abstract class AbstractCrypt
{
  protected static Log log = Log.getLog(AbstractCrypt.class);

  /**
   * Set by init from generateSecretKey, then used to initialise both ciphers.
   */
  protected SecretKey secret;

  protected AlgorithmParameterSpec paramSpec;

  protected String algorithm;

  protected Cipher dcipher;

  protected Cipher ecipher;

  protected AbstractCrypt(String algo)
  {
    algorithm = algo;
  }

  /**
   * The key and spec must exist before either cipher is initialised; both ciphers get the same
   * pair so output of ecipher decrypts with dcipher.
   */
  protected void init() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException
  {
    secret = generateSecretKey();
    paramSpec = generateAlgorithmParameterSpec();

    dcipher = Cipher.getInstance(algorithm);
    dcipher.init(Cipher.DECRYPT_MODE, secret, paramSpec);
    ecipher = Cipher.getInstance(algorithm);
    ecipher.init(Cipher.ENCRYPT_MODE, secret, paramSpec);

  }

  /**
   * Called once by init; the returned key must suit the algorithm name given to the constructor.
   */
  protected abstract SecretKey generateSecretKey() throws NoSuchAlgorithmException, InvalidKeySpecException;

  protected abstract AlgorithmParameterSpec generateAlgorithmParameterSpec();

  /**
   * Bytes written to the result reach os encrypted; the final padded block is written only when
   * the returned stream is closed.
   */
  public OutputStream encrypt(OutputStream os)
  {
    return new CipherOutputStream(os, ecipher);
  }

  public InputStream decrypt(InputStream is)
  {
    return new CipherInputStream(is, dcipher);
  }

  /**
   * doFinal resets ecipher to its initialised state, so each call is a complete, independent
   * message. Holds this object's lock while the shared ecipher runs. Returns null only if UTF-8 is
   * unsupported.
   */
  public synchronized byte[] encrypt(String text) throws BadPaddingException, IllegalBlockSizeException
  {
    try
    {
      return ecipher.doFinal(text.getBytes("UTF8"));
    }
    catch(UnsupportedEncodingException ex)
    {
      // Should never happen
      log.debug("Got exception: " + ex, ex);
      return null;
    }
  }

  public synchronized String decrypt(byte[] input) throws BadPaddingException, IllegalBlockSizeException
  {
    try
    {
      byte[] outputBytes = dcipher.doFinal(input);
      // Decodes as UTF-8, matching the encoding used by the encrypt methods.
      return new String(outputBytes, "UTF8");
    }
    catch(UnsupportedEncodingException ex)
    {
      // Should never happen
      log.debug("Got exception: " + ex, ex);
      return null;
    }
  }

  public synchronized String encryptBase64Encode(String text) throws BadPaddingException, IllegalBlockSizeException
  {
    try
    {
      byte[] output = ecipher.doFinal(text.getBytes("UTF8"));
      // trim strips any whitespace, such as line endings, that the Base64 encoder adds around the
      // text.
      return Base64.encodeBase64String(output).trim();
    }
    catch(UnsupportedEncodingException ex)
    {
      // Should never happen
      log.debug("Got exception: " + ex, ex);
      return null;
    }
  }

  public synchronized String base64DecodeDecrypt(String text) throws BadPaddingException, IllegalBlockSizeException, IOException
  {
    byte[] encrypted = Base64.decodeBase64(text);

    // Calls the synchronized decrypt while already holding the lock; Java locks are reentrant, so
    // this does not block.
    return decrypt(encrypted);
  }
}
