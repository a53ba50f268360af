package com.soltedex.connect.server.test.testcase;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/** UNIX style grep command.
 * Takes in bunch of arguments. like Test string filepath
 * puts out a grep file under the grep directory on
 * filepath.grep
 * run grep as a test case. it just does the file grep.
 * rfout => raw file opened for o/p stream
 */

public class GrepFiles extends CRMTest
{
	/**
	 * These fields are static and shared, so parallel greps overwrite each other's search string
	 * and writer.
	 */
	private static String file1 = null;
    	private static PrintWriter rfout = null;
	private static String srch = null;
	private static File f1 = null;
	
    public GrepFiles()
    {
        super("Grep Files");
    }        
    
    private void init_rfout()
    {
		File file = new File("grep");
    	if(!file.exists())
    		file.mkdir();
    		
    	try
    	{
    		// Each file searched opens a new appending writer named after its base name. Only the
    		// last writer opened is closed in loadData.
    		rfout = new PrintWriter(
    					new FileOutputStream("./grep/"+file1+".grep",true),
    						true);
    	}
    	catch(IOException e)
    	{
    		Errors.println("GrepFiles: Failed to open grep file");
    	}
    	if(rfout == null)
    		Debug.TE.println("GrepFiles: NULL rfout");	
    }
    
    /** Search the given file or directory for the lower-cased search string */
    public TestResult loadData()
    {
        if(vArgs.size() < 3) // no enough info 
        {
        	Errors.println("GrepFiles: # of args passed is less");
        	return(TestResult.BadArgs);        		
        }
		// Both the search string and each line are lower-cased, so the match ignores case, and
		// matching lines are written out in lower case.
		srch = new String((String)vArgs.elementAt(1));
		srch = srch.toLowerCase();
		f1 = new File((String)vArgs.elementAt(2));
		search(f1);
		if(rfout != null)
			rfout.close();
        return(TestResult.Success);
    }
       
    /** recursive search directiries if f1 in the search is a directory
     */
    private void search(File f1)
    {
		if(f1.isDirectory())
		{
			Debug.TE.println("GrepFiles: directory found");
			// list() returns null for a directory that cannot be read, and that makes list.length
			// throw.
			String list[] = f1.list();
			
			if(list.length == 0)		
				return;
			
			int i = 0;	        			
			// Entries from list() are never null. The loop actually ends through the check on the
			// last index, after each entry has been searched recursively.
			while((list[i]) != null)
			{
				Debug.TE.println("GrepFiles: list[i] = "+ f1.getPath()+"/"+list[i]);
	        	File f2 = new File(f1.getPath()+"/"+list[i]);
               	search(f2);
               	if(i == list.length-1)
               		return;
               	i++;
			}
		}

		// After a directory's entries are processed, control still reaches here. Opening the
		// directory itself as a file then fails and is logged as an IOException.
		try
		{		
			file1 = new File(f1.getCanonicalPath()).getName();			

			Debug.TE.println("GrepFiles: file1 = "+ file1);
				
			init_rfout();	
											              				             								
			BufferedReader in1 = new BufferedReader(
										new FileReader(f1));		
			Debug.TE.println("GrepFiles: Buffered Readers created");
			String s1;
			boolean found = false;
			rfout.println("searching for "+srch+" in "+file1);  
			while((s1=in1.readLine()) != null)
			{
				s1 = s1.toLowerCase();
				int pos = -1;
				pos = s1.indexOf(srch);
				if(-1 != pos)
				{
					rfout.println(s1);
					found = true;
				}					
			}
			// A file with no matching line still gets a "Did not find" entry, so every searched
			// file leaves a record.
			if(!found)
				rfout.println("Did not find "+srch+" in "+file1);
				
			Debug.TE.println("GrepFiles: Files read");
			in1.close();			
		}
		catch(IOException e)
		{
			Errors.println("GrepFiles: Error reading/processing input files");
		}
	}

    
    public TestResult checkResult()
    {
        return(TestResult.Success);
    }
}
