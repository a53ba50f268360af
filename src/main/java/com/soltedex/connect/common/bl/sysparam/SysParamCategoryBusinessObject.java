package com.soltedex.connect.common.bl.sysparam;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.sysparam.SysParam;

public class SysParamCategoryBusinessObject extends BaseBusinessObject {

  private int categoryType;

	// Usage frequency codes: 1 frequently, 2 rarely, 3 never used.
	private SysParamList frequentlyUsed = new SysParamList();
	private SysParamList rarelyUsed = new SysParamList();
	private SysParamList neverUsed = new SysParamList();


  // Created by the SysParamManager.
	SysParamCategoryBusinessObject(int tp) {categoryType = tp;}


  // Returns null for an unknown usage frequency code.
  public SysParamList getSysParamListByUsageFrequencyCode(int usageFreqType) {

		SysParamList rc = null;

    switch(usageFreqType) {
      case 1:
				rc = frequentlyUsed;
				break;

      case 2:
				rc = rarelyUsed;
				break;

      case 3:
				rc = neverUsed;
				break;
    }

    return rc;
  }


  public String getName() {
		// The name comes from the code table, so it can be null; CompareByName treats null as
		// empty.
		return CodeTable.getInstance().decode("SYSTEM_PARAMETERS", "category_code", categoryType);
	}


	int getType() {
		return categoryType;
	}


	// Sorts the sysparam into the list matching its usage frequency code.
	void addSysParam(SysParam sysparam) {

		// A sysparam with any other frequency code is dropped without error.
		switch(sysparam.getUsageFrequencyCode()) {
      case 1:
				frequentlyUsed.addObjectToList(new SysParamBusinessObject(sysparam));
				break;

      case 2:
				rarelyUsed.addObjectToList(new SysParamBusinessObject(sysparam));
				break;

      case 3:
				neverUsed.addObjectToList(new SysParamBusinessObject(sysparam));
				break;
		}
	}

}
