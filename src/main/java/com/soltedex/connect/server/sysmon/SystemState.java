/*
 * Groups three system checks and runs them as one unit. checkProgress asks every check and returns
 * overall success, and getFailureReport then turns each failing check's failures into plain text:
 * its description followed by tab-indented failure lines.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

class SystemState extends CRMObject
{
    private SystemCheck[] systemChecks = // these need to be instantiated
    {
        new CheckCMInstanceStates(),
        new CheckCMPending(),
        new CheckServicesBlocked(),
    };
    
    boolean
    checkProgress()
    {
        boolean fSuccess = true;
        
        // Does not stop at the first failure, so every check runs on each call and can record its
        // own failures for the report.
        for (int i = 0; i < systemChecks.length; i++) {
            if (!systemChecks[i].doCheck()) {
                fSuccess = false;
            }
        }
        return fSuccess;
    }
    
    private final String
    failureReportHeader = "The following problems have been detected:\n\n";
    
    String
    getFailureReport()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(failureReportHeader);

        for (int i = 0; i < systemChecks.length; i++) {
            SystemCheck check = systemChecks[i];
            if (check.hasFailures()) {
                sb.append(check.getDescription()).append('\n');
                VArray vFailures = check.getFailures();
                for (int f = 0; f < vFailures.size(); f++) {
                    sb.append('\t').append(vFailures.elementAt(f)).append('\n');
                }                
                sb.append('\n');
            }
        }
        
        return sb.toString();
    }
}
