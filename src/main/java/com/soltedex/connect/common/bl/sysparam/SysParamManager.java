/*
 * Builds, on construction, a list of categories from all registered sysparams, and each category
 * sorts its parameters into usage frequency lists. Parameters with category code 0 are set aside
 * in a static array instead. It also wraps the post-install sysparams as business objects and
 * lists the decoded names of the three usage frequency codes.
 */
package com.soltedex.connect.common.bl.sysparam;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.ListSysParam;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;
import com.soltedex.connect.common.sysparam.StringSysParam;
import com.soltedex.connect.common.sysparam.SysParam;

import java.util.Enumeration;

public class SysParamManager extends CRMObject {

	private SysParamCategoryList categoryList;



  public SysParamManager() {init();}


  public SysParamCategoryList getCategoryList() {return categoryList;}


    // Sysparams without a category code.
    private static VArray catchDevelopers = new VArray();


  // Groups all sysparams into categories by their category code.
  private void init() {

		categoryList = new SysParamCategoryList();

		StringHashtable sysparams  = SysParam.getAllParameters();

		Enumeration e = sysparams.getKeys();

    while(e.hasMoreElements()) {

			String name = (String)e.nextElement();

			SysParam tempSysParam = (SysParam)sysparams.get(name);

			int categoryType = tempSysParam.getCategoryCode();


			// Code 0 means no category, so these parameters never reach the category list.
			if(categoryType == 0) {
				catchDevelopers.addElement(tempSysParam);
				continue;
			}

			SysParamCategoryBusinessObject category =
				categoryList.getCategoryByTypeCode(categoryType);

			// The first sysparam with a new code creates its category; later ones with that code
			// reuse it.
			if(category == null) {
				category = new SysParamCategoryBusinessObject(categoryType);
				categoryList.addObjectToList(category);
			}

			// A usage frequency code other than 1, 2 or 3 leaves the sysparam out of all three
			// lists.
			category.addSysParam(tempSysParam);

		} // for each param

	}// init()


  /**
   * Builds a new list on each call, with a fresh business object per post-install sysparam that
   * reads its row from the system parameters table.
   */
  public SysParamList getPostInstallList() {

		SysParamList rc = new SysParamList();	

		VArray postInstalls = SysParam.getPostInstallParams();	

		for(int i = 0; i < postInstalls.size(); i++) {

			SysParam temp = (SysParam)postInstalls.elementAt(i);
			rc.addObjectToList(new SysParamBusinessObject(temp));
		}

		return rc;

	} // getPostInstallList

  // Test code for the typed sysparam classes.
	private static void billtest(SysParam installSP) {


		// Only the first matching type branch runs, and a sysparam of none of the four types
		// prints nothing.
		if(installSP instanceof BooleanSysParam) {

			BooleanSysParam bsp = (BooleanSysParam)installSP;
			bsp.setBoolean(false);
			System.out.println("Boolean: " + bsp.getLabel() + " - " + bsp.getBoolean());

		} else if(installSP instanceof PositiveIntegerSysParam) {

			PositiveIntegerSysParam pisp = (PositiveIntegerSysParam)installSP;
			pisp.setInt(7890);
			System.out.println("Integer: " + pisp.getLabel() + " - " + pisp.getInt());
		} else if(installSP instanceof StringSysParam) {

			StringSysParam ssp = (StringSysParam)installSP;
			ssp.setString("Tester's test");
			System.out.println("String: " + ssp.getLabel() + " - " + ssp.getString());
		} else if(installSP instanceof ListSysParam) {

			ListSysParam lsp = (ListSysParam)installSP;
			VArray testArray = new VArray();
			testArray.addElement("Tester's array 1?:1100");
			testArray.addElement("Tester's array 2?:121-50");
			testArray.addElement("Tester's array 3?");

			lsp.setArray(testArray);

			VArray testReturn = lsp.getArray();

			System.out.println("Array: " + lsp.getLabel());
			for(int kk = 0; kk < testReturn.size(); kk++) {
				String temp = (String)testReturn.elementAt(kk);
				System.out.println("\t" + temp);
			}
		}
	}


	/**
	 * Entries follow code order, so index 0 holds the name for code 1, matching the frequently
	 * used list in SysParamCategoryBusinessObject.
	 */
	public static VArray getAccessLevels() {

		VArray rc = new VArray();

		rc.addElement(CodeTable.getInstance().decode("SYSTEM_PARAMETERS", "usage_freq_code", 1));
		rc.addElement(CodeTable.getInstance().decode("SYSTEM_PARAMETERS", "usage_freq_code", 2));
		rc.addElement(CodeTable.getInstance().decode("SYSTEM_PARAMETERS", "usage_freq_code", 3));

		return rc;
	}


} // class SysParamManager
