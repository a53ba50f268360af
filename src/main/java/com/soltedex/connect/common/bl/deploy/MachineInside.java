/*
 * Holds the component selection for an inside machine as a boolean array that lines up index by
 * index with the public tables of component ids, names and defaults. Callers fill the selection
 * through setOptions, copyOptions, createOptions or restoreOptions, and restoreOptions rebuilds it
 * from the VMs already on a Machine. Configure turns the selection back into VMs by deleting the
 * machine's VM list and adding one VM per selected slot. Both directions depend on the tables
 * keeping the same order.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

import java.util.Arrays;

//////////////////////////////////////////////////////////////////////////
// MachineInside Class Details
//////////////////////////////////////////////////////////////////////////
class MachineInside extends CRMObject implements MachineLocation {
  /**
   * Index i of this table, the names table and the defaults table describe the same component, and
   * the switch in restoreOptions hard-codes the same order.
   */
  static final public long[] INSIDE_COMPONENT_IDS = {18,5,6,13,15,16,7,9};
  static final public String[] INSIDE_COMPONENT_NAMES = {"Event Listener", "Profiler", "Conversation Manager", "Mail Processor", "System Manager", "DB Manager", "Message Archiver", "Virtual Customer" };
  static final public boolean[] INSIDE_COMPONENT_DEFAULTS = {true, true, true, true, true, true, true, false};

  private boolean options[];
  private boolean autoComponentSelection;

//------------------------------------------------------------------------
// MachineInside()
//------------------------------------------------------------------------
  public MachineInside() {
    super();
    // Copies the defaults so that later edits to options never change the shared static table;
    // with the defaults every slot but the last starts selected.
    options = Arrays.copyOf(INSIDE_COMPONENT_DEFAULTS, INSIDE_COMPONENT_DEFAULTS.length);
  }

//------------------------------------------------------------------------
// Configure()
//------------------------------------------------------------------------
  public void Configure(Machine machine) {
    Debug.CE.println("config machine inside");

    VMList vmList = machine.getVms();
    if (vmList != null) vmList.delete();

    // VM ids are handed out one after another from 2 in table order, so with the defaults the
    // seven selected components get ids 2 through 8.
    long idCount = 2;

    for (int i=0; i < options.length; i++){
      if (options[i]){
        VM vm = new VM(machine, idCount, INSIDE_COMPONENT_IDS[i]);
        idCount++;
        vmList.addObjectToList(vm);
      } 
    }
  }

  public boolean myLocation() {
    return true;
  }

  public void restoreOptions(Machine machine) {
    Debug.CE.println("Set options for machine inside");

    VMList vmList = machine.getVms();
    if (vmList != null) {
      // Both branches start from an all-false array. With automatic selection it stays empty;
      // otherwise each VM's component id turns on its slot and ids not in the table are ignored.
      this.autoComponentSelection = machine.isAutoComponentSelection();
      if (machine.isAutoComponentSelection()) {
        options = new boolean[INSIDE_COMPONENT_DEFAULTS.length];
      } else {
        options = new boolean[INSIDE_COMPONENT_DEFAULTS.length];
        for (int i=0; i<vmList.size(); i++) {
          int compID = (int)((VM)vmList.elementAt(i)).getComponentID();
          switch(compID) {
            case 18://Event Listener
                options[0] = true;
                break;
            case 5: //Profiler
                options[1] = true;
                break;
            case 6: //Conversation Manager
                options[2] = true;
                break;
            case 13: //Mail Processor
                options[3] = true;
                break;
            case 15: //System Manager
                options[4] = true;
                break;
            case 16://DB Manager
                options[5] = true;
                break;
            case 7://Message Archiver
                options[6] = true;
                break;
            case 9://Virtual Customer
                options[7] = true;
                break;
            default:                                
                break;
          }
        }
      }
    }
  }

  public boolean setOptions(boolean[] myoptions, boolean qaoptions[]) {
    // The two arrays are written back to back, myoptions from slot 0 and qaoptions right after it,
    // so their lengths must add up to the eight slots.
    Debug.kcassert(options.length == myoptions.length+qaoptions.length, "Wrong Component Setting");
    boolean optionsChanged = false;

    for (int i=0; i<myoptions.length; i++) {
      if (options[i] != myoptions[i]) 
        optionsChanged = true;
      options[i] = myoptions[i];
    }
    if (qaoptions.length > 0) {
      for (int i=myoptions.length; i<myoptions.length+qaoptions.length; i++) {
        if (options[i] != qaoptions[i - myoptions.length]) 
          optionsChanged = true;
        options[i] = qaoptions[i - myoptions.length];
      }
    }
    // True if any slot flipped; passing the current selection back unchanged returns false.
    return optionsChanged;
  }

  public void copyOptions(boolean[] foptions) {
    Debug.kcassert(foptions.length == options.length, "Wrong Component Setting");
    for (int i=0; i < foptions.length; i++){
      options[i] = foptions[i];
    }
  }

  public boolean[] getOptions() {
    // Returns the live array, so a caller that changes it changes this object's selection.
    return options;
  }

  public boolean isDBNeeded() { //machine inside always needs a db
    return true;
  }
  /**
   * Builds a fresh selection with only the given component ids turned on; for example
   * createOptions(18, 9) sets slots 0 and 7.
   */
  public static boolean[] createOptions(long ... componentIds) {
    boolean[] options = new boolean[INSIDE_COMPONENT_DEFAULTS.length];
    for (long compId : componentIds) {
      int index = findComponentIdIndex(compId);
      options[index] = true;
    }
    return options;
  }
  /**
   * Linear search of the id table that returns -1 when the id is not listed.
   */
  private static int findComponentIdIndex (long componentId) {
    for (int i=0;i< INSIDE_COMPONENT_IDS.length;i++) {
      if (INSIDE_COMPONENT_IDS[i] == componentId) { return i;}
    }
    return -1;
  }
}
