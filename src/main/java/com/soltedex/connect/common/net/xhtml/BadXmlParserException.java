package com.soltedex.connect.common.net.xhtml;

/**
 * Exception indicating a problem with the XML parser specified.
 */
public class BadXmlParserException
        extends Exception
{
    /**
     * Class constructor.
     *
     * @param  e    reason for exception
     */
    public BadXmlParserException (Exception e)
    {
        // The message becomes the wrapped exception's toString().
        super (e);
    }

}
