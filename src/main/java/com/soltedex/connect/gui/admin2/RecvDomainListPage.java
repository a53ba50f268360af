/*
 * Lists the receiving domains for the navigator's user and supports sorting by name or private
 * key. A new domain is placed in the navigator for the define page and joins this list after its
 * first save. Delete messages are filled in with the domain's name once the superclass has chosen
 * the message type.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.RecvDomain;
import com.soltedex.connect.common.bl.admin.RecvDomainList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class RecvDomainListPage extends ListPage
{
    protected RecvDomainList recvdomainList;

    public RecvDomainListPage(AdminNavigator navigator, HttpServletRequest request)
    {
        super(navigator, request);
        this.recvdomainList = new RecvDomainList(navigator.getUser());
        setList(recvdomainList);
    }

    /**
     * Column 0 sorts by name and column 1 by private key through the list's inner comparator;
     * every other column returns null.
     */
    protected Compare getCompareObject(int column)
    {
        switch (column)
        {
            case 0: return new CompareByName();
			case 1: return recvdomainList.new CompareByPrivateKeyList();
			default: return null;
        }
    }

    public void processEvent(ListCreateObjectEvent event)
    {
        RecvDomain recvdomain = new RecvDomain();
        nav.setSelectedObject(recvdomain);
        // The new domain is not in the list yet; it is added only after its first save to the
        // database.
        recvdomain.setListToAddAfterFirstSaveToDB(getList());
    }

    public void processEvent(ListDeleteEvent ev)
    {
        // The domain is looked up before delegating, so its name is available for the message text
        // below.
        RecvDomain maildomain = (RecvDomain)(getList().elementAt(ev.getIndex()));
        String msg=null;
        super.processEvent(ev);
        // 1: ask for confirmation, 2: error message
        if(ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM) {
            msg = I18n.get("admin.configuration.recv.domain.list.deleteConfirmation",this.loc,maildomain.getName());
        }
        else if(ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT) {
            msg = I18n.get("admin.configuration.recv.domain.list.delete.error",this.loc,maildomain.getName());
        }
        if(msg != null) {
            ev.setMsgText(msg);
        }
    }
}
