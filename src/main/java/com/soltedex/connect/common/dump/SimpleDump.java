package com.soltedex.connect.common.dump;

import com.solritra.common.dump.Dump;

/**
 * A dump that carries only a fixed text line.
 */
public class SimpleDump extends Dump
{
    private String message;

    public SimpleDump(String message) { this.message = message; }

    public String getText() { return message; }
}
