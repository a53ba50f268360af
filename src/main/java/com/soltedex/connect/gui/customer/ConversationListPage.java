/*
 * Backs the conversation list table. getDataModel() lazily wraps a freshly loaded ConversationList
 * in a data model, which is kept until refresh() drops it and marks the bound table dirty.
 * Creating or editing registers the refresh binding with GUINotifier for Conversation and then
 * hands the conversation to ConversationEditPage.edit. Deleting first asks for confirmation
 * through WindowsBean, whose callback is executeDeleteConversation.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.gui.notifier.Listener;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;

import java.io.Serializable;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("ConversationListPage")
public class ConversationListPage implements Serializable, Listener {
    @In("WindowsBean")
    private WindowsBean windowsBean;

    @In(value = "ConversationEditPage", create = true)
    private ConversationEditPage conversationEditPage;

    @In(value = "ConversationEditData", create = true, required = false)
    private ConversationEditData conversationEditData;

    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;

    @In("#{facesContext}")
    private FacesContext facesContext;
    
	@In("HomePage")
	private HomePage homePage;

    private DataTable conversationsTable;

    private DataModel dataModel;

    public DataTable getConversationsTable() {
        return conversationsTable;
    }

    public void setConversationsTable(DataTable conversationsTable) {
        this.conversationsTable = conversationsTable;
    }

    public DataModel getDataModel() {
        // Loaded once and reused; refresh() sets the field back to null, so the next call reloads
        // from ConversationList.
        if (null == dataModel) {
            WrappedDataModelBS wm = new WrappedDataModelBS();
            wm.setWrappedData(getConversations());
            dataModel = wm;
        }
        return dataModel;
    }

    private List<Conversation> getConversations() {
        return new ConversationList().toList();        
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Returns null when there is no conversation. Once the count is calculated it is formatted for
     * the browser locale; otherwise the name of its calculation status is returned.
     */
    public String getCustomerCount(Conversation conv) {
        if (null == conv) {
            return null;
        }
        AudienceCount count = conv.getAudienceCount();
        if (count.isCalculated()) {
            return Localizer.getLongAsLocalizedString(count.getCount(), Localizer.getBrowserLocale());
        } else {
            return count.getCalculateStatusName();
        }
    }


    public void newConversation(ActionEvent event) {
        Conversation conversation = new Conversation();
        // Department -1 matches the placeholder entry that ConversationEditPage offers, so the
        // form starts with no department chosen.
        conversation.setDepartmentID(-1l);
        conversation.setRecvDomainID(1l);

        // Registering before opening the editor makes the save notification from
        // ConversationEditPage call refresh on this page.
        guiNotifier.observe(Conversation.class, "#{ConversationListPage.refresh}");
        conversationEditPage.edit(conversation);
    }

    public void editConversation(ActionEvent event) {
        // getRowData relies on the table's current row being the one whose action fired.
        Conversation conversation = (Conversation) conversationsTable.getRowData();

        guiNotifier.observe(Conversation.class, "#{ConversationListPage.refresh}");
        conversationEditPage.edit(conversation);
    }


    public void deleteConversation() {
        Conversation conversation = (Conversation) conversationsTable.getRowData();
        // The conversation travels to the confirmation window as its data and comes back as the
        // argument of executeDeleteConversation. Conversations that cannot be deleted get an
        // information window naming them instead.
        if (conversation.canDelete()) {
            windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"),
                    KCFacesUtils.i18n("conversation.deleteConversation.confirm", conversation.getName()),
                    "#{ConversationListPage.executeDeleteConversation}", conversation);
        } else {
            String msg = KCFacesUtils.i18n("conversation.deleteConversation.cannotDelete.becauseAssociated",conversation.getName());
            windowsBean.showInformationWindow(KCFacesUtils.i18n("window.information.title"), msg, null, null);
        }
    }

    public void executeDeleteConversation(Object data) {
        Conversation conversation = (Conversation) data;
        conversation.delete();
        // Refreshed directly, because this path sends no notifier event.
        refresh(null);
    }

    public void refresh(GUIEvent evt) {
        dataModel = null;
        // The table binding can be null here, so marking it dirty is guarded.
        if (null != conversationsTable) {
            conversationsTable.setDirty(true);
        }
    }

    /**
     * Events of any other type are ignored.
     */
    public void processEvent(GUIEvent event) {
        //on creating or updating a conversation, refresh the list
        if (event.getType() == GUIEventType.OBJECT_CREATED || event.getType() == GUIEventType.OBJECT_UPDATED) {
            KCFacesUtils.invokeSimpleMethodBinding("#{ConversationListPage.refresh}", null);
        }
    }
}
