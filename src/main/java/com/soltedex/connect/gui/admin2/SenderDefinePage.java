/*
 * Backs the page that defines a sender taken from the navigator's selection. On OK, `setValues`
 * stores the name and department, rejects a missing department, and blocks deactivation while the
 * sender still has interactions in certain statuses. The deactivate checkbox applies only to
 * senders that already exist.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Sender;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class SenderDefinePage extends NewJspPage implements OKCancelPage
{
    Sender sender = null;

    public final static String P_DEPARTMENT = "department";
    public final static String P_CHECK = "check";

    public SenderDefinePage(AdminNavigator nav, HttpServletRequest request)
    {
        super( nav, request );
        sender = (Sender)nav.getSelectedObject();
        setObject(sender);
    }


    protected void setValues() throws BusinessObjectException
    {
        sender.setName(getStringParam("name" ) );
        long deptId = getLongParam(P_DEPARTMENT);
        // The department is stored before the check, so the sender already holds -1 when the
        // exception is thrown.
        sender.setDepartmentID(deptId);
        // A department id of -1 means no department was chosen, and the save fails.
        if(deptId == -1){
           throw new BusinessObjectException(I18n.get("admin.messages.sender.define.error.no.selected", loc));
        }

        // This runs only when an active sender is being ticked for deactivation.
        if ( sender.isDeactivate() == false && getBoolParam(P_CHECK)){
            // a sender still used by interactions in these status codes cannot be deactivated
            DataSelect ds = new DataSelect("STATUS_CODE in (?,?,?,?) and MESSAGE_ID in (select MESSAGE_ID from MESSAGE_MASTER where SENDER_ID=?)");
            // The placeholders are filled in order: the four status codes, then the sender id in
            // the subquery.
            ds.addParam(4);
            ds.addParam(3);
            ds.addParam(1);
            ds.addParam(7);

            ds.addParam(sender.getID());

            DataRowArray inters = InteractionTable.getInstance().getRows(ds);
            // One matching interaction is enough to block deactivation.
            if (inters.size() > 0)
                throw new BusinessObjectException(I18n.get("admin.messages.sender.define.error.cannot.deactivate", loc));
        }
        // New senders never take the deactivate flag from the form, because the box is hidden for
        // them.
        if (ifShowDeactivate() )
                sender.setDeactivate( getBoolParam( P_CHECK ) );
    }

    public String getHtmlSenderName(){
        return getHtmlNameValue("name", sender.getName());
    }

    public String getHtmlDepartment(){
        return sender.getHtmlDepartment();
    }

    public String getHtmlDeactivate()
    {
            boolean checked= sender.isDeactivate() ;
            // The checkbox submits the value 1 and is pre-ticked when the sender is already
            // deactivated.
            return getHtmlNameValue(P_CHECK, 1L, checked, false);
    }


    public boolean ifShowDeactivate()
    {
       return !sender.isNewObject();
    }

}
