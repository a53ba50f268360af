/*
 * Runs an external Perl script once for each component code given in the test arguments, passing a
 * fixed target token for that code; loadData does all the work and checkResult checks nothing. The
 * script path is resolved once through CRMProcessManager and shared by every command. Each
 * recognised code builds the same five-element argument array, differing only in the target token,
 * and starts it with Runtime.exec. Unknown codes match no branch and are only logged, and an
 * IOException from starting a process is logged without stopping the loop, so loadData reports
 * success whatever happens.
 */
package com.soltedex.connect.server.test.testcase;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.monitor.CRMProcessManager;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.IOException;

/**
 * Takes down the virtual machines named in the test arguments
 */
public class TerminateVMs extends CRMTest
{
    /**
     * Registers the test with the CRMTest base class under the name "TerminateVMs".
     */
    public TerminateVMs()
    {
        super("TerminateVMs");
    }

    /**
     * Walks the argument list and starts one script process per recognised component code; the
     * Process returned by Runtime.exec is discarded, so nothing waits for it and the processes may
     * still be running when this returns.
     */
    @Override
    public TestResult loadData()
    {
        // Holds the current argument; reassigned on each loop pass.
        String compname = null; // component name

        // These four values are the shared parts of every command line; only the target token at
        // index 3 changes per component.
        String perl = "perl";
        String target = "-target";
        String exit = "exit";
        String script = null; // dump script

        // Resolved once, before the loop, so every command uses the same script path.
        script = CRMProcessManager.getInstance().getScriptPath("./scripts/dump.pl");

        // Starts at index 1, so element 0 of vArgs is never treated as a component code; with one
        // or no elements the loop does nothing and the test still succeeds.
        for( int i = 1; i < vArgs.size(); i++ )
        {
            // Each element is cast to String; a non-String element throws ClassCastException, and
            // a null one throws NullPointerException at the first equalsIgnoreCase call below.
            compname = (String) vArgs.elementAt( i );

            Debug.TE.println( "TerminateVMs: component =" + compname );

            // Codes match case-insensitively, so "CM" and "cm" both select this branch; a repeated
            // code starts the script again for the same target.
            if( compname.equalsIgnoreCase( "cm" ) )
            {
                // Builds the command line perl <script> -target n1v2 exit, which exec runs
                // directly with no shell, so each element arrives as one separate argument.
                String[] killCM = new String[5];
                killCM[0] = perl;
                killCM[1] = script;
                killCM[2] = target;
                killCM[3] = "n1v2";
                killCM[4] = exit;

                try
                {
                    // Runtime.exec only starts the process; its exit status and output are never
                    // read.
                    Runtime.getRuntime().exec( killCM );
                }
                catch( IOException e )
                {
                    // A failure to start the process is logged, and the loop moves on to the next
                    // code.
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "ms" ) )
            {
                // Same five-element command as the cm branch; only the target token differs, here
                // n1v3.
                String[] killMS = new String[5];
                killMS[0] = perl;
                killMS[1] = script;
                killMS[2] = target;
                killMS[3] = "n1v3";
                killMS[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killMS );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "tr" ) )
            {
                String[] killTR = new String[5];
                killTR[0] = perl;
                killTR[1] = script;
                killTR[2] = target;
                killTR[3] = "n1v4";
                killTR[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killTR );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "mp" ) )
            {
                String[] killMP = new String[5];
                killMP[0] = perl;
                killMP[1] = script;
                killMP[2] = target;
                killMP[3] = "n1v5";
                killMP[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killMP );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "mr" ) )
            {
                String[] killMR = new String[5];
                killMR[0] = perl;
                killMR[1] = script;
                killMR[2] = target;
                killMR[3] = "n1v6";
                killMR[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killMR );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "sm" ) )
            {
                String[] killSM = new String[5];
                killSM[0] = perl;
                killSM[1] = script;
                killSM[2] = target;
                killSM[3] = "n1v7";
                killSM[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killSM );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "pr" ) )
            {
                String[] killPR = new String[5];
                killPR[0] = perl;
                killPR[1] = script;
                killPR[2] = target;
                killPR[3] = "n1v8";
                killPR[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killPR );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "dbm" ) )
            {
                String[] killDBM = new String[5];
                killDBM[0] = perl;
                killDBM[1] = script;
                killDBM[2] = target;
                killDBM[3] = "n1v9";
                killDBM[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killDBM );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "vc" ) )
            {
                String[] killVC = new String[5];
                killVC[0] = perl;
                killVC[1] = script;
                killVC[2] = target;
                killVC[3] = "n1v10";
                killVC[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killVC );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "th" ) )
            {
                String[] killTH = new String[5];
                killTH[0] = perl;
                killTH[1] = script;
                killTH[2] = target;
                killTH[3] = "n1v11";
                killTH[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killTH );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
            else if( compname.equalsIgnoreCase( "ma" ) )
            {
                // Last recognised code; a code that matches no branch is only logged by the
                // println above and otherwise skipped.
                String[] killMA = new String[5];
                killMA[0] = perl;
                killMA[1] = script;
                killMA[2] = target;
                killMA[3] = "n1v12";
                killMA[4] = exit;

                try
                {
                    Runtime.getRuntime().exec( killMA );
                }
                catch( IOException e )
                {
                    Debug.TE.println( "TerminateVMs: " + e );
                }
            }
        }

        // Success is returned whether or not any process started, so callers cannot learn of exec
        // failures from this result.
        return TestResult.Success;
    }

    /**
     * No verification is done; the result check always passes.
     */
    @Override
    public TestResult checkResult()
    {
        return TestResult.Success;
    }
}
