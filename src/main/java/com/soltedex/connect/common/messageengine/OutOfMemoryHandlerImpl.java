package com.soltedex.connect.common.messageengine;

import com.solritra.common.lib.ExceptionHandler;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.CRMRuntime;

/**
 * Callback for handling out of memory errors. Delegate to CRMRuntime.
 */
public class OutOfMemoryHandlerImpl implements ExceptionHandler 
{
	@Override
	public void handle(Throwable ex) {
		// Any out-of-memory error ends the runtime, and the stack trace is passed along as the
		// exit reason.
		CRMRuntime.getInstance().exit(Util.getStackTrace(ex));
	}
}
