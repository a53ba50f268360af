/*
 * Assigns one chosen message content to a set of selected interactions from a popup window. The
 * view fills selectedMessage, selectedInteractions and window through the setters. save then
 * checks both selections and sets the message on each interaction before calling update on it.
 * After that it refreshes the shared CampaignEditData and the injected InteractionListPage table,
 * and closes the window. Any runtime failure, including the two selection checks, goes to
 * KCFacesUtils.handleException instead of propagating.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.ActionEvent;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AssociateContentPage")
@Scope(ScopeType.EVENT)
public class AssociateContentPage {

    @In("CampaignEditData")
    private CampaignEditData campaignEditData;

    @In(value="InteractionListPage", create=true)
    private InteractionListPage interactionListPage;

    private Window window;
    private List<Interaction> selectedInteractions;
    private Message selectedMessage;

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public List<Interaction> getSelectedInteractions() {
        return selectedInteractions;
    }

    public void setSelectedInteractions(List<Interaction> selectedInteractions) {
        this.selectedInteractions = selectedInteractions;
    }

    public Message getSelectedMessage() {
        return selectedMessage;
    }

    public void setSelectedMessage(Message selectedMessage) {
        this.selectedMessage = selectedMessage;
    }

    /**
     * ValidatorException is a RuntimeException, so both selection checks end in the catch block
     * below. When that happens, nothing is updated and window.close is never reached, so the popup
     * stays open.
     */
    public void save(ActionEvent evt) {
        try {
            if (selectedMessage == null) {
                FacesMessage message = new FacesMessage(
                        "Please select a message content");
                throw new ValidatorException(message, null);
            }
            if (selectedInteractions == null || selectedInteractions.size() == 0) {
                FacesMessage message = new FacesMessage(
                        "Please select at least one message");
                throw new ValidatorException(message, null);
            }
            // Interactions are updated one at a time. If one update throws, the earlier ones have
            // already had update called, and the refresh and close steps are skipped.
            for (Interaction inter : selectedInteractions) {
                inter.setMessage(selectedMessage);
                inter.update();
            }
            // Both the campaign data and the list table are refreshed so the new assignment is
            // visible once the popup closes.
            campaignEditData.refresh();
            interactionListPage.refreshTable();
            window.close();
        } catch (RuntimeException e) {
            KCFacesUtils.handleException(e);
        }
    }

    public void cancel(ActionEvent evt) {
        window.close();
    }
    
}
