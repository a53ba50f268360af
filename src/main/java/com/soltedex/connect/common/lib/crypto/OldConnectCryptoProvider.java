/*
 * Implements CryptoProvider by handing every operation to the static Password.encrypt and
 * Password.decrypt methods. The byte-array methods pass their data through UTF-8 strings. The
 * plain string methods return the Password result unchanged. The ForDB methods also wrap that
 * result as a serialized Java object in Base64, and read it back with an object stream that fails
 * on any class descriptor.
 */
package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.Base64;
import com.soltedex.connect.common.lib.Password;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * This class provides password encryption in the old Connect style, through the static encrypt/decrypt methods
 * in class <code>Password</code>
 *
 * @see com.soltedex.connect.common.lib.Password
 */
public class OldConnectCryptoProvider implements CryptoProvider {
    /**
     * No properties are read here, so configuration has no effect on this provider.
     */
    public void init(Properties properties) throws CryptoException {
        // provider properties not used by this implementation
    }

    public boolean canEncrypt() {
        return true;
    }

    /**
     * The input is decoded as UTF-8 and the encrypted string re-encoded as UTF-8, so the input
     * bytes must be valid UTF-8 text to survive the round trip.
     */
    public byte[] encrypt(byte[] input) throws CryptoException {
        try {
            String toEncrypt=null;

            toEncrypt = new String(input, "UTF-8");
            String encrypted = Password.encrypt(toEncrypt);
            return encrypted.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException("Can't convert byte array to string", e);
        }
    }

    /**
     * Returns the Password.encrypt result unchanged; unlike encryptAndBase64EncodeForDB, no
     * serialization or extra Base64 layer is added here.
     */
    public String encryptAndBase64Encode(String input) throws CryptoException {
        return Password.encrypt(input);
    }

    public byte[] decrypt(byte[] encrypted) throws CryptoException {
        String toDecrypt=null;
        try {
            toDecrypt = new String(encrypted, "UTF-8");
            String decrypted = Password.decrypt(toDecrypt);
            return decrypted.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException("Can't convert byte array to string", e);
        }
    }

    public String decryptFromBase64Encoded(String encrypted) throws CryptoException {
        return Password.decrypt(encrypted);
    }

    /**
     * Stores the encrypted string as a Base64-encoded serialized String object;
     * decryptFromBase64EncodedForDB reverses exactly this two-step wrapping.
     */
    public String encryptAndBase64EncodeForDB(String input) throws CryptoException {
        String result = null;
        try {
            result = Base64.encodeObject(Password.encrypt(input));
        } catch (java.io.IOException e) {
            throw new CryptoException(e);            
        }

        return result;
    }


    public String decryptFromBase64EncodedForDB(String encrypted) throws CryptoException {
        String result = null;
        // Null or empty input is returned as it is, with no decoding attempted.
        if (encrypted == null || encrypted.length() == 0) {
            result = encrypted;
        } else {
            try {
                result = new String(Password.decrypt(decodeToString(encrypted)));
            } catch (UnsupportedEncodingException e) {
                throw new CryptoException(e); 
            } catch (java.io.IOException e) {
                throw new CryptoException(e);
            } catch (ClassNotFoundException e) {
                throw new CryptoException(e);
            }
        }
        return result;
        }

    private static String decodeToString(String encoded) throws IOException, ClassNotFoundException {
        // Every class descriptor is rejected. Java serialization writes a String as a string
        // record that needs no class resolution, so a serialized String still reads. Any other
        // object fails with InvalidClassException, which the caller wraps in CryptoException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded))) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "Unexpected class in encoded value");
            }

            protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in encoded value");
            }
        };
        try {
            return (String) in.readObject();
        } finally {
            // Closing in finally releases the stream even when readObject or the cast throws.
            in.close();
        }
    }
}
