package com.soltedex.connect.common.lib.crypto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the keys of the crypto providers, as {@link KeyWriter} writes them: from key files
 * (X.509 public key, PKCS#8 private key, raw secret key bytes) or from a key store.
 */
public final class KeyReader
{
	private KeyReader()
	{
	}

	/**
	 * @param algorithmModePadding a transformation such as "RSA/ECB/PKCS1Padding"
	 * @return its algorithm, e.g. "RSA"
	 */
	private static String getAlgorithm(String algorithmModePadding)
	{
		// E.g. "AES/CBC/PKCS5Padding" gives "AES"; a bare name comes back unchanged.
		int slash = algorithmModePadding.indexOf('/');
		return (slash == -1) ? algorithmModePadding : algorithmModePadding.substring(0, slash);
	}

	/**
	 * Reads an X.509 encoded public key file.
	 */
	public static PublicKey getPublicKeyFromFile(String fileName, String algorithmModePadding) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// An InvalidKeySpecException means the file is not an X.509 encoding of a key of this
		// algorithm.
		byte[] encoded = Files.readAllBytes(Paths.get(fileName));
		return KeyFactory.getInstance(getAlgorithm(algorithmModePadding)).generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * Reads a PKCS#8 encoded private key file.
	 */
	public static PrivateKey getPrivateKeyFromFile(String fileName, String algorithmModePadding) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		byte[] encoded = Files.readAllBytes(Paths.get(fileName));
		return KeyFactory.getInstance(getAlgorithm(algorithmModePadding)).generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}

	/**
	 * Reads a raw secret key file; DES and triple DES keys go through their key specs, which
	 * check the key.
	 */
	public static SecretKey getSecretKeyFromFile(String fileName, String algorithmModePadding) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException
	{
		byte[] raw = Files.readAllBytes(Paths.get(fileName));
		String algorithm = getAlgorithm(algorithmModePadding);
		if ("DES".equalsIgnoreCase(algorithm))
		{
			// DESKeySpec uses the first 8 bytes and throws InvalidKeyException when the file is
			// shorter.
			return SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(raw));
		}
		// "TripleDES" is accepted as another name, but the factory is always asked for "DESede".
		if ("DESede".equalsIgnoreCase(algorithm) || "TripleDES".equalsIgnoreCase(algorithm))
		{
			// DESedeKeySpec needs at least 24 bytes and uses the first 24.
			return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(raw));
		}
		// Any other algorithm takes the bytes unchecked; an empty file makes SecretKeySpec throw
		// IllegalArgumentException.
		return new SecretKeySpec(raw, algorithm);
	}

	/**
	 * @return the public key of the certificate stored under the alias
	 * @throws KeyStoreException also when the alias holds no certificate
	 */
	public static PublicKey getPublicKeyFromKeyStore(String keystoreType, String jceProvider, String keystoreFile, String keystorePassword, String keyAlias, String keyPassword) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
	{
		Certificate certificate = loadKeyStore(keystoreType, jceProvider, keystoreFile, keystorePassword).getCertificate(keyAlias);
		if (certificate == null)
		{
			throw new KeyStoreException("No certificate under alias " + keyAlias + " in " + keystoreFile);
		}
		return certificate.getPublicKey();
	}

	public static PrivateKey getPrivateKeyFromKeyStore(String keystoreType, String jceProvider, String keystoreFile, String keystorePassword, String keyAlias, String keyPassword) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
	{
		return (PrivateKey) getKey(keystoreType, jceProvider, keystoreFile, keystorePassword, keyAlias, keyPassword, PrivateKey.class);
	}

	public static SecretKey getSecretKeyFromKeyStore(String keystoreType, String jceProvider, String keystoreFile, String keystorePassword, String keyAlias, String keyPassword) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
	{
		return (SecretKey) getKey(keystoreType, jceProvider, keystoreFile, keystorePassword, keyAlias, keyPassword, SecretKey.class);
	}

	/**
	 * @throws KeyStoreException when the alias holds no key of the expected kind or the key
	 *         password is wrong
	 */
	private static Key getKey(String keystoreType, String jceProvider, String keystoreFile, String keystorePassword, String keyAlias, String keyPassword, Class<?> kind) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
	{
		Key key;
		try
		{
			// keyPassword must not be null. A missing alias gives a null key, which fails the kind
			// check below.
			key = loadKeyStore(keystoreType, jceProvider, keystoreFile, keystorePassword).getKey(keyAlias, keyPassword.toCharArray());
		}
		catch (java.security.UnrecoverableKeyException e)
		{
			// Wrapped so callers handle one exception type for every key store failure.
			throw new KeyStoreException("Cannot recover key " + keyAlias + ": " + e.getMessage(), e);
		}
		// Also rejects a key of the other kind, e.g. a secret key where a private key is asked
		// for.
		if (!kind.isInstance(key))
		{
			throw new KeyStoreException("No " + kind.getSimpleName() + " under alias " + keyAlias + " in " + keystoreFile);
		}
		return key;
	}

	private static KeyStore loadKeyStore(String keystoreType, String jceProvider, String keystoreFile, String keystorePassword) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException
	{
		// A null or empty provider name uses the first installed provider for the type.
		KeyStore keyStore = (jceProvider == null || jceProvider.length() == 0) ? KeyStore.getInstance(keystoreType) : KeyStore.getInstance(keystoreType, jceProvider);
		InputStream in = new FileInputStream(keystoreFile);
		try
		{
			// A wrong store password surfaces as an IOException from load, not as a
			// GeneralSecurityException.
			keyStore.load(in, keystorePassword.toCharArray());
		}
		catch (GeneralSecurityException e)
		{
			throw new KeyStoreException("Cannot load key store " + keystoreFile + ": " + e.getMessage(), e);
		}
		finally
		{
			// Closed on success and on failure.
			in.close();
		}
		return keyStore;
	}
}
