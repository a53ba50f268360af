/*
 * Declares a callback that hands a SysParam to whatever caches its value.
 */
package com.soltedex.connect.common.sysparam;

public interface SysParamCachable {
    public void updateCachedSysParam(SysParam param);
}
