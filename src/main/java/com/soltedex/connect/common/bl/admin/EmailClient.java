package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * An eService type which holds the data to track an email client type.
 */
public class EmailClient extends MasterBusinessObject
{
	public EmailClient()
	{
		super(EmailClientTable.getInstance()) ;
	}
	
	/**
	 * Loads an existing email client row by ID from the email client table.
	 */
	public EmailClient(long emailClientID)
	{
	    super( emailClientID, EmailClientTable.getInstance() );
	}

	public EmailClient(EmailClientRow emailClientRow)
	{
		super(emailClientRow) ;
	}
	EmailClientRow getEmailClientRow()
	{
		return (EmailClientRow) getDataRow();
	}
	
	public void setContentTypeCode(int content_type_code)
	{
		getEmailClientRow().setContentType(content_type_code);
	}
	
	public void setDomainName( String domainName )
	{
		getEmailClientRow().setDomain( domainName );
	}
	
	public void setMPASupport(boolean flag)
	{
		getEmailClientRow().setMpaSupported( flag );
	}
	
	/** Overriding the method defined in Business Object Class */
    public boolean canDelete()
    {
        // Whether deletion is allowed is decided by the row, not by this object.
        return ((EmailClientRow)getDataRow()).canDelete();
    }

    protected void delete(TransactionManager tm)
    {
        super.delete(tm);
    }
    
    /** Deleting only marks the row with content type 2 and saves it. */
    protected void deleteDataRow(TransactionManager tm)
    {
        // Deletion is soft: the row is kept and re-saved with content type 2.
        setContentTypeCode(2);
        // The update runs in the caller's transaction, so it commits or rolls back with the rest
        // of the delete.
        update(tm);
    }
    
    public long getEmailClientCustomerCount( long emailClientID )
    {
        return CustomerTable.getInstance().getEmailClientCustomerCount( emailClientID );
    }
}
