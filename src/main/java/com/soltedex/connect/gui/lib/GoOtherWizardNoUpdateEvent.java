package com.soltedex.connect.gui.lib;

/**
 * Go (but no update) event containing a link to the target (wizard) page navigator
 * to be invoked.
 * 
 */
public class GoOtherWizardNoUpdateEvent extends GoOtherWizardUpdateEvent {
    
    /**
     * Brings the target wizard's navigator in and checks the move is allowed before dispatching.
     */
    public void process(){
        // bring target nav. context in
        getTargetNavigator();
        checkFunctionAllowed();
        
        getPage().processEvent (this);
    }
}
