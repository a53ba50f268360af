package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MailboxRow;
import com.soltedex.connect.common.db.MailboxTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;

/**
 * Mailbox list bo class 
 */
public class MailboxList extends BusinessObjectList
{
	/**
	 * Constructs the mailbox list object and gets all
	 * mailboxes for the given user's company
	 *
	 * @param userRow the UserRow
	 */
	public MailboxList(UserRow userRow)
	{
		DataRowArray dataRowArray = MailboxTable.getInstance().getAllRowsByCompany(userRow);
		addMailbox(dataRowArray);
	}

	/**
	 * Helper function to add mailboxes to list
	 *
	 * @param dataRowArray the DataRowArray
	 */
	protected void addMailbox(DataRowArray dataRowArray)
	{
		// A null row array leaves the list empty.
		if (dataRowArray != null)
		{
			MailboxRow mailboxRow = null;
			Mailbox mailbox = null;
			
			for(int i = 0; i < dataRowArray.size(); i++)
			{
				mailboxRow = (MailboxRow)dataRowArray.elementAt(i);
				mailbox = new Mailbox(mailboxRow);
				addObjectToList(mailbox);
			}
		}
	}

	/**
	 * Sorts by whether an ID has been assigned: unsaved mailboxes (ID 0 or less) come before saved
	 * ones, and all saved ones compare as equal.
	 */
	public class CompareByID implements Compare
	{
		public int compare(Object obj1, Object obj2)
		{
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			int hasID1 = ((Mailbox)obj1).getID() > 0 ? 1 : 0;
			int hasID2 = ((Mailbox)obj2).getID() > 0 ? 1 : 0;
			return hasID1 - hasID2;
		}
	}

}
