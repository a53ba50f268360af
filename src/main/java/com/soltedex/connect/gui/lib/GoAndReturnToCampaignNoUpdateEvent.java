package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.conversation.Campaign;

/**
 * Go (and return to campaign) event without update, containing a link to the target (wizard) 
 * page navigator to be invoked.
 * 
 */
public class GoAndReturnToCampaignNoUpdateEvent extends GoOtherWizardNoUpdateEvent {

    
    public void process(){
        // bring target nav. context in
        getTargetNavigator();
        checkFunctionAllowed();

        // route it to the page
        getPage().processEvent (this);
    }

    /**
     * Prepares the target navigator (the one that will be invoked), if there is one.
     * 
     * @param obj
     *              the object that the nav. action applies to
     * 
     * @param camp
     *              the campaign that the 'return to' page may be called with on return
     * 
     * @return
     *              the target navigator, or null if there is none
     */
    public NewNavigator setTargetNavigator (BaseBusinessObject obj, Campaign camp){
        // When there is no target navigator, the call does nothing and returns null.
        if (targetNav != null){
            targetNav.setThisPageClass (null);
            targetNav.setSelectedObject (obj);
            
            // Records the current page so that the target wizard can return to this campaign's
            // page.
            targetNav.setBackToCampaign (camp, nav.getCurrentPage());
        }
        return targetNav;
    }

}
