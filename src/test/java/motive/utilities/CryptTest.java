/*
 * Tests AbstractCrypt through a minimal AES/CBC subclass whose key is built from a seed byte. The
 * tests cover round trips as bytes and as Base64, wrapping streams, one instance shared across
 * threads, and failure on a wrong key or on input that is not a whole number of blocks. The
 * subclass supplies the key and the parameter spec, and calls init() only once both can be built.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CryptTest
{
	/** The smallest caller: AES in CBC mode with a key and IV made from a seed byte. */
	static class Crypt extends AbstractCrypt
	{
		private final byte seed;

		Crypt(int seed) throws Exception
		{
			super("AES/CBC/PKCS5Padding");
			// init() comes last because generateSecretKey reads seed, which is set only after the
			// super constructor returns.
			this.seed = (byte) seed;
			init();
		}

		protected SecretKey generateSecretKey()
		{
			byte[] key = new byte[16];
			// The key bytes are seed, seed+1, up to seed+15, so Crypt(1) and Crypt(2) hold
			// different 128-bit keys.
			for (int i = 0; i < key.length; i++)
				key[i] = (byte) (seed + i);
			return new SecretKeySpec(key, "AES");
		}

		protected AlgorithmParameterSpec generateAlgorithmParameterSpec()
		{
			return new IvParameterSpec(new byte[16]);
		}
	}

	@Test
	void roundTripsStringsBase64AndStreams() throws Exception
	{
		Crypt crypt = new Crypt(1);
		String text = "pässword 123";
		byte[] encrypted = crypt.encrypt(text);
		assertNotEquals(text, new String(encrypted, "UTF-8"));
		assertEquals(text, crypt.decrypt(encrypted));

		String base64 = crypt.encryptBase64Encode(text);
		assertTrue(base64.matches("[A-Za-z0-9+/=]+"), base64);
		// A new instance with the same seed decrypts the text, so the result depends only on the
		// key, not on state held by the first instance.
		assertEquals(text, new Crypt(1).base64DecodeDecrypt(base64));

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (OutputStream out = crypt.encrypt(sink))
		{
			out.write("streamed text".getBytes("UTF-8"));
		}
		try (InputStream in = crypt.decrypt(new ByteArrayInputStream(sink.toByteArray())))
		{
			assertEquals("streamed text", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	void threadsSharingOneInstanceRoundTrip() throws Exception
	{
		Crypt crypt = new Crypt(1);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<?>> runs = new ArrayList<Future<?>>();
		for (int t = 0; t < 4; t++)
		{
			final int thread = t;
			runs.add(pool.submit(() -> {
				for (int i = 0; i < 500; i++)
				{
					String text = "text " + thread + " " + i;
					// Four threads each make 500 round trips on one instance, and any mismatch or
					// exception surfaces through run.get().
					assertEquals(text, crypt.decrypt(crypt.encrypt(text)));
				}
				return null;
			}));
		}
		pool.shutdown();
		for (Future<?> run : runs)
			run.get();
	}

	@Test
	void aWrongKeyOrCorruptInputFails() throws Exception
	{
		byte[] encrypted = new Crypt(1).encrypt("secret");
		assertThrows(BadPaddingException.class, () -> new Crypt(2).decrypt(encrypted));
		// Three bytes is not a multiple of the 16-byte AES block, so decryption fails with a block
		// size error rather than a padding error.
		assertThrows(IllegalBlockSizeException.class, () -> new Crypt(1).decrypt(new byte[] { 1, 2, 3 }));
	}
}
