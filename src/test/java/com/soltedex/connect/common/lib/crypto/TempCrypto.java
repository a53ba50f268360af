package com.soltedex.connect.common.lib.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * Crypto settings for the tests: unless the run names a settings file that exists (the provider
 * factory reads it once per VM), a symmetric AES provider with a fresh key, both in files that
 * last as long as the VM.
 */
public final class TempCrypto
{
	private TempCrypto()
	{
	}

	public static synchronized void install() throws Exception
	{
		String current = System.getProperty("connect.crypto.config");
		// A settings file named by the run is kept as long as it exists, because the provider
		// factory reads it only once per VM.
		if (current != null && new File(current).isFile())
			return;
		// 16 random bytes make a 128-bit AES key.
		byte[] raw = new byte[16];
		new SecureRandom().nextBytes(raw);
		File key = File.createTempFile("tools", ".key");
		// Both files are removed when the VM exits, so each VM run gets its own key.
		key.deleteOnExit();
		FileOutputStream out = new FileOutputStream(key);
		out.write(raw);
		out.close();
		Properties crypto = new Properties();
		crypto.setProperty("crypto.provider", SymmetricCryptoProvider.class.getName());
		crypto.setProperty("crypto.provider.jce.algorithm_mode_padd", "AES");
		crypto.setProperty("crypto.provider.secret.key", key.getPath());
		File config = File.createTempFile("crypto", ".properties");
		config.deleteOnExit();
		out = new FileOutputStream(config);
		crypto.store(out, null);
		out.close();
		// This is set last, so the property only ever names a complete file; a later call finds it
		// at the check above and returns.
		System.setProperty("connect.crypto.config", config.getPath());
	}
}
