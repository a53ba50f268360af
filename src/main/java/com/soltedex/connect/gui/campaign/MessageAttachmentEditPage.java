/*
 * Backs a window that adds a URL attachment to a campaign message. newAttachement stores the
 * target message in the injected MessageAttachmentEditData and opens the window, and the form then
 * fills that data with URL, name and position. validateUrl acts as the JSF validator for the URL
 * field. save reads the data back, checks the URL through the message's handler, adds the
 * attachment, announces it to GUINotifier and closes. newAttachement must run before save, since
 * save takes the message from the shared data object.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.content.URLLink;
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

@Name("MessageAttachmentEditPage")
@Scope(ScopeType.EVENT)
public class MessageAttachmentEditPage extends WindowPage {
    
    @In("GUINotifier") private GUINotifier guiNotifier;
    
    @In(value="MessageAttachmentEditData", create=true) private MessageAttachmentEditData messageAttachmentEditData;
    
    public void validateUrl( FacesContext context,  UIComponent componentToValidate, Object value){
        if ( value != null && !value.toString().regionMatches(true, 0, "http://", 0, 7) && !value.toString().regionMatches(true, 0, "https://", 0, 8) ) {
            FacesMessage msg =  new FacesMessage(KCFacesUtils.i18n("message.content.attachment.error.url") );
            throw new ValidatorException(msg, null);
        }
   }
   
    public void newAttachement(Message message){
        messageAttachmentEditData.setMessage(message);
        open();
    }

    /**
     * BusinessObjectException is thrown without a throws clause, so it is unchecked and reaches
     * the same catch as other runtime failures. A URLLink status of 0 counts as a failed check. On
     * any failure close() is skipped, so the window stays open with the user's input.
     */
    public void save(ActionEvent evt){
        try{
            String attachmentUrl = messageAttachmentEditData.getUrl();
            String attachmentName = messageAttachmentEditData.getName();
            int attachmentPosition = messageAttachmentEditData.getPosition();
            Message message = messageAttachmentEditData.getMessage();

           MessageHandler handler = message.getMessageHandler();
           URLLink link =  handler.validateUrl(attachmentUrl);

           if (link.getStatus() == 0){
               BusinessObjectException boe = new BusinessObjectException("The application can't validate the Attachment URL.");
               throw boe;
           }

           MessageAttachment attach =  message.addAttachment(attachmentPosition, attachmentUrl, attachmentName);
           // The notification is sent only after addAttachment has returned, so the new
           // attachment's ID is available to pass to listeners.
           guiNotifier.notify(MessageAttachment.class, GUIEventType.OBJECT_CREATED, attach.getID());            

            close();
        }catch(RuntimeException e){
            KCFacesUtils.handleException(e);
        }
    }
    
    public void cancel(ActionEvent evt){
        close();                    
    }
    
    /**
     * The shared data is reset before the window closes, so the next newAttachement starts from an
     * empty form.
     */
    @Override
    public void close(){
        messageAttachmentEditData.reset();
        super.close();
    }
    
}
