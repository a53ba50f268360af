/*
 * Matches a VmComponentRow against a Machine by node ID, returning 0 on a match and 1 otherwise,
 * never a negative value.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.db.VmComponentRow;

public class CompareByMachineID implements Compare {

    public int compare( Object obj1, Object obj2 )
    {
        VmComponentRow m1 = (VmComponentRow) obj1;
        Machine m2 = (Machine) obj2;
        if ( m1.getNodeID() == m2.getID() )
        {
            return 0;
        }

        return 1;
    }

}
