package com.soltedex.connect.common.lib.crypto;

/**
 * Describes keys and constants in the crypto property file.
 *
 */
public class CryptoSettings {
	
    /**
     * Property key names read from the crypto configuration file.
     */
    public static final String CRYPTO_PROVIDER_JCE_PROVIDER = "crypto.provider.jce.provider"; // class name of the JCE provider, can imply that the provider to be registered in java.security
    /**
     * When set, CryptoProviderFactory registers this class in java.security before loading the
     * crypto provider class.
     */
    public static final String CRYPTO_PROVIDER_JCE_PROVIDER_CLASSNAME = "crypto.provider.jce.provider.classname"; // class implementing provider
    /**
     * Read by CryptoProviderFactory as an integer; when absent, the provider is inserted at
     * position 1.
     */
    public static final String CRYPTO_PROVIDER_JCE_PROVIDER_POSITION = "crypto.provider.jce.provider.position"; // position in java.security
    public static final String CRYPTO_PROVIDER_JCE_ALGORITHM_MODE_PADDING = "crypto.provider.jce.algorithm_mode_padd"; // algorithm[/mode][/padding]#keysize (if mode/padding are missing, defaults are used)
    public static final String RSA_CRYPTO_PROVIDER_PRIVATE_KEY = "crypto.provider.RSA.private.key"; // name of file containing binary form of private key
    public static final String RSA_CRYPTO_PROVIDER_PUBLIC_KEY = "crypto.provider.RSA.public.key"; // name of file containing binary form of public key
    public static final String CRYPTO_PROVIDER_KEY_SIZE = "crypto.provider.key.size"; // size of key for key generation
    public static final String CRYPTO_PROVIDER_KEY_LOCATION_TYPE = "crypto.provider.key.location.type"; // where is the key retrieved from? FILE, KEYSTORE, MEMORY, ENV (environment)
    public static final String CRYPTO_PROVIDER_KEYSTORE_TYPE = "crypto.provider.keystore.type";  // if keyStore is used, indicates type

    public static final String CRYPTO_PROVIDER_KEYSTORE_FILE = "crypto.provider.keystore.file"; // where the key is stored when LOCATION_TYPE == KEYSTORE
    public static final String CRYPTO_PROVIDER_KEYSTORE_PASSWORD = "crypto.provider.keystore.password"; // keystore access password (can be in the form obfuscated password)
    public static final String CRYPTO_PROVIDER_KEY_ALIAS = "crypto.provider.key.alias"; // name under which our key identified in the key store
    public static final String CRYPTO_PROVIDER_KEY_PASSWORD = "crypto.provider.key.password"; // password protecting the key in the keyStore (can be in obfuscated form)

    
    /**
     * Default name, looked up first as a file and then as a classpath resource; the system
     * property "connect.crypto.config" replaces it.
     */
    public static final String CONFIG_FILE_NAME = "crypto.properties";

    /**
     * Must name a class implementing CryptoProvider with an accessible no-argument constructor. A
     * missing or empty value stops factory initialization.
     */
    public static final String CRYPTO_PROVIDER_CLASS = "crypto.provider";	
    public static final String CRYPTO_PROVIDER_SECRET_KEY = "crypto.provider.secret.key";
    
    /**
     * "UTF8" is the Java charset alias for UTF-8.
     */
    private static final String charset = "UTF8";
	// private constructor to prevent instantiation
	private CryptoSettings() {}

	public static String getCharset() {
		return charset;
	}

}
