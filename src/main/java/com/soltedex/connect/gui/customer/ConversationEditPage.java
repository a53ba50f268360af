/*
 * Backs a conversation edit window. edit() places the conversation in the shared
 * ConversationEditData, clears stale submitted input and opens the bound createWindow, which
 * save() or cancel() later closes. The department, mail farm and receiver domain option lists, and
 * the receiver-name data model, are built lazily on first access and cached in fields, and nothing
 * in this class resets them. save() persists the conversation and reports creation or update
 * through GUINotifier, which is how ConversationListPage learns to reload. createWindow must be
 * bound before edit, save or cancel is called.
 */
package com.soltedex.connect.gui.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.RecvDomainTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CompareByString;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;
import ecruiser.model.ECDataModel;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.faces.component.EditableValueHolder;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("ConversationEditPage")
public class ConversationEditPage implements Serializable {
    @In(value = "ConversationEditData", create = true)
    private ConversationEditData conversationEditData;

    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;

    /**
     * Cached select-item lists; each is filled on the first getter call and then returned
     * unchanged.
     */
    private List<SelectItem> departmentItems;
    private List<SelectItem> mailFarmItems;
    private List<SelectItem> receiverDomains;
    private ECDataModel receiverNamesModel;

    private Window createWindow;

    public Window getCreateWindow() {
        return createWindow;
    }

    public void setCreateWindow(Window createWindow) {
        this.createWindow = createWindow;
    }

    /**
     * Builds the department choices once, and later calls return the cached list whatever campaign
     * is passed. A campaign yields only its own department. Without a campaign, a missing
     * conversation leaves the list empty and a user limited to one department sees only that
     * department. A user with access to all departments sees the conversation's current department
     * once it has campaigns, and otherwise a placeholder plus every department of the company.
     */
    public Collection<SelectItem> getDepartmentItems(Campaign campaign) {
        if (null != departmentItems) {
            return departmentItems;
        }

        departmentItems = new LinkedList<SelectItem>();
        Conversation conv = conversationEditData.getConversation();
        if (null != campaign) {
            DepartmentRow departmentRow = (DepartmentRow) DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
            departmentItems.add(new SelectItem(departmentRow.getID(), departmentRow.getName()));
        } else {
            if (null != conv) {
                UserRow user = KCFacesUtils.getSessionUserRow();
                CompanyRow company = user.getCompany();

                if (user.hasAccessToAllDepartments()) {
                    if (conv.getCampaigns().size() > 0) {
                        ConversationRow row = conv.getConversationRow();
                        departmentItems.add(new SelectItem(row.getDepartmentID(), row.getDepartment().getName()));
                    } else {
                        DataRowArray departments = DepartmentTable.getInstance().getRows(company);
                        // The -1 placeholder matches the department ID that
                        // ConversationListPage.newConversation sets, so a new conversation starts
                        // on this entry.
                        departmentItems.add(new SelectItem(-1l, "-- Select --"));
                        for (MasterDataRow row : (List<MasterDataRow>) departments.toList()) {
                            departmentItems.add(new SelectItem(row.getID(), row.getName()));
                        }
                    }
                } else {
                    departmentItems.add(new SelectItem(user.getDepartmentRow().getID(), user.getDepartmentRow().getName()));
                }
            }
        }

        return departmentItems;
    }

    public Collection<SelectItem> getMailFarmItems() {
        if (null == mailFarmItems) {
            mailFarmItems = new LinkedList<SelectItem>();
            // Rows come from MailFarmTable for the session user, plus whatever getRowsWithDefault
            // adds, and the list keeps the order of the returned array.
            DataRowArray<MailFarmRow> array = MailFarmTable.getInstance().getRowsWithDefault(KCFacesUtils.getSessionUserRow());

            for (MailFarmRow mailFarm : array.toList()) {
                mailFarmItems.add(new SelectItem(mailFarm.getID(), mailFarm.getName()));
            }
        }
        return mailFarmItems;
    }

    public ECDataModel getReceiverNamesModel() {
        if (null == receiverNamesModel) {
            ECDataModel dm = new WrappedDataModelBS();
            VArray receiverParameter = new VArray();
            // Receiver names come from one system parameter holding a ';'-separated list.
            // StringTokenizer skips empty tokens, so "b;;a" yields "b" and "a", which are then
            // sorted with CompareByString before being wrapped in the data model.
            SystemParametersRow sysRow = (SystemParametersRow) SystemParametersTable.getInstance().getRowByName(MailReceiverName.getName());
            String receivers = sysRow.getValue();
            StringTokenizer st = new StringTokenizer(receivers, ";");
            while (st.hasMoreTokens()) {
                receiverParameter.addElement(st.nextToken());
            }
            CompareByString compare = new CompareByString();
            receiverParameter.sort(compare, true);
            dm.setWrappedData(receiverParameter.toList());
            receiverNamesModel = dm;
        }
        return receiverNamesModel;
    }

    public Collection<SelectItem> getReceiverDomains() {
        if (null == receiverDomains) {
            receiverDomains = new LinkedList<SelectItem>();
            DataRowArray array = RecvDomainTable.getInstance().getRowsWithDefault();

            for (RecvDomainRow domain : (List<RecvDomainRow>) array.toList()) {
                receiverDomains.add(new SelectItem(domain.getID(), domain.getName()));
            }
        }
        return receiverDomains;
    }

    public void save(ActionEvent event) {
        Conversation conv = conversationEditData.getConversation();
        // Read before update(), so the notification reports creation for a first save and update
        // afterwards, whatever state update() changes.
        boolean newObject = conv.isNewObject();
        conv.update();
        createWindow.close();

        // Observers registered for Conversation, such as the list page's refresh binding, receive
        // this event with the conversation's ID.
        guiNotifier.notify(Conversation.class, newObject ? GUIEventType.OBJECT_CREATED : GUIEventType.OBJECT_UPDATED, conv.getID());
    }

    public void cancel(ActionEvent event) {
        // Dropping the edited conversation discards unsaved changes. For an existing conversation,
        // those changes were made on a separate instance created in edit().
        conversationEditData.setConversation(null);
        createWindow.close();
    }

    public void processOverrideGlobalParamSet(ActionEvent event) {
        // The component's local value is turned into text first, so null becomes "null", and any
        // value other than a case-insensitive "true" yields false.
        boolean overrideGlobalParameters = Boolean.valueOf("" + ((EditableValueHolder) event.getComponent()).getLocalValue());
        conversationEditData.setOverrideGlobalParameters(overrideGlobalParameters);
    }

    public void edit(Conversation conversation) {
        // A new object is edited as passed. An existing one is replaced by a fresh Conversation
        // built from its ID, so the window works on a separate instance from the one the caller
        // holds.
        if (conversation.isNewObject()) {
            conversationEditData.setConversation(conversation);
        } else {
            Conversation refreshedConversation = new Conversation(conversation.getID());
            conversationEditData.setConversation(refreshedConversation);
        }

        Window window = this.createWindow;
        // Clearing submitted values stops input left from a previous edit from showing in the
        // reopened window.
        KCFacesUtils.clearSubmitedValues(window);
        window.open();
    }
}
