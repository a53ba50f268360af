/*
 * A serializable request made of a command name and an argument list. The constructors that build
 * the list themselves start with an empty list or wrap the given array. mainDoit uses the argument
 * count to work out how many dumps a "fetch" should return.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

import java.io.Serializable;

public class DumpRequest extends CRMObject implements Serializable
{
    private String command;
    private VArray vArgs;
    
    public DumpRequest(String command)
    {
        this(command, new VArray());
    }
    
    public DumpRequest(String command, Object[] args)
    {
        this(command, new VArray(args));
    }
    
    public DumpRequest(String command, VArray vArgs)
    {
        this.command = command;
        this.vArgs = vArgs;
    }
    
    public String getCommand() { return command; }
    
    public VArray getArgs() { return vArgs; }
    
    public String toString() { return command + ": args = " + vArgs; }
}
