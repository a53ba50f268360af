package com.soltedex.connect.server.test;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** TestHarness class to run a test script from a server side TestThread.
	Since it extends CRMThread it can be started multiple
	times in order to run multiple tests in parallel.  It supports
	parallel and serial processing of tests commands. */

public class TestScript extends CRMThread
{
    /** The package that tests use to instanciate the test classes automatically. */
    private static final String PACKAGE = "com.soltedex.connect.server.test.";

    /** Vector of string commands.  Loaded from the script file read from disk. */
    private VArray commands = null;
    /** Hashtable of variables and their values.  Commands can use these variables
        on the command line and inside the tests in order to communicate with the
        test harness framework. */
    private Hashtable variables = new Hashtable();
    /** Flag set by the parallel and serial command which are used by the script
        to parallelize and serialize execution. */
    private boolean runInParallel = false;
    /** Only one sequence number set for all threads or the events will be ordered
        16,17,3,19,18,22 ect...*/
    private static int commandNumber = 1;
    /** Offset added to the index of a command to give the line number reported
        to the tests. */
    private int startLineNumber = 0;

    /** Vector of local threads.  Used by tests to run multiple tests in parallel
        and join on that set of threads in the script as a group using a serial
        command. */
    private VArray threads = new VArray();

    /** Create TestScript that runs the commands in the data file pointed to by
        the script parameter.  Used by normal, top level scripts run by the test
        harness.*/
    TestScript(String script, Hashtable values) throws TestException
    {
        // Offset 0 makes the line numbers reported to tests equal to the index of each command in
        // the file after blank and # lines are dropped.
        this (script, 0, values);
    }

    TestScript(String script, int offset, Hashtable values) throws TestException
    {
        updateCurrentService("TestHarness");
        updateTargetObject(script);
        startLineNumber = offset;
        // Cloned so variables set by this script never leak back into the caller's table; the
        // caller still sees only its own values.
        variables = (Hashtable)values.clone();
        // Keeps only the part after the last separator, so "scripts/a.txt" on a system using '/'
        // gives "a.txt". A path with no separator yields the whole string, since lastIndexOf
        // returns -1.
        variables.put("ScriptFileName", script.substring(
            script.lastIndexOf(File.separator) + 1));

        try
        {
            FileReader fr = new FileReader(new File(script).getCanonicalPath());
            BufferedReader in = new BufferedReader(fr);
            commands = new VArray();
            String line;
            while ((line = in.readLine()) != null)
            {
                // Lines are stored trimmed, so every later startsWith test sees the command text
                // with no leading blanks.
                line = line.trim();
                if (line.startsWith("#") || line.length() == 0)
                    continue;
                commands.addElement(line);
            }
        }
        catch (IOException e)
        {
            throw new TestException(e,
                "Error reading script file " + script + '!');
        }
        catch(Exception e)
        {
            throw new TestException(e,
                "Could not read script file " + script);
        }
    }
    /** This constructor creates a child command that runs in the current scope
        with the current set of values as a base. This constructor saves the children
        from having to reparse the current data.  It is called by startInnerScope
        for blocks and repeated blocks. */
    private TestScript(VArray script, int offset, Hashtable vars)
    {
        commands = script;
        startLineNumber = offset;
        // A clone again, so a block's $ assignments stay local to that block and its own children.
        variables = (Hashtable)vars.clone();
    }
    /** Run the commands and return.  The commands can used variables saved in
        the variable list on the command line and inside the tests, themselves. */
	public void execute()
    {
        String line;
        for (int i = 0 ; i < commands.size(); i++)
        {
            line = ((String)commands.elementAt(i)).trim();
            if (line.startsWith("#")) continue;
            if (line.length() == 0) continue;

            if (line.startsWith("/*"))
            {
                if (line.length() >= 4 && line.endsWith("*/"))
                    continue;
                // The outer loop's i++ then steps past the closing line.
                for (i++; i < commands.size(); i++)
                {
                    line = ((String)commands.elementAt(i)).trim();
                    if (line.endsWith("*/"))
                        break;
                }
                continue;
            }

            // Dispatch goes by prefix, so order matters. Any line starting with "print", "call" or
            // "wait" is caught here before it is read as a test class name.
            if (line.startsWith("$"))
                processVariable(line);
            else if (line.startsWith("print"))
                printLine(line);
            else if (line.equalsIgnoreCase("parallel"))
                runParallel();
            else if (line.equalsIgnoreCase("serial"))
                runSerial();
            else if (line.startsWith("call"))
                callScript(line, i+startLineNumber);
            else if (line.startsWith("wait"))
                testWait(line, i+startLineNumber);
            else if (line.startsWith("{"))
            {
                // Break out an inner scope
                VArray script = new VArray();
                // Counts nested braces. The block ends at the } that brings the depth back to 0,
                // and that line is not added to the block.
                int rowCount = 1;
                // The offset is the line of the opening brace, so line i+1 in the file becomes
                // index 0 in the child, offset+0.
                int offset = i+startLineNumber;
                for (i++; i < commands.size(); i++)
                {
                    line = ((String)commands.elementAt(i)).trim();
                    if (line.startsWith("{"))
                        rowCount++;
                    else if (line.startsWith("}"))
                        if (--rowCount == 0) break;
                    // Nested { and } lines are copied as they are, so the child script parses its
                    // own inner blocks.
                    script.addElement(line);
                }
                startInnerScope(script, offset);
            }
            else if(line.startsWith("Repeat"))
            {
                // Repeats the block the number of times; no count repeats forever
                VArray vArgs = splitOnToken(line, " ");
                VArray script = new VArray();
                // This is taken before i moves past the block, so it is the line number of the
                // Repeat line itself.
                int offset = i + startLineNumber;
                // rowCount is the number of commands from Repeat to the end of the file, not the
                // block length. Each pass adds that much to the offset, so later passes report
                // line numbers past the end of the file. For example, with 10 commands and Repeat
                // at index 4, rowCount is 6 and pass j starts at 4+6j.
                int rowCount = commands.size() - i, size = 1;
                
                for(i++; i < commands.size(); i++)
                {
                    line = ((String)commands.elementAt(i)).trim();
                    if(line.startsWith("Repeat"))
                        size++;
                    else if(line.startsWith("EndOfRepeat"))
                        if(--size == 0) break;
                    
                    script.addElement(line);
                }                
                
                int count = 0;                
                //Get Repeat Count
                if(vArgs.size() > 1)
                {
                    // A count that is missing or not a number gives 0, which the loop below treats
                    // as "repeat forever".
                    count = Numbers.getInt((String)vArgs.elementAt(1), 0);                    
                }                
                
                //Create TestScripts and execute
                for(int j = 0; j <count ||  count == 0; j++)
                    startInnerScope(script, j * (rowCount) + offset);
            }
            else 
                startTest(line, i+startLineNumber);
        }
        // Before returning, this joins any threads still pending from a parallel section that was
        // never closed with serial, so a finished script implies its children have finished.
        waitUntilAllThreadDie();
    }
    /** Set the runInParallel flag to false causing the script to join onto the last
        parallel test thread group. */
    private void runSerial()
    {
        runInParallel = false;
        // Joins everything started since the last parallel command, then clears the list.
        waitUntilAllThreadDie();
    }
    /** Set the runInParallel flag to true.  Causes the harness to remember all
        threads that it subsequently starts and wait on them all together. */
    private void runParallel()
    {
        // Threads started from here on are only collected. Nothing joins them until serial is seen
        // or the script ends.
        runInParallel = true;
    }
    /** Print the line. If its just plain text show it inside *s but if its a variable
        just print it.  Blatant hack to make writing tests easier. */
    private void printLine(String line)
    {
        line = line.trim();
        int index = line.indexOf("$");
        // Drops the five characters of "print". Text only counts as a variable when it starts with
        // $. If $ appears only later in the text, it is printed after "variable = " without being
        // looked up.
        String value = line.substring(5).trim();

        if (index == -1)
        {
            Debug.TE.println("*********" + value + "*********");
            return;
        }
        if (value.startsWith("$") && value.length() > 1)
            value = getValue(value.substring(1));

        Debug.TE.println("variable = " + value);

    }
    /** Load, create and run a script inside the TestHarness thread. */
    private void callScript(String args, int offset)
    {

        if(args == null || args.trim().length() ==0)
            return;

        // Variables in the arguments are substituted here, so "call $name" takes the file name
        // from a variable.
        VArray vArgs = splitOnToken(args, " ");
        if ( vArgs.size() < 2 )
            return;
        String file = (String)vArgs.elementAt(1);

        // Called scripts are looked up under the log directory, not relative to the calling
        // script.
        String dir = TestHarness.getLogDir();
        Debug.TE.println("file: "+file+" , dir is: "+dir);

        TestScript ts = null;
        try
        {
            file = dir+File.separator+file;
            // Both kinds of slash become the local separator, so a script can use either one.
            file = file.replace('/',File.separatorChar);
            file = file.replace('\\',File.separatorChar);
            File f = new File(file);
            if(!f.exists())
            {
                Errors.println(" Test Script "+file+" not found");
                return;
            }
            // Offsets are multiplied by 20, so a called script's lines are reported as offset*20
            // plus the line index. This keeps them apart from the caller's own numbers as long as
            // the called script has fewer than 20 commands.
            ts = new TestScript(f.getCanonicalPath(), offset*20, variables);
            ts.start();
            handleThread( ts );
        }
        catch(IOException e)
        {
            Errors.println(e, "Error reading data file "+file+'!');
        }
        catch(Exception e)
        {
            Errors.println(e, "Could not read script file "+file);
        }
    }
    /** Loop on all the threads in the last parallel group and join on them all.
        The threads variable is then set to a new VArray instance.
        @see java.lang.Thread#join */
    private void waitUntilAllThreadDie()
    {
        int n = threads.size();
        // Joins in reverse order of start. The join loop retries after an interrupt, so no thread
        // is left running when this returns.
        while (n-- > 0)
        {
            Thread oneThread = (Thread)threads.elementAt(n);
            while ((oneThread != null) && (oneThread.isAlive())) // thread is not finished 
            {
                try{
                    oneThread.join();
                    }catch(InterruptedException interrupted)
                    {
                    }
            }
        }
        threads = new VArray();
    }
    /** Splits a String on the token argument and returns the commands
        in a VArray object.  Arguments starting with $ are replaced by the
        variable's value and quoted arguments are joined and unquoted. */
    public VArray splitOnToken(String command, String token)
    {
        VArray args = new VArray();
        // StringTokenizer merges runs of separators, so a quoted argument is rebuilt with single
        // spaces: "a  b" becomes a b.
        StringTokenizer st = new StringTokenizer(command, token);
        try
        {
            while(true)
            {
                String arg = st.nextToken();
                if (arg.startsWith("$"))
                {
                    // An unknown variable becomes the text "null", not a Java null.
                    arg = getValue(arg.substring(1));
                }
                else if (arg.trim().startsWith("\""))
                {
                    // If the closing quote never comes, nextToken throws NoSuchElementException.
                    // That ends the split and the unfinished quoted argument is dropped. A lone "
                    // token opens a quote rather than closing it.
                    while (arg.length() < 2 || !arg.endsWith("\""))
                    arg += " " + st.nextToken();
                    arg = arg.substring(1, arg.length()-1);
                }
                args.addElement(arg);
            }
        }
        catch (NoSuchElementException endOfTokens)
        {
            // Running out of tokens is the normal way this loop ends.
            return args;
        }
    }
    /** The token before the first space in the command is assumed to be the class name
        for a test to create and plug into a CRMThread that is then added to the
        threadGroup of threads and started. */
    private void startTest( String data, int offset)
    {
        if(data == null || data.trim().length() ==0)
            return;

        VArray vArgs = splitOnToken(data, " ");
        if ( vArgs.size() < 1 )
            return;

        String className = (String)vArgs.elementAt(0);
                
        CRMTest crmTest = null;
        TestThread testThread = null;
        
        try
        {
            Class testClass = getClass(className);
            crmTest = (CRMTest)testClass.newInstance();
            // The test gets the raw line, before variable substitution, as well as the split
            // arguments.
            crmTest.setCommandLine(data);
            crmTest.setParameters(vArgs);
            crmTest.setLineNumber(offset);
            
            startThread(crmTest);
        }
        catch(Exception e)
        {
            Errors.println("Error running test script while loading the class "+
                className+ "\n" + Util.getStackTrace(e));
        }
    }
    /** This method is responsible for starting a thread and adding it to the list
        of threads that can be joined on for a sequential group.  It is called by
        the startTest and testWait methods.
        It attaches the current set of test script variables to the
        test before starting the test thread. */
    private void startThread( CRMTest crmTest )
    {
        TestThread crmTestThread = null;

        // attach the set of variables for this scope
        crmTest.setVariables(variables);
        
        // commandNumber is static and shared by all scripts, so the lock is on the class.
        synchronized(TestScript.class) // Preserve order of event sequence numbers
        {
            crmTest.setSequence(commandNumber++);
        }
        
        crmTestThread = new TestThread(crmTest);
        crmTestThread.start();

        handleThread( crmTestThread);
    
        TestHarness.incrementTestStarted(); // stats
    }
    
    /** Saves the value on the right side of the equals under the name between
        the $ and the equals.
        Ex. $customerSystem = testSystem
        Will set the value for the variable $customerSystem to testSystem.
        The value is the trimmed remainder of the line; a value starting with $
        is replaced by the value of that variable. */
    private void processVariable(String line)
    {
        int index = line.indexOf("=");
        // A line with no = is ignored, as is one with = straight after $, where index is 0 or -1.
        if (index <= 0) return;
        String name = line.substring(1, index).trim();
        String value = line.substring(index + 1).trim();

        if (value.startsWith("$") && value.length() > 1)
            value = getValue(value.substring(1));

        variables.put(name, value);

        Debug.TE.println("name: "+name);
        Debug.TE.println("value: "+value);
    }
    /** The className parameter is looked up in the classloader, first as given
        and then inside the test package. */
    private Class getClass(String name)
    throws ClassNotFoundException
    {
        Class returnClass = null;
        try
        {
            returnClass = Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Names with no package are looked up under the test package, so "testcase.DiffFiles"
            // resolves to the class in the testcase subpackage.
            returnClass = Class.forName(PACKAGE+name);
        }
        return returnClass;
    }
    /** Get the value stored in the variables attribute associated with the name
        parameter.  Does a lookup on the string, name. */
    public final String getValue(String name)
    {
        String v = (String)variables.get(name);
        return ((v== null) ? "null" : v);
    }
    /** Creates and starts a child thread by cloning the current scope.  This
        has the advantage of inheriting all the previous symbol table values. */
    private void startInnerScope(VArray script, int offset)
    {
        TestScript ts = null;
        try
        {
            // Each inner block runs on its own thread. Whether it blocks the caller depends on the
            // parallel flag, as for tests.
            ts = new TestScript(script, offset, variables);
            ts.start();
        }
        catch(Exception e)
        {
            Errors.println(e);
        }
        // If construction failed, ts is null and handleThread returns without doing anything.
        handleThread( ts );
    }
    /** Put the thread on a run list that is joined on with a serial statement.
        Otherwise, just join on the thread immediately. */
    private void handleThread( Thread t)
    {
        if (null == t) return;
        
        // Serial mode joins straight away. After an interrupt the loop joins again until the
        // thread is dead.
        if (runInParallel)
            threads.addElement(t);
        else
        {
            // one at a time ...
            while ((t != null) && (t.isAlive())) // thread is not finished 
            {
                try
                {
                    if ((!runInParallel) && (t != null))
                        t.join();
                }
                catch(InterruptedException ie)
                {
                    Errors.println(ie);
                }
            }
        }
    }
    /** Creates a CRMTest child instance of the TestWait object to pause test
        execution in a parallel or serial group for a given length of time. 
        Syntax: "wait <value> <s,m>" - s for sec.s and m for mins. */ 
    public void testWait(String command, int offset)
    {
        if(command == null || command.trim().length() ==0)
            return;

        VArray vArgs = splitOnToken(command, " ");
        if ( vArgs.size() < 1 )
            return;

        CRMTest crmTest = null;     
        
        try
        {   
            // The command goes to the constructor, and the same text and arguments are set again
            // below, as for any other test.
            crmTest = new TestWait(command);
            crmTest.setCommandLine(command);
            crmTest.setParameters(vArgs);
            crmTest.setLineNumber(offset);     
            startThread(crmTest);
        }
        catch(Exception e)
        {
            Errors.println("Error running TestWait while loading the class \n" +
                            Util.getStackTrace(e));
        }
    }
    /** Logs the commands this script ran once it is collected. */
	public void finalize()
    {
        StringBuffer output = new StringBuffer("This thread finished! ");
        // commands is shared with the parent scope, so an inner block only logs its own block
        // lines.
        for (int i = 0 ; i < commands.size(); i++)
        {
            output.append((String)commands.elementAt(i)).append("  ");
        }
        Debug.TE.println(output.toString());        
    }
}
