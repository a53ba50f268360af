package com.soltedex.connect.common.bl.sysparam;

import com.soltedex.connect.common.bl.BusinessObjectList;

public class CategoryList extends BusinessObjectList {

	public CategoryBusinessObject getCategoryAt(int i) {
		return (CategoryBusinessObject)elementAt(i);
	}

  // Go through the categories in the list and return the matching one.
  // If a known type isn't in the list, create a new one,
	// but don't insert it into the list. Unknown types give null.
  CategoryBusinessObject getCategoryByType(int tp) {

		for(int i = 0; i < size(); i++) {
			CategoryBusinessObject c = getCategoryAt(i);
			if(c.getType() == tp) {
				return c;
			}
		}

    CategoryBusinessObject rc = null;

		// Code 99 has a name in CategoryBusinessObject but is left out here, so it gives null when
		// no category with it is already listed.
		switch(tp) {
			case 2:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				// Callers comparing results by reference get a different object on each call for
				// the same unlisted type.
				rc = new CategoryBusinessObject(tp);
				return rc;
		}

		return null;
	}

}
