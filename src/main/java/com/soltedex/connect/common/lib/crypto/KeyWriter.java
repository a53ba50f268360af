package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.CRMProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Properties;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Generates keys according to the settings in crypto.properties:
 * - RSA key pairs, written to files in encoded and raw (hex text) format
 * - symmetric keys, written either to a key store file or to a plain key file
 *
 * Required values in crypto.properties:
 * - key algorithm, key size.
 */

public class KeyWriter {
    private static final String MISSING_OR_INVALID_KEY = "Missing or invalid key size in crypto.properties";

    /**
     * Checks if the key size is properly set in the properties.
     * If invalid it throws exception.
     * @param props properties to check the key size in
     * @return the key size value
     * @throws CryptoException if the key size is missing or not a number
     */
    private static int getKeySize(Properties props) throws CryptoException {
        // The value must be a whole decimal number. Text that parseInt rejects, such as "128
        // bits", gets the same message as a missing value.
        String keySizeStr = props.getProperty("crypto.provider.key.size");
        if (keySizeStr == null || keySizeStr.length() == 0) {
            throw new CryptoException(MISSING_OR_INVALID_KEY);
        }

        try {
            // There is no range check here, so zero or negative sizes are passed on unchanged to
            // the key generator or the RSA parameter spec.
            return Integer.parseInt(keySizeStr);
        } catch (NumberFormatException ex) {
            throw new CryptoException(MISSING_OR_INVALID_KEY);        
        }
    }

    /**
     * Generates symmetric key and saves it either to a keystore file or a clear file
     * according to the property crypto.provider.key.location.type:
     * - keystore -> into keystore
     * - file or none -> key file
     *
     * @throws CryptoException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     * @throws CertificateException
     */
    public static void generateSymmetricKeyAndSave() throws CryptoException, NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchProviderException, KeyStoreException, CertificateException {
        Properties props = new CRMProperties("crypto.properties");
        String locationType = props.getProperty("crypto.provider.key.location.type");

        // The match ignores case, so "KeyStore" also selects the key store. Any other value,
        // including a missing one, writes a plain key file.
        if (locationType != null && "keystore".equalsIgnoreCase(locationType)) {
            generateSymmetricKeyAndSaveToKeyStoreFile(props);
        } else {
            generateSymmetricKeyAndSaveToFile(props);
        }
    }

    /**
     * Generates symmetric key according to crypto.properties settings and saves it
     * to a keystore file.
     *
     * required props are:
     * - crypto.provider.keystore.type
     * - crypto.provider.keystore.file
     * - crypto.provider.keystore.password
     * - crypto.provider.key.alias
     * - crypto.provider.key.password
     * @param props
     * @throws CryptoException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     * @throws CertificateException
     */
    public static void generateSymmetricKeyAndSaveToKeyStoreFile(Properties props) throws CryptoException, NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchProviderException, KeyStoreException, CertificateException {
        String jceProvider = props.getProperty("crypto.provider.jce.provider");
        String keystoreType = props.getProperty("crypto.provider.keystore.type");
        String keystoreFile = props.getProperty("crypto.provider.keystore.file"); // file to write the keystore to
        String keystorePassword = CryptoPasswordHandler.getCryptoPassword("crypto.provider.keystore.password", props);
        String keyAlias = props.getProperty("crypto.provider.key.alias");
        String keyPassword = CryptoPasswordHandler.getCryptoPassword("crypto.provider.key.password", props);

        System.out.println("Generate symmetric key:");
        SecretKey skey = generateSymmetricKey(props);

        System.out.println("Initialize key store:");
        // An empty provider name uses the first installed provider that supports the key store
        // type. A named provider must already be registered, or getInstance throws
        // NoSuchProviderException.
        KeyStore ks = (jceProvider == null || jceProvider.length() == 0) ? KeyStore.getInstance(keystoreType) : KeyStore.getInstance(keystoreType, jceProvider);
        // Loading from a null stream creates a new empty store, and setKeyEntry needs a loaded
        // store. An existing key store file is never read, so its other entries are lost when the
        // file is written.
        ks.load((InputStream) null, keystorePassword.toCharArray());
        System.out.println("Put key in key store:");
        // A null certificate chain is accepted only for secret keys. The store type must hold
        // secret-key entries (JCEKS and PKCS12 can, JKS cannot), or setKeyEntry throws
        // KeyStoreException.
        ks.setKeyEntry(keyAlias, skey, keyPassword.toCharArray(), null);

        // write to file
        System.out.println("Write key store to file: " + keystoreFile);
        // The store password protects the file as a whole. The key password set above protects
        // only the entry.
        writeKeyStoreToFile(ks, new File(keystoreFile), keystorePassword.toCharArray());
    }

    /**
     * Generates a symmetric key according to crypto.properties settings and saves it
     * to a file in the current directory, named after the key algorithm, format and size.
     *
     * Required props are:
     * - crypto.provider.key.size
     * - crypto.provider.jce.algorithm_mode_padd
     *
     * @param props
     * @throws CryptoException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeySpecException
     */
    public static void generateSymmetricKeyAndSaveToFile(Properties props) throws CryptoException, NoSuchAlgorithmException, IOException, InvalidKeySpecException {

        System.out.println("Generate symmetric key:");
        SecretKey skey = generateSymmetricKey(props);

        String keySizeStr = props.getProperty("crypto.provider.key.size");
        // The size is the property text as written, not the parsed number. For example, AES with
        // format RAW and size 128 gives "secret_AES_RAW#128.key" in the working directory,
        // replacing any earlier file with the same settings.
        String fileName = "secret_" + skey.getAlgorithm() + "_" + skey.getFormat() + "#" + keySizeStr + ".key";

        // write to file
        System.out.println("Write key to file: " + fileName);
        writeKeyToFile(skey, new File(fileName));
    }

    /**
     * Generates and writes to files RSA keys.
     * the keys will have names according to their format, e.g.:
     * private_PKCS#8.key
     * public_X.509.key
     *
     * The keys are also written in raw format:
     * private_raw.txt
     * public_raw.txt
     *
     * The keys will be of size according to crypto.properties:
     * crypto.provider.key.size
     * and algorithm according to 
     * crypto.provider.jce.algorithm_mode_padd
     * @throws CryptoException
     * @throws IOException
     */
    public static void generateRSAKeysAndSaveToFile() throws IOException, CryptoException
    {
        KeyPairGenerator keyGen = null;
        String provider = null;
        String algorithm = null;
        int numBits = -1;

        try {
            Properties props = new CRMProperties("crypto.properties");
            algorithm = props.getProperty("crypto.provider.jce.algorithm_mode_padd");
            if (algorithm != null) {
                // Only the text before the first '/' is kept, e.g. "RSA/ECB/PKCS1Padding" becomes
                // "RSA". A value with no '/' or starting with '/' is used whole.
                int pos = algorithm.indexOf('/');
                if (pos > 0) {
                    algorithm = algorithm.substring(0, pos);
                }
            }

            provider = props.getProperty("crypto.provider.jce.provider");
            String providerClassname = props.getProperty("crypto.provider.jce.provider.classname");
            numBits = getKeySize(props);
            // F4 is the public exponent 65537. numBits sets the modulus length.
            RSAKeyGenParameterSpec rasSpec = new RSAKeyGenParameterSpec(numBits, RSAKeyGenParameterSpec.F4);


            // The provider class is registered before getInstance so that a provider named in
            // crypto.provider.jce.provider can be found.
            if (providerClassname != null && providerClassname.length() > 0)
                CryptoProviderFactory.insureProviderAvailable(providerClassname, 1);
            // generate keys
            if (provider != null && provider.length() > 0) {
                keyGen = KeyPairGenerator.getInstance(algorithm, provider);
            } else {
                // use highest priority of installed with algorithm
                keyGen = KeyPairGenerator.getInstance(algorithm);
            }

            keyGen.initialize(rasSpec);
        } catch (NoSuchAlgorithmException e) {
            // Configuration errors are printed and the method returns without writing any file, so
            // the caller gets no exception for them. Only CryptoException from getKeySize and I/O
            // errors reach the caller.
            e.printStackTrace();
            return;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        KeyPair keyPair = keyGen.generateKeyPair();

        RSAPrivateKey secretKey = (RSAPrivateKey) keyPair.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        // write the key to disk in encoded formats
        FileOutputStream fOut = new FileOutputStream("private_" + secretKey.getFormat() + ".key");
        fOut.write(secretKey.getEncoded());
        fOut.close();

        fOut = new FileOutputStream("public_" + publicKey.getFormat() + ".key");
        fOut.write(publicKey.getEncoded());
        fOut.close();

        // write the key to disk also in raw format
        FileWriter fw = new FileWriter("private_raw.txt");
        // Each raw file holds the modulus on the first line and the exponent on the second, as
        // upper-case hex without prefix or leading zeros. F4 is written as "10001". The private
        // exponent is stored unencrypted.
        fw.write(secretKey.getModulus().toString(16).toUpperCase());
        fw.write("\n");
        fw.write(secretKey.getPrivateExponent().toString(16).toUpperCase());
        fw.close();

        fw = new FileWriter("public_raw.txt");
        fw.write(publicKey.getModulus().toString(16).toUpperCase());
        fw.write("\n");
        fw.write(publicKey.getPublicExponent().toString(16).toUpperCase());
        fw.close();

        // When no provider is configured this prints "null" as the provider.
        System.out.println(algorithm + " keys generated successfully by provider: " + provider + ", key size (bits): " + numBits);
        String formatPrivate = secretKey.getFormat();
        String formatPublic = publicKey.getFormat();
        System.out.println("  Private Key Format : " + formatPrivate);
        System.out.println("  Public Key Format  : " + formatPublic);
    }

    /**
     * Generates a symmetric key.
     * <p/>
     * The symmetric key length (number of bits) is taken from the key size setting in the properties.
     * Missing properties throw exceptions.
     *
     * Required properties:
     * "crypto.provider.key.size"
     * "crypto.provider.jce.algorithm_mode_padd"
     *
     * @param props
     * @return the generated symmetric key or throws exception
     * @throws NoSuchAlgorithmException if misspelled algorithm etc
     */
    private static SecretKey generateSymmetricKey(Properties props) throws NoSuchAlgorithmException, CryptoException {
        // Only the algorithm part of the setting is used, e.g. "AES" from "AES/CBC/PKCS5Padding".
        // The configured JCE provider is not consulted here.
        KeyGenerator keygen = KeyGenerator.getInstance(getAlgorithm(props));
        // The size must suit the algorithm, e.g. 128, 192 or 256 for AES. Otherwise init throws an
        // unchecked InvalidParameterException.
        keygen.init(getKeySize(props));
        return keygen.generateKey();
    }

    /**
     * Writes the specified key in raw format to the specified file.
     *
     * @param key the key
     * @param f   the desired output file, will be overwritten if it exists
     */
    private static void writeKeyToFile(SecretKey key, File f) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] raw = key.getEncoded();

        FileOutputStream out = new FileOutputStream(f);
        out.write(raw);
        out.close();
    }

    /**
     * Writes the specified key store to the specified file.
     *
     * @param keyStore the key store
     * @param file     the desired output file, will be overwritten if it exists
     * @param masterPassword master password protecting the file contents
     */
    public static void writeKeyStoreToFile(KeyStore keyStore, File file, char[] masterPassword) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // The stream is closed even when store fails, but a partly written file may then remain.
        FileOutputStream out = new FileOutputStream(file);
        try {
            keyStore.store(out, masterPassword);
        } finally {
            out.close();
        }
    }

    /**
     * Returns the algorithm value.
     *
     * @param props
     * @return the algorithm name
     */
    private static String getAlgorithm(Properties props) {
        String algorithmModePadding = props.getProperty("crypto.provider.jce.algorithm_mode_padd");
        String result = algorithmModePadding;
        // inspect algorithm (first found)
        int pos = algorithmModePadding.indexOf('/');
        if (pos > 0) {
            result = algorithmModePadding.substring(0, pos);
        }

        return result;
        }
}
