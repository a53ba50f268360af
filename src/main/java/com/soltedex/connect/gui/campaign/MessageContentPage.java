/*
 * Seam event-scoped page that collects one extra body for a message and hands it back through
 * shared MessageContentData. newMessageContent must run first: it primes the data with the message
 * and the caller's body list, then opens the window. save builds a body from the chosen client
 * type and URL, adds it to both the message and that list, announces the creation and closes.
 * Closing always resets the data.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageContentPage")
@Scope(ScopeType.EVENT)
public class MessageContentPage extends WindowPage {

    @In("GUINotifier")
    private GUINotifier guiNotifier;

    @In(value = "MessageContentData", create = true)
    private MessageContentData messageContentData;

    public MessageContentPage() {
    }

    public void newMessageContent(Message message, VArray additionalBodyList) {
        messageContentData.newMessageContent(message, additionalBodyList);
        open();
    }

    public void save(ActionEvent evt) {
        try {
            Message message = messageContentData.getMessage();
            MessageBody body = message.addBody(messageContentData
                    .getClientType(), messageContentData.getBodyUrl());
            messageContentData.getBodyList().addElement(body);
            guiNotifier.notify(MessageBody.class, GUIEventType.OBJECT_CREATED, Long.valueOf(
                    0L));
            close();
        } catch (RuntimeException e) {
            KCFacesUtils.handleException(e);
        }
    }

    public void cancel(ActionEvent evt) {
        close();
    }

    @Override
    public void close() {
        super.close();
        messageContentData.reset();
    }
}
