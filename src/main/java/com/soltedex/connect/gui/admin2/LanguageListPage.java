/*
 * List page of the user's languages. Sortable columns map to comparators, and creating a language
 * puts a new unsaved Language in the navigator. Deleting delegates to ListPage and then supplies
 * localized confirmation or error text.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.admin.LanguageList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class LanguageListPage extends ListPage {

	protected LanguageList languageList;
	public LanguageListPage(AdminNavigator navigator, HttpServletRequest request) {
		super(navigator, request);
		languageList = new LanguageList(navigator.getUser());
		setList(languageList);
	}

	/**
	 * Column 0 sorts by name and columns 1 to 3 by header, body and content charset; any other
	 * column returns null.
	 */
	protected Compare getCompareObject(int column) {
		switch (column) {
			case 0 :
				return new CompareByName();
			case 1 :
				return languageList.new CompareByHeaderCharset();
			case 2 :
				return languageList.new CompareByBodyCharset();
			case 3 :
				return languageList.new CompareByContentCharset();
			default :
				return null;
		}
	}

	public void processEvent(ListCreateObjectEvent event) {

		Language language = new Language();
		nav.setSelectedObject(language);
		// Hands this page's list to the new language before it is ever saved.
		language.setListToAddAfterFirstSaveToDB(getList());

	}

	public void processEvent(ListDeleteEvent ev) {
		// The language is read before super.processEvent so its name is still available for the
		// message even if the superclass changes the list.
		Language language = (Language) getList().elementAt(ev.getIndex());
		String msg = null;
		
		super.processEvent(ev);
		
		if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM)
		{
			msg = I18n.get("admin.messages.languages.list.deleteConfirmation"
				, loc
				, new Object[] { language.getName() });
		}
		else if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT)
		{
			msg = I18n.get("admin.messages.languages.list.delete.error"
				, loc
				, new Object[] { language.getName() }) ;		
		}
		// Message types other than confirm and alert leave the event's message text untouched.
		if ( msg != null )
		{
			ev.setMsgText(msg);			
		}
	}
}
