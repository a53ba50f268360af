package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class encapsulates the Connect-specific strategy for password encryption and decryption.
 */

public class ConnectPasswordEncryptor implements PasswordEncryptor {

    /**
     * Shared by every instance and set up once by the first successful constructor call.
     */
    private static Cipher ecipher;
    private static Cipher dcipher;
    private static String algorithm = "DESede";
    private static String transformation = "DESede/CBC/PKCS5Padding";
    private static String keyPhrase = "REPLACE_WITH_24_BYTE_KEY";
    private static SecretKey key;
    private static IvParameterSpec iv;
    private static boolean initialized = false;
    
    public ConnectPasswordEncryptor() throws CryptoException {    	
    	if (!initialized) 
    		init();
    }
    
    private void init() throws CryptoException {
        try {
        	// Registers Bouncy Castle at position 3, or at a later position, if it is not already
        	// present.
        	CryptoProviderFactory.insureProviderAvailable("org.bouncycastle.jce.provider.BouncyCastleProvider",3);
        	// DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException if fewer are
        	// present.
        	DESedeKeySpec keySpec = new DESedeKeySpec(keyPhrase.getBytes());
            key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
            // 8 bytes, the DESede block size. Both ciphers use this same IV, and doFinal returns a
            // cipher to its initialized state, so equal input always gives equal output.
            iv = new IvParameterSpec(new byte[8]);
            ecipher = Cipher.getInstance(transformation);
            dcipher = Cipher.getInstance(transformation);
            ecipher.init(Cipher.ENCRYPT_MODE, key, iv);
            dcipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Set last, so a failure in any step above leaves the flag false and the next
            // constructor retries.
            initialized = true;
        } catch (InvalidKeySpecException e) {
        	throw new CryptoException(e);
		} catch (NoSuchPaddingException e) {
        	throw new CryptoException(e);
		} catch (NoSuchAlgorithmException e) {
        	throw new CryptoException(e);
		} catch (InvalidKeyException e) {
        	throw new CryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
        	throw new CryptoException(e);
		} catch (ClassNotFoundException e) {
        	throw new CryptoException(e);
		} catch (InstantiationException e) {
        	throw new CryptoException(e);
		} catch (IllegalAccessException e) {
        	throw new CryptoException(e);
		}
    }

    
	/**
	 * 	Employs the Symmetrical Cipher to encrypt the <code>input</code> and then
	 * 	Base 64 encode the resulting byte array.
	 * 
	 * @param input The string to encrypt
	 * @return String The resulting string from the encryption
	 * @throws CryptoException 
	 */   
	@Override
	public String encryptAndBase64Encode(String input) throws CryptoException {
		// Input is read as UTF-8 bytes. decryptFromBase64Encoded reverses the steps in opposite
		// order: Base64-decode, decrypt, then UTF-8 decode.
		try {
			// Encode the string into bytes using utf-8
			byte[] utf8 = input.getBytes("UTF8");
			// Encrypt
			byte[] enc = ecipher.doFinal(utf8);
			// Encode to base64
			return Base64.encodeBytes(enc);
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Base64-decodes the passed value in <code>encrypted</code> to a byte array.
	 * From there it is decrypted using the Symmetrical Cipher and the method returns
	 * a String from this resulting array.
	 * 
	 * @param encrypted The string to decrypt
	 * @return String The resulting string from the decryption
	 * @throws CryptoException 
	 */    
	@Override
	public String decryptFromBase64Encoded(String encrypted) throws CryptoException {
		// A wrong key or altered ciphertext usually surfaces as BadPaddingException, rethrown as
		// CryptoException.
		try {
			// Decode base64 to get bytes
			byte[] dec = Base64.decode(encrypted);

		// Decrypt
		byte[] utf8 = dcipher.doFinal(dec);

		// Decode using utf-8
		return new String(utf8, "UTF8");
		} catch (BadPaddingException e) {
			throw new CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new CryptoException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

}
