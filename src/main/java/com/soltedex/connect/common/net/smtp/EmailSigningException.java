package com.soltedex.connect.common.net.smtp;

/**
 * An exception in email signing.
 *
 */
public final class EmailSigningException
        extends Exception
{
    /**
     *  Creates a <code>EmailSigningException</code> for a message
     *
     *  @param  message     the text message for the exception
     */
    public EmailSigningException(String message)
    {
        // The message is stored with no underlying cause.
        super (message);
    }

    /**
     *  Creates a <code>EmailSigningException</code> for a message
     *
     *  @param  message     the text message for the exception
     *  @param  cause       the underlying exception
     */
    public EmailSigningException(String message, Exception cause)
    {
        // The cause is kept so its stack trace travels with this exception.
        super (message, cause);
    }


}
