package com.soltedex.connect.gui.camp;

import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.ListExportEvent;

/**
 * Event fired from the camp-list page to indicate that an export of selected
 * records is requested.
 */
public class CampaignExportEvent extends ListExportEvent implements GoEvent {
    
    private String nextPage;
    
    
    /**
     * Falls back to the inherited page until a non-null page is set. Setting null restores the
     * fallback.
     */
    public String getNextPage() {
        return (null == nextPage) ? super.getNextPage() : nextPage;
    }
    
    
    public void setNextPage(final String page) {
        this.nextPage = page;
    }
}
