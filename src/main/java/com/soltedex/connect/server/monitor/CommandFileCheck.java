/*
 * Lets an operator trigger actions by placing a command file in the working directory.
 * createExitFileCheckTimer posts a work item to the Timed scheduler at the TimeToLookForExitFile
 * interval. That item names the static executeOnCommandFileDetect, with no target instance and no
 * arguments. Each run reads exec.txt if it is present, deletes it, and then acts on the text it
 * contained.
 */
package com.soltedex.connect.server.monitor;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.sysparam.monitor.TimeToLookForExitFile;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;
import com.soltedex.connect.server.service.CRMServices;

import java.io.File;

/**
 * Scans the file system for a given file name and, if found executes command specified in it.
 */
public class CommandFileCheck {
    public static final String COMMAND_FILE_NAME = "exec.txt";
    public static final String PROCESSING_COMMAND_FILE_NAME = "exec.txt.processing";

    private CommandFileCheck() {
        //
        // Do not allow instance creation for this class.
        //
    }

    /**
     * Posts a callback to scan the file system for file specified by {@link CommandFileCheck#COMMAND_FILE_NAME} name
     */
    public static void createExitFileCheckTimer()  {

        // The empty argument array and the null target match the static, parameterless
        // executeOnCommandFileDetect.
        Object[] args = new Object[]{};
        WorkItem checkExitWork = new WorkItem(
                                         "com.soltedex.connect.server.monitor.CommandFileCheck",
                                            "executeOnCommandFileDetect",
                                            null,
                                            args);

        Timed.getInstance().postWork(TimeToLookForExitFile.getInstance().getMillis(), checkExitWork, true);
    }

    /**
     * Synchronized on the class, so overlapping runs cannot read the same file twice. The file is
     * deleted right after it is read and before the command runs, so each file is acted on once.
     * Only text containing clear_content_cache is recognized. Even then, the cache is cleared only
     * when a lookup of the MailSender service returns a result. Any other text is read, deleted
     * and ignored.
     */
    public static synchronized void executeOnCommandFileDetect() {
        // The name is relative, so it is resolved against the process's working directory.
        File cmdFile = new File(COMMAND_FILE_NAME);
        if(cmdFile.exists()) {
            String command = new String(KcFile.readFile(cmdFile.getName()));
            cmdFile.delete();

            if(Debug.MO.isEnabled()) {
                Debug.MOV.println("Deleted file: " + cmdFile.getName());
                Debug.MO.println("Read command: " + command);
            }

            if (command.contains("clear_content_cache")) {                
                if (CRMServices.lookupService("MailSender") != null) {
                    Debug.MOV.println("Executing command:" + command);
                    ContentCache.getInstance().clearCache();
                    Debug.MO.println("Executed command:" + command);
                }
            }
        }
    }
}
