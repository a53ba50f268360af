package com.soltedex.connect.jsf.menu;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * 
 *  
 *  Menu node, which points to old GUI.
 * 
 */
public class OldUIAdapterMenuNode extends LeafMenuNode {
    
    private static final String ADAPTER_PAGE = "/connect/home/old_ui_adapter.xhtml";

    // url of page of old ui for this menu
    private String oldUiPage;

    /**
     * Every instance goes to the shared adapter page; the old page path is handed over per
     * request.
     */
    public OldUIAdapterMenuNode(String text, String oldUiPage) {
        super(text, ADAPTER_PAGE, "");
        this.oldUiPage = oldUiPage;
    }


    /**
     * The context path is put in front, e.g. "/app" plus "/x.jsp" gives "/app/x.jsp".
     */
    public void onNavigate() {
        ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
        setOldUiPage(context.getRequestContextPath() + oldUiPage);
    }
    
    private void setOldUiPage(String page) {
        ExternalContext extContext = FacesContext.getCurrentInstance().getExternalContext();
        // set it as request attribute to be found in included page
        extContext.getRequestMap().put("com.solritra.gui.OLD_UI_PAGE", page);
    }
}
