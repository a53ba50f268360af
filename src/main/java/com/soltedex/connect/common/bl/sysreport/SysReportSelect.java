/*
 * Keeps report selection names and their integer type codes in two parallel lists. addNameValue
 * appends to both lists together, so the name at any index pairs with the code at that same index.
 * getAllNames copies the names out in insertion order, and getTypeCodeByName finds a name's
 * position and reads the code stored there.
 */
package com.soltedex.connect.common.bl.sysreport;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

/**
 * SysReportSelect holds a list of report selection names, each mapped
 * to an integer type code.
 */
public class SysReportSelect extends CRMObject {
	
	private VArray	names	 = new VArray();
	private VArray  values 	 = new VArray();
	
	public SysReportSelect() {	
	}
	
	public String[] getAllNames() {
		String[] szNames = new String[names.size()];
		for(int i=0;i<names.size();i++) {
			szNames[i] = (String)names.elementAt(i);
		}
		return szNames;
	}
	
	public int getTypeCodeByName(String name) {
		int index = names.indexOf(name);
		return ((Integer)values.elementAt(index)).intValue();
	}
	
	/**
	 * Both appends must stay together. getTypeCodeByName relies on the two lists having equal
	 * length and matching order.
	 */
	void addNameValue(String name, int value) {
		names.addElement(name);
		values.addElement(new Integer(value));
	}
}
