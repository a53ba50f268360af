/*
 * Checked IOException subtype offering only no-argument and message constructors.
 */
package com.soltedex.connect.common.http;

import java.io.IOException;

public class InvalidHttpResponseException extends IOException
{
    public InvalidHttpResponseException()
    {
        super();
    }
    
    public InvalidHttpResponseException(String s)
    {
        super(s);
    }
}
