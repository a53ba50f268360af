/*
 * Backs the SMPP server list screen for the navigator's current user, building an SmppServerList
 * and serving as both list and page object. Create, open, delete, mark-default and activate events
 * each first pass the isFunctionAllowed(13L) check and otherwise alert with the SMPP modify
 * permission message. Opening or creating a server stores it as the navigator's SMPP server, which
 * the TLV pages later read. Sorting records the checked rows by server ID in selectCheck so
 * getHtmlSelectForActivate can re-check them after their indexes move.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.admin.SmppServerList;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.ListSortEvent;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.SmppServerRow;

public class SmppServerListPage extends ListPage
{

	protected SmppServerList smppServerList = null;

	private VArray selectCheck = new VArray();

	/**
	 * These initializers run after the ListPage constructor returns, so they read the loc value as
	 * it stands once the superclass is built.
	 */
	String no_servers = I18n.get("business.object.exception.noServerSelected", loc);

	String cannot_activate_server = I18n.get("business.object.exception.cannotActivateServer", loc);

	String single_server_default =
		I18n.get("business.object.exception.singleServerDefault", loc);

	public SmppServerListPage(AdminNavigator navigator, HttpServletRequest request)
	{
		super(navigator, request);
		if (smppServerList == null)
		{
			// The list is loaded for the navigator's user and registered both as the sortable list
			// and as the page object.
			smppServerList = new SmppServerList(nav.getUser());
			setList(smppServerList);
		}
		setObject(smppServerList);
	}
	
	protected Compare getCompareObject(int column) 
	{
      switch (column) {
      // Only column 0 sorts, by server name; any other column gets null.
      case 0: return smppServerList.new CompareByName();
      default: return null;
      }
    }

	public void processEvent(ListCreateObjectEvent event)
	{

		if (!(isFunctionAllowed(13L)))
		{
			event.alertAndStay(User.MODIFY_SMPP_PERMISSION);
			return;
		}
		// The new server is not added to the list here: it becomes the navigator's current server
		// and is handed this page's list.
		SmppServer smppSvr = new SmppServer();
		((AdminNavigator) nav).setSmppServer(smppSvr); // set the current selection
		smppSvr.setListToAddAfterFirstSaveToDB(getList());
	}

	public void processEvent(ListSelectAndGoEvent ev)
	{

		if (!(isFunctionAllowed(13L)))
		{
				// A denied open keeps the user on the server list page rather than following the
				// link.
				ev.setNextPage("smppServerList.jsp");
				ev.alertAndStay(User.MODIFY_SMPP_PERMISSION);
			return;
		}

		super.processEvent(ev);
		// The selection is read only after the superclass has handled the event, then copied into
		// the navigator's SMPP server slot that SmppServerTLVPage and SmppServerTLVValuePage read.
		SmppServer obj = (SmppServer) nav.getSelectedObject();
		((AdminNavigator) nav).setSmppServer(obj);
	}

	/**
	 * Deletes the selected smppServer object from smppServerList
	 *
	 * @param ev the ListDeleteEvent from which the index of the
	 *           selected SMPPServer can be found.
	 */
	public void processEvent(ListDeleteEvent ev)
	{

		if (!(isFunctionAllowed(13L)))
		{
			ev.alertAndStay(User.MODIFY_SMPP_PERMISSION);
			return;
		}

		// If applying the posted form values fails, the delete is abandoned.
		if (!callSetValues(ev, false))
			return;

		SmppServer obj = (SmppServer) smppServerList.elementAt(ev.getIndex());

		String msg = null;

		// Deletable servers are removed only after the user confirms. Otherwise the server's own
		// no-delete message is shown and the list is unchanged.
		if (obj.canDelete())
		{
			msg =
				I18n.get("admin.configuration.smpp.server.deleteConfirmation", loc);
			if (ev.confirm(msg))
				smppServerList.deleteElement(ev.getIndex());
		}
		else
		{
			msg = obj.getNoDeleteMsg();
			ev.alert(msg);
		}

	}

	/**
	 * Returns false as soon as any server has STATUS_INACTIVE and true otherwise, including for an
	 * empty list.
	 */
	public boolean disableActivation()
	{
		for (int i = 0; i < smppServerList.size(); i++)
		{
			SmppServer smppServer = (SmppServer) smppServerList.elementAt(i);
			if (smppServer.getStatus() == SmppServerRow.STATUS_INACTIVE)
				return false;
		}
		return true;
	}

	public void processEvent(ListSortEvent ev)
	{
		// Checked rows are stored by ID, not index, because the sort reorders rows. For example, a
		// row checked at index 2 with ID 17 is still checked wherever ID 17 lands. Clearing first
		// drops any earlier selection, so an empty "index" parameter leaves nothing checked.
		selectCheck.removeAllElements();
		int[] indexes = getArrayIntParam("index");
		if (indexes.length > 0)
		{
			for (int i = 0; i < indexes.length; i++)
			{
				SmppServer smppServer = (SmppServer) this.getList().elementAt(indexes[i]);
				Long smppserver_id = new Long(smppServer.getID());
				selectCheck.addElement(smppserver_id);
			}
		}
		super.processEvent(ev);
	}

	public void processEvent(ListMarkDefaultEvent ev)
	{
		if (!(isFunctionAllowed(13L)))
		{
			ev.alertAndStay(User.MODIFY_SMPP_PERMISSION);
			return;
		}
		SmppServer smppSvr = (SmppServer) this.getList().elementAt(ev.getIndex());
		smppSvr.isDefaultServer();
		// Every server that currently reports itself as default is cleared before the chosen one
		// is set. This leaves at most one default in the list, even if the chosen server was
		// already default.
		for (int i = 0; i < smppServerList.size(); i++)
		{
			SmppServer smppServer = (SmppServer) smppServerList.elementAt(i);
			if (smppServer.isDefaultServer())
			{
				smppServer.setServerDefaultFlag(false);
				smppServer.setVersionUpdateFlag(false);
			}
		}
		smppSvr.setServerDefaultFlag(true);
		smppSvr.setVersionUpdateFlag(false);
		super.updateObject(ev);
	}

	public void processEvent(ListActivateServerEvent ev)
	{
		if (!(isFunctionAllowed(13L)))
		{
			ev.alertAndStay(User.MODIFY_SMPP_PERMISSION);
			return;
		}
		SmppServer smppSvr = (SmppServer) this.getList().elementAt(ev.getIndex());
		// An active server is set to status 2 only if canDeActivate allows it and the user
		// confirms. An inactive server is set to status 1 unless isStatusIncomplete reports true,
		// in which case an alert is shown.
		if (smppSvr.isActiveServer())
		{
			if (!smppSvr.canDeActivate())
			{
				ev.alert(smppSvr.getNoDeleteMsg());
			} else
			{
				if (ev.confirm(
					I18n.get("admin.configuration.smpp.server.inactivateConfirmation", loc)))
					smppSvr.setStatus(2);
			}
		}
		else if (smppSvr.isStatusIncomplete() == false)
		{
				smppSvr.setStatus(1);

		}
		else
		{
			ev.alert(
				I18n.get("admin.configuration.smpp.server.cannot.activate", loc));
		}
		// updateObject runs on every path, including after an alert or a declined confirmation.
		super.updateObject(ev);
	}


	public String getHtmlSelectForActivate(int index) throws BusinessObjectException
	{
		SmppServer smppServer = (SmppServer) this.getList().elementAt(index);
		boolean checked = false;
		boolean disabled = false;

		// Only servers with STATUS_INACTIVE get an enabled checkbox, named "index" to match the
		// parameter read by the sort handler.
		if(smppServer.getStatus() != SmppServerRow.STATUS_INACTIVE){
			disabled = true;
		}

		if (selectCheck.size() > 0)
		{

			Long compare_id = new Long(smppServer.getID());
			// Returns on the first stored ID that matches this row's server.
			for (int i = 0; i < selectCheck.size(); i++)
			{
				Long checked_id = (Long) selectCheck.elementAt(i);
				if (checked_id.equals(compare_id))
				{
					checked = true;
					 return getHtmlNameValue("index", index, checked, disabled);
				}
			}
		}
		return getHtmlNameValue("index", index, checked, disabled);
	}

	public boolean isSMPPDeployed()
	{
		try
		{
		    // Any active deployment reporting SMPP gives true. An empty list or any exception
		    // gives false.
		    List<Deployment> activeDeployments = DeployList.getInstance().getActiveDeployments();
		    Iterator iterator = activeDeployments.iterator();
		    while (iterator.hasNext())
		    {
		        Deployment deploy = (Deployment)iterator.next();
		        if ( deploy.isSMPPDeployed() == true)
		            return true;
		    }			
		}
		catch(Exception e)
		{
		    // treated as not deployed
		}
		
		return false;
	}

}
