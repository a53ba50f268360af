package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.db.CodeTable;

/**
 * Base class of all wizard servlets.
 * 
 */
public abstract class BaseWizardServlet extends BaseServlet {

    // the mini-menu, to be loaded by each subclass
    protected MiniMenu miniMenu   = null;
    // the name of the page names column for each table, 
    // to be set by each subclass. 
    protected String colNameForPagesName  = null;
    
    /**
     * Loads the mini-menu, using the current page number
     */
    protected void loadMiniMenu(int currentPageNumber) {
        // Rebuilds the menu from scratch each time, so miniMenu must have been set by the subclass
        // before this call.
        miniMenu.clear();
        NavigationList list = getRootList();
        NavigationObject page = null;
        NavigationObject currentPage = list.getPage(currentPageNumber);
        // An unknown page number falls back to the first real page after the list's first marker.
        if (currentPage == null)
            currentPage = list.getNextPage(list.getFirst(), true);

        //add current page at 0 index
        miniMenu.add(createMiniMenueObject(currentPage));
        
        // move backwards from the current page, 
        // adding all previous pages to the beginning of the list
        page = currentPage;
        while (true) {
            page = page.getPrevPage(null, true);
            // The list's first entry serves as a boundary and is never added to the menu.
            if (page == null  || page.getPageNumber() == list.getFirst().getPageNumber())
                break;
            miniMenu.addFirst(createMiniMenueObject (page));
        }
        
        // move forwards from the current page, 
        // adding all succeeding pages to the end of the current list
        page = currentPage;
        while (true) {
            page = page.getNextPage(null, true);
            // The list's last entry is likewise a boundary and is left out of the menu.
            if (page == null  || page.getPageNumber() == list.getLast().getPageNumber())
                break;
            
            miniMenu.add(createMiniMenueObject (page));
        }           
        
    }

    /**
     * Creates mini-menu object from passed in page object
     * 
     * @param page
     *          NavigationObject passed in
     * 
     * @return Minimenu objectt
     *              MiniMenuObject
     */
    protected MiniMenuObject createMiniMenueObject(NavigationObject page) {
        int pNum = page.getPageNumber();
        // Clicking the entry sets tpage to this page and nav_button to "minimenu", so
        // getPageToDisplay treats the click as a direct destination request.
        String url =
            "document.mainForm." + "tpage" + ".value='" + pNum + "'; " + "document.mainForm." + "nav_button" + ".value='minimenu'";
        // look up the page name
        CodeTable code = CodeTable.getInstance();
        String name = code.decode(colNameForPagesName, pNum);
        MiniMenuObject mmo = new MiniMenuObject(pNum, name, url);
        // This cast assumes every page in the root list is a NavigationPage; any other type throws
        // ClassCastException.
        mmo.setIndentLevel(((com.soltedex.connect.gui.lib.NavigationPage) page).getIndentation());
        mmo.setStatus(getPageStatus(page));
        return mmo;
    }
    
    /**
     * Gets page Status. Must be implemented by all children wizards.
     * 
     * @param page
     * 
     * @return - int, representing the status of the page - see MiniMenuObject for a list of
     *           status constants.
     */
    protected abstract int getPageStatus(NavigationObject page);

    /**
     * Returns the current wizard page that needs to be displayed.
     * If the value of "tpage" is greater than zero the destination page is returned. 
     * Otherwise, the origin page is processed and the destination returned by pageByOrigin(fromPage) 
     * is displayed
     * @return 
     */
    protected int getPageToDisplay() {
        int retVal = 0;
        // A missing or non-numeric tpage reads as 0, which falls through to the origin-based path.
        int pageNum = getIntParam("tpage");

        // a destination page was requested directly
        if (pageNum > 0) { 
            retVal = pageByDestination(pageNum);

        } else {
            pageNum = getIntParam("fpage");
            if (pageNum > 0) { // came from a page (e.g. Next, Previous, OK or Cancel)
                retVal = pageByOrigin(pageNum);
            }
        }

        // this is the first page
        if (retVal == 0) {
            // With no usable tpage or fpage, the first displayable page is taken from the first
            // child of the page after the root list's first entry.
            retVal = getRootList().getFirst().getNextPage(null).getPage(0).getPageNumber();
        }
        return retVal;
    }
    
    /**
     * Implements wizard page forwarding if it is wizard logic is 
     * based on pre-determined destination. The method just
     * returns the destination page number passed in by default.
     * Override this method if destination browsing needs to be determined
     * conditionally during run-time, use pageByOrigin(...) instead.
     * 
     * @param pageNum - wizard destination page number passed in
     * @return - wizard page number that needs to be forwarded
     */
    protected int pageByDestination( int pageNum) {
       return pageNum;    
    }
    
    /**
     * Implements wizard page forwarding based on conditional 
     * determination during run-time. Override this method
     * to implement wizard logic if destination page browsing
     * can be predetermined and full logic is based on user interaction.
     *  
     * @param pageNum - wizard origin page number
     * @return - wizard page number that needs to be forwarded
     */
    protected int pageByOrigin( int pageNum) {
     // previously was displaying some page	
  	   int nextPage = 0;
   	   int index = 0;
   	   NavigationObject toPage = null;

              //Display the next or previous page in sequence 
              //relative to the origin page
              if( !okClicked() && !cancelClicked() ) {
                  NavigationObject fromPage = getRootList().getPage(pageNum);

                  if (nextClicked()){
                      toPage = fromPage.getNextPage(null);
                  }
                  else if (prevClicked()){
                  	toPage = fromPage.getPrevPage(null);
                  }
              	// If neither Next nor Prev was clicked, toPage stays null and 0 is returned.
              	if (toPage != null) {
              	    nextPage = toPage.getPage(0).getPageNumber();
              	}
              }
              //If OK or Cancel was clicked return to the previously displayed page
              else {
              	// This depends on a navigator having been stored for the current thread through
              	// setNavigator.
              	nextPage = getNavigator().getPrevPageNumber();
              }
 	   return nextPage;    
    }

    
    /**
     * Each subclass must return its RootList. For example:
     * 
     * public NavigationList getRootList() {
     *   return CampaignList.getInstance();
     * }
     * 
     * @return - the NavigationList for the wizard. 
     */
    protected abstract NavigationList getRootList();
}
