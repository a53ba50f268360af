/*
 * Company-owned row describing a send handler. It holds the class and jar that implement the
 * handler, a semicolon-separated property list, the address attribute it uses, and the servlet
 * context and class it is served under. New rows start with status 0 and the mail handler
 * indicator off.
 */
package com.soltedex.connect.common.db;

public final class SendHandlerRow extends CompanyDataRow
{

    public static final long DEFAULT = 0;

    public String getClassName()
    {
        return getString ("class_name");
    }

    public void setClassName (final String classname)
    {
        setString ("class_name", classname, false);
    }

    public String getJarName()
    {
        return getString ("jar_name");
    }
    
    public void setJarName (final String jarName)
    {
        setString ("jar_name", jarName, false);
    }
    
    /**
     * Private, so the indicator is set only through the row defaults.
     */
    private void setMailHandler (boolean value)
    {
        setIndicator ("mail_handler_ind", value);
    }
    
    /**
     * Initialize some default values
     */
    protected void setRowDefaults ()
    {
        setStatus (0);
        setMailHandler (false);
    }
    
    /**
     * @return Returns the props.
     */
    public String getProps()
    {
        return getString("props");
    }
    
    /**
     * @param props The props to set.
     */
    public void setProps(String props)
    {
        setString("props", props, false);
    }

    /**
     * Returns the names of any properties used by this handler
     * as a string array.
     */
    public String[] getPropertyNames()
    {
        // String.split drops trailing empty entries, so "host;port;" gives two names, while an
        // empty string gives one empty name. Null props give null, not an empty array.
        String props = getProps();
        if (props != null)
			return props.split(";");
        else
        	return null;
    }

    /**
     * @return Returns the addressAttributeID.
     */
    public long getAddressAttributeID()
    {
        return getLong("address_attribute_id");
    }
    
    /**
     * @param addressAttributeID The addressAttributeID to set.
     */
    public void setAddressAttributeID(long addressAttributeID)
    {
        setLong("address_attribute_id", addressAttributeID);
    }

    public String getServletContext()
    {
        return getString ("servlet_context");
    }

    public void setServletContext (final String context)
    {
        setString ("servlet_context", context, false);
    }
    
    public String getServletClassName()
    {
        return getString ("servlet_classname");
    }

    public void setServletClassName (final String classname)
    {
        setString ("servlet_classname", classname, false);
    }
}
