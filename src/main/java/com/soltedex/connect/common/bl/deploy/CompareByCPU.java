/*
 * Orders Machine objects by CPU count times CPU speed, largest first, and returns 0 when the
 * products match, as with 2×1000 and 4×500.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.Compare;

final class CompareByCPU implements Compare
{

public int compare( Object obj1, Object obj2 )
{
    Machine m1 = (Machine) obj1;
    Machine m2 = (Machine) obj2;
    int speedComp = m1.getNumberOfCPU() * m1.getCPUSpeed() -
                         m2.getNumberOfCPU() * m2.getCPUSpeed() ;

    if (speedComp < 0)
        return 1;
    else if (speedComp > 0)
    {
        return -1;
    }

    else return 0;
}
}
