package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;

public class EmailClientList extends BusinessObjectList
{
    /**
     * Constructor for Email Client List.
     * @param contentType - The type of email client to load.
     */
    public EmailClientList( int contentType )
    {
        // This delegates with loadEmpty false, so the rows of the given content type are fetched
        // right away.
        this( false /* do NOT load empty */, contentType );
    }
    /**
     * Constructor for Email Client List.
     * @param loadEmpty - if true, no items will be retrieved.
     * @param contentType 
     */
    public EmailClientList( boolean loadEmpty, int contentType )
    {
        // With loadEmpty set, the list stays empty and the table is never queried.
        if ( loadEmpty )
            return;
        else
            addEmailClients(EmailClientTable.getInstance().getEmailClients( contentType ));
    }

    protected void addEmailClients( DataRowArray dataRowArray )
    {
        // A null result adds nothing.
        if( dataRowArray != null )
        {
            EmailClientRow emailClientRow = null;
            for( int i=0; i<dataRowArray.size(); i++ )
            {
                emailClientRow = (EmailClientRow)dataRowArray.elementAt(i) ;
                addObjectToList( new EmailClient( emailClientRow ) );
            }
        }
    }
}
