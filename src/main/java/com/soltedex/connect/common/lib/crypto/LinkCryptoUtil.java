package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.lib.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * A utility class to support encryption/decryption of
 * query strings. In addition to utilizing the {@link CryptoProvider}
 * services, a {@link Base64} encoder is used to encode the result.
 *
 */
public class LinkCryptoUtil
{
    /**
     * Encrypts and Base-64 encodes the input
     * @param input the string to encrypt
     * @return encoded string or <code>input</code> if it could not be encoded
     */
    private static String encryptAndBase64Encode( String input )
    {
        try {
            // With the old provider, the encrypted string is also serialized as a Java String and
            // Base64 encoded. decodeToString removes that layer, so values only round-trip while
            // the same provider is active.
            if ( CryptoProviderFactory.getCryptoProvider() instanceof OldConnectCryptoProvider ) {
                return Base64.encodeObject( CryptoProviderFactory.getCryptoProvider().encryptAndBase64Encode( input ) );
            } else {
                return CryptoProviderFactory.getCryptoProvider().encryptAndBase64Encode(input);
            }
        } catch (CryptoException cryptoEx) {
            //shouldn't happen
        } catch (IOException ioEx) {
            // shouldn't happen
        }

        // On failure the plain input comes back unchanged, so the result alone does not show
        // whether it was secured.
        return input;
    }

    /**
     * Base-64 decodes then decrypts the input
     * @param encrypted the input to decrypt
     * @return the decrypted string
     * @throws CryptoException
     */
    private static String decryptFromBase64Encoded(String encrypted) throws CryptoException 
    {
        if ( CryptoProviderFactory.getCryptoProvider() instanceof OldConnectCryptoProvider ) {
            try {
                return CryptoProviderFactory.getCryptoProvider().decryptFromBase64Encoded( decodeToString( encrypted ) );
            } catch (IOException ex) {
                //shouldn't happen                
            } catch ( ClassNotFoundException ex) {
                //shouldn't happen                    
            }
            // Decoding failures return the input as is. A CryptoException from the provider still
            // reaches the caller.
            return encrypted;
        } else {
            return CryptoProviderFactory.getCryptoProvider().decryptFromBase64Encoded( encrypted );
        }
    }

    /**
     * Base-64 decodes a serialized string, reading no object other than a string
     * @param encoded the Base-64 encoded serialized string
     * @return the string
     */
    private static String decodeToString( String encoded ) throws IOException, ClassNotFoundException
    {
        // Serialized Strings need no class lookup, so they read normally. Every other object is
        // rejected by resolveClass or resolveProxyClass before its class is loaded.
        ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( Base64.decode( encoded ) ) ) {
            protected Class resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
                throw new InvalidClassException( desc.getName(), "Unexpected class in encoded value" );
            }

            protected Class resolveProxyClass( String[] interfaces ) throws IOException, ClassNotFoundException {
                throw new InvalidClassException( "Unexpected proxy class in encoded value" );
            }
        };
        try {
            return (String) in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Secures the input string by encrypting and Base-64 encoding it.
     * @param qs the string to be secured
     * @return an encoded string
     */

    public static String secure( String qs )
    {
        return encryptAndBase64Encode( qs );
    }

    /**
     * Inverse of {@link #secure}
     * @param qs the string to unsecure
     * @return the original string before it was secured, keeping a leading '/' and a trailing '.',
     *         or the input itself if it cannot be decrypted
     */
    public static String unsecure( String qs )
    {
        String prefix = "";
        String sufix = "";

        String decodedQs = qs;

        try
        {
            // qs must not be null. At most one leading '/' and one trailing '.' are set aside,
            // e.g. "/abc." decodes "abc" and returns "/" + plain + ".".
            if ( qs.indexOf('/') == 0)
            {
                prefix += '/';
                decodedQs = decodedQs.substring(1);
            }

            if (decodedQs.endsWith("."))
            {
                sufix = ".";
                decodedQs = decodedQs.substring(0, decodedQs.length() - 1);
            }

            decodedQs = decryptFromBase64Encoded( decodedQs );
        }
        catch ( CryptoException e )
        {
            // After a decryption error the original qs, with prefix and suffix, is returned.
            decodedQs = null;
        }

        if ( decodedQs != null )
        {
            return prefix + decodedQs + sufix;
        } else
        {
            return qs;
        }
    }

}
