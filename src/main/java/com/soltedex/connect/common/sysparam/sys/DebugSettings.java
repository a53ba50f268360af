package com.soltedex.connect.common.sysparam.sys;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

/**
*  @brief "ON" or "OFF" values for debug settings for different components.
*  
*  @description These are a set of configuration entries for debugging. Each entry in the list
* corresponds to a component and whether its debugging is turned on or off.
*
* Each entry has the form component=on or component=off: the name of the
* component, an equal sign, then the value.  If 'on' the debug messages for that
* component are enabled, if 'off' they are not.  When the parameter is
* activated, all entries are reevaluated and debugging is turned on or off appropriately.
* $EndDocDoclet$
*
*/  

public class DebugSettings extends ListSysParam {

  /**
   * emptyDefaultValue below is never passed to the constructor; getDefaultValue() builds the real
   * default.
   */
  private static String name = "SYS.DebugSettings";
   
  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "The on/off values for debug settings for components";
                         
  /* This is the default value of the parameter. */

   // Postpone to getDefaultValue()
  private static VArray emptyDefaultValue = new VArray();
    
  public DebugSettings() {
    // getDefaultValue() is static so that it can run inside the super(...) call, before this
    // object exists.
    super(name, help, getDefaultValue(), true);
  }  

  // Every known Debug component, plus the stack trace switch, all turned off
  public static VArray getDefaultValue() {
    VArray list = new VArray(); 
    String[] componentNames = Debug.getComponentNames();
    for (int i=0; i< componentNames.length; i++) {
      String item = componentNames[i] + "=" + "off";        
      list.addElement(item);
    }
    // StackTrace is added separately because it is not among the Debug component names.
    list.addElement("StackTrace=off");
    return list;
  }

  public static String getName() {
    return name;
  }
  
  public static DebugSettings getInstance() {
    return (DebugSettings) Config.getParam(getName());
  }
  
  /**
   * The value is read with getValueNoCache() so that activation applies the newest stored
   * settings.
   */
  public void activate() {
    VArray ds = getValueNoCache();
    for (int i=0; i<ds.size(); i++) {
      String assign = (String)ds.elementAt(i);
      // Each entry must have the form name=value; an entry without "=" has no second token for the
      // setting lookup.
      VArray moduleAndSetting = Parser.getTokenList(assign, '=');
      // Module names are upper-cased before lookup, so the entry name is case-insensitive.
      String module = ((String)moduleAndSetting.elementAt(0)).toUpperCase();
      String setting = (String)moduleAndSetting.elementAt(1);
      // Any setting other than "on" (in any case) disables the module.
      boolean fEnable = setting.equalsIgnoreCase("on");
      // Unknown modules are only logged and do not stop the remaining entries from being applied.
      if (!Debug.setEnabled(module, fEnable)) {
        Log.println("debug: unknown module "+module);
      }
    }
  }
}
