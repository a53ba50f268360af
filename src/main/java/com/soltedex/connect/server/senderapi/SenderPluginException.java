/*
 * Checked exception for sender plugins, declared by init; each constructor passes its message and
 * cause straight to Exception.
 */
package com.soltedex.connect.server.senderapi;

/**
 * Exception to be thrown by sender plugin
 */
public class SenderPluginException extends java.lang.Exception {

    public SenderPluginException() {
    }

    public SenderPluginException(String msg) {
        super(msg);
    }

    public SenderPluginException(Throwable cause)
    {
        super(cause);
    }
    
    public SenderPluginException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
