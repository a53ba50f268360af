/*
 * Declares the character set used to encode and decode the parameter part of URLs; it is separate
 * from the filename charset, so the two parts of a URL can use different encodings.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.CharsetSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UrlParameterEncodingCharset extends CharsetSysParam {
    private static String name = "HT.UrlParameterEncodingCharset";

    private static String help = "Character set to use for for encoding/decoding "
            + "the parameter part of URLs.";

    /**
     * ISO-8859-1 by default, unlike the UTF-8 default of the filename charset, and flagged as
     * sometimes modified.
     */
    private static String defaultValue = "ISO-8859-1";

    public UrlParameterEncodingCharset( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_I18N);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);
        setLabel("URL parameter encoding charset");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     *  Return instance of Parameter encoding charset
     **/
    public static UrlParameterEncodingCharset getInstance( ) {
        return (UrlParameterEncodingCharset) Config.getParam(getName());
    }
}
