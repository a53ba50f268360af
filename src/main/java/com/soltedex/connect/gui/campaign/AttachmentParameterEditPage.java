/*
 * Backs the dialog for adding or changing one attachment parameter, keeping the edit state in the
 * session-scoped AttachmentParameterEditData. The list page calls newAttachmentParameter or
 * editAttachmentParameter, which prepare that state and open the window. save adds a new parameter
 * to its attachment and announces it through GUINotifier so observers of AttachmentParameter can
 * refresh, then closes. validateName is a JSF validator for the parameter name.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.AttachmentParameter;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AttachmentParameterEditPage")
@Scope(ScopeType.EVENT)
public class AttachmentParameterEditPage extends WindowPage {

    @In("GUINotifier")
    private GUINotifier guiNotifier;

    @In(value="AttachmentParameterEditData", create=true)
    private AttachmentParameterEditData attachmentParameterEditData;

    public void validateName(FacesContext ctx, UIComponent uic, Object value) {
        // A null value passes. Any value containing a space character is rejected with a localized
        // message; other whitespace such as tabs is not checked.
        if (value == null) {
            return;
        }
        String spaceTest = value.toString();
        if (spaceTest.indexOf(" ") != -1) {
            FacesMessage message = new FacesMessage(
                    KCFacesUtils.i18n("message.content.attachment.parameter.error.name"));
            throw new ValidatorException(message, null);
        }
    }

    public void newAttachmentParameter(MessageAttachment messageAttachment) {
        attachmentParameterEditData.newParameter(messageAttachment);
        open();
    }
    
    public void editAttachmentParameter(MessageAttachment messageAttachment, AttachmentParameter parameter) {
        attachmentParameterEditData.editParameter(messageAttachment, parameter);
        open();
    }

    public void save(ActionEvent evt) {
        try {
            AttachmentParameter parameter = attachmentParameterEditData.getParameter();
            MessageAttachment messageAttachment = attachmentParameterEditData.getMessageAttachment();

            // In edit mode the parameter is already in the attachment's list and was changed in
            // place, so only a new one is added.
            if (!attachmentParameterEditData.isEditMode()) {
                messageAttachment.addParameter(parameter);
            }

            // OBJECT_CREATED is sent for edits too. AttachmentParameterListPage rebuilds its table
            // on any AttachmentParameter event, so both cases refresh the list.
            guiNotifier.notify(AttachmentParameter.class, GUIEventType.OBJECT_CREATED, parameter.getAttachmentParameterRow().getID());
            close();
        } catch (RuntimeException e) {
            KCFacesUtils.handleException(e);
        }
    }

    public void cancel(ActionEvent evt) {
        // The edit data is reset before the window closes.
        attachmentParameterEditData.reset();
        close();
    }
}
