package com.soltedex.connect.common.sysparam;

import com.soltedex.connect.common.bl.sysparam.SysParamException;

/**
 * Parameter with boolean value.
 */
public class BooleanSysParam extends SysParam {

    private boolean bool;

    /**
     * Type code 1 identifies boolean parameters.
     */
    public int getType() {
	return SYSPARAM_TYPE_BOOLEAN;
    }

    /**
     * Sole constructor.
     *
     * @param name The parameter name.
     * @param help The parameter's description.
     * @param bool The default parameter value.
     * @param editable True if the parameter is editable.
     */
    public BooleanSysParam(String name, String help,
	boolean bool, boolean editable) {
	super(name, help, editable);
	// Validation runs on the default too, so a subclass can reject a bad built-in value at
	// construction.
	validateBoolean(bool);
	this.bool = bool;
    }

    /**
     * Get the parameter value without touching the cache setting.
     *
     * @return The current parameter value.
     */
    public boolean getValueNoCache() {
	return bool;
    }

    /**
     * Get the parameter value, marking the parameter as using
     * the cached value.
     *
     * @return The current parameter value.
     */
    public final boolean getValueCache() {
	// Marks the parameter as read through the cache before returning the same in-memory value as
	// getValueNoCache.
	setUseCached();
	return getValueNoCache();
    }

    /**
     * Update the parameter value from the string value.
     * Throw exception if the update fails.
     *
     * This method handles the basic setting of the parameter
     * value, but will not update the database.
     *
     * @param s The string value for the parameter.
     */
    public final void setValue(String s) {
	// Only "true" or "false", any case, are accepted; Boolean.valueOf alone would quietly turn any
	// other text into false. A null string throws NullPointerException.
	if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
	    throw new SysParamException(s + " is not a valid boolean value");
	}
	boolean b = getBoolean(s);
        validateBoolean(b);
	// Only the in-memory value changes; the database keeps its old value.
	bool = b;
    }

    /**
     * Convert a string to a boolean value.
     *
     * @param s A string value for a boolean.
     * @return A transformed boolean value.
     */
    public boolean getBoolean(String s) {
	return Boolean.valueOf(s).booleanValue();
    }

    /**
     * Get the string equivalent of the parameter value.
     *
     * @return The string value of the parameter.
     */
    public String convertToString() {
	return (new Boolean(bool)).toString();
    }

    /**
     * Update the value in the database.
     *
     * This routine is public so that programmers can dynamically
     * change the system parameter values.
     *
     * @param b The boolean value for the parameter.
     * @exception SysParamException Thrown if the parameter update fails.
     */
    public final void setBoolean(boolean b)
	throws SysParamException {
	validateBoolean(b);
        // Stored before the field is set, so a failed store leaves the in-memory value unchanged.
        storeStringValueToDB((new Boolean(b)).toString());
	bool = b;
    }

    /**
     * No-op code unless explicitly overridden.
     * This routine can throw a SysParamException for an invalid
     * boolean value.  The subclass can override this method.
     */
    public void validateBoolean(boolean b)
	throws SysParamException {
    }

    /**
     * Convenience method for getting the parameter value.
     *
     * @return The current parameter value.
     */
    public final boolean getBoolean() {
	return bool;
    }

    /**
     * Validates the new value and stores it in the database
     * without changing the in-memory value.
     *
     * @param s The new string value for the parameter.
     * @exception SysParamException Thrown if the parameter update fails.
     */
    public final void seedValue(String s) {
	// Same checks as setValue, but only the database is written; the in-memory value stays as it
	// was.
	if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
	    throw new SysParamException(s + " is not a valid boolean value");
	}
	boolean v = getBoolean(s);
	validateBoolean(v);
        storeStringValueToDB(s);
    }
}
