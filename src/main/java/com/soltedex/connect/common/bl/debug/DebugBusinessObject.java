/*
 * Presents one debug component as a single setting with levels 0 to 3, combining the base
 * component with optional companions whose names add V and VV. Reading the level reports the
 * highest enabled tier. Writing it switches every tier off, then enables each tier up to the
 * chosen one through Debug.setEnabled.
 */
package com.soltedex.connect.common.bl.debug;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;

import java.util.Locale;

public class DebugBusinessObject extends BaseBusinessObject {

    private Debug debug;
    // null if there is no very verbose level
    private Debug veryVerbose;
    // null if there is no verbose level, in which case
    // veryVerbose should also be null
    private Debug verbose;

    DebugBusinessObject(Debug debug) {
        this.debug = debug;
        // For a component X, the verbose tier is XV and the very verbose tier is XVV; either
        // lookup may return null, and a very verbose tier requires a verbose one.
        veryVerbose = Debug.getDebugByComponentName(debug.getComponent() + "VV");
        verbose = Debug.getDebugByComponentName(debug.getComponent() + "V");
        if (veryVerbose != null) {
            Debug.kcassert(verbose != null);
        }
    }

    public String getLabel() {
        return Debug.getPrettyName(debug.getComponent());
    }

    public String getLabel(Locale loc) {
        return I18n.get(debug.getComponent(), loc);
    }

    public int getDebugSettingLevel() {
        int rc = 0;

        // Example: verbose on and very verbose off gives 2, even if the base component is off.
        if ((veryVerbose != null) && veryVerbose.isEnabled()) {
            rc = 3;
        } else if ((verbose != null) && verbose.isEnabled()) {
            rc = 2;
        } else if (debug.isEnabled()) {
            rc = 1;
        }
        return rc;
    }

    public void setDebugSettingLevel(int level) {
        if (veryVerbose != null) {
            Debug.setEnabled(veryVerbose.getComponent(),false);
        }
        if (verbose != null) {
            Debug.setEnabled(verbose.getComponent(),false);
        }
        Debug.setEnabled(debug.getComponent(),false);

        // Cases fall through, so level 3 enables VV, V and the base; a level outside 0 to 3 leaves
        // every tier off.
        switch (level) {
            case 3:
                if (veryVerbose != null) {
                    Debug.setEnabled(veryVerbose.getComponent(),true);
                }
                // fall through
            case 2:
                if (verbose != null) {
                    Debug.setEnabled(verbose.getComponent(),true);
                }
                // fall through
            case 1:
                Debug.setEnabled(debug.getComponent(),true);
            case 0:
                // do nothing has defaulted to off
        }
    }
}
