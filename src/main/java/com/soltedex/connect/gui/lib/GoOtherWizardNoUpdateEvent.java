package com.soltedex.connect.gui.lib;

/**
 * Go (but no update) event containing a link to the target (wizard) page navigator
 * to be invoked.
 * 
 */
public class GoOtherWizardNoUpdateEvent extends GoOtherWizardUpdateEvent {
    
    /**
     * Brings the target wizard's navigator in before dispatching, and runs no permission check.
     */
    public void process(){
        // bring target nav. context in
        getTargetNavigator();
        
        getPage().processEvent (this);
    }
}
