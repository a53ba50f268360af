/*
 * Singleton access to SEND_HANDLER_MASTER. It offers lookups by company, by name and class, by
 * class and by address attribute, plus a map of servlet contexts to servlet class names for one
 * deployment.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;

public final class SendHandlerTable extends CompanyDataTable {

    private static final long serialVersionUID = 1L;
    private static SendHandlerTable table = new SendHandlerTable();

	public static SendHandlerTable getInstance()
	{
		return table;
	}

	private SendHandlerTable() {
		super("SEND_HANDLER_MASTER");
	}

	/**
	 * Lists every handler of the user's company; no other filter is applied.
	 */
	public VArray getEditableRows(UserRow user) {
		DataSelect ds = new DataSelect("COMPANY_ID = ? ");
		ds.addParam(user.getCompanyID());

		return getRows(ds);
	}

    /**
     * Starts from every row getRows() returns and makes one cluster-registration lookup per row.
     * The local table declared below shadows the static singleton field.
     */
    public StringHashtable getServletsHashtable(long deploymentId)
    {
        VArray rows = getRows();

        StringHashtable table = new StringHashtable();
        for (int i = 0; i < rows.size(); i++)
        {
            SendHandlerRow row = (SendHandlerRow)rows.elementAt(i);
            String context = row.getServletContext();
            String classname = row.getServletClassName();
            
            //
            // Get servlet-deployment registration
            //
            ClusterToSendHandlerRow deploymentSendHandler = 
                ClusterToSendHandlerTable.getInstance().
                    getClusterToSendHandler(row.getID(), deploymentId);

            // A row goes in only when it has both servlet fields and its registration for this
            // deployment exists and is active.
            if ((context != null) && (classname != null) 
                    && (deploymentSendHandler != null)
                    && (deploymentSendHandler.getStatus() == ClusterToSendHandlerRow.STATUS_ACTIVE) )
                table.put(context, classname);
        }

        return table;
    }
    
    public SendHandlerRow getRow(String name, String classname)
    {
        // Both the name and the class name must match, and a single row is returned.
        DataSelect ds = new DataSelect("NAME = ? AND CLASS_NAME = ? ");
        ds.addParam(name);
        ds.addParam(classname);
        
        return (SendHandlerRow)getRow(ds);
    }

    public VArray getRowsByClassname (String classname)
    {
        DataSelect ds = new DataSelect("CLASS_NAME = ?");
        ds.addParam(classname);            
        return getRows(ds);
    }  
    
    /**
     * Get the number of send handlers which use a specific address attribute
     * 
     * @param attributeId - address attribute id to check
     */
    public long getCountByAttribute(long attributeId)
    {
    	DataSelect ds = new DataSelect("ADDRESS_ATTRIBUTE_ID = ?");
    	ds.addParam(attributeId);
    	return this.getCount(ds);
    }
}
