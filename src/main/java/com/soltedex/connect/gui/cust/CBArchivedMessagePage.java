/*
 * Lists the archived message history of the customer held by the navigator; the constructor loads
 * the list once.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.common.bl.customer.ArchivedMessage;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class CBArchivedMessagePage extends ListPage
{
	private ArchivedMessage archivedMessage = null;
	
    public CBArchivedMessagePage(CustNavigator nav, HttpServletRequest request) {
        super(nav, request);
        // The navigator must already hold a customer when this page is created.
        Customer customer = nav.getCustomer();  
        setList(customer.getMessagesHistory());        
    }
    
}
