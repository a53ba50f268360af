/*
 * Scrambles strings or byte arrays by XORing each element with the character at the same position
 * in a repeating key. Because XOR undoes itself, encrypt and decrypt for strings share one
 * routine, and every byte-array entry point routes to encryptBytes.
 */
package com.soltedex.connect.common.lib;

public final class Password {
    private static final String cipher = "";
    /**
     * Computed once at class load; both loops use it as the modulus that wraps the key index.
     */
    private static int keyLength = cipher.length();

    public static String encrypt(String password) {
        return crypt(password);
    }
    
    public static String encrypt(byte[] password) {
        return encryptBytes(password);
    }

    public static String decrypt(String password) {
        return crypt(password);
    }
    
    public static String decrypt(byte[] password) {
        return encryptBytes(password);
    }
    
    public static String decryptBytes(byte[] password) {
    	return encryptBytes(password);
}

    // XOR each character with the repeating key
    private static String crypt(String input) {
        int length = input.length();
        StringBuffer result = new StringBuffer(length);
        
        for (int i = 0; i < length; i++) {
            char ch = input.charAt(i);
            // The key repeats: with a key of length 4, position 5 uses key character 1.
            int j = i % keyLength;
            char keyCh = cipher.charAt(j);
            char resultCh = (char) (ch ^ keyCh);
            result.append(resultCh);
        }
        
        return result.toString();
    }
    
    private static String encryptBytes(byte[] input) {
        int length = input.length;
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            byte ch = input[i];
            int j = i % keyLength;
            byte keyCh = (byte) cipher.charAt(j);
            // StringBuffer has no byte overload, so the XORed byte widens to int and is appended
            // as signed decimal digits, e.g. -3 becomes "-3", with no separator between values.
            result.append(encrypt(ch, keyCh));
        }        
        return result.toString();
    }
    private static byte encrypt(byte input, byte keyByte){
        return (byte) (input ^ keyByte);
    }
}
