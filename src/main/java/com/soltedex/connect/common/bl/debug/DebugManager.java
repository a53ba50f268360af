/*
 * Serves as a command-line check of the debug settings. main loads configuration and prints each
 * displayed component's label and level. It then raises every component to level 3, commits
 * through the list's update, and prints every debug module as on or off. The two static helpers
 * can also be called on their own.
 */
package com.soltedex.connect.common.bl.debug;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;

public class DebugManager extends CRMObject {

    private static DebugObjectList debugObjList = null;

    public static DebugObjectList getDebugObjectList() {
        // Builds a new list on every call and replaces the one held in the static field, so the
        // list reflects the current Debug state.
        debugObjList = new DebugObjectList();
        return debugObjList;
    }

    public static HashCode getDebugLevels() {
        return new HashCode("debug_setting_code");
    }

    public static void main(String[] args) {
        Config.init();
        DebugObjectList dol = getDebugObjectList();

        HashCode levels = getDebugLevels();
        levels.elements();

        // first display initial state.
        for (int i = 0; i < dol.size(); i++) {
            DebugBusinessObject dbo = dol.getDebugBusinessObjectAt(i);
            System.out.println(dbo.getLabel() + "=" + dbo.getDebugSettingLevel());
        }

        // set every level to very verbose without commit.
        System.out.println("==========");
        for (int i = 0; i < dol.size(); i++) {
            DebugBusinessObject dbo = dol.getDebugBusinessObjectAt(i);
            dbo.setDebugSettingLevel(3);
        }
        // commit changes.
        dol.update();

        // Prints every module, not only the displayed ones, to show the state after the commit.
        VArray dbgs = Debug.getDebugModules();
        for (int j = 0; j < dbgs.size(); j++) {
            Debug dbg = (Debug) dbgs.elementAt(j);
            System.out.println(dbg.getComponent() + "=" + (dbg.isEnabled() ? "on" : "off"));
        }
    }
}
