/*
 * Loads the user's manual link rows and wraps each in a Link, adding them to the list in the order
 * the table returns them.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.UserRow;

/**
 * A List for managing ManualLink Objects.
 */
public class ManualLinkList extends BusinessObjectList {
	public ManualLinkList(UserRow user) {
		VArray links = LinkTable.getInstance().getManualLinkRows(user);
		for (int i = 0; i < links.size(); i++) {
			LinkRow link_row = (LinkRow) links.elementAt(i);
			Link link = new Link(link_row);
			addObjectToList(link);
		}
	}
}
