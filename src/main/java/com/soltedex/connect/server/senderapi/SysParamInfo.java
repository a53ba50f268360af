/*
 * Reads the mail sender load factor system parameter as an int from the LoadFactor singleton on
 * each call.
 */
package com.soltedex.connect.server.senderapi;

import com.soltedex.connect.common.sysparam.composer.LoadFactor;

/**
 * Class to encapsulate system parameter info
 *
 */
public class SysParamInfo
{
    public SysParamInfo()
    {
    }
    
    public int getMailSenderLoadFactor()
    {
        return LoadFactor.getInstance().getInt();
    }    
}
