/*
 * Loads a secret key and a JCE transformation from properties, then uses them to encrypt and
 * decrypt byte arrays and Base64 text. init must run first, because it sets the transformation,
 * the optional provider name and the secret key that every later call reads. Until init has loaded
 * a key, checkKeyAvailable rejects encrypt and decrypt. The string methods wrap the byte methods:
 * text is turned into bytes, encrypted and Base64-encoded, and the reverse path decodes, decrypts
 * and rebuilds a String. Each byte-array call obtains a fresh Cipher through getCipher. The ForDB
 * variants delegate unchanged to the plain string methods.
 */
package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Wrapper around encryption/decryption implementation.
 * Provides some conveniences, such as encrypting and base64 encoding a
 * String in one method call.
*/
public class SymmetricCryptoProvider implements
        CryptoProvider {
    /**
     * Full JCE transformation such as "AES/CBC/PKCS5Padding", set by init and passed to
     * Cipher.getInstance by getCipher.
     */
    private String algorithmModePadding = null;
    /**
     * The part of the transformation before the first slash, used only by the private stream
     * methods.
     */
    private String algorithm = null;
    /**
     * Optional JCE provider name; when it is null or empty, getCipher falls back to the default
     * provider lookup.
     */
    private String jceProvider = null;
    /**
     * Key shared by every encrypt and decrypt call; it stays null until init loads it.
     */
    private SecretKey secretKey;

    @Override
	public void init(Properties props) throws CryptoException {

        String locationType = null;

        String keystoreType = null;
        String keystoreFile = null;
        String keystorePassword = null;
        String keyAlias = null;
        String keyPassword = null;
        String keyFilename = null;

        try
        {
            jceProvider = props.getProperty("crypto.provider.jce.provider");

           algorithmModePadding = props.getProperty("crypto.provider.jce.algorithm_mode_padd");

            // Example: "AES/CBC/PKCS5Padding" gives pos 3 and algorithm "AES"; "AES" gives pos -1,
            // so the whole string is kept, and so is a string starting with a slash (pos 0). A
            // missing property leaves algorithmModePadding null, and indexOf then throws
            // NullPointerException, which none of the catch clauses below wrap.
            int pos = algorithmModePadding.indexOf('/');
            if ( pos > 0 )
            {
                algorithm = algorithmModePadding.substring(0, pos);
            }
            else
            {
                algorithm = algorithmModePadding;
            }

            locationType = props
                    .getProperty("crypto.provider.key.location.type");

            // Only the value "keystore", in any letter case, selects the keystore branch; a
            // missing or different value falls through to reading the key from a file.
            if (locationType != null
                    && "keystore"
                            .equalsIgnoreCase(locationType))
            {
                keystoreType = props
                        .getProperty("crypto.provider.keystore.type");
                keystoreFile = props
                        .getProperty("crypto.provider.keystore.file");
                // Both passwords are resolved through CryptoPasswordHandler from the named
                // properties instead of being read directly with getProperty.
                keystorePassword = CryptoPasswordHandler.getCryptoPassword(
                        "crypto.provider.keystore.password", props);
                keyAlias = props.getProperty("crypto.provider.key.alias");
                keyPassword = CryptoPasswordHandler.getCryptoPassword(
                        "crypto.provider.key.password", props);
                StringBuffer sb = new StringBuffer("JCE provider ="); 
                sb.append(jceProvider).append("key store type=").append(keystoreType).
                		append(", key alias=").append(keyAlias);
                // Keystore type, provider, file, passwords and alias all go to KeyReader, whose
                // SecretKey is kept for every later call.
                secretKey = KeyReader.getSecretKeyFromKeyStore(keystoreType,
                        jceProvider, keystoreFile, keystorePassword, keyAlias,
                        keyPassword);
            }
            else
            {
                keyFilename = props
                        .getProperty("crypto.provider.secret.key");
                jceProvider = props.getProperty("crypto.provider.jce.provider");          
                // The file branch hands KeyReader the full transformation string, not just the
                // algorithm, together with the key file name.
                secretKey = KeyReader.getSecretKeyFromFile(keyFilename,
                        algorithmModePadding);
            }
        }
        catch (IOException ioe)
        {
            // Each checked failure from loading the key is rethrown as a CryptoException with a
            // short message and the original cause, so callers of init handle a single exception
            // type.
            throw new CryptoException("Can't read key", ioe);
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new CryptoException("Algorithm not available", nsae);
        } 
        catch (InvalidKeySpecException ikse)
        {
            throw new CryptoException("Invalid key specification", ikse);
        }
        catch (NoSuchProviderException nspe)
        {          
			throw new CryptoException("Nu such provider", nspe );
        } 
        catch (KeyStoreException kse)
        {            
			throw new CryptoException("Key store exception", kse );
        } 
        catch (InvalidKeyException ikeye)
        {    
			throw new CryptoException("Invalid key exception", ikeye );
        }
    }

    /**
     * Fail if no key is available for encrypt or decrypt.
     * 
     * @param key
     * @param message
     * @throws CryptoException if the key is null
     */
    private static void checkKeyAvailable(Key key, String message)
    		throws CryptoException
    {
        if (key == null)
        {
          throw new CryptoException(message);
        }
    }

    @Override
	public boolean canEncrypt()
    {
        // Answers true whether or not init has loaded a key; encrypt performs the key check
        // itself.
        return true;
    }

    /**
     * Encrypt a byte array. This is a wrapper around JCE encrypt
     * functionality.
     *
     * Violations of the JCE API will result in an CryptoException, as will
     * misconfiguration of the SymmetricCryptoProvider.
     *
     * @param input
     *            the byte array to be encrypted.
     * @return a byte array of the encrypted input. If the input byte array is
     *         null or length 0, the null or 0 length byte array is returned.
     */
    @Override
	public byte[] encrypt(byte[] input) throws CryptoException
    {
        Cipher cipher = null;

        // Null and empty input are returned before the key check, so they succeed even when no key
        // is loaded.
        if (input == null || input.length == 0)
        {
            return input;
        }

        checkKeyAvailable(secretKey,"Encrypt needs a valid key");

        try
        {
            // A new Cipher is built and initialised on every call, so no cipher state carries over
            // between calls; doFinal processes the whole array in one step.
            cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(input);
        }
        catch (NoSuchAlgorithmException nse)
        {
            // Every JCE failure is wrapped, cause only, in a CryptoException.
            throw new CryptoException(nse);
        }
        catch (NoSuchPaddingException npe)
        {
            throw new CryptoException(npe);
        }
        catch (InvalidKeyException ike)
        {
            throw new CryptoException(ike);
        }
        catch (IllegalBlockSizeException ibse)
        {
            throw new CryptoException(ibse);
        }
        catch (BadPaddingException bpe)
        {
            throw new CryptoException(bpe);
        }
        catch (NoSuchProviderException nspe)
        {
            throw new CryptoException(nspe);
        }
    }

    @Override
	public String encryptAndBase64Encode(String input)
    		throws CryptoException
    {
        String encryptedBase64String = null;

        // Null or empty text is returned unchanged and never reaches encrypt.
        if (input == null || input.length() == 0)
        {
            return input;
        }

        try
        {
            // Text becomes bytes using the charset from CryptoSettings, and the ciphertext is then
            // Base64-encoded so it can travel as a String.
            byte[] inputBytes = input.getBytes(CryptoSettings.getCharset());
            byte[] encryptedBytes = encrypt(inputBytes);
            encryptedBase64String = Base64.encodeBytes(encryptedBytes);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new CryptoException(uee);
        }

        return encryptedBase64String;
    }

    private Cipher getCipher() throws NoSuchProviderException,
    		NoSuchAlgorithmException, NoSuchPaddingException
    {
        Cipher cipher = null;
        
        // Example: with jceProvider "BC", the lookup names that provider and throws
        // NoSuchProviderException if it is not installed; with null or "", any installed provider
        // offering the transformation is used.
        if ( jceProvider != null && jceProvider.length() > 0 )
        {
            cipher = Cipher.getInstance(algorithmModePadding, jceProvider);
        }
        else
        {
            cipher = Cipher.getInstance(algorithmModePadding);        
        }
        
        return cipher;
    }

    /**
     * Decrypt a byte array. This is a wrapper around JCE decrypt
     * functionality.
     *
     * Violations of the JCE API will result in an CryptoException, as will
     * misconfiguration of the SymmetricCryptoProvider.
     *
     * @param encrypted
     *            the byte array to be decrypted.
     * @return a byte array of the decrypted input. If the input byte array is
     *         null or length 0, the null or 0 length byte array is returned.
     */
    @Override
	public byte[] decrypt(byte[] encrypted) throws CryptoException
    {

        Cipher cipher = null;

        // As in encrypt, null and empty input skip the key check and come straight back.
        if (encrypted == null || encrypted.length == 0)
        {
            return encrypted;
        }

        checkKeyAvailable(secretKey,"Decrypt needs a valid key");

        try
        {
            cipher = getCipher();
            // Uses the same transformation, provider and key as encrypt, so it reverses data
            // produced by this configuration.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encrypted);
        }
        catch (NoSuchAlgorithmException nse)
        {
        	throw new CryptoException(nse);
        }
        catch (NoSuchPaddingException npe)
        {
            throw new CryptoException(npe);
        }
        catch (InvalidKeyException ike)
        {
            throw new CryptoException(ike);
        }
        catch (IllegalBlockSizeException ibse)
        {
            throw new CryptoException(ibse);
        }
        catch (BadPaddingException bpe)
        {
            throw new CryptoException(bpe);
        }
        catch (NoSuchProviderException nspe)
        {
            throw new CryptoException(nspe);
        }
    }

    @Override
	public String decryptFromBase64Encoded(String encryptedBase64String)
    		throws CryptoException
    {
        String decryptedString = null;

        // Null or empty input is returned unchanged and is never Base64-decoded.
        if (encryptedBase64String == null || encryptedBase64String.length() == 0)
        {
            return encryptedBase64String;
        }

        try
        {
            // The text is Base64-decoded first; an IOException from decoding is wrapped in a
            // CryptoException, as the decrypt failures are.
            byte[] base64decodedBytes = Base64.decode(encryptedBase64String);
            byte[] decryptedBytes = decrypt(base64decodedBytes);
            // The plaintext bytes are turned into a String using the platform default charset.
            decryptedString = new String(decryptedBytes);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new CryptoException(uee);
        }
        catch (IOException ioe)
        {
            throw new CryptoException(ioe);
        }

        return decryptedString;
    }

	@Override
	public String encryptAndBase64EncodeForDB(String input) 
			throws CryptoException {
		// Database values use exactly the same encryption and Base64 form as
		// encryptAndBase64Encode.
		return encryptAndBase64Encode(input);
	}

	@Override
	public String decryptFromBase64EncodedForDB(String encryptedBase64String)
			throws CryptoException {
		// Database values are decoded and decrypted exactly as decryptFromBase64Encoded does.
		return decryptFromBase64Encoded(encryptedBase64String);
	}

	/**
	 * Loads a JCEKS keystore from aStoreFile and returns the key under alias, using the store
	 * password as the key password too. Any failure is printed and yields null instead of an
	 * exception. This includes a missing file: the keystore is then never loaded, so getKey
	 * throws.
	 */
	public Key getKeyFromStore(File aStoreFile, char[] aStorPass,
			String alias) {
		KeyStore lJKSKeystore = null;
		Key key = null;
		try {
			lJKSKeystore = KeyStore.getInstance("JCEKS");
			if (aStoreFile.exists()) {
				FileInputStream lIn = new FileInputStream(aStoreFile);
				lJKSKeystore.load(lIn, aStorPass);
				lIn.close();
			}
			key = lJKSKeystore.getKey(alias, aStorPass);
		} catch (Exception woEx) {
			woEx.printStackTrace();
		}

		return key;
	}
	
	/**
	 * Streams in through a CipherOutputStream in 2048-byte chunks. Because the cipher is named by
	 * the algorithm alone, the provider's default mode and padding apply. Closing the cipher
	 * stream writes the final block and also closes out. The buffer is zeroed afterwards.
	 */
	private void encrypt(SecretKey key, InputStream in, OutputStream out) 
			throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IOException
	{
		Cipher cipher = Cipher.getInstance(getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		CipherOutputStream cos = new CipherOutputStream(out, cipher);
		byte[] buffer = new byte[2048];        
		int bytesRead;
		
		while ((bytesRead = in.read(buffer)) != -1) {
			cos.write(buffer, 0, bytesRead);
		}
		cos.close();

		Arrays.fill(buffer, (byte) 0);
		
	}
	
	/**
	 * Reverses the stream encryption with the same algorithm-only transformation: each chunk goes
	 * through update, and doFinal writes the last block. out is flushed but left open, and in is
	 * not closed here.
	 */
	private void decrypt(SecretKey key, InputStream in, OutputStream out) 
			throws NoSuchAlgorithmException, InvalidKeyException, 
				IOException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(getAlgorithm());     
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] buffer = new byte[2048];
		int bytesRead;
		
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(cipher.update(buffer, 0, bytesRead));
		}
		out.write(cipher.doFinal());
		out.flush();
		
	}
	
	/**
	 * Returns the algorithm part derived in init; it is null before init runs.
	 */
	private String getAlgorithm() {
		return algorithm;
	}
    
}
