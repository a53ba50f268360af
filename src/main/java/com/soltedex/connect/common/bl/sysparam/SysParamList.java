/*
 * List of sysparam business objects. The accessor casts each element, so it expects
 * SysParamBusinessObject entries.
 */
package com.soltedex.connect.common.bl.sysparam;

import com.soltedex.connect.common.bl.BusinessObjectList;

public class SysParamList extends BusinessObjectList {

	public SysParamBusinessObject getSysParamBusinessObjAt(int i) {
		return (SysParamBusinessObject)elementAt(i);
	}

} // class SysParamList
