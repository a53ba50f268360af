package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.CRMProperties;

import java.util.Properties;

/**
 * A utility class for obtaining clear text password
 * from properties file.
 *
 */
class CryptoPasswordHandler {

	/**
	 * Retrieves the value of passwordKey property from the given Properties
	 * object. If an encrypted variant of the key is present, its value is
	 * first decrypted before returning from this method.
	 * 
	 * @param passwordKey The name of the key in Properties object for which to retrieve the value.
	 * @param props Properties object in which the passwordKey value is searched.
	 * @return a clear text password contained in the value of the passwordKey.
	 * @throws CryptoException
	 */
	public static String getCryptoPassword(String passwordKey, Properties props) 
	   throws CryptoException
	{
		// For "db.password", "db.password.encrypted" is checked first. If it is set, it is
		// decrypted with the class named by "db.password.encryptor"; otherwise the plain
		// "db.password" value is returned, possibly null.
		String key = getEncryptedKey(passwordKey);
		String keyValue = props.getProperty(key);
		if (keyValue != null) {
			String encryptorKey = passwordKey + ".encryptor";
			PasswordEncryptor pwdEnc = getEncryptor(encryptorKey,props);
			return pwdEnc.decryptFromBase64Encoded(keyValue);
		} else
			return props.getProperty(passwordKey);
	}
	
	/**
	 * Encrypt clear text password with the specified key derived from passwordKey.
	 * 
	 * @param passwordKey root name of the encryptor and encrypted keys. 
	 * Encryptor key will be derived from the passwordKey (passwordKey+".encryptor") as will be an encrypted key (passwordKey+".encrypted")
	 * @param clearPassword the password to encrypt
	 * @param props Properties object containing encryptor key
	 * @return Encrypted value of the clearPassword.
	 * @throws CryptoException
	 */
	public static String encryptPassword(String passwordKey,String clearPassword,Properties props) 
	   throws CryptoException	   
	{
		// Unlike getCryptoPassword, a key already ending in ".encryptor" is used as is.
		String passwordEncryptorKey = getEncryptorKey(passwordKey);
		PasswordEncryptor pe = getEncryptor(passwordEncryptorKey,props);
		return pe.encryptAndBase64Encode(clearPassword);
	}
	
	/**
	 * Appends the suffix only when absent, so "a" and "a.encryptor" both map to "a.encryptor".
	 */
	private static String getEncryptorKey(String key) {
		if (!key.endsWith(".encryptor"))
			return key + ".encryptor";
		else
			return key;
	}
	
	private static String getEncryptedKey(String key) {
		if (!key.endsWith(".encrypted"))
			return key + ".encrypted";
		else 
			return key;
	}
		
	/**
	 * A new encryptor is created on every call. The named class needs an accessible no-argument
	 * constructor and must implement PasswordEncryptor. A missing or empty key throws
	 * CryptoException.
	 */
	private static PasswordEncryptor getEncryptor(String encryptorKey, Properties props)
	   throws CryptoException
	{
	   String encryptorClassName = props.getProperty(encryptorKey);
	   if (encryptorClassName != null && !encryptorClassName.isEmpty()) {
		// this value contains the name of the Encryptor class
		   try {
			Class encryptorClass = Class.forName(encryptorClassName);
			Object enc = encryptorClass.newInstance();
         	if (!(enc instanceof PasswordEncryptor))
         		throw new CryptoException("Password encryptor object doesn't implement PasswordEncryptor interface");
		   return (PasswordEncryptor) enc;

		   } catch (ClassNotFoundException e) {
			   throw new CryptoException("Can't instantiate encryptor class",e);
		   } catch (InstantiationException e) {
			   throw new CryptoException("Can't instantiate encryptor object",e);
		   } catch (IllegalAccessException e) {
			   throw new CryptoException("Can't instantiate encryptor object",e);
		   } 
	   } else
		   throw new CryptoException("Key '"+encryptorKey+"' required but missing");
	}
	
	public static void main(String[] args) {
		CRMProperties props = new CRMProperties ("C:\\svn\\trunk\\kct\\src\\crypto_test.properties");
		String pwdKey = "crypto.provider.key.password";
		try {
			String encrypted = CryptoPasswordHandler.encryptPassword(pwdKey, props.getProperty(pwdKey),props);
			System.out.println("encrypted="+encrypted);
			// Holds only if the configured encryptor gives the same output for the same input;
			// asserts run only with -ea.
			assert encrypted.equals(props.getProperty(pwdKey+".encrypted"));
			String decrypted = CryptoPasswordHandler.getCryptoPassword(pwdKey, props);
			System.out.println("decrypted="+decrypted);
			assert decrypted.equals(props.getProperty(pwdKey));
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}
}
