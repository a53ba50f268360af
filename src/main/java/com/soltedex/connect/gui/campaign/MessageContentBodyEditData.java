/*
 * Holds the session state for editing a message body whose content lives at a remote URL. wire
 * loads the campaign, message and body from numeric ids, or setBody takes a body directly and
 * copies its URL. connect picks a ContentHandler from the URL scheme, reads the file as UTF-8 and
 * sets editMode and allowEdit. saveContent writes the content back, records the URL on the body
 * and updates the message. disconnect clears only the fetched content, while reset clears the
 * whole session state. patchUrl rewrites sftp URLs to ftp so that java.net.URL, which has no sftp
 * handler, can parse them for host, port and path.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.ContentHandler;
import com.soltedex.connect.server.composer.ContentHandlerException;
import com.soltedex.connect.server.composer.ContentHandlerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageContentBodyEditData")
@Scope(ScopeType.SESSION)
public class MessageContentBodyEditData {

    /**
     * A value of 0 means the id is not set; wire stops at the first id that is 0.
     */
    private long campaignId;
    private long messageId;
    private long bodyId;    
    private MessageBody body;
    private Message message;
    private String url;
    /**
     * These default credentials are passed to every content handler until the form changes them;
     * reset does not restore them.
     */
    private String username = "anonymous";
    private String password = "";
    private String content;
    /**
     * Becomes true only after connect has read the content; the page uses it both to toggle
     * connect and disconnect and to enable saving.
     */
    private boolean editMode;
    /**
     * Taken from the handler's allowWrite for the URL at connect time.
     */
    private boolean allowEdit;
    private boolean xmlMode = true;//by default
    
    public MessageContentBodyEditData(){
        
    }

    public void setBody(MessageBody body) {
        this.body = body;

        try{
            URL u = new URL(patchUrl(body.getContentURL()));
            url = body.getContentURL();
        }catch(MalformedURLException e){
            // assume not a url
            url = "";
        }
    }

    public MessageBody getBody() {
        return body;
    }
    
    /**
     * Leaves message, username and password as they are. Clearing body lets a later wire load
     * again.
     */
    public void reset(){
        body = null;
        editMode = false;
        content = "";
        url = "";
        bodyId = 0;
        messageId = 0;
        campaignId = 0;
        allowEdit = false;
        xmlMode = true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Keeps the URL, so a following connect can fetch the same resource again.
     */
    public void disconnect(){
        content = "";
        allowEdit = false;
        editMode = false;
    }

    /**
     * Requires a non-empty url. The handler gets the unpatched URL, because it checks for sftp
     * itself, while the path comes from the patched URL. Content is decoded as UTF-8, and editMode
     * is set last, so any failure leaves it false. Failures are mapped to unchecked exceptions: an
     * unsupported scheme or a malformed URL becomes BadValueException, an IOException becomes
     * BusinessObjectException with its own message, and anything else gets a generic message. The
     * finally block releases the handler whenever one was created; a failure there is only logged.
     */
    public void connect(){
        
        if (url == null || url.length() == 0) {
            throw new BadValueException("Please enter url");
        }

        ContentHandler contentHandler = null;
        try {
            String localUrl = url;

            localUrl = patchUrl(localUrl);
            URL u = new URL(localUrl);
            contentHandler = createContentHandler(url, username, password);
            allowEdit = contentHandler.allowWrite(url);
            byte[] data = contentHandler.getBytes(u.getPath());
            content = new String(data, "UTF-8");
            editMode = true;
        }catch(IllegalArgumentException e){
            Debug.QA.println("Error during content handler connect" +e.getStackTrace());
            throw new BadValueException(e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            Debug.QA.println("Error during content handler connect" +e.getStackTrace());
            throw new BadValueException(e.getLocalizedMessage());//malformed
        } catch (ContentHandlerException e) {
            Debug.QA.println("Error during content handler connect" +e.getStackTrace());
            String msg = e.getLocalizedMessage();
            // Adds the cause's message, or the message of the cause's cause if the first is null.
            // For example, "Login failed" with cause message "timeout" gives "Login failed :
            // timeout".
            if(e.getCause() != null) {
                if(e.getCause().getLocalizedMessage() != null) {
                    msg += " : " + e.getCause().getLocalizedMessage();
                } else if(e.getCause().getCause() != null) {
                    msg += " : " + e.getCause().getCause().getLocalizedMessage();
                }
            }
            throw new BadValueException(msg);
        } catch (IOException e) {    
            Debug.QA.println("Error during content handler connect" +e.getStackTrace());
            throw new BusinessObjectException(e.getLocalizedMessage());
        } catch(Throwable e){
            Debug.QA.println("Error during content handler connect" +e.getStackTrace());
            throw new BusinessObjectException("Unable to connect to remote resource");
        }finally{
            if (contentHandler != null){
                try {
                    contentHandler.finish();
                } catch (ContentHandlerException ex) {
                    Debug.QA.println("Error during content handler finish" +ex.getStackTrace());
                    ex.printStackTrace();
                }
            }
        } 
    }
    
    public static ContentHandler createContentHandler(String url, String username, String password) throws ContentHandlerException, MalformedURLException {            
            ContentHandlerFactory.Protocol protocol = null;
                boolean isSFTP = false;
                if (url.startsWith("sftp://")){
                    isSFTP = true;
                }                
                URL u = new URL(patchUrl(url));
                if ("http".equalsIgnoreCase(u.getProtocol())) {
                    //webdav
                    protocol = ContentHandlerFactory.Protocol.WEBDAV;
                } else if ("https".equalsIgnoreCase(u.getProtocol())) {
                    //swebdav
                    protocol = ContentHandlerFactory.Protocol.SWEBDAV;
                } else if ("ftp".equalsIgnoreCase(u.getProtocol())) {
                    if (isSFTP){
                        protocol = ContentHandlerFactory.Protocol.SFTP;
                    }else{
                        protocol = ContentHandlerFactory.Protocol.FTP;
                    }
                    //FTP or SFTP
                } else {                    
                    Debug.QA.println("Error during content handler create : protocol not supported " +url);
                    throw new IllegalArgumentException("Protocol is not supported");
                }                    
           
                return ContentHandlerFactory.getContentHandler(protocol, ContentHandlerFactory.TransferType.TEXT, u.getHost(), u.getPort(), username, password);
    }

    /**
     * Reads line by line and ends every line with "\n", so "a\r\nb" becomes "a\nb\n". The stream
     * is closed even if reading fails, and a null stream gives "".
     */
    public String convertStreamToString(InputStream is)
        throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();           
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;

                while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n"); 
                }
            } finally {
                is.close();
            }
            return sb.toString();
        } else {        
            return "";
        }
    } 

    /**
     * Requires a body set through setBody or wire. The content is written before the body's URL is
     * changed, so a failed upload leaves the body as it was. The message is updated only when wire
     * has loaded one. Exceptions are mapped as in connect, except that a ContentHandlerException
     * adds only its direct cause's message.
     */
    public void saveContent() {
        ContentHandler contentHandler = null;
        try {            
            URL u = new URL(patchUrl(url));
            contentHandler = createContentHandler(url, username, password);                        
            contentHandler.put(u.getPath(), content.getBytes("UTF-8"));
            body.setContentURL(url);
            if ( message != null )
                {
                message.update();
                }
        }catch(IllegalArgumentException e){
            Debug.QA.println("Error during content handler save " +e.getStackTrace());
            throw new BadValueException(e.getLocalizedMessage());
        } catch (MalformedURLException e) {
            Debug.QA.println("Error during content handler save " +e.getStackTrace());
            throw new BadValueException(e.getLocalizedMessage());//malformed
        } catch (ContentHandlerException e) {
            Debug.QA.println("Error during content handler save " +e.getStackTrace());            
            String msg = e.getLocalizedMessage(); 
            if(e.getCause() != null) {
                msg += " : " + e.getCause().getLocalizedMessage();
            }
            throw new BadValueException(msg);
        } catch (IOException e) {            
            Debug.QA.println("Error during content handler save " +e.getStackTrace());
            throw new BusinessObjectException(e.getLocalizedMessage());
        } catch(Throwable e){
            Debug.QA.println("Error during content handler save " +e.getStackTrace());
            throw new BusinessObjectException("Unable to connect to remote resource");
        }finally{
            if (contentHandler != null){
                try {
                    contentHandler.finish();
                } catch (ContentHandlerException ex) {
                    Debug.QA.println("Error during content handler finish" +ex.getStackTrace());
                }
            }
        } 
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getBodyId() {
        return bodyId;
    }

    public void setBodyId(long bodyId) {
        this.bodyId = bodyId;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public boolean isXmlMode() {
        return xmlMode;
    }

    public void setXmlMode(boolean xmlMode) {
        this.xmlMode = xmlMode;
    }
     
    /**
     * Runs only while no body is set, so repeated calls in one session keep the first body until
     * reset. Each id that is 0 stops the loading at that level, and message is set even when
     * bodyId is 0. A body matches when its email client id equals bodyId, and the last match wins.
     * If none matches, a new body with an empty URL is added for that client id.
     */
    public void wire(){
        if( this.body != null){
            return;
        }
                
        if ( campaignId == 0){
            return;
        }
        CampaignRow campaignRow = (CampaignRow) CampaignTable.getInstance().getRow(campaignId);
        Campaign campaign = Campaign.loadCampaign(campaignRow);        
        
        if (messageId == 0 ){
            return;
        }
        
        MessageRow messageRow = (MessageRow) MessageTable.getInstance().getRow(messageId);
        message = new Message(messageRow, campaign);                

        if(bodyId == 0){
            return;
        }
        VArray msg_bodies = message.getBodies();        
        for (int i = 0; i < msg_bodies.size(); i++) {
            MessageBody body = (MessageBody)msg_bodies.elementAt(i);
            if(body.getEmailClientID() == bodyId){                                
                this.setBody(body);                
            }
        }       
        
        if(this.body == null){
            this.body = message.addBody(bodyId, "");
        }
    }  
    
    /**
     * Returns "invalid" whenever any of the three ids was 0 and no body had been set before.
     */
    public String validateEntityFound(){
        wire();
        return body != null?"valid":"invalid";
    }
    
    public static String patchUrl(String url){
    // sftp:// urls are rewritten as ftp://
        String retUrl = url;
        
        if (retUrl.startsWith("sftp://")){
            retUrl = "ftp://"+ retUrl.substring(7);
            Debug.QA.println("Content handler patch sftp url to "+retUrl);
        }
        return retUrl;
    }

    /**
     * @return the allowEdit
     */
    public boolean isAllowEdit() {
        return allowEdit;
    }

    /**
     * @param allowEdit the allowEdit to set
     */
    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }
}
