package com.solritra.common.logging;

/**
 * Hands the escalation of errors to the application, so the logging library does not depend on
 * the application's configuration or runtime. Registered on the LoggingModule.
 */
public interface CRMErrorCallback
{
	/**
	 * @param errorType the error type
	 * @return the display name of the error type
	 */
	String getErrorName(int errorType);

	/**
	 * Adds the context of the running process (component, node, VM) to the error.
	 * @param error the error being escalated
	 */
	void addContext(CRMError error);

	/**
	 * Acts on an escalated error: records it, notifies, or stops the process, as the application
	 * decides from its severity.
	 * @param error the error being escalated
	 */
	void escalateError(CRMError error);
}
