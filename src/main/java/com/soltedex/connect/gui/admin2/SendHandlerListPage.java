/*
 * Lists send handlers. Creating one selects a new handler in the navigator and links it to this
 * list. Deleting is refused with a localized alert when any interaction still refers to the
 * handler; otherwise the base list page deletes it.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.admin.SendHandler;
import com.soltedex.connect.common.bl.admin.SendHandlerList;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class SendHandlerListPage extends ListPage {
    SendHandlerList list = new SendHandlerList();

    public SendHandlerListPage( AdminNavigator nav, HttpServletRequest request ) {
        super( nav, request );
        
        setList( list );
    }

    public void processEvent( ListCreateObjectEvent ev ) {
        SendHandler sendHandler = new SendHandler();        
        nav.setSelectedObject(sendHandler);
        // The new handler joins this list only after its first save to the database.
        sendHandler.setListToAddAfterFirstSaveToDB(getList());
    }
    
    public void processEvent( ListDeleteEvent ev ) {
        // The event index is a position in the list currently shown.
        SendHandler sendHandler = (SendHandler)getList().elementAt(ev.getIndex());
 
        // If this is in use, cannot delete
        if (InteractionTable.getInstance().isSendHandlerUsed(sendHandler.getID()))
        {
            I18n.get("admin.messages.sendhandler.list.error.cannot.delete", loc, new Object[] {sendHandler.getName() });
            
            // Keeps the user on the list page and shows a message naming the handler that is still
            // in use.
            ev.alertAndStay(I18n.get("admin.messages.sendhandler.list.error.cannot.delete" , loc , new Object[] {sendHandler.getName() }));
        }
        else 
        {
        // Only handlers that no interaction uses reach the base class deletion.
        super.processEvent( ev );
    }
    }
}
