/*
 * Lists preferences, sortable by four columns, and handles create and delete. Create only puts a
 * fresh Preference on the navigator as its selection, tied to this list so that it joins the list
 * after its first save to the database. Delete asks before removing and refuses preferences that
 * cannot be deleted.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Preference;
import com.soltedex.connect.common.bl.admin.PreferenceList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;

import javax.servlet.http.HttpServletRequest;

public class  PreferenceListPage extends AttributeListPage
{
  /**
   * Initialised after the superclass constructor returns, so it is ready when the constructor body
   * passes it to setList.
   */
  PreferenceList list = new PreferenceList();

	public PreferenceListPage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		setList (list);
	}
	/**
	 * Maps a column index to its comparator: 0 name, 1 data type name, 2 bounded, 3 unique; any
	 * other column yields null.
	 */
	protected Compare getCompareObject(int col)
	{
	    switch(col)
	    {
			case 0:  return new CompareByName();
				case 1:  return list.new CompareByDataTypeName();
				case 2:  return list.new CompareByisBounded();
				case 3:  return list.new CompareByisUnique();
			default: return null;
	    }
	}

    public void processEvent(ListCreateObjectEvent ev)
    {
    	Preference pref = new Preference();
    	nav.setSelectedObject(pref);
    	pref.setListToAddAfterFirstSaveToDB(getList());
    }

    public void processEvent(ListDeleteEvent ev)
    {
    	// Stops when callSetValues returns false, before any element is looked up.
    	if ( callSetValues( ev, false ) == false)
    		return;

    	Debug.kcassert(list != null);
    	Preference pref = (Preference) list.elementAt(ev.getIndex());
		String msg = null;
    	if (pref.canDelete())
    	{
    		msg = I18n.get("admin.messages.preference.list.deleteConfirmation", loc, new Object[] {pref.getName()});
			if (ev.confirm(msg))
				list.deleteElement(ev.getIndex());
    	}
    	else
    	{
    		msg = I18n.get("admin.messages.preference.list.delete.error", loc, new Object[] {pref.getName()});
    		ev.alert(msg);
    	}
    }



}
