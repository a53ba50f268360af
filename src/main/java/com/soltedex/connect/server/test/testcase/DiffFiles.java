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

/** UNIX style diff command.
 * Takes in bunch of arguments. like TestName file1Path file2Path
 * puts out a diff file under the diffs directory on
 * file1.name-file2.name.dif 
 * run diff as a test case. it just does the file diff.
 * rfout => raw file opened for o/p stream
 */

public class DiffFiles extends CRMTest
{
	/**
	 * These fields are static, so all DiffFiles tests running at the same time share one output
	 * writer and one pair of names.
	 */
	private static String file1 = null;
	private static String file2 = null;
	private static PrintWriter rfout = null;   	
	
    public DiffFiles()
    {
        super("Diff Files");
    }        
    
    private void init_rfout()
    {
    		File file = new File("diffs");
    		if(!file.exists())
    			file.mkdir();
    		
    		try
    		{
    			// Opened in append mode with autoflush, so repeated diffs of the same pair add to
    			// one file named after the two base names.
    			rfout = new PrintWriter(
    						new FileOutputStream("./diffs/"+file1+"-"+file2+".dif",true),
    						true);
    		}
    		catch(IOException e)
    		{
    			Errors.println("DiffFiles: Failed to open dif file");
    		}
    		
    		// If opening failed, rfout stays at whatever it held before, or null on first use.
    		if(rfout == null)
    			Debug.TE.println("DiffFiles: NULL rfout");	
    }
    
    /** Compare the two files line by line and write the differing lines to the dif file */
    public TestResult loadData()
    {
        if(vArgs.size() < 3) // not enough arguments
        {
        		Errors.println("DiffFiles: # of args passed is less");
        		return(TestResult.BadArgs);        		
        }
              	
		File f1 = new File((String)vArgs.elementAt(1));
		File f2 = new File((String)vArgs.elementAt(2));
			
		try
		{			
			file1 = new File(f1.getCanonicalPath()).getName();			
			file2 = new File(f2.getCanonicalPath()).getName(); 

			Debug.TE.println("DiffFiles: file1 = "+ file1
							+", file2 = "+file2);
			
			init_rfout();	
										              				             								
			BufferedReader in1 = new BufferedReader(
										new FileReader(f1));
			BufferedReader in2 = new BufferedReader(
									new FileReader(f2));
			
			Debug.TE.println("DiffFiles: Buffered Readers created");
			
			/** Read the files line by line	till the end of both */
			String s1,s2;  
			// Because of short-circuit evaluation, when the first file ends, the second file's
			// line is never read. When the second file ends, the line just read from the first is
			// kept in s1 and handled below.
			while((s1=in1.readLine()) != null && (s2=in2.readLine()) != null)
			{
					if(!s1.equals(s2))
					{
						rfout.println("<<F1>> "+s1);
						rfout.println("<<F2>> "+s2);
					}	
			}
			// the second file ended after this line of the first was read
			if(s1 != null)
				rfout.println("<<F1>> "+s1);
			
			// At most one of these loops writes anything, because one file is already exhausted.
			// The leftover lines are tagged by the file they came from.
			while((s1=in1.readLine()) != null)
			{
				rfout.println("<<F1>> "+s1);
			} 
			while((s2=in2.readLine()) != null)
			{
				rfout.println("<<F2>> "+s2);
			}
			
			Debug.TE.println("DiffFiles: Files read");
			
			in1.close();
			in2.close();	
		}
		catch(IOException e)
		{
			Errors.println("DiffFiles: Error reading/processing input files");
		}
		
		// If opening the output failed on first use, rfout is null and this throws.
		rfout.close();
        return(TestResult.Success);
    }

    public TestResult checkResult()
    {
        return(TestResult.Success);
    }
}
