/*
 * Session-scoped holder for the attachment whose parameters are listed and the parameter list
 * shown for it. It outlives the event-scoped AttachmentParameterListPage, which fills it in
 * editParameters and clears it in done.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.AttachmentParameterList;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AttachmentParameterListData")
@Scope(ScopeType.SESSION)
public class AttachmentParameterListData {

    private MessageAttachment messageAttachment;
    private AttachmentParameterList parameterList = null;

    public AttachmentParameterList getParameterList() {
        return parameterList;
    }

    public void setParameterList(AttachmentParameterList parameterList) {
        this.parameterList = parameterList;
    }

    public MessageAttachment getMessageAttachment() {
        return messageAttachment;
    }

    public void setMessageAttachment(MessageAttachment messageAttachment) {
        this.messageAttachment = messageAttachment;
    }

    public void reset() {
        // Clears both values, after which the list page's getParameters returns null.
        this.messageAttachment = null;
        this.parameterList = null;
    }

}
