/*
 * Wires the shared library modules to this application in one start() call on the singleton. It
 * first sets debug and assertion flags. It then registers a single SysParamCallback with the
 * common, logging and SMTP modules, and a single OutOfMemoryHandlerImpl with the common and SMTP
 * modules. It also installs the dump-info provider, the error callback, the version and a file
 * logger. Calling start() again registers fresh instances in place of the earlier ones.
 */
package com.soltedex.connect.common.messageengine;

import com.solritra.common.CommonModule;
import com.solritra.common.ParameterCallback;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.List;
import com.solritra.common.lib.Version;
import com.solritra.common.logging.Assertions;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.FileLogger;
import com.solritra.common.logging.Log;
import com.solritra.common.logging.LoggingModule;
import com.solritra.smtp.SMTPModule;
import com.soltedex.connect.common.lib.Debug;

/**
 * Configures the messageengine infrastructure. Instantiate the 
 * appropriate callbacks, and set up the configuration for logging,
 * etc.
 */
public class MessageEngineConfig
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static MessageEngineConfig instance = new MessageEngineConfig();

    public static MessageEngineConfig getInstance()
    {
        return instance;
    }    
  
  public void start() {
  	    //initialize debug
  	    List.setDebug(true);
  	    CRMObject.setDebugMemory(true);
  	    // General assertions follow Debug.fAssert, while validity assertions stay off regardless
  	    // of that flag.
  	    Assertions.setAssertActive(Debug.fAssert);
  	    Assertions.setAssertValidActive(false);
  	    CRMError.setAddStackTraceToError(Debug.fPrintStackTrace);
  	    
  	    //init commonModule
        ParameterCallback sysParamCallback = new SysParamCallback();
        // One handler instance is shared by the common and SMTP modules.
        OutOfMemoryHandlerImpl outOfMemoryHandler = new OutOfMemoryHandlerImpl();
        
	// The same callback instance goes to all three modules, so each reads system parameters
	// through Config in the same way.
	CommonModule.getInstance().setParameterCallback(sysParamCallback);
	CommonModule.getInstance().setDumpInfoProvider(new DumpInfoProviderImpl());
	CommonModule.getInstance().setOutOfMemoryHandler(outOfMemoryHandler);
	
	Version version = new Version("Brick Street Connect", 
			com.soltedex.connect.common.lib.Version.version);
	Log.setVersion(version);
	// Errors are written through a FileLogger.
	Errors.setLogger(new FileLogger());
	
	//init loggingModule
	LoggingModule.getInstance().setParameterCallback(sysParamCallback);
	LoggingModule.getInstance().setCRMErrorCallback(new CRMErrorCallbackImpl());

	//init smtpModule
	SMTPModule.getInstance().setParameterCallback(sysParamCallback);
	SMTPModule.getInstance().setOutOfMemoryHandler(outOfMemoryHandler);
     }
}
