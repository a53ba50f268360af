/*
 * Collects the dumps produced for one request. The list starts empty, so getDumps is non-null even
 * when nothing was added; the ignore flag is set only by the constructor.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.VArray;

import java.io.Serializable;

public class DumpResponse implements Serializable
{
    private VArray vDumps = new VArray();
    private boolean isIgnored;
    
    public DumpResponse()
    {
        this.isIgnored = false;
    }

    public DumpResponse(boolean ignore)
    {
        this.isIgnored = ignore;
    }
    
    public VArray getDumps() { return vDumps; }
    
    public void addDump(Dump dump) { vDumps.addElement(dump); }

	public boolean getIgnored()
	{
		return isIgnored;
	}

}
