/*
 * Declares the character set used to encode and decode the filename part of URLs, held by the
 * charset-typed superclass in the internationalisation category; getInstance returns the object
 * Config holds under its name.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.CharsetSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UrlFilenameEncodingCharset extends CharsetSysParam {
    private static String name = "HT.UrlFilenameEncodingCharset";

    private static String help = "Character set to use for for encoding/decoding "
            + "the filename part of URLs. (Default should be UTF-8, do not change this unless absolutely necessary.)";

    /**
     * UTF-8 by default; the help text warns against changing it.
     */
    private static String defaultValue = "UTF-8";

    public UrlFilenameEncodingCharset( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_I18N);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("URL filename encoding charset");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of Filename encoding charset
     **/
    public static UrlFilenameEncodingCharset getInstance( ) {
        return (UrlFilenameEncodingCharset) Config.getParam(getName());
    }
}
