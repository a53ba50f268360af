package com.soltedex.connect.common.lib.crypto;

import java.util.Properties;

/**
 * Abstraction of the crypto-provider.
 * <p>Applications enabled to use a specific provider encryption
 * should instantiate implementation of this interface and invoke
 * encryption function.</p>
 * 
 *
 */
public interface CryptoProvider {

	/**
	 * Initializes crypto-provider with specified set of configuration properties
	 * @param configuration set of configuration properties, names correspond to those
	 * define by CryptoSettings 
	 * @throws CryptoException
	 */
	public void init (Properties configuration) throws CryptoException;
	
	/**
	 * Indicates whether this provider is able to support encryption functions.
	 * @return true if provider can encrypt.
	 */
	boolean canEncrypt();
	
	/**
	 * Perform the 	encryption function with the appropriate
	 * encryption algorithm as specified by the configuration property file.
	 * 
	 * @param message as byte array
	 * @return byte[] version of the encrypted text
	 * @throws CryptoException
	 */
	public byte[] encrypt(byte[] message) throws CryptoException;
		
	/**
	 * Encrypts supplied message.
	 * @param message text to encrypt
	 * @return base-64 encoded encrypted message
	 * @throws CryptoException
	 */
	public String encryptAndBase64Encode(String message) 
		throws CryptoException;
	
	/**
	 * Decrypt encrypted message
	 * @param encrypted message as byte array
	 * @return byte[] version of the decrypted message
	 * @throws CryptoException
	 */
	public byte[] decrypt(byte[] encrypted) throws CryptoException;
	
	/**
	 * Decrypts base-64-encoded encrypted message into clear text.
	 * @param encrypted base-64-encoded encrypted message
	 * @return clear text
	 * @throws CryptoException
	 */
	public String decryptFromBase64Encoded(String encrypted)  throws CryptoException;
	
	/**
	 * DB-friendly variant of the message encryption routine.
	 * 
	 * @param message to encrypt
	 * @return encrypted, base-64 encoded message for storing in the DB
	 * @throws CryptoException
	 */
	String encryptAndBase64EncodeForDB(String message) throws CryptoException;

	/**
	 * DB-friendly variant of the message decryption routine.
	 *
	 * @param message to decrypt
	 * @return clear text of the message stored in the DB
	 * @throws CryptoException
	 */
	String decryptFromBase64EncodedForDB(String message) throws CryptoException;

}
