/*
 * A standalone check program. It redirects standard output and error into the TestResult file,
 * loads the deployment configuration, sets the node name and id, and starts Config. For a node
 * inside the firewall it also queries the database time. It writes KC_TEST_SUCCESS and exits with
 * 0, or prints the stack trace and exits with 1. Its runtime turns critical errors into
 * exceptions, so they end up in the same failure path.
 */
package com.soltedex.connect.server;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Log;
import com.solritra.common.logging.Severity;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.sysparam.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;

public class KCTest {
   public static final String TEST_RESULT="TestResult";
   public static final String TEST_SUCCESS="KC_TEST_SUCCESS";
    public static void main(String[] args){
        // A critical error raised inside the try below becomes a RuntimeException that the catch
        // turns into exit code 1.
        CRMRuntime.setInstance(new CRMRuntime() {

            public void escalateError(CRMError error) {
                // fatal errors abort the test
                if (error.getSeverity() == Severity.CRITICAL)
                    throw new RuntimeException(error.toString());
            }
        });

        File testResult=new File(TEST_RESULT);
        try {
            // Each stream opens the file with its own FileOutputStream, so each open truncates it
            // and both write into the same file.
            java.lang.System.setOut(new PrintStream(new FileOutputStream(testResult)));
            java.lang.System.setErr(new PrintStream(new FileOutputStream(testResult)) );
        }   catch(IOException ioex){
            // If redirection fails, the message goes to the Log, and the exit code is 1.
            Log.println("Exception at redirection: " + ioex);
            ioex.printStackTrace();
            System.exit(1);
        }

        NodeVM.getInstance().setVmId(1); // the monitor always runs as VM 1
        DeploymentConfig.getInstance();//loaded

        try
        {
            String nodename = System.getProperty("com.soltedex.connect.NodeName");
            if (nodename == null)
                nodename = java.net.InetAddress.getLocalHost().getHostName();
            Log.println("CONNECT-NODENAME: " + nodename);
            NodeVM.getInstance().setNodeName(nodename);
            // after the node name: the config's thread looks up the local node
            Config.start();

            NodeVM.getInstance().setNodeId((int)NodeConfig.getLocalNode().getNodeId());//load node
            // Only a node inside the firewall queries the database time; an exception there skips
            // the success line and leads to exit code 1.
            if(NodeConfig.getLocalNode().isInsideFirewall()){
               Database.getDB().getDatabaseTime();
               System.out.println(TEST_SUCCESS);
               // The streams are closed before exit so their buffered output is flushed to the
               // file.
               System.out.close();
               System.err.close();
               System.exit(0);
           }
           else{
               System.out.println(TEST_SUCCESS);
               System.out.close();
               System.err.close();
               System.exit(0);
           }
        }
        catch(Exception ex) {
            // The stack trace goes to the redirected error stream, which writes into the
            // TestResult file.
            Log.println("Exception at test: ");
            ex.printStackTrace();
            System.out.close();
            System.err.close();
            System.exit(1);
        }
    }
}
