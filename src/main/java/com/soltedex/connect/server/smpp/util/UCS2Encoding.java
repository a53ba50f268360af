/*
 * Alphabet encoding for data coding value 8 whose constructor binds the UCS-2 charset, propagating
 * UnsupportedEncodingException if it is unavailable; getEncodingLength reports 16.
 */
package com.soltedex.connect.server.smpp.util;

import java.io.UnsupportedEncodingException;

public class UCS2Encoding extends ie.omk.smpp.util.AlphabetEncoding {

    private static final String ENCODING = "ISO-10646-UCS-2";

    public static final int DCS = 8;

    private static final String ENCODING_NAME = "ISO-10646-UCS-2";

    public UCS2Encoding() throws UnsupportedEncodingException {
        super(DCS);
        setCharset(ENCODING);
    }

    @Override
    public int getEncodingLength() {
        return 16;
    }
}
