/*
 * Runs the local flush command inside this process, taking the first request argument,
 * case-insensitively, as enable, disable or status. Enable pauses through SystemSync.syncedPause,
 * disable resumes through syncedResume, and status reports the state and the number of storage
 * files still waiting. Every path adds exactly one dump to the response. A missing or unknown
 * option adds a DumpError with the usage text, and extra arguments are ignored.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.SystemSync;

final class DumpFlush
{
    private static final String flushUsage = "Usage: flush <enable|disable|status>";

    static void runFlush(DumpRequest request, DumpResponse response)
    {
        VArray vArgs = request.getArgs();
        if (vArgs.size() < 1) {
            response.addDump(new DumpError(flushUsage));
            return;
        }

        String option = ((String)vArgs.elementAt(0)).toLowerCase();
        if (option.equals("enable"))
        {
            // The state is checked first so that a repeated enable does not call syncedPause a
            // second time; disable guards syncedResume the same way.
            if (SystemSync.isFlushing())
            {
                response.addDump(new SimpleDump("System Flush is already enabled"));
            }
            else
            {
                SystemSync.syncedPause();
                response.addDump(new SimpleDump("System Flush enabled"));
            }
        }
        else if (option.equals("disable"))
        {
            if (!SystemSync.isFlushing())
            {
                response.addDump(new SimpleDump("System Flush is already disabled"));
            }
            else
            {
                SystemSync.syncedResume();
                response.addDump(new SimpleDump("System Flush disabled"));
            }
        }
        else if (option.equals("status"))
        {
            if (!SystemSync.isFlushing())
            {
                response.addDump(new SimpleDump("System Flush is disabled"));
            }
            else
            {
                if (SystemSync.isSyncComplete())
                {
                    response.addDump(new SimpleDump("System Flush is enabled and complete"));
                }
                else
                {
                    // Reached only while flushing is enabled but not yet complete.
                    long cUnprocessedStorage = SystemSync.getUnprocessedStorageCount();
                    response.addDump(new SimpleDump("System Flush is enabled and waiting for " + cUnprocessedStorage + " storage files"));
                }
            }
        }
        else
        {
            response.addDump(new DumpError(flushUsage));
        }
    }
}
