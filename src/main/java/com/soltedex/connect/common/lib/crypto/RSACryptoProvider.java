/*
 * Loads an RSA public key and private key once in init, either from key files or from a key store,
 * depending on crypto.provider.key.location.type. encrypt always uses the public key and decrypt
 * the private key. Each call builds a fresh Cipher from the configured transformation and optional
 * provider name. The string methods add a charset conversion and Base64 around these, and the
 * ForDB variants use the same format. init must run before encrypt or decrypt, or
 * checkKeyAvailable rejects the null key.
 */
package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA implementation of {@link CryptoProvider}: encrypts with the public key and decrypts with the private key.
 *
 * Required properties:
 * crypto.provider.jce.provider
 * crypto.provider.jce.algorithm_mode_padd
 * crypto.provider.key.location.type=file,keystore
 * if crypto.provider.key.location.type=file
 * - crypto.provider.RSA.public.key
 * - crypto.provider.RSA.private.key
 *
 * if crypto.provider.key.location.type=keystore
 * - crypto.provider.keystore.type
 * - crypto.provider.keystore.file
 * - crypto.provider.keystore.password
 * - crypto.provider.key.alias
 * - crypto.provider.key.password
 *
 *
 */
public class RSACryptoProvider implements CryptoProvider {
    /**
     * Set by init; stays null until init succeeds and is then used only for encryption.
     */
    private PublicKey publicKey;
    private PrivateKey privateKey;
    /**
     * The full transformation string, such as "RSA/ECB/PKCS1Padding", passed unchanged to
     * Cipher.getInstance and handed to KeyReader when reading key files.
     */
    private String algorithmModePadding = null;
    /**
     * Null or empty means Cipher.getInstance picks the highest-priority installed provider for the
     * transformation.
     */
    private String jceProvider = null;

    /**
     * Inits the instance, reading keys either from keystore file or from files
     * depending on crypto.properties
     *
     * @param props the properties to init from
     * @throws CryptoException
     */
    public void init(Properties props) throws CryptoException {
        // Declared outside the first try because the second try, which loads the private key,
        // reuses the file names and key store settings read here.
        String locationType = null;
        String keystoreType = null;
        String keystoreFile = null;
        String keystorePassword = null;
        String keyAlias = null;
        String keyPassword = null;
        String publicKeyFilename = null;
        String privateKeyFilename = null;

        try {
            jceProvider = props.getProperty("crypto.provider.jce.provider");
            algorithmModePadding = props.getProperty("crypto.provider.jce.algorithm_mode_padd");
            // get keys from key store or file?
            locationType = props.getProperty("crypto.provider.key.location.type");
            // Any value other than "keystore" (case-insensitive), including a missing property,
            // selects the key-file branch; "KEYSTORE" still selects the key store.
            if (locationType == null || !"keystore".equalsIgnoreCase(locationType)) {
                // init from file
                publicKeyFilename = props.getProperty("crypto.provider.RSA.public.key");
                privateKeyFilename = props.getProperty("crypto.provider.RSA.private.key");
                jceProvider = props.getProperty("crypto.provider.jce.provider");

                publicKey = KeyReader.getPublicKeyFromFile(publicKeyFilename, algorithmModePadding);
            } else {
                // init from keystore
                keystoreType = props.getProperty("crypto.provider.keystore.type");
                keystoreFile = props.getProperty("crypto.provider.keystore.file");
                // Both passwords come from CryptoPasswordHandler rather than being read directly
                // from the properties.
                keystorePassword = CryptoPasswordHandler.getCryptoPassword("crypto.provider.keystore.password", props);
                keyAlias = props.getProperty("crypto.provider.key.alias");
                keyPassword = CryptoPasswordHandler.getCryptoPassword("crypto.provider.key.password", props);
                StringBuffer sb = new StringBuffer("JCE provider =");
                sb.append(jceProvider).append("key store type=").append(keystoreType).append(", key alias=").append(keyAlias);

                publicKey = KeyReader.getPublicKeyFromKeyStore(keystoreType, jceProvider, keystoreFile, keystorePassword, keyAlias, keyPassword);
            }
        } catch (IOException e) {
            // Any failure here is reported as a public-key problem, and the private key is then
            // never loaded.
            throw new CryptoException("Can't read public key", e);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Algorithm not available", e);
        } catch (InvalidKeySpecException e) {
            throw new CryptoException("Invalid key specification", e);
        } catch (NoSuchProviderException e) {
            throw new CryptoException("Nu such provider", e);
        } catch (KeyStoreException e) {
            throw new CryptoException("Key store exception", e);
        }

        // Runs only after the public key loaded without an exception, so a failure here means the
        // public key is set but the private key is not.
        try {
            // This is the exact inverse of the condition on the first branch, so both keys always
            // come from the same source.
            if (locationType != null && "keystore".equalsIgnoreCase(locationType)) {
                // the private key is stored in the keystore file
                privateKey = KeyReader.getPrivateKeyFromKeyStore(keystoreType, jceProvider, keystoreFile, keystorePassword, keyAlias, keyPassword);
            } else {
                // init from file
                privateKey = KeyReader.getPrivateKeyFromFile(privateKeyFilename, algorithmModePadding);
            }
        } catch (IOException e) {
            throw new CryptoException("Can't read private key", e);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Algorithm not available", e);
        } catch (InvalidKeySpecException e) {
            throw new CryptoException("Invalid key specification", e);
        } catch (NoSuchProviderException e) {
            throw new CryptoException("Nu such provider", e);
        } catch (KeyStoreException e) {
            throw new CryptoException("Key store exception", e);
        }
    }

    /**
     * Turns a missing key into a CryptoException carrying the given message, instead of letting
     * Cipher.init fail on null.
     */
    private static void checkKeyAvailable(Key key, String message) throws  CryptoException {
        if (key == null) {
            throw new CryptoException(message);            
        }
    }

    public boolean canEncrypt() {
        return true;
    }

    public byte[] encrypt(byte[] input) throws CryptoException {

        Cipher cipher = null;
        // Null or empty input is returned unchanged before the key check, so this path works even
        // when no public key is loaded.
        if (input == null || input.length == 0) {
            return input;
        }

        checkKeyAvailable(publicKey, "Encrypt needs a valid public key");
        try {
            // A new Cipher is made on each call, so no cipher state is shared between calls.
            cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // RSA encrypts in a single doFinal, so the input is limited by key size and padding.
            // For example, a 2048-bit key with PKCS#1 v1.5 padding takes at most 245 bytes. Longer
            // input raises IllegalBlockSizeException, wrapped below.
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException(e);
        } catch (InvalidKeyException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        } catch (NoSuchProviderException e) {
            throw new CryptoException(e);
        }
    }

    public String encryptAndBase64Encode(String input) throws CryptoException {
        String result = null;
        if (input == null || input.length() == 0) {
            return input;
        }

        try {
            // The charset name comes from CryptoSettings; decryptFromBase64Encoded must use the
            // same one, or non-ASCII text will not round-trip.
            byte[] bytes = input.getBytes(CryptoSettings.getCharset());
            result = Base64.encodeBytes(encrypt(bytes));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
        return result;
    }

    /**
     * With a provider name set, lookup is limited to that provider and fails with
     * NoSuchProviderException if it is not installed.
     */
    private Cipher getCipher() throws NoSuchProviderException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = null;
        if (jceProvider != null && jceProvider.length() > 0) {
            cipher = Cipher.getInstance(algorithmModePadding, jceProvider);
        } else {
            cipher = Cipher.getInstance(algorithmModePadding);
        }

        return cipher;
    }

    public byte[] decrypt(byte[] encrypted) throws CryptoException {
        Cipher cipher = null;

        // Null or empty input is returned unchanged, without needing a private key.
        if (encrypted == null || encrypted.length == 0) {
            return encrypted;
        }

        checkKeyAvailable(privateKey, "Decrypt needs a valid private key");
        try {
            cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Fails with BadPaddingException when the data was encrypted with a different key or
            // padding; that exception is wrapped below.
            return cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException(e);
        } catch (InvalidKeyException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        } catch (NoSuchProviderException e) {
            throw new CryptoException(e);
        }
    }
    /**
     * Reverses encryptAndBase64Encode: first Base64 decode, then RSA decrypt, then build a string
     * with the configured charset.
     */
    public String decryptFromBase64Encoded(String encrypted) throws CryptoException {
        String result = null;
        if (encrypted == null || encrypted.length() == 0) {
            return encrypted;
        }

        try {
            // decode with the same charset used for encryption
            result = new String(decrypt(Base64.decode(encrypted)), CryptoSettings.getCharset());
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        } catch (IOException e) {
            throw new CryptoException(e);
        }

        return result;
    }

    /**
     * Gives the same output as encryptAndBase64Encode, with no serialization wrapper.
     */
    public String encryptAndBase64EncodeForDB(String input) throws CryptoException {
        return encryptAndBase64Encode(input);
    }

    /**
     * Accepts only values made by encryptAndBase64EncodeForDB of this class, because it expects
     * plain Base64 of the RSA ciphertext.
     */
    public String decryptFromBase64EncodedForDB(String encrypted) throws CryptoException {
        return decryptFromBase64Encoded(encrypted);
    }

}
