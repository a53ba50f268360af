/*
 * Lists one DebugBusinessObject per debug component marked for display. Level changes made through
 * these objects take effect in Debug at once. update only persists the on/off state of every
 * module, displayed or not, as a system parameter, then runs the base list update in the same
 * transaction. The class also caches the debug level code table and offers a comparator by label.
 */
package com.soltedex.connect.common.bl.debug;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.sys.DebugSettings;

public class DebugObjectList extends BusinessObjectList {
    public DebugObjectList() {
        DebugBusinessObject obj = null;
        VArray debugs = Debug.getDisplayDebugs();
        Debug temp = null;
        for (int i = 0; i < debugs.size(); i++) {
            temp = (Debug) debugs.elementAt(i);
            obj = new DebugBusinessObject(temp);
            addObjectToList(obj);
        }
    }

    public DebugBusinessObject getDebugBusinessObjectAt(int i) {
        return (DebugBusinessObject) elementAt(i);
    }

    /*
     * Stores the on/off state of every debug module in the debug settings
     * system parameter.
     */
    protected void update(TransactionManager tm) {

        String value = null;
        // Each entry has the form name=on or name=off, one per module from getDebugModules.
        VArray values = new VArray();
        VArray debugs = Debug.getDebugModules();
        Debug tempDebug = null;
        for (int i = 0; i < debugs.size(); i++) {
            tempDebug = (Debug) debugs.elementAt(i);
            if (tempDebug.isEnabled())
                value = tempDebug.getComponent() + "=on";
            else
                value = tempDebug.getComponent() + "=off";
            values.addElement(value);
        }

        String name = DebugSettings.getInstance().getParamName();
        // The parameter is written inside the caller's transaction before the base list update
        // runs.
        SysParamBusinessObject debugSysParam = new SysParamBusinessObject(name);
        debugSysParam.setArray(values);
        debugSysParam.update(tm);

        super.update(tm);
    }

    private static HashCode debugLevels = null;

    public static HashCode getDebugLevels() {
        // Built on the first call and reused afterwards, unlike DebugManager.getDebugLevels, which
        // builds a new one each time.
        if (debugLevels == null) {
            debugLevels = new HashCode("debug_setting_code");
        }
        return debugLevels;
    }

    public class CompareByLabel implements Compare {

        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);
            String name1 = ((DebugBusinessObject) obj1).getLabel();
            Debug.CE.println("name1 equal to" + name1);
            String name2 = ((DebugBusinessObject) obj2).getLabel();
            Debug.CE.println("name2 equal to" + name2);
            // Null labels count as empty and sort first. Upper-casing makes the order ignore case,
            // so alpha against Beta compares ALPHA to BETA and returns a negative value.
            if (name1 == null) name1 = "";
            if (name2 == null) name2 = "";
            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();
            return name1.compareTo(name2);
        }

    }
}
