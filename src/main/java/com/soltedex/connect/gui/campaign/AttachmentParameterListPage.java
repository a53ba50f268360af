/*
 * Backs the window that lists an attachment's parameters and lets the user add, edit and delete
 * them. editParameters stores the attachment and list in the session-scoped
 * AttachmentParameterListData and opens the window. getParameters wraps that list in a table data
 * model, built lazily and dropped whenever the list changes. Add and edit are handed to
 * AttachmentParameterEditPage. Its save notification reaches onAttachmentParameterAdded through
 * the observer registered in createComponent and removed in destroyComponent.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.AttachmentParameter;
import com.soltedex.connect.common.bl.conversation.AttachmentParameterList;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AttachmentParameterListPage")
@Scope(ScopeType.EVENT)
public class AttachmentParameterListPage extends WindowPage {

    @In("GUINotifier")
    private GUINotifier guiNotifier;

    @In(value="AttachmentParameterListData", create=true)
    private AttachmentParameterListData attachmentParameterListData;
    
    @In(value="AttachmentParameterEditPage", required=false)
    private AttachmentParameterEditPage attachmentParameterEditPage;

    private DataTable parametersTable;
    private ECDataModel parameters;
    
    @Create
    public void createComponent() {
        // Registration here and removal in destroyComponent use the same class and expression
        // string, so the two must be kept identical.
        guiNotifier.observe(AttachmentParameter.class, "#{AttachmentParameterListPage.onAttachmentParameterAdded}");
    }
    
    @Destroy
    public void destroyComponent() {
        guiNotifier.stopObserving(AttachmentParameter.class, "#{AttachmentParameterListPage.onAttachmentParameterAdded}");
    }

    public DataTable getParametersTable() {
        return parametersTable;
    }

    public void setParametersTable(DataTable parametersTable) {
        this.parametersTable = parametersTable;
    }

    public ECDataModel getParameters() {
        AttachmentParameterList list = attachmentParameterListData.getParameterList();
        // Returns null while no list has been set, for example after done has reset the shared
        // data.
        if (list == null) {
            return null;
        }
        // The model is built once per component instance and reused until a delete or a
        // notification sets it back to null.
        if (parameters == null) {
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(list.toList());
            parameters = dm;
        }

        return parameters;
    }

    public void setParameters(ECDataModel parameters) {
        this.parameters = parameters;
    }

    public void createParameter(ActionEvent evt) {
        // required=false on the injected edit page means it must be present when this action runs.
        attachmentParameterEditPage.newAttachmentParameter(
                attachmentParameterListData.getMessageAttachment());
    }

    public void editParameter(ActionEvent evt) {
        AttachmentParameter parameter = (AttachmentParameter) parametersTable.getRowData();
        attachmentParameterEditPage.editAttachmentParameter(
                attachmentParameterListData.getMessageAttachment(), parameter);
    }

    public void deleteParameter(ActionEvent evt) {
        AttachmentParameter parameter = (AttachmentParameter) parametersTable.getRowData();
        MessageAttachment messageAttachment = attachmentParameterListData.getMessageAttachment();
        // The row is marked for deletion by its index in the attachment's own parameter list
        // rather than removed. The cached model is then dropped and the table flagged dirty so the
        // next render rebuilds it from that list.
        AttachmentParameterList list = messageAttachment.getParameters();
        list.markForDelete(list.getIndexOfObject(parameter));
        parameters = null;
        parametersTable.setDirty(true);
    }

    public boolean isLocked() {
        return false;
    }

    public void done(ActionEvent evt) {
        // The window is closed before the shared data is cleared, ending work on this attachment.
        close();
        attachmentParameterListData.reset();
    }


    /** GUI Events **/
    public void onAttachmentParameterAdded(GUIEvent evt) {
        // Same refresh as after a delete: the model is dropped and the table marked dirty so the
        // edited or added parameter appears.
        parameters = null;
        parametersTable.setDirty(true);
    }

    public void editParameters(MessageAttachment messageAttachment,
            AttachmentParameterList list) {
        // Both values must be stored before open, since the window's table reads them from the
        // data holder.
        attachmentParameterListData.setMessageAttachment(messageAttachment);
        attachmentParameterListData.setParameterList(list);
        open();
    }
    
}
