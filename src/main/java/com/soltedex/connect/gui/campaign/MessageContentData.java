/*
 * Keeps the session state for adding a content type, meaning an email client, to a message.
 * newMessageContent stores the message and its current bodies. getContentTypes builds select items
 * for the clients still allowed on first use and caches them. newMessageContent does not clear
 * that cache, so reset must run before choosing content for another message, or the old list is
 * returned.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;

import java.util.Collection;
import java.util.LinkedList;

import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageContentData")
@Scope(ScopeType.SESSION)
public class MessageContentData {

        private long clientType;
        private String bodyUrl;
        private Collection<SelectItem> contentTypes;
        private VArray bodyList;
        private Message message;

        public void newMessageContent(Message message, VArray additionalBodyList){
            this.bodyList = additionalBodyList;
            this.message = message;
        }

        public void reset(){
            this.bodyUrl = null;
            this.clientType = 0;
            this.contentTypes = null;
            this.bodyList = null;
            this.message = null;
        }

        public VArray getBodyList() {
            return bodyList;
        }

        public Message  getMessage(){
            return message;
        }
        
        public long getClientType() {
            return clientType;
        }

        public void setClientType(long clientType) {
            this.clientType = clientType;
        }

        public String getBodyUrl() {
            return bodyUrl;
        }

        public void setBodyUrl(String bodyUrl) {
            this.bodyUrl = bodyUrl;
        }


        /**
         * The list is built once and cached; reset clears it. Each item's value is the client id
         * and its label is the client name. bodyList must have been set by newMessageContent,
         * since the filter walks it.
         */
        public Collection<SelectItem> getContentTypes() {

            if (contentTypes != null) {
                return contentTypes;
            }
            
            contentTypes = new LinkedList<SelectItem>();

            VArray list_avail = getNotUsedEmailClientList(bodyList);
            NameIDCouple nid = null;
            for (int i = 0; i < list_avail.size(); i++) {
                nid = (NameIDCouple) list_avail.elementAt(i);                
                contentTypes.add(new SelectItem(nid.getID(), nid.getName()));

            }            
            return contentTypes;
        }

    /**
     * Returns a list of NameIDCouples for email clients which can still be added
     * to a campaign message. The email clients with ids 1 to 4 and those
     * already assigned to the message are left out.
     *
     * @param aBodies List of bodies for the message
     * @return List of available clients as <code>NameIDCouple</code>s
     */
    public VArray getNotUsedEmailClientList(VArray aBodies){
        // For example, with clients 1 to 6 and one body for client 5, the result holds only client
        // 6.
        VArray list = new VArray();

        DataRowArray clients = EmailClientTable.getInstance().getRows();

        for (int i = 0; i < clients.size(); i ++){
            boolean if_add = true;
            EmailClientRow this_client = (EmailClientRow) clients.elementAt(i);
            String this_client_name = this_client.getName();
            long client_id = this_client.getID();

            // skip the built-in email clients
            if (client_id == 3L
                    || client_id == 2L
                    || client_id == 1L
                    || client_id == 4L){
                continue;
            }

            // Linear scan of the bodies, stopping at the first body already using this client.
            for (int body_index = 0; body_index < aBodies.size(); body_index++ ){
                MessageBody body = (MessageBody) aBodies.elementAt(body_index);
                long body_client_id = body.getEmailClientID();
                if (client_id == body_client_id){
                    if_add = false;
                    break;
                }
            }

            if (if_add){
                NameIDCouple couple = new NameIDCouple(this_client_name, client_id);
                list.addElement(couple);
            }
        }
        return list;
    }
}
