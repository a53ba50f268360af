/*
 * Maintains a file named MonitorBusy in the working directory from a timed work item. Each run
 * renames MonitorNotBusy to MonitorBusy, and if that rename fails it creates MonitorBusy itself,
 * retrying before it escalates an error. createBusyUpdateTimer posts the work to the Timed
 * scheduler.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.monitor.TimeToUpdateBusyFile;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;

import java.io.File;
import java.io.IOException;

public class MonitorBusyCheck extends CRMObject
{

    private MonitorBusyCheck()
    {}
    private static MonitorBusyCheck instance= null;

    public static synchronized MonitorBusyCheck getInstance()
    {
       if(instance == null)
           instance = new MonitorBusyCheck();
       return instance;
    }
    
    public void createBusyUpdateTimer()
    {
        Debug.MO.println("Start WorkItem update Busy");
        /** Create monitor busy check */
        Object[] args = {};
        // The work item calls updateBusyFile on this object by name with no arguments, so renaming
        // that method would break the timer.
        WorkItem busyUpdateWork = new WorkItem(this.getClass().getName(),
            "updateBusyFile",
            this, args);
        
        Timed.getInstance().postWork(
            TimeToUpdateBusyFile.getInstance().getMillis(),
            busyUpdateWork, true);
        
    }
    
    public synchronized void updateBusyFile()
    {
        final int MAX_FAIL = 5;        
        int failure = 0;
        File monitorBusy = new File("MonitorBusy");
        File monitorNotBusy = new File("MonitorNotBusy");
        
        // The rename succeeds only if MonitorNotBusy exists; both names are relative and resolve
        // against the working directory.
        if (monitorNotBusy.renameTo(monitorBusy))        
          return;
        
        /** Busy file is gone. Create it */
        while (true)
        {              
           try
           {   
               // An existing file makes createNewFile return false rather than throw, which also
               // ends the method. Failures 1 to 4 each wait 500 ms, and the fifth escalates, so
               // there are at most about 2 s of waiting in total.
               monitorBusy.createNewFile();
               return;  
           }
           catch (IOException ex)
           {
                failure++;
                if (failure < MAX_FAIL)
                    Util.sleepMs(500);
                else
                {
                   new CRMError(ErrorTypes.MONITOR_BUSY, "MonitorBusy", ex).
                        escalate();
                   break;
                } 
           } 
        } 
    
    }
}
