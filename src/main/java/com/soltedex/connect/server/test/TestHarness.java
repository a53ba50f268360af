package com.soltedex.connect.server.test;

import com.solritra.common.dump.Dump;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.List;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.service.CRMComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Hashtable;


// This class is responsible for executing test scripts.
// Control flow for tests is determined by one or more control scripts.
public class TestHarness extends CRMComponent
{
    /**
     * Set by the constructor; incrementTestStarted dereferences it, so it may only be called after
     * a TestHarness has been constructed.
     */
    private static TestHarness instance = null ;
    /**
     * Directory of the control file, used to resolve relative script names; a non-null value also
     * marks setup as already done.
     */
    private static String logDir = null;

    private static final String [] dumpListHeaders = {
        "Test", "Seq", "Status", "Progress", "Time (sec)"
        };

    /**
     * Rows are the CRMTest objects passed to addTest and removeTest, shown under dumpListHeaders
     * by getTestListDump.
     */
    private static List listTestStatus = new List(dumpListHeaders);

    /**
     * Lines read from the control file
     */
    private static VArray commands = new VArray();

    /**
     * Incremented by every TestHarnessThread constructor and decremented when that thread's
     * execute finishes.
     */
    private static int noOfThreads = 0;

    public static Dump getTestListDump()
    {
        return listTestStatus.getDump();
    }

    public TestHarness()
    {
        super(14, "Test Harness", "Tests");

        instance = this;

        setup();
    }

    static void incrementTestStarted()
    {
	instance.incrementObjectsProcessed();
    }

    public static void setup()
    {
	// Setup is static and also called from the constructor, so it returns early once logDir is
	// known to avoid appending the control lines a second time.
	if (logDir != null) { return; }
        THConfig.getInstance();

        String controlFile = THConfig.getString("ControlFile");

	File file = new File(controlFile);
	try
	{
		// Canonicalising first makes the parent absolute even for a relative control file name;
		// the raw parent is the fallback when that fails.
		logDir = new File(file.getCanonicalPath()).getParent() ;
	}
	catch (Exception ex)
	{
		logDir = file.getParent() ;
	}

	Debug.TE.println("control file is: " + controlFile);

	FileReader fr = null;

	try
	{
	    fr = new FileReader(file.getCanonicalPath());
	    BufferedReader in = new BufferedReader(fr);
	    String line;

	    // Lines are stored as-is apart from trimming, including comments and blanks; all
	    // interpretation happens in execute. On a read error, the lines read before it stay in
	    // commands.
	    while ( ( line = in.readLine() ) != null )
	    {
		line = line.trim();
		commands.addElement(line);
		Debug.TE.println("line is : " + line) ;
	    }
	}
	catch (Exception e)
	{
	    Errors.println(e, "Could not read control file " + file);
	}
	finally
	{
	    Util.close(fr);
	}
    }

    public static String getLogDir() { return logDir; }

    public void startupComponent()
    {
        DataTable.setDefaultProcess("TE");
	if (ServerConfig.fEnableMultipleVM)
	{
		Database.getDB().setPoolSize(4);
	}

	Debug.kcassert(commands != null);

        // Only this constructor, not the inner-scope one, may start the dynamic listener, so it
        // starts at most once per startup.
        TestHarnessThread mainThread = new TestHarnessThread(commands);
        mainThread.start();
    }


    public void shutdownComponent()
    {
    }


    // These methods are to do with list maintenance
    public static void addTest(CRMTest ts)
    {
	listTestStatus.append(ts);
    }

    public static void removeTest(CRMTest ts)
    {
	listTestStatus.remove(ts);
    }



    // This thread may run in serial or parallel mode.

    class TestHarnessThread extends CRMThread
    {
	VArray internalCommands;

	/**
	 * Starts false, so scripts run one after another until a "parallel" line is seen.
	 */
	private boolean runInParallel = false;

	// Variables for this script.
	private Hashtable variables = new Hashtable(); 


	// List of threads in this context
	private VArray threads = new VArray();

	private TestHarnessThread(VArray commands)
	{
	    this.internalCommands = commands;
	    noOfThreads++;
        
	    // check to see if dynamic test execution is enabled - startup 
	    // thread which will poll the dynamic control file
	    try 
            {
                THConfig.getInstance();
		String testDynamic = THConfig.getString("TestDynamic");
		Debug.TE.println("DynamicTest set to:  " + testDynamic);
		// Exact, case-sensitive match; any exception here, including one from reading the setting,
		// is logged and the thread is still built.
		if (testDynamic.equals("true")) {
		    try 
		    {
		        DynamicTestListener testListenerThread = 
			    new DynamicTestListener();
			testListenerThread.start();
		    } 
		    catch (Exception e) 
		    {
			Errors.println(e, "Dynamic Test Listener error - "
			    +"dynamic test thread has exited");
		    }	
		} 
		else 
		{
		    Debug.TE.println("Dynamic Test Listener disabled");
		}
	    } 
	    catch (Exception e) 
	    {
		Errors.println(e, "Dynamic Test Listener failed to start");
	    }
    }

	private TestHarnessThread(VArray commands, Hashtable variables)
	{
	    this.internalCommands = commands;
	    noOfThreads++;
	    // The block works on its own copy, so its $ assignments are not seen by the parent after
	    // the block; Hashtable.clone is shallow, but the values are strings.
	    this.variables = (Hashtable)variables.clone();
	}



	// Main execution method
	public void execute()
	{
	    String line;

	    // Get each element from the vector and work on that line
	    // Ignore # - comment at start of line

	    int i ;

            // The label lets the block-comment scan jump straight to the next command after the
            // closing line.
            outer:
	    for(i=0;i<internalCommands.size();i++)
	    {
		line = ((String) internalCommands.elementAt(i)).trim() ;

		if (line.startsWith("#") || line.length() == 0)
		{
		    continue;
		}

		if (line.startsWith("/*"))
		{
		    if (line.length() >= 4 && line.endsWith("*/")) { continue; }
		    i++;
		    while (i < internalCommands.size())
		    {
			line = ((String) internalCommands.elementAt(i)).trim() ;
			if (line.endsWith("*/"))
			{
			    continue outer;
			}	
			i++;
		    }
		    break;
		}

		if (line.startsWith("$"))
		{
		    processVariable(line);
		}
		else if (line.equalsIgnoreCase("parallel"))
		{
		    runParallel();
		}
		else if (line.equalsIgnoreCase("serial"))
		{
		    runSerial();
		}
		else if (line.startsWith("{"))
		{
		    VArray innerScopeCommands = new VArray();
		    // Counts open braces so nested blocks stay inside this one. For "{", "a", "{", "b",
		    // "}", "}", the inner commands are "a", "{", "b", "}", and only the matching close is
		    // dropped. Text after the opening brace on its line is ignored, and an unbalanced
		    // block takes every remaining line.
		    int leftMark = 1;
		    i++;
		    for(; i<internalCommands.size();i++)
		    {
			line = ((String) internalCommands.elementAt(i)).trim() ;
			if (line.startsWith("{"))
			{
			    leftMark++;
			}
			else if (line.startsWith("}"))
			{
			    leftMark--;
			    if (leftMark == 0)
			    {
				break;
			    }
			}
			innerScopeCommands.addElement(line);
		    }
		    startInnerScope(innerScopeCommands);
		}
		else
		{	
		    // Any other line is taken as a script file name.
		    startTestScript(line);	
		}
	    }

	    // Wait until the threads at this level have all died
            waitUntilAllThreadDie();

	    // Runs only after every thread collected in parallel mode at this level has ended.
	    noOfThreads--;
	}

	private void runSerial()
	{
	    runInParallel = false;
	    // Switching back to serial first joins every thread started while in parallel mode.
	    waitUntilAllThreadDie();
	}

	private void runParallel()
	{
	    runInParallel = true;
	}

	private void waitUntilAllThreadDie()
	{
	    // Joins the collected threads from last to first. An interrupt is ignored and the join is
	    // retried while the thread is alive, then the list is reset.
	    int i = threads.size();
	    while (i-- > 0)
	    {
		Thread oneThread = (Thread)threads.elementAt(i);

		while(oneThread != null && oneThread.isAlive())
		{
		    try
		    {
			oneThread.join();
		    }
		    catch (InterruptedException ex)
		    {
		    }
		}
	    }
	    threads = new VArray();
	}

	private void handleThread(Thread thread)
	{
	    if (thread == null)
	    {
		return;
	    }

	    // In parallel mode the thread is only recorded; in serial mode this call blocks until it
	    // dies, logging and retrying on interrupt.
	    if (runInParallel)
	    {
		threads.addElement(thread);
	    }
	    else
	    {
    		while(thread != null && thread.isAlive())
		{
		    try
		    {
			if (!runInParallel && thread != null)
			{
			    thread.join();
			}
		    }
		    catch (InterruptedException ie)
		    {
			Errors.println(ie);
		    }
		}		
	    }
	}


	private void startInnerScope(VArray commands)
	{
	    TestHarnessThread thread = 
		new TestHarnessThread(commands, this.variables);

            thread.start();
	    handleThread(thread);
	}

	private void startTestScript(String name)
	{
	    Debug.TE.println("file: " + name + " , dir is: " + logDir);
	    TestScript testScript = null ;
	    // Tries the name against the working directory first, then against the control file's
	    // directory; a name missing from both is logged and skipped.
	    File file = new File(name) ;
	    if (!file.exists())
	    {
		file = new File(logDir, name) ;
	    }

	    if (!file.exists())
	    {
		    Debug.TE.println("ERROR:  file: " + name + " , dir: " + logDir 
			    + " - does not exist") ;
		    return;
	    }

	    try
	    {
	        // The script gets this thread's variable table, so the assignments made so far apply
	        // to it.
	        testScript = new TestScript(file.getCanonicalPath(), variables);
	        testScript.start();

		handleThread(testScript);
	    }
	    catch (Exception ex)
	    {
		Errors.println(ex) ;
	    }
	}

	public final String getValue(String name)
	{
		String value = (String)variables.get(name);
		// An unknown name yields the four-letter string "null", not a null reference.
		return (value == null) ? "null" : value;
	}

	private void processVariable(String line)
	{
	int index = line.indexOf("=") ;
	// Because the line starts with "$", index is at least 1 whenever "=" is present, so this only
	// rejects lines without "=".
	if (index <= 0)
	{
	    //
	    // No variable assignment
	    //
	    return;
	}

	String name = line.substring(1,index).trim();

	String value = line.substring(index + 1).trim();
	// Gives one level of indirection: with base set to "/tmp", "$dir = $base" stores "/tmp" under
	// dir. A lone "$" stays literal, and a value that merely contains "$" later is not expanded.
	if (value.startsWith("$") && (value.length() > 1))
	{
		value = getValue(value.substring(1));

	}

	variables.put(name, value);

	Debug.TE.println("name: " + name);
	Debug.TE.println("value: " + value);
	}

    /**
     * Inner class of TestHarnessThread, so startInnerScope and handleThread act on the enclosing
     * thread's mode and thread list. In serial mode the listener blocks until each dynamic batch
     * ends.
     */
    class DynamicTestListener extends Thread
    {
        private String dynamicControlFilePath ;
	private String dynamicLogFilePath ;

	public void run()
	{
	    int heartBeatCounter = 0;

	    THConfig.getInstance();
	    String dynamicControlFileName = 
		THConfig.getString("DynamicControlFile");
	    File dynamicControlFile;

	    try 
	    {
	        dynamicControlFile = 
		    new File(dynamicControlFileName);
	    } 
	    catch (Exception e) 
	    {
	        Errors.println(e, "Error creating dynamic control "
	            + "file - dynamic tests will not be executed");
	        return;
	    }
            try 
	    {
	        dynamicControlFilePath = 
		    dynamicControlFile.getCanonicalPath();
	    } 
	    catch (IOException ioe) 
	    {
		Errors.println(ioe, "Error obtaining dynamic "
		+ "control file path - dynamic tests will not be executed");
                return;
	    }
            Debug.TE.println("DTL control file: " 
	        + dynamicControlFilePath);
	    dynamicLogFilePath = 
		dynamicControlFile.getParent();
	    // The log sits beside the dynamic control file under the fixed name dynamicTest.log.
	    dynamicLogFilePath += File.separator + "dynamicTest.log";
	    File dynamicLogFile;
	    try 
	    {
		dynamicLogFile = new File(dynamicLogFilePath);
	    } 
	    catch (Exception e) 
	    {
		Errors.println(e, "Error creating dynamic log "
		+ "file - dynamic tests will not be executed");
                return;
	    }
	    try 
	    {
	        dynamicLogFilePath = 
		    dynamicLogFile.getCanonicalPath();
	    } 
	    catch (IOException ioe) 
	    {
		Errors.println(ioe, "Error obtaining dynamic "
		+ "log file path - dynamic tests will not be executed");
	    }
            Debug.TE.println("DTL log file: " 
	        + dynamicLogFilePath);
	    dynamicLogEntry("control file:  " 
	        + dynamicControlFilePath);
	    dynamicLogEntry("log file: " 
		+ dynamicLogFilePath);
            // The starting time is recorded first, so the file's existing content runs only after
            // the file is next modified.
            long fileCreationDate = dynamicControlFile.lastModified();
            long fileModifiedDate = fileCreationDate;
	    String line;
	    VArray dynamicCommands;
	    Debug.TE.println("DynamicTestListener waiting for "
	        +"tests...");
	    dynamicLogEntry("DynamicTestListener waiting for "
	        +"tests...");
	    while (true)
	    {
		Util.sleepMs(60000);
                heartBeatCounter++;
		// With 60-second sleeps, a heartbeat line is written about every five minutes.
		if (heartBeatCounter == 5) 
		{
		    dynamicLogEntry("DynamicTestListener waiting for "
		    +"tests...");
                    heartBeatCounter = 0;
		}
                // A deleted control file ends the listener for good.
                if (!dynamicControlFile.exists()) 
		{
		    Debug.TE.println("Could not open dynamic control "
			+"file" + dynamicControlFilePath + " - "
			+"dynamic tests will not be executed");
		    dynamicLogEntry("Could not open dynamic control "
			+"file" + dynamicControlFilePath + " - "
			+"dynamic tests will not be executed");
		    return;
		}
		fileModifiedDate = dynamicControlFile.lastModified();
		if (fileModifiedDate != fileCreationDate) 
		{
		    // The new time is stored before reading, so a failed read is not retried until the
		    // file changes again.
		    fileCreationDate = fileModifiedDate;
		    dynamicLogEntry("DynamicTestListener detected "
			+"new tests");
		    FileReader fr;
		    BufferedReader br;
		    try 
		    {
		        fr = new FileReader(
			    dynamicControlFile.getPath());
			br = new BufferedReader(fr);
		    } 
		    catch (Exception e) 
		    {
			Errors.println(e, "Could not read from "
			    +"dynamic control file " 
			    + dynamicControlFilePath + " - " 
			    +"dynamic tests will not be executed");
                        dynamicLogEntry("Could not read from dynamic"
			    + " control file " + dynamicControlFilePath 
			    + " - dynamic tests will not be executed");
			return;
		    }
		    dynamicCommands = new VArray();
		    try 
		    {
			while ((line = br.readLine()) != null)
			{
	                    line = line.trim();
		            dynamicCommands.addElement(line);
                            // Each line is logged, comments and blank lines included, before the
                            // batch is started.
                            dynamicLogEntry("test started: "
                                + line);
			}
		    }
		    catch (Exception e) 
		    {
                        Errors.println(e, "Error reading dynamic control "
			+ "file " + dynamicControlFilePath 
			+ ".  Please retry modifying the control file");	
			continue;
		    }
		    try
		    {
			// The lines run as a block using the enclosing thread's variables.
			startInnerScope(dynamicCommands);
		    }
		    catch (Exception e)
		    {
			Errors.println(e, "Error executing dynamic tests");
			continue;
		    }
		    try 
		    {
			fr.close();
			br.close();
		    }
		    catch (Exception e) 
		    {
			Errors.println(e, "Unable to close reader - "
			    +"DynamicTestListener will be shutdown");
			return;
		    }
		    dynamicLogEntry("DynamicTestListener waiting for "
			+"tests...");
                }
			
	    }	

	}

        private void dynamicLogEntry(String text) 
	{
	OutputStream out = null;
	String timestamp;
	try 
	{
	    // msTime is refreshed here so getTimestamp reflects the time of this entry.
	    msTime = CRMTime.getCurrentMillis();
	    timestamp = getTimestamp().toString();
	    text = timestamp + ": " + text;
	    // The file is opened in append mode and closed after each entry. The text is encoded with
	    // the platform default charset.
	    out = 
	        new CRMOutputStream("DynamicLogFile", 
		    new FileOutputStream(dynamicLogFilePath, true));
	    byte[] buffer = text.getBytes();
	    out.write(buffer);
	    out.write(Util.newLine.getBytes());
	}
	catch (Exception e) 
	{
	    Errors.println(e, "Failed to write to DynamicTestListener log file " 
		+ dynamicLogFilePath);
	}
	finally 
	{
	    try 
	    {
		if (out != null) 
		{
		    out.close();
		}
	    } 
	    catch (Exception e) 
	    {
		Errors.println(e, "Failed to close DynamicTestListener log output stream");
	    }
	}
	}

	private long msTime = CRMTime.getCurrentMillis();
	private Timestamp getTimestamp() 
	{
	    return new Timestamp(msTime);
        }
    }
   }

}
