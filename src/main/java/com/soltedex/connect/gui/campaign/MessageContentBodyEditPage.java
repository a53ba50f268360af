/*
 * Controls the body-content editor, which is either shown in a window or reached as a standalone
 * page, and keeps all its state in the session-scoped MessageContentBodyEditData. editContent sets
 * the body and tries to connect before opening. connect toggles between fetching and dropping the
 * remote content, and save writes it back and closes. close always resets the data, then either
 * closes the window or redirects to the campaign page with the parameters from JSPNavigationState.
 * wire serves the standalone page by loading from ids and connecting on first load.
 * xhtmlValidation shows a ValidationHandler report in a window bound to the page.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xhtml.ValidationHandler;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;
import ecruiser.component.Div;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageContentBodyEditPage")
@Scope(ScopeType.EVENT)
public class MessageContentBodyEditPage extends WindowPage {
    
    @In(value="WindowsBean", required=false) private WindowsBean windowsBean;
    
    @In(value="JSPNavigationState", create=true) private JSPNavigationState jspNavigationState;

    @In(value = "MessageContentBodyEditData", create = true) private MessageContentBodyEditData messageContentBodyEditData;
    

    /**
     * Both components are bound by the view through the setters and are needed by xhtmlValidation
     * and closeXhtmlValidation.
     */
    private Window xhtmlValidationWindow;
    
    private Div validationResultsCell;
        
    /**
     * A failed connect is reported, but the window still opens, so the user can correct the URL
     * and connect again.
     */
    public void editContent(MessageBody body) {
        messageContentBodyEditData.setBody(body);
        try{
            
            connect(null);
        }catch(RuntimeException e){
            KCFacesUtils.handleException(e);
        }
        open();
    }

    public void save(ActionEvent evt){
        try{
            messageContentBodyEditData.saveContent();
            close();
        }catch(RuntimeException e){
            KCFacesUtils.handleException(e);
        }
    }
    
    public void cancel(ActionEvent evt){        
        close();                    
    }

    /**
     * One button serves both actions: while connected it disconnects, otherwise it fetches the
     * content.
     */
    public void connect(ActionEvent evt){
        try{
            if(messageContentBodyEditData.isEditMode()){
                messageContentBodyEditData.disconnect();
            } else {
                messageContentBodyEditData.connect();
            }
        }catch(RuntimeException e){
            KCFacesUtils.handleException(e);
        }
    }

    public String getConnectValue(){
        return  messageContentBodyEditData.isEditMode()? KCFacesUtils.i18n("message.content.body.button.disconnect") : KCFacesUtils.i18n("message.content.body.button.connect");
    }

    public String getConnectValueTitle(){
        return  messageContentBodyEditData.isEditMode()? KCFacesUtils.i18n("message.content.body.button.disconnectTitle") : KCFacesUtils.i18n("message.content.body.button.connectTitle");
    }

    /**
     * Reset happens first in both branches. Without a window the page was opened directly, so the
     * only way back is a redirect with the saved navigation parameters.
     */
    @Override
    public void close(){
        messageContentBodyEditData.reset();

        if (getWindow() != null){
            super.close();
        }else { // no window: go back to the campaign page
            try {
                FacesContext.getCurrentInstance().getExternalContext().redirect("../camp/campaign.jsp?"+jspNavigationState.getNavigationStateParams());
            } catch (IOException ex) {
                throw new FacesException(ex);
            }
        }

    }

    /**
     * firstTime is read before the data's wire sets the body. Connecting only then, and only when
     * not already connected, keeps later requests from calling connect, which would otherwise
     * toggle an open connection to disconnected.
     */
    public void wire(){

        boolean firstTime = messageContentBodyEditData.getBody() == null;

        messageContentBodyEditData.wire();
        if (firstTime && !messageContentBodyEditData.isEditMode()){
            try{
                connect(null);
            }catch(RuntimeException e){
                KCFacesUtils.handleException(e);
            }            
        }
    }   

    public void onTypeRadioChanged(ValueChangeEvent evt) {
        messageContentBodyEditData.setXmlMode((Boolean)evt.getNewValue());        
    }

    /**
     * Saving is enabled only when connected and the handler allowed writing. isSaveNotAllowed
     * picks out the remaining case of a read-only connection, as opposed to no connection.
     */
    public boolean isSaveDisabled() {
        return !(messageContentBodyEditData.isEditMode() && messageContentBodyEditData.isAllowEdit());
    }

    public boolean isSaveNotAllowed() {
        return (messageContentBodyEditData.isEditMode() && !messageContentBodyEditData.isAllowEdit());
    }
    
    /**
     * Non-empty content is parsed against its URL, and the report HTML is put into the bound cell
     * before the window opens. An IOException is only logged and no window is shown. Empty content
     * is reported through WindowsBean when it is injected, otherwise as a JSF info message.
     */
    public void xhtmlValidation(ActionEvent evt){
        
       String content = messageContentBodyEditData.getContent();
       String url = messageContentBodyEditData.getUrl();

        if (content != null && content.length() > 0){
            try{
                ValidationHandler vh = new ValidationHandler(content, url);
                vh.parse();
                validationResultsCell.setValue(vh.getReportHtml());
                xhtmlValidationWindow.open();             
            }catch(IOException e){
                Debug.QA.println("Error during xhtml validation for " +url + " : " +e.getStackTrace());
            }
        }else if (windowsBean != null){
            windowsBean.showInformationWindow("XHTML Validation Error", "Content is empty", null, null);
        }else{
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "XHTML Validation Error", "Content is empty"));
        }         
               
    }

    public Window getXhtmlValidationWindow() {
        return xhtmlValidationWindow;
    }

    public void setXhtmlValidationWindow(Window xhtmlValidationWindow) {
        this.xhtmlValidationWindow = xhtmlValidationWindow;
    }

    public Div getValidationResultsCell() {
        return validationResultsCell;
    }

    public void setValidationResultsCell(Div validationResultsCell) {
        this.validationResultsCell = validationResultsCell;
    }

    public void closeXhtmlValidation(ActionEvent evt) {
        xhtmlValidationWindow.close();
    }
}
