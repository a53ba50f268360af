/*
 * Launches, watches and restarts the VM processes of the local node. launchVM starts a VM as an
 * operating-system process and records it in vprocess with a timestamp. Heartbeats received by the
 * "Monitor" service handler refresh that timestamp. A background thread, started by the
 * singleton's constructor, periodically checks every recorded process and kills those whose
 * heartbeats have lapsed. killVM destroys a process and drops it from vprocess; when the VM is set
 * for automatic deployment it also schedules launchVM again through a timed work item, and a
 * failed kill is retried through further timed work items. Every access to vprocess happens while
 * synchronized on it, so the checker, the heartbeat handler and launch or kill calls never
 * interleave.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.config.NodeVMConfig;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.ProgressMonitor;
import com.soltedex.connect.common.sysparam.monitor.TimeForVMHeartbeat;
import com.soltedex.connect.common.sysparam.monitor.TimeToMarkVMDead;
import com.soltedex.connect.common.sysparam.monitor.TimeToRelaunchVM;
import com.soltedex.connect.common.sysparam.monitor.TimeToWaitForVMToDie;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.io.File;
import java.io.IOException;

public class CRMProcessManager extends CRMObject {

    /**
     * The constructor is private so only the static instance exists. Building that instance starts
     * the checker thread, so checking begins when the class is first initialized, whether or not
     * initialize() has yet registered the heartbeat handler.
     */
    private CRMProcessManager() {
        Thread t = new Thread("CRMProcessManager") {

            public void run() {
                // get update/kill intervals from the TimeToXXX objects; we'll
                // also call them directly so that even if someone messes with
                // them, they'll take effect pretty quickly
                updateInterval = TimeForVMHeartbeat.getInstance().getMillis();
                killInterval = TimeToMarkVMDead.getInstance().getMillis();
                // The first check waits one heartbeat interval plus the dead threshold, e.g. 10000
                // + 30000 = 40000 ms, before any VM can be judged.
                try {
                    // sleep long enough that the heartbeats can actually happen
                    sleep( updateInterval + killInterval );
                } catch( InterruptedException exI ) {}
                
                // The intervals are re-read after the initial sleep, so a value changed during
                // that wait is used for the progress-monitor registration below.
                updateInterval = TimeForVMHeartbeat.getInstance().getMillis();
                killInterval = TimeToMarkVMDead.getInstance().getMillis();
                
                ProgressMonitor progressMonitor = ProgressMonitor.getInstance();
                // Registers this thread with the progress monitor, using the kill interval as its
                // expected update period. The loop reports after every cycle and re-sets that
                // period each time the interval is re-read.
                progressMonitor.add( this, killInterval );
                
                // Runs for the life of the process. Interruptions of the sleep are caught and
                // ignored, so interrupt() does not end the loop.
                while( true ) {
                    synchronized( vprocess ) {
                        // check while holding the lock so that heartbeats
                        // are not applied in the middle of the check
                        checkVMs();
                    }
                    try {
                        sleep( updateInterval );
                    } catch( InterruptedException exI ) {}

                    // report progress to the progress monitor
                    progressMonitor.update( this );
                    // re-read the intervals in case they have changed
                    updateInterval = TimeForVMHeartbeat.getInstance().getMillis();
                    killInterval = TimeToMarkVMDead.getInstance().getMillis();
                    progressMonitor.setUpdateInterval( this, killInterval );
                }
            }

            // Uses the time since each process's last heartbeat, or since its launch while it is
            // still new, to decide whether to log it as late or kill it. With updateInterval 10000
            // and killInterval 30000, a new VM is logged as late after 60000 ms and killed after
            // 70000 ms. An established VM is logged as late after 20000 ms and killed after 30000
            // ms.
            private void checkVMs() {
                long now = System.currentTimeMillis();
                // Dead items are collected first and killed only after the scan, because killVM
                // removes entries from vprocess and would shift the indexes being walked.
                VArray dead = new VArray();
                for( int i= vprocess.size()-1; i>=0; i-- ) {
                    ProcessItem next = (ProcessItem)vprocess.elementAt( i );
                    if( next.isNew ) {
                        // A new VM gets twice the kill interval plus one heartbeat interval before
                        // it is killed; this is the longer grace period that isNew grants.
                        if( now - next.timestamp > 2*killInterval + updateInterval ) {
                            if( Debug.MOV.isEnabled() ) {
                                Debug.MOV.println(
                                    "new vm " + next.vmid + 
                                    " missed " + ((now - next.timestamp)/updateInterval) +
                                    " heartbeats; killing");
                            }
                            dead.addElement( next );
                        } else if( now - next.timestamp > 2*killInterval ) {
                            if( Debug.MOV.isEnabled() ) {
                                Debug.MOV.println(
                                    "new vm " + next.vmid + 
                                    " missed " + ((now - next.timestamp)/updateInterval) +
                                    " heartbeats");
                            }
                        }
                    } else if( now - next.timestamp > killInterval ) {
                        if( Debug.MOV.isEnabled() ) {
                            Debug.MOV.println(
                                "vm " + next.vmid + 
                                " missed " + ((now - next.timestamp)/updateInterval) +
                                " heartbeats; killing");
                        }
                        dead.addElement( next );
                    } else if( now - next.timestamp > killInterval - updateInterval ) {
                        if( Debug.MOV.isEnabled() ) {
                            Debug.MOV.println(
                                "vm " + next.vmid + 
                                " missed " + ((now - next.timestamp)/updateInterval) +
                                " heartbeats");
                        }
                    }
                }
                
                // This runs while the caller still holds the vprocess lock. killVM synchronizes on
                // the same object, which Java allows because monitors are reentrant. Each kill
                // goes through the one-argument killVM, so nothing happens unless VM startup is
                // enabled.
                for( int i= dead.size()-1; i>=0; i-- ) {
                    killVM( new Integer( ((ProcessItem)dead.elementAt( i )).vmid ) );
                }
            }
        };
        t.start();
    }

    
    /**
     * Registers the handler for the "Monitor" service. Timestamps are refreshed only after this
     * has run, so without it every tracked VM would be killed once its grace period ran out.
     */
    public void initialize() {
        CRMServices.startProviding(
            CRMServices.createService( "Monitor" ),
            new ServiceHandler() {
                public void handle(ServiceRequest request) {
                    // Every request delivered to this service is cast to NewHeartbeat; a request
                    // of any other type fails the cast with ClassCastException.
                    NewHeartbeat heartbeat = (NewHeartbeat)request;
                    int vmid = heartbeat.getVMId();
                    Debug.MOV.println("Received heartbeat from VM = "+Integer.toString(vmid));
                    Monitor.incrementHeartbeatsProcessed();
                    // Walks backward and updates the entry nearest the end of vprocess with this
                    // vmid, whatever its node name. A heartbeat for a vmid that is not tracked is
                    // still counted above but changes nothing.
                    synchronized( vprocess ) {
                        for( int i= vprocess.size()-1; i>=0; i-- ) {
                            CRMProcessManager.ProcessItem next = (CRMProcessManager.ProcessItem)vprocess.elementAt( i );
                            if( next.vmid == vmid ) {
                                // we found it, now update the timestamp and
                                // it is no longer new (we've already confirmed
                                // this from its arrival)
                                next.timestamp = System.currentTimeMillis();
                                next.isNew = false;
                                break;
                            }
                        }
                    }
                }
        } );
    }
    

    /**
     * Bookkeeping for one launched VM process. Its timestamp and isNew are changed only while the
     * vprocess lock is held.
     */
    class ProcessItem {

        String              nodeName;
        int                 vmid;
        Process             process;
        long                timestamp;
        // cleared on the first heartbeat from the process; until then the
        // process gets a longer grace period
        boolean             isNew = true;

        ProcessItem( String nodeName, int vmid, Process p ) {
            this.nodeName = nodeName;
            this.vmid = vmid;
            this.process = p;
            // The launch time serves as the first timestamp, so a new VM's grace period counts
            // from the moment it was started.
            this.timestamp = System.currentTimeMillis();
        }
        
        /**
         * Prints vmid 1 as "Monitor" and any other vmid as its number, e.g. (node=n1,vm 3).
         */
        public String toString() {
            return 
                "(node=" + nodeName + "," + 
                (vmid == 1 ? "Monitor" : "vm " + vmid) +
                ")";
        }
    }

    // how often we check for dead VMs and how long to wait before assuming they're dead
    private long updateInterval, killInterval;

    /**
     * Holds the tracked processes, which are looked up by vmid and node name. The list also serves
     * as the lock that guards every access to it.
     */
    private VArray      vprocess = new VArray();

    // the CRMProcessManager is a singleton
    private static CRMProcessManager instance = new CRMProcessManager();

    public static CRMProcessManager getInstance() {
        return instance;
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process has not terminated,
     * so a normal return means the process has exited.
     */
    private boolean isAlive( ProcessItem pi ) {
        try {
            pi.process.exitValue();
        } catch( IllegalThreadStateException ex ) {
            // we got this exception, so it's still running
            return true;
        }

        // we didn't get that exception, so the process is dead
        return false;
    }
    
    /**
     *  This method return whether AutoDeploy is set to true for the particular
     *  VM
     */

    public final boolean shouldLaunchVM( int vmid ) 
    {
    	// The node's configuration for this vmid decides both the first launch and every relaunch
    	// after a kill.
    	NodeVMConfig nvm = NodeVMConfig.lookupNodeVM( NodeVM.getInstance().getNodeId(), vmid ); 
    	return nvm.isDeployAuto();
    }  
    
    /**
     * Cause the VM with the given id to start up on the local node.
     */
    public final void launchVM( Integer vmidObject ) {
        // When server configuration disables VM startup, launching silently does nothing.
        if( !ServerConfig.fEnableVMStartup ) {
            return;
        }

        String localNodeName = NodeVM.getInstance().getNodeName();
        int vmid = vmidObject.intValue();

        synchronized( vprocess ) {
            // Requires that no process for this node and vmid is already tracked, which keeps
            // vmids unique per node in vprocess.
            Debug.kcassert( lookupProcess( localNodeName, vmid ) == null );

           
            if( !shouldLaunchVM( vmid ) ) {
                return;
            }

            if( Debug.MO.isEnabled() ) {
                Debug.MO.println( "Starting vm " + vmid );
            }

            Process p = null;            

            // When os.name, compared ignoring case, is Solaris, SunOS, Linux or AIX, the shell
            // script is run. Any other OS name takes the command line built from the env
            // properties.
            String osName = System.getProperty( "os.name" );
            if( osName.equalsIgnoreCase("Solaris")
                || osName.equalsIgnoreCase("SunOS")
                || osName.equalsIgnoreCase("Linux")
                || osName.equalsIgnoreCase("AIX")) 
            {
                p = launchVMonUnix( vmid, localNodeName );
            } 
            else {
                p = launchVMonNT( vmid, localNodeName );
            }

            // A failed launch returns null and is not recorded, so nothing will watch or relaunch
            // that VM.
            if( p != null ) {
                vprocess.addElement( new ProcessItem( localNodeName, vmid, p ) );
            }
        }
    }

    /**************************************************************************
     * Cause the VM with the given id on the local node to die.
     */
    public final void killVM( Integer vmidObject ) {
        if( !ServerConfig.fEnableVMStartup ) {
            return;
        }

        // Starts the attempt counter at 0 for the retry logic in the two-argument form.
        killVM( vmidObject, new Integer(0) );
    }

    /**
     * Runs either directly or from a posted work item, and attempts counts the failed destroys so
     * far. Starting from 0, a VM that never dies gets 11 destroy calls (attempts 0 to 10), spaced
     * by TimeToWaitForVMToDie, before the node gives up and exits.
     */
    public final void killVM( Integer vmidObject, Integer tries ) {

        int vmid = vmidObject.intValue();
        int attempts = tries.intValue();

        Debug.kcassert( vmid < 100 );

        final int maxAttemptsToKillVM = 10;

        String localNodeName = NodeVM.getInstance().getNodeName();

        if( Debug.MOV.isEnabled() ) {
            Debug.MOV.println( "killing vm " + vmid );
        }

        // Only an entry for the local node is considered; if none matches, nothing is killed or
        // relaunched.
        synchronized( vprocess ) {
            ProcessItem pi = lookupProcess( localNodeName, vmid );
            if( pi != null ) {
                // A process that has already exited is removed and then handled the same way as a
                // successful kill.
                if( !isAlive( pi ) ) {
                    if( Debug.MOV.isEnabled() ) {
                        Debug.MOV.println("vm " + vmid + " was already dead");
                    }

                    vprocess.removeElement( pi );
                    
                    if( !shouldLaunchVM( vmid ) ) {
                    	return;
                    }

                    // the process was already dead, so spawn a WorkItem to
                    // relaunch the VM later
                    Object[] args = { vmidObject };
                    // The work item names launchVM on this instance with the same vmid. It is
                    // posted to Timed to run after the TimeToRelaunchVM delay rather than at once.
                    WorkItem wi = new WorkItem(
                                      "com.soltedex.connect.server.monitor.CRMProcessManager",
                                      "launchVM",
                                      this, args);
                    Timed.getInstance().postWork(
                        TimeToRelaunchVM.getInstance().getMillis(), wi, false);
                    return;

                } else if( killProcess( pi ) ) {
                    // we were able to kill the process, log and cleanup
                    if( Debug.MO.isEnabled() ) {
                        Debug.MO.println( "killed vm " + vmid );
                    }

                    // The entry is removed before any relaunch is scheduled, which keeps
                    // launchVM's assertion that no entry exists for this vmid.
                    vprocess.removeElement( pi );
                    
                    if( !shouldLaunchVM( vmid ) ) {
                    	return;
                    }                    

                    // the process is dead now, so spawn a WorkItem to
                    // relaunch the VM later
                    Object[] args = { vmidObject };
                    WorkItem wi = new WorkItem(
                            "com.soltedex.connect.server.monitor.CRMProcessManager",
                            "launchVM",
                            this, args);
                    Timed.getInstance().postWork(
                        TimeToRelaunchVM.getInstance().getMillis(), wi, false);
                    return;
                } else {
                    // the kill failed, try again later if it hasn't failed
                    // too many times
                    if( attempts != maxAttemptsToKillVM ) {
                        // Reschedules the two-argument killVM with the counter increased by one,
                        // after the TimeToWaitForVMToDie delay.
                        Object[] args = {
                            vmidObject,
                            new Integer(++attempts) };
                        WorkItem wi = new WorkItem(
                            "com.soltedex.connect.server.monitor.CRMProcessManager",
                            "killVM",
                            this, args );
                        Timed.getInstance().postWork(
                            TimeToWaitForVMToDie.getInstance().getMillis(), wi,
                            false );
                        return;
                    } else {
                        //
                        // PANIC!!!!!  We still couldn't kill the VM after all
                        // those tries.
                        //
                        new CRMError(
                            12,
                                "unable to kill vm " + vmid ).escalate();

                        // try to take it out with us!
                        CRMRuntime.getInstance().exit(
                            "unable to kill vm " + vmid );
                    }
                }
            }
            // Logged when no tracked process matches this node and vmid.
            if( Debug.MOV.isEnabled() ) {
                Debug.MOV.println("process not found for vm " + vmid);
            }
        }
    }

    ///////////////////////////////////////////
    // STATIC METHODS
    ///////////////////////////////////////////


    private static final Process launchVMonUnix( int vmid, String localNodeName ) {
    	// The script path and the vmid are passed as separate array elements, so the script
    	// receives the vmid as its first parameter.
    	String vmidString = "" + vmid;
    	// The path is resolved against the working directory; if it cannot be resolved,
    	// getScriptPath escalates and returns null.
    	String vmCmd = getScriptPath( "./scripts/runvm.sh" );
    
    	String[] cmd = new String[] { vmCmd, vmidString };
    	return createProcess( cmd );
    }
    
    /**
     * Cached after the first lookup, so edits to the env file take effect only when this JVM
     * restarts.
     */
    private static CRMProperties crmenv = null;
    /**
     * Uses the first existing file among crm.env and robust/crm.nt.env. Otherwise it falls back to
     * dev/crm.nt.env without checking that this file exists.
     */
    private static final CRMProperties getCrmEnvOnNT() {
        if( crmenv != null ) {
            return crmenv;
        }
        String filename = "crm.env";
        File crmenvFile = new File(filename);
        if(crmenvFile.exists()) {
            crmenv = new CRMProperties(filename);
            return crmenv;
        }
        
        filename = "robust/crm.nt.env";
        crmenvFile = new File(filename);
        if(crmenvFile.exists()) {
            crmenv = new CRMProperties(filename);
            return crmenv;
        }
        
        filename = "dev/crm.nt.env";
        crmenv = new CRMProperties(filename);
        return crmenv;
    }

    /**
     * Builds one command string in this order: the java executable, the general options, the
     * per-VM options, the debug options, the extra options, the node-name system property, this
     * JVM's classpath, the server main class, -vmid with its value, and -disableConsoleOutput.
     */
    private static final Process launchVMonNT( int vmid, String localNodeName ) {
        CRMProperties prop = getCrmEnvOnNT();
        String vmidString = "" + vmid;
        // The child gets the same classpath as this JVM, wrapped in double quotes.
        String classPath = "\"" + System.getProperty("java.class.path") + "\"";
        String javaOptions = prop.getProperty( "JAVAOPTIONS" );

        // Add in virtual machine specific java options
        String javaOptions2 = prop.getProperty( "JAVAOPTIONS_VM" + vmid );
        // A VM with no JAVAOPTIONS_VM<vmid> entry, such as JAVAOPTIONS_VM3, gets an empty string
        // in the command rather than "null".
        if( javaOptions2 == null ) {
            javaOptions2 = "";
        }

        String javaDebug = prop.getProperty( "JAVA_DEBUG", "" );
        if( javaDebug != null ) {
            int ndx = javaDebug.indexOf("address=");
            // The port is shifted by vmid-1 only when "address=" appears after the first
            // character. With address=8000, vm 1 keeps 8000 and vm 3 gets 8002, so VMs on one node
            // get distinct debug ports.
            if( ndx > 0 ) {
                // give each VM its own debug port
                javaDebug = addToAddress( javaDebug, vmid-1 );
            }
        }

        String javaOptionsCRM = prop.getProperty( "JAVAOPTIONSCRM", "" );

        String javaHome = prop.getProperty( "JAVAHOME" );
        String javaExe = prop.getProperty( "JAVAEXE" ); 

        final StringBuffer cmd = new StringBuffer( getJavaPath( javaHome, javaExe ) )
            .append( ' ' )      // space so JVM will parse the command line
            .append( javaOptions )
            .append( ' ' )
            .append( javaOptions2 )
            .append( ' ' )
            .append( javaDebug )
            .append( ' ' )
            .append( javaOptionsCRM )
            .append( ' ' )
            .append( "-Dcom.kana.connect.NodeName=" )
            .append( localNodeName )
            .append( ' ' )
            .append( "-classpath" )
            .append( ' ' )
            .append( classPath )
            .append( ' ' )
            .append( "com.soltedex.connect.server.CRM" )
            .append( ' ' )
            .append( "-vmid" )
            .append( ' ' )
            .append( vmidString )
            .append( ' ' )
	        .append( "-disableConsoleOutput" );
        return createProcess( cmd.toString() );
    }

    /**
     * Returns the canonical absolute path of the script. If the path cannot be resolved, it
     * escalates a critical error and returns null.
     */
    public static final String getScriptPath(String launchScript) {
        try{
            return new File(launchScript).getCanonicalPath();
        } catch(IOException ex) {
            Errors.escalateCritical(ex, "Cannot find Monitor launch script " + launchScript );
        }
        return null;
    }

    /**
     * Joins JAVAHOME and JAVAEXE as <home>/bin/<exe>, e.g. /opt/java and java give
     * /opt/java/bin/java, then canonicalizes the result. On IOException it escalates and returns
     * null.
     */
    public static final String getJavaPath(String javaHome, String javaExe) {
        String javaCmd = javaHome + "/bin/" + javaExe;
        File javaCmdFile = new File(javaCmd);
        try {
            return javaCmdFile.getCanonicalPath();
        } catch(IOException ex) {
            Errors.escalateCritical(ex, "Cannot find Java executable " + javaCmdFile);
        }
        return null;
    }

    /**
     * Adds toAdd to the first number after "address=", skipping any whitespace before it; text
     * without "address=" is returned unchanged. A non-digit after the whitespace throws
     * IllegalArgumentException. A digit run too long for an int makes parseInt fail, and then the
     * original string is returned.
     */
    private static String addToAddress(String str, int toAdd){
        int first = str.indexOf("address=");
        if(first != -1) {
            // 8 is the length of "address=".
            first += 8;
            while(Character.isWhitespace(str.charAt(first)))
                first++;
            if(!Character.isDigit(str.charAt(first)))
                throw new IllegalArgumentException("Expected a number after 'addess=' in the command line");
            
            StringBuffer port = new StringBuffer();
            int second = first;
            while( second < str.length() && Character.isDigit(str.charAt(second)))
                port.append(str.charAt(second++));
            try {
                // Splices the new port in place of the old digits, e.g. "address=8000,server=y"
                // with toAdd 2 becomes "address=8002,server=y".
                int result = Integer.parseInt(port.toString()) + toAdd;
                return str.substring(0, first) + result + str.substring(second);
            } catch(NumberFormatException NFex) {
                return str;
            }
        } else
            return str;
    }

    /**
     * The array form passes each element as one argument, so paths containing spaces need no
     * quoting. On IOException it escalates error 3021 and returns null, which launchVM treats as
     * no process.
     */
    private static final Process createProcess( String[] cmd )  {
        if( Debug.MO.isEnabled() ) {
            StringBuffer buf = new StringBuffer();
            for(int i=0; i<cmd.length; i++) {
                if(i>0) buf.append(" ");
                buf.append(cmd[i]);
            }
            Debug.MO.println("CreateProcess: " + buf.toString());
        }
        try {
            return Runtime.getRuntime().exec(cmd);
        } catch( IOException ex )  {
            new CRMError(
                3021,
                    ex ).escalate();
            if( Debug.MO.isEnabled() ) {
                Debug.MO.println( "CreateProcess: " + ex );
            }
            return null;
        }
    }

    /**
     * The string form is used by the NT path; Runtime.exec(String) splits the command on
     * whitespace into arguments. Its failure handling matches the array form.
     */
    private static final Process createProcess( String cmd )  {
        if( Debug.MO.isEnabled() ) {
            Debug.MO.println("CreateProcess: " + cmd);
        }
        try {
            return Runtime.getRuntime().exec(cmd);
        } catch( IOException ex )  {
            new CRMError(
                3021,
                    ex ).escalate();
            if( Debug.MO.isEnabled() ) {
                Debug.MO.println( "CreateProcess: " + ex );
            }
            return null;
        }
    }

    /**
     * destroy() only requests termination, and the exit status is checked at once without waiting.
     * A process that is still shutting down therefore counts as a failed kill and goes through
     * killVM's retry path.
     */
    private final boolean killProcess( ProcessItem pi ) {
        pi.process.destroy();
        return !isAlive( pi );
    }

    /**
     * A linear scan that returns the first entry whose vmid and node name both match, or null.
     */
    private ProcessItem lookupProcess( String nodeName, int vmid ) {
        for( int i= 0; i<vprocess.size(); i++ ) {
            ProcessItem pi = (ProcessItem)vprocess.elementAt( i );
            if( pi.vmid == vmid && pi.nodeName.equals( nodeName ) ) {
                return pi;
            }
        }
        return null;
    }
}
