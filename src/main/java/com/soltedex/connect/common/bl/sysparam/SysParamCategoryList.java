/*
 * Holds the sysparam categories that SysParamManager builds. It finds a category by its type code
 * with a linear scan and supplies a comparator that orders categories by decoded name, ignoring
 * case.
 */
package com.soltedex.connect.common.bl.sysparam;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.lib.Debug;

public class SysParamCategoryList extends BusinessObjectList  {

	public SysParamCategoryBusinessObject getCategoryAt(int i) {
		return (SysParamCategoryBusinessObject)elementAt(i);
	}

	
	// Returns the category with the given type code, or null.
	SysParamCategoryBusinessObject getCategoryByTypeCode(int tp) {
		// Returns the first match. SysParamManager adds a category only after this lookup misses,
		// so each code appears once.
		for(int i = 0; i < size(); i++) {
			SysParamCategoryBusinessObject s = getCategoryAt(i);
			if(s.getType() == tp)
				return s;
		}
		return null;
	}


public class CompareByName implements Compare {

  public int compare(Object o1, Object o2) {
    Debug.kcassert(o1 != null);
    Debug.kcassert(o2 != null);

    String s1 = ((SysParamCategoryBusinessObject)o1).getName();
    String s2 = ((SysParamCategoryBusinessObject)o2).getName();

		// A null name from the code table counts as empty, so it sorts before every non-empty
		// name.
		if(s1 == null)
			s1 = "";

		if(s2 == null)
			s2 = "";

    // Upper-casing makes "network" and "Network" compare as equal.
    s1 = s1.toUpperCase();
    s2 = s2.toUpperCase();

    return s1.compareTo(s2);
  }

	} // class CompareByName


} // class SysParamCategoryList
