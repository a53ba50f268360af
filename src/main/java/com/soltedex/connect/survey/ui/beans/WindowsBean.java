package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.jsf.component.IconButton;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;
import ecruiser.component.ContentElement;
import ecruiser.component.Div;
import ecruiser.util.FacesUtils;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

/**
 * This bean is responsible for showing/hiding of confirmation windows.
 *
 */
@Name("WindowsBean")
@Startup
@Scope(ScopeType.SESSION)
public class WindowsBean implements Serializable {

    /**
     * Bound from the page through setWindow; stays null until the view binds it, and the show
     * methods then do nothing.
     */
    private Window window;

    /**
     * Read by the OK button's "rendered" value binding, so the value must be set before the window
     * is rendered.
     */
    private boolean okButtonRendered = true;

    private boolean cancelButtonRendered = true;

    /**
     * Shows the confirmation window.
     *
     * @param title window title
     * @param message text to be shown on the window
     * @param okEL an EL expression that gets called on clicking of the OK button
     * @param attachedData an object, that gets passed to the methods, invoked by ELs
     */
    public void showConfirmationWindow(String title, String message, String okEL,
            Object attachedData) {
        okButtonRendered = true;
        cancelButtonRendered = true;
        // Passing null removes any cancel binding left in the window attributes by an earlier
        // call, so Cancel just closes.
        openWindow(title, message, okEL, null, attachedData);
    }

    /**
     * Shows the confirmation window.
     *
     * @param title window title
     * @param message text to be shown on the window
     * @param okEL an EL expression that gets called on clicking of the OK button
     * @param cancelEL an EL expression that gets called on clicking of the Cancel button
     * @param attachedData an object, that gets passed to the methods, invoked by ELs
     */
    public void showConfirmationWindow(String title, String message, String okEL, String cancelEL,
            Object attachedData) {
        okButtonRendered = true;
        cancelButtonRendered = true;
        openWindow(title, message, okEL, cancelEL, attachedData);
    }

    /**
     * Shows the information window.
     *
     * @param title window title
     * @param message text to be shown on the window
     * @param okEL an EL expression that gets called on clicking of the OK button
     * @param attachedData an object, that gets passed to the method, invoked by EL
     */
    public void showInformationWindow(String title, String message, String okEL,
            Object attachedData) {
        okButtonRendered = true;
        // Information windows hide Cancel; every show method resets both flags, so an earlier
        // call's choice never carries over.
        cancelButtonRendered = false;
        openWindow(title, message, okEL, null, attachedData);
    }

    private void openWindow(String title, String message, String okMethodBiding, String cancelMethodBiding,
            Object attachedData) {
        // Without a bound window the request is silently dropped.
        if (window == null) {
            return;
        }
        window.setTitle(title);
        ((ContentElement) window.getChild(0)).setText(message);

        if (okMethodBiding != null) {
            window.getAttributes().put("okMethodBiding", okMethodBiding);
        } else {
            // Attributes live on the session-scoped window and survive between dialogs, so each
            // one not given must be removed rather than left stale.
            window.getAttributes().remove("okMethodBiding");
        }

        if (cancelMethodBiding != null) {
            window.getAttributes().put("cancelMethodBiding", cancelMethodBiding);
        } else {
            window.getAttributes().remove("cancelMethodBiding");
        }

        if (attachedData != null) {
            window.getAttributes().put("attachedData", attachedData);
        } else {
            window.getAttributes().remove("attachedData");
        }

        window.open();
    }

    public void onConfirmationOK(ActionEvent evt) {
        // Closed before the binding is invoked, so the invoked method may open another window
        // through this bean without it being closed again.
        window.close();
        String methodBinding = (String) window.getAttributes().get("okMethodBiding");
        // The OK binding is kept for later opens; only the attached data is cleared, before the
        // binding runs, so it is not passed to a later window nor clears one the binding opens.
        Object attachedData = window.getAttributes().remove("attachedData");
        if (methodBinding != null) {
            KCFacesUtils.invokeSimpleMethodBinding(methodBinding, attachedData);
        }
    }

    public void onConfirmationCancel(ActionEvent evt) {
        window.close();
        String methodBinding = (String) window.getAttributes().get("cancelMethodBiding");
        Object attachedData = window.getAttributes().remove("attachedData");
        if (methodBinding != null) {
            KCFacesUtils.invokeSimpleMethodBinding(methodBinding, attachedData);
        }
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window wnd) {
        window = wnd;

        // create confirmation window children
        if (wnd != null && window.getChildCount() == 0) {
            Div messageDiv = new Div();
            messageDiv.setAutoId();
            messageDiv.setRendersChildren(true);
            messageDiv.setStyle("padding : 10px;");
            messageDiv.setValue("");
            window.addChild(messageDiv);

            Div toolbarDiv = new Div();
            toolbarDiv.setAutoId();
            toolbarDiv.setRendersChildren(true);
            toolbarDiv.setStyle("padding : 10px;");
            // create OK button
            IconButton btn = new IconButton();
            btn.setId("okBtn");
            btn.setIconClass("ok24");
            btn.setInline(true);
            btn.setValue(KCFacesUtils.i18n("button.ok"));
            btn.setOnclick("#{WindowsBean.onConfirmationOK}");
            btn.setAjax(true);
            // Immediate, so the buttons fire without running validation of the surrounding form.
            btn.setImmediate(true);
            btn.setValueBinding("rendered", FacesUtils.createValueBinding("#{WindowsBean.okButtonRendered}"));
            btn.setStyle("width:75px;");
            toolbarDiv.addChild(btn);

            // create Cancel button
            btn = new IconButton();
            btn.setId("cancelBtn");
            btn.setIconClass("cancel24");
            btn.setInline(true);
            btn.setValue(KCFacesUtils.i18n("button.cancel"));
            btn.setOnclick("#{WindowsBean.onConfirmationCancel}");
            btn.setAjax(true);
            btn.setImmediate(true);
            btn.setValueBinding("rendered", FacesUtils.createValueBinding("#{WindowsBean.cancelButtonRendered}"));
            btn.setStyle("width:75px;");
            toolbarDiv.addChild(btn);
            window.addChild(toolbarDiv);
        }
    }

    public boolean isOkButtonRendered() {
        return okButtonRendered;
    }

    public boolean isCancelButtonRendered() {
        return cancelButtonRendered;
    }
}
