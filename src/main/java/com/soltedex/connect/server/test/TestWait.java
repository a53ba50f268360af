package com.soltedex.connect.server.test;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.Debug;

/** Waits for number of seconds or minutes as specified 
 	in the script. Suspends the test progress for adding minor delays. */
public class TestWait extends CRMTest
{
	/** Passes the command line on to CRMTest. */
    public TestWait( String commandLine)
    {
        super(commandLine);
    }
    /** Parses "wait <value> <s,m>" and sleeps for that long; a malformed
    		command is only logged. */
    public TestResult loadData()
    {
        Debug.TE.println(commandLine);
        int msWait = -1;
        if(vArgs.size() == 3)
        {
            // A value that is missing or not a number gives -1, which is reported as a syntax
            // error below.
            msWait = Numbers.getInt((String)vArgs.elementAt(1),-1);
            // Only the first letter of the unit is checked, so "min" and "sec" both work. A count
            // of n in minutes is n*60000 ms, for example 2 m gives 120000. Very large counts
            // overflow int.
            if(((String)vArgs.elementAt(2)).trim().startsWith("m"))
                msWait = msWait*60*1000;
            else if(((String)vArgs.elementAt(2)).trim().startsWith("s"))
                msWait = msWait*1000;
            else
                msWait = -1;
        }

        if(msWait < 0)
            Debug.TE.println("Syntax error for wait: "+commandLine);
        else
            Util.sleepMs(msWait);

        // The result is Success even when the syntax was bad. Only the log shows the error.
        return TestResult.Success;
     }

    /** Always succeeds. */
    public TestResult checkResult()
    {
    		return TestResult.Success;
    }
}
