/*
 * Checked exception with no state of its own; each constructor hands its message, cause or both
 * straight to Exception.
 */
package com.soltedex.connect.common.content;

public final class DecryptAttachmentException extends java.lang.Exception 
{
    /*
     * Constructor
     */
    public DecryptAttachmentException() {}


    /**
     * Constructor
     */
    public DecryptAttachmentException( String msg )
    {
        super(msg);
    }

    public DecryptAttachmentException( String msg, Throwable t )
    {
        super(msg,t);
    }

    public DecryptAttachmentException(Throwable t)
    {
        super(t);
    }

}
