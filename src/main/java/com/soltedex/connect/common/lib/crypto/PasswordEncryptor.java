package com.soltedex.connect.common.lib.crypto;

/**
 * Provides support for password encryption - encryption and decryption used only for password values,
 * with the encrypted form Base64 encoded.
 */
public interface PasswordEncryptor {
    /**
     * Output of encryptAndBase64Encode must be accepted by decryptFromBase64Encoded of the same
     * implementation.
     */
    public String encryptAndBase64Encode(String input) throws CryptoException;

    public String decryptFromBase64Encoded(String encrypted) throws CryptoException;
}
