package com.soltedex.connect.common.dump.component;

import com.solritra.common.lib.VArray;

import java.io.Serializable;

/**
 *	Class to store component dump details.
 *
 * @see Serializable
 */

public abstract class ComponentDumpDetails implements Serializable {

	/**
     *	Component dump details stored in <code>VArray</code>.
     */
	VArray vComponentDumpNameValues;
    
    /**
     * Array is used in case the dump information has to be
     * grouped on child level.
     */
    VArray vComponentChild;    

	/**
	 * The name/value list always exists, while the child list stays null until a child detail is
	 * added or set.
	 */
	public ComponentDumpDetails() {
		vComponentDumpNameValues = new VArray();
        vComponentChild = null;
	}


	public VArray getComponentDumpNameValues() {
		return vComponentDumpNameValues;
	}
    
    /**
     * Returns null when no child details were ever added, so callers must check before iterating.
     */
    public VArray getComponentChilds() {
        return vComponentChild;
    }

	/**
	 * Adds <code>ComponentDumpNameValue</code> to the array that stores
	 * these parameters in name - value pairs format.
	 */
	public void addDumpNameValue(String nameIn, String valueIn) {
		vComponentDumpNameValues.addElement(new ComponentDumpNameValue(nameIn, valueIn));
	}

	/**
	 *	Retrieves the value given the name of the dump parameter.
	 *	
	 *	@param nameIn - String name of the dump parameter.
	 *	@return String - value of the dump parameter, or null if not found.
	 */
	public String getValueByName(String nameIn) {

		String rc = null;
	
		for (int i = 0; i < vComponentDumpNameValues.size(); i++) {
			// The first entry with a matching name wins. Duplicate names added later are never
			// returned.
			if (((ComponentDumpNameValue)vComponentDumpNameValues.elementAt(i)).getName().equals(nameIn)) {
				rc = ((ComponentDumpNameValue)vComponentDumpNameValues.elementAt(i)).getValue();
				break;
			}
		}
		return rc;
	}
    
    public void addOneChildDetail(ComponentDumpNameValue value) {
        // The child list is created lazily on the first add.
        if(this.vComponentChild == null) {
            this.vComponentChild = new VArray();
        }
        this.vComponentChild.addElement(value);
    }
    
    public void addOneChildDetail(String name, String value) {
        this.addOneChildDetail(new ComponentDumpNameValue(name,value));
    }
    
    public void addChildDetails(VArray children) {
        // Replaces any child details added before, rather than appending to them. The caller's
        // array is stored as is, so later changes to it show up here.
        this.vComponentChild = children;
    }
}
