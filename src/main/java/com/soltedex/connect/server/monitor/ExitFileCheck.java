/*
 * Lets the monitor process be shut down from outside by creating a file named MonitorExit in its
 * working directory. A timer posts a WorkItem that runs exitOnExitFileDetect by class and method
 * name after the configured delay. If the file is found, a MonitorBusy marker is renamed to
 * MonitorNotBusy first, and then the runtime exits.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.monitor.TimeToLookForExitFile;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;

import java.io.File;

/**
 *   Periodically checks to see whether special, named file exists in the
 *   current directory.  If file exists, process will exit.
 *
 *   File name is "MonitorExit"
 */
public class ExitFileCheck extends CRMObject
{
/*--------------------/ Construction /---------------------------------------*/

    private ExitFileCheck()
    {
    }

/*--------------------/ Public /---------------------------------------------*/

    public static void createExitFileCheckTimer()
    {
        WorkItem checkExitWork;
        java.lang.Object[] args;

        args = new java.lang.Object[0];
        // The method is named as a string and takes an empty argument array, so renaming
        // exitOnExitFileDetect breaks this timer.
        checkExitWork = new WorkItem(ExitFileCheck.class.getName(), "exitOnExitFileDetect", null, args);
        Timed.getInstance().postWork(TimeToLookForExitFile.getInstance().getMillis(), checkExitWork, true);
    }

    public static void exitOnExitFileDetect()
    {
        File        exitFile;
        String      msg;
        File        mbusy;
        File        mnotbusy;

        exitFile = new File("MonitorExit");

        if (exitFile.exists())
        {
        	mbusy = new File("MonitorBusy");
        	if(mbusy.exists())
        	{
        		mnotbusy = new File("MonitorNotBusy");
        		// Renaming the marker before exiting leaves the status file showing not busy once
        		// the process has stopped.
        		mbusy.renameTo(mnotbusy);
        	}        	
         	
            Debug.MO.println("exit file exists: exiting");
            // The exit message stays empty unless QA verbose output is enabled.
            msg = "";
            if (Debug.QA.verbose)
                msg = "Monitor: exit file exists: exiting";
            CRMRuntime.getInstance().exit(msg);
        }
    }
}
