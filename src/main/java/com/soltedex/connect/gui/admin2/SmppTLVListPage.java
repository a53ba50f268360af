/*
 * Lists all SMPP TLV definitions in a fresh SmppTLVList, sortable by ID or name. Creating a TLV
 * makes a new SmppTLV the navigator's selected object and hands it the list, and opening a row
 * keeps the chosen TLV selected. Both feed SmppTLVDefinePage, which reads the selected object.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.admin.SmppTLV;
import com.soltedex.connect.common.bl.admin.SmppTLVList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class SmppTLVListPage extends ListPage
{
	/**
	 * A new list is built for each page instance and registered in the constructor.
	 */
	SmppTLVList list = new SmppTLVList();

	public SmppTLVListPage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		setList(list);
	}

	public void processEvent(ListCreateObjectEvent ev)
	{
		SmppTLV smppTLV = new SmppTLV();
		nav.setSelectedObject(smppTLV);
		smppTLV.setListToAddAfterFirstSaveToDB(getList());
	}

	/**
	 * Called when a SelectAndGo command is issued
	 */
	public void processEvent(ListSelectAndGoEvent ev)
	{
		super.processEvent(ev);
		SmppTLV obj = (SmppTLV) nav.getSelectedObject();
		((AdminNavigator) nav).setSelectedObject(obj); // set the current selection
	}

	/**
	 * Delete a smpptlv entry
	 *
	 * @param ev the event for deleting a row.
	 */
	public void processEvent(ListDeleteEvent ev)
	{
		// If applying the posted form values fails, the delete stops here.
		if (!callSetValues(ev, false))
			return;

		Debug.kcassert(list != null);

		SmppTLV smppTLV = (SmppTLV) list.elementAt(ev.getIndex());
		String msg = null;

		// Both the delete confirmation and the refusal alert name the TLV. The row is removed only
		// if canDelete allows it and the user confirms.
		if (smppTLV.canDelete())
		{
			msg = I18n.get("admin.configuration.smpp.tlv.list.deleteConfirmation", loc, new Object[]{ smppTLV.getTLVName() });
			if (ev.confirm(msg))
				list.deleteElement(ev.getIndex());
		}
		else
		{
			msg = I18n.get("admin.configuration.smpp.tlv.list.delete.error", loc, new Object[]{ smppTLV.getTLVName() });
			ev.alert(msg);
		}
	}

  protected Compare getCompareObject(int column) {
    switch (column) {
    // Column 0 sorts by TLV ID and column 1 by name; other columns get null.
    case 0: return list.new CompareByTLVID();
    case 1: return list.new CompareByTLVName();
    default: return null;
    }
  }

}
