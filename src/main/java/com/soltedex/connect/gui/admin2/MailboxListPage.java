package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.CompareByStatus;
import com.soltedex.connect.common.bl.admin.Mailbox;
import com.soltedex.connect.common.bl.admin.MailboxList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListPauseEvent;
import com.soltedex.connect.gui.lib.ListResumeEvent;

import javax.servlet.http.HttpServletRequest;

public class MailboxListPage extends ListPage {

   MailboxList list;

   /**
    * Constructor
    *
    */
   public MailboxListPage(AdminNavigator nav, HttpServletRequest request) {
      super(nav, request);
      this.list = new MailboxList(nav.getUser());
      setList(list);
   }

   /**
    * Called when adding a new mailbox
    *
    */
   @Override
   public void processEvent(ListCreateObjectEvent ev) {

      // Create a new Mailbox & set it in the navigator
      Mailbox mailbox = new Mailbox();
      nav.setSelectedObject(mailbox);
      mailbox.setListToAddAfterFirstSaveToDB(this.getList());
   }


   /**
    * Called when pausing a mailbox
    *
    */
   @Override
   public void processEvent(ListPauseEvent ev) {

      // Changes the status of the Mailbox to Paused
      Mailbox mailbox = (Mailbox) getMailboxList().elementAt(ev.getIndex());

      // The status is changed and saved only when a mailbox exists at that index.
      if (mailbox !=null) {
         // Status 0 means paused.
         mailbox.setStatus(0);
         mailbox.update();
      }
   }


   /**
    * Called when resuming a mailbox
    *
    */
   @Override
   public void processEvent(ListResumeEvent ev) {
      // Changes the status of the mailbox to Active
      Mailbox mailbox = (Mailbox) getMailboxList().elementAt(ev.getIndex());

      if (mailbox !=null) {
         // Status 1 means active.
         mailbox.setStatus(1);
         mailbox.update();
      }
   }


   /**
    * Called when deleting a mailbox
    *
    */
   @Override
   public void processEvent(ListDeleteEvent ev) {

		Mailbox mailbox = ((Mailbox) getMailboxList().elementAt(ev.getIndex()));
      // mailbox can be deleted only if its status is PAUSED
		if (mailbox.getStatus() == 0) {
         if ( ev.confirm(I18n.get("admin.messages.mailbox.list.delete.confirmation", loc, mailbox.getName() ) ) ) {
				list.deleteElement(ev.getIndex());
			}

     } else {
			ev.alertAndStay(I18n.get("admin.messages.mailbox.list.delete.error", loc, mailbox.getName() ) );
		}

   }


   protected MailboxList getMailboxList() {
      return (MailboxList)getList();
   }


   /**
    * Returns the Compare object for the specified column.  This allow the list to
    * be sorted by clicking on the column header.
    *
    */
   @Override
   protected Compare getCompareObject(int column) {
      switch (column) {
         // Column 3 sorts by status. Every other column, including unknown ones, sorts by name.
         case 3:
          return new CompareByStatus();
         case 0: // Name column
         default:
            return new CompareByName();
      }
   }
}
