/*
 * Holds the component selection for an outside machine as six flags that line up with the compId
 * table, starting with the first three on. restoreOptions rebuilds the flags from a machine's
 * existing VMs and Configure turns them back into VMs, so both must keep the table order.
 * isDBNeeded depends only on the last flag.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

class MachineOutside extends CRMObject implements MachineLocation {

  /**
   * Gives the slot order used by every method here, so compId[i] is the component behind
   * options[i].
   */
  static final public long[] compId = {4, 12, 8, 19, 20, 9};

  private boolean options[];
    
//------------------------------------------------------------------------
// MachineOutside()
//------------------------------------------------------------------------
  public MachineOutside() {
    super();
    options = new boolean[]{true,true,true,false,false,false};
  }

//------------------------------------------------------------------------
// Configure()
//------------------------------------------------------------------------
  public void Configure(Machine machine) {
    Debug.CE.println("config machine outside");

    VMList vmList = machine.getVms();
    if (vmList != null) vmList.delete();

    long idCount = 2;

    for (int i=0; i < options.length; i++){
      if (options[i]){
        // VM ids run from 2 in slot order; with the starting flags, components 4, 12 and 8 get ids
        // 2, 3 and 4.
        VM vm = new VM(machine, idCount, compId[i]);
        idCount++;
        vmList.addObjectToList(vm);
      } 
    }
  }

  public void copyOptions(boolean[] foptions) {
    Debug.kcassert(foptions.length == options.length, "Wrong Component Setting");
    for (int i=0; i < foptions.length; i++){
      options[i] = foptions[i];
    }
  }

  public boolean[] getOptions() {
    return options;
  }

  public boolean myLocation() {
    return false;
  }

  public boolean setOptions(boolean[] myoptions, boolean qaoptions[]) {
     // Unlike the inside version, the second loop is not guarded; with an empty qaoptions it runs
     // zero times.
     Debug.kcassert(options.length == myoptions.length+qaoptions.length, "Wrong Component Setting");
     boolean optionsChanged = false;

    for (int i=0; i<myoptions.length; i++) {
      if (options[i] != myoptions[i]) 
        optionsChanged = true;
      options[i] = myoptions[i];
    }
    for (int i=myoptions.length; i<myoptions.length+qaoptions.length; i++) {
      if (options[i] != qaoptions[i - myoptions.length]) 
        optionsChanged = true;
      options[i] = qaoptions[i - myoptions.length];
    }

    return optionsChanged;
  }

  public boolean isDBNeeded() { //machine outside needs a db only when component 9 is selected
    if (options[5]) return true;
    else return false;
  }
  public void restoreOptions(Machine machine) {
    Debug.CE.println("Restore options for machine outside");
    VMList vmList = machine.getVms();
    // With no VM list the previous flags are kept; otherwise all six are cleared and set again
    // from the VMs.
    if (vmList != null) {
      options[0] = false;
      options[1] = false;
      options[2] = false;
      options[3] = false;
      options[4] = false;
      options[5] = false; 
      for (int i=0; i<vmList.size(); i++) {
        int compID = (int)((VM)vmList.elementAt(i)).getComponentID(); 
        switch(compID) {
         case 4:
            options[0] = true;
            break;
         case 12:
            options[1] = true;
            break;
         case 8:
            options[2] = true;
            break;
         case 19:
            options[3] = true;
            break;
         case 20:
            options[4] = true;
            break; 
         case 9:
            options[5] = true;
            break;
         default:
            // A component id outside the table fails this assertion, where the inside version
            // ignores it.
            Debug.kcassert(false, "Wrong Component on machine outside");
            break;
        }
      }
    }
  }
}
