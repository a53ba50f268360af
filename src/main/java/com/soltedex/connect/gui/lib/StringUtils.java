/*
 * Keeps only the digits and '/' characters of a string, logging the input and output through
 * Debug.CE. For example, "12/ 3a" gives "12/3". A null argument throws NullPointerException when
 * its length is read.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.lib.Debug;

public class StringUtils {

    public static String removeInvalidChars(String string) {
        Debug.CE.println("string in " + string);
        StringBuffer stringBuff = new StringBuffer();
        char[] bChar = new char[string.length()];
        int count = 0;

        for (int i = 0; i < string.length(); i++) {
            // check for white space
            char c = string.charAt(i);
            // Character.isDigit also accepts non-ASCII Unicode digits, so those are kept too.
            if (
                    !Character.isWhitespace(c)
                    //allow only digits and slashes
                    && (Character.isDigit(c) || c == '/'))
                bChar[count++] = c;
        }
        stringBuff.append(bChar, 0, count);
        Debug.CE.println("stringOut  " + stringBuff.toString());
        return stringBuff.toString();
    }

}
