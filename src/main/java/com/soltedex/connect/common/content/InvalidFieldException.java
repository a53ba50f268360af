/*
 * Message-only checked exception that MacroField throws when a macro fails.
 */
package com.soltedex.connect.common.content;

public final class InvalidFieldException extends Exception
{
    /*
     * Constructor
     */
    public InvalidFieldException(String st)
    {
        super(st);
    }
}
