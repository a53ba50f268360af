/*
 * Lists the TLVs of the navigator's current SMPP server, using that server's TLV list as the list
 * and the server as the page object. Opening a row stores the TLV as the navigator's current TLV
 * for the value page. Deleting marks the TLV as deleted rather than removing it from the list.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.admin.SmppServerTLV;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class SmppServerTLVPage extends ListPage
{

	private Locale locale = Localizer.getBrowserLocale();

	AdminNavigator navigator = null;

	public SmppServerTLVPage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);

		navigator = nav;
		SmppServer smppServer = nav.getSmppServer();
		setList(smppServer.getServerTLVList());
		setObject(smppServer);
	}

	public void processEvent(ListSelectAndGoEvent ev)
	{
		super.processEvent(ev);
		// The navigator is read only after the superclass has handled the event.
		SmppServerTLV obj = (SmppServerTLV) navigator.getSelectedObject();
		((AdminNavigator) nav).setSmppServerTLV(obj); // set the current selection
	}

	public void processEvent(ListDeleteEvent ev)
	{
		SmppServerTLV obj = (SmppServerTLV) this.getList().elementAt(ev.getIndex());
		// The confirmation is asked only when canDelete is true. A TLV that cannot be deleted is
		// left unchanged and no alert is shown.
		if (obj.canDelete() &&
			ev.confirm(I18n.get("admin.configuration.smpp.server.tlvs.deleteConfirmation", loc)))
			obj.markAsDeleted();
	}

	public String getHtmlValue(SmppServerTLV attrib)
	{
		// Returns the stored value string as is.
		return attrib.getValue();
	}
}
