package com.soltedex.connect.common.lib.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The crypto tool (CryptoUtil) through its command line, on settings files of a temporary
 * folder: encrypted properties, connection strings and passwords, KCXML attributes, key stores.
 */
public class CryptoUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void crypto() throws Exception
	{
		// The crypto provider is installed once, before any test runs the tool or decrypts.
		TempCrypto.install();
	}

	private File write(String name, String text) throws Exception
	{
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Properties load(File f) throws Exception
	{
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		p.load(in);
		in.close();
		return p;
	}

	private static String decrypt(String value) throws Exception
	{
		return CryptoProviderFactory.getCryptoProvider().decryptFromBase64EncodedForDB(value);
	}

	/**
	 * Standard output is captured, and restored in the finally block even when the tool throws.
	 */
	private static String run(String... args)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			CryptoUtil.main(args);
		}
		finally
		{
			System.setOut(saved);
		}
		return out.toString();
	}

	/**
	 * -p -a adds name.encrypted to the file, keeping its other lines; a second run replaces that
	 * line instead of adding another.
	 */
	@Test
	public void propertyEncryptedIntoFile() throws Exception
	{
		File f = write("apns.properties", "# push settings\napns.password=secret1\nother=1\n");
		run("-p", "-a", f.getPath(), "apns.password");
		// The second run must replace the encrypted line, not add another.
		run("-p", "-a", f.getPath(), "apns.password");
		List<String> lines = Files.readAllLines(f.toPath());
		// The three original lines plus one encrypted line make 4.
		assertEquals(4, lines.size());
		assertEquals("# push settings", lines.get(0));
		assertEquals("secret1", decrypt(load(f).getProperty("apns.password.encrypted")));
	}

	/**
	 * -c -a encrypts database.connect, password included, into database.connect.encrypted.
	 */
	@Test
	public void connectionStringEncrypted() throws Exception
	{
		File f = write("database.properties", "database.type=mysql\ndatabase.connect=connect/pw@127.0.0.1:3306/connect\n");
		run("-c", "-a", f.getPath());
		Properties p = load(f);
		// The plain value is kept next to the encrypted one.
		assertEquals("connect/pw@127.0.0.1:3306/connect", p.getProperty("database.connect"));
		assertEquals("connect/pw@127.0.0.1:3306/connect", decrypt(p.getProperty("database.connect.encrypted")));
	}

	/**
	 * -pe encrypts with the property's own .encryptor class and prints the line; the crypto
	 * settings read such a password back through CryptoPasswordHandler.
	 */
	@Test
	public void passwordPropertyWithItsEncryptor() throws Exception
	{
		File f = write("crypto.properties", "crypto.provider.key.password=keypw\n"
			+ "crypto.provider.key.password.encryptor=" + ConnectPasswordEncryptor.class.getName() + "\n");
		// The trim removes the line end of the printed line.
		String out = run("-pe", f.getPath(), "crypto.provider.key.password").trim();
		assertTrue(out, out.startsWith("crypto.provider.key.password.encrypted="));
		Properties p = new Properties();
		// The value is cut at the first "=", since Base64 text may end in "=" padding.
		p.setProperty("crypto.provider.key.password.encrypted", out.substring(out.indexOf('=') + 1));
		// The encryptor class is named again because getCryptoPassword reads it from these
		// properties.
		p.setProperty("crypto.provider.key.password.encryptor", ConnectPasswordEncryptor.class.getName());
		assertEquals("keypw", CryptoPasswordHandler.getCryptoPassword("crypto.provider.key.password", p));
	}

	/**
	 * A property that the file lacks is reported and the file stays as it was.
	 */
	@Test
	public void missingPropertyLeavesFile() throws Exception
	{
		File f = write("apns.properties", "other=1\n");
		PrintStream savedErr = System.err;
		// The expected report on standard error is silenced, and restored in the finally block.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try
		{
			run("-p", "-a", f.getPath(), "apns.password");
		}
		finally
		{
			System.setErr(savedErr);
		}
		// The file must be unchanged byte for byte.
		assertEquals("other=1\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * -x encrypts the text of elements marked encrypt="true" (marking them encrypted="true"), and
	 * a second run restores the document.
	 */
	@Test
	public void kcXmlAttributesToggle() throws Exception
	{
		File f = write("f.kcxml", "<KCXML><Request><Password encrypt=\"true\">s3cret</Password><Name>plain</Name></Request></KCXML>");
		run("-x", f.getPath());
		String once = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		assertFalse(once, once.contains("s3cret"));
		assertTrue(once, once.contains("<Name>plain</Name>"));
		// The offset 17 is the length of the text encrypted="true">.
		String cipher = once.substring(once.indexOf("encrypted=\"true\">") + 17, once.indexOf("</Password>"));
		// KCXML text decrypts with decryptFromBase64Encoded, not the ForDB variant used for
		// properties.
		assertEquals("s3cret", CryptoProviderFactory.getCryptoProvider().decryptFromBase64Encoded(cipher));
		run("-x", f.getPath());
		String twice = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		// The second run restores the original element and attribute.
		assertTrue(twice, twice.contains("<Password encrypt=\"true\">s3cret</Password>"));
	}

	/**
	 * -ks with the key location "keystore" puts a new secret key into the key store file that the
	 * settings name (no JCE provider named: the default one); a symmetric provider with the same
	 * settings reads it and round-trips.
	 */
	@Test
	public void secretKeyIntoKeyStore() throws Exception
	{
		// The store file does not exist yet. The tool creates it.
		File store = new File(tmp.getRoot(), "connect.jceks");
		File settings = write("crypto.properties", "crypto.provider.jce.algorithm_mode_padd=AES/ECB/PKCS5Padding\n"
			+ "crypto.provider.key.size=256\n"
			+ "crypto.provider.key.location.type=keystore\n"
			+ "crypto.provider.keystore.type=JCEKS\n"
			+ "crypto.provider.keystore.file=" + store.getPath() + "\n"
			+ "crypto.provider.keystore.password=storepw\n"
			+ "crypto.provider.key.alias=connectkey\n"
			+ "crypto.provider.key.password=keypw\n");
		// The tool finds its settings through this system property. The finally block clears it so
		// later tests do not read it.
		System.setProperty("crypto.properties", settings.getPath());
		try
		{
			run("-ks");
		}
		finally
		{
			System.clearProperty("crypto.properties");
		}
		assertTrue(store.exists());
		// A separate provider with the same settings must read the key back from the store.
		SymmetricCryptoProvider provider = new SymmetricCryptoProvider();
		provider.init(load(settings));
		String cipher = provider.encryptAndBase64Encode("to the store");
		assertEquals("to the store", provider.decryptFromBase64Encoded(cipher));
	}
}
