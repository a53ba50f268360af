/*
 * Hands this event to its page, which must be a MappedBounceHandlersPage.
 */
package com.soltedex.connect.gui.lib;

import com.soltedex.connect.gui.camp.MappedBounceHandlersPage;

public class DeleteBounceCampaignEvent extends UIEvent {

    public void process() {
        ((MappedBounceHandlersPage)getPage()).processEvent (this);
    }

}
