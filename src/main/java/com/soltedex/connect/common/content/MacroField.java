/*
 * Merge field whose value comes from a Macro class chosen by field name. The class name comes from
 * the constructor, setClassName, the macro field table or a name-to-class map passed to get, and
 * getMacro loads that class by reflection once. Text after the parameter left mark is a
 * comma-separated parameter list. validate checks each listed merge field and that a public
 * calculate taking that many Strings exists. get resolves every parameter through MergeTag and
 * invokes that method.
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MacroFieldRow;
import com.soltedex.connect.common.db.MacroFieldTable;
import com.soltedex.connect.common.lib.Debug;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * A class that allows fields merged through another class
 * to be retrieved like MergeField
 *
 */

public class MacroField extends MergeField
{
	/**
	 * Created on the first getMacro call and reused afterwards; get relies on that call having set
	 * it.
	 */
	private Macro macro = null;
	private String className = null;
    
    public MacroField(String name) {
		super(name);
    }

	public MacroField(String name,String className) {
		this (name);
		this.className = className;
    }
	
	/**
	 * Returns null without error when no class name is known. Any failure to load or instantiate
	 * the class is logged and rethrown as InvalidFieldException; instantiating it needs a public
	 * no-argument constructor.
	 */
	public Macro getMacro() throws InvalidFieldException {
		if (macro == null) {
			getClassName();
			if (className == null) return null;
			try {
				Class objectClass = Class.forName(className);
				macro = (Macro)objectClass.newInstance();
			} catch (ClassNotFoundException cnfe) {
				Debug.MS.println("Class " +className+" not found in method getClass(String name) of Class MacroFields!");
				throw new InvalidFieldException(cnfe.getMessage());			
			} catch (InstantiationException ie) {
				Debug.MS.println("Could not instantiate Class "+className+"!");
				throw new InvalidFieldException(ie.getMessage());			
			} catch (IllegalAccessException iae) {
				Debug.MS.println("Could not access Class "+className+"!");
				throw new InvalidFieldException(iae.getMessage());			
			} catch (Exception e) {
				Debug.MS.println("Exception: "+e);
				throw new InvalidFieldException(e.getMessage());
			}
		}
		return macro;
	}

	public void setClassName(String className) { 
		this.className = className;
	}

	public String getClassName() {
        if (className != null) 
			return className;
		// Looked up by name only, without the company ID; a missing row leaves className null, so
		// the next call queries again.
		MacroFieldRow row = (MacroFieldRow)MacroFieldTable.getInstance().getRowByName(name);
        if (row == null)
			return null;
		className = row.getClassName();
		return className;
	}

    protected String getFullName()
    {
	return super.getName();
    }

	public VArray getBasicFields() 
        throws InvalidFieldException
	{
		Macro macro = getMacro();
		return ((macro == null) ? new VArray(0) : macro.getBasicFields());
	}

    /**
     * Only the name is cut at the parameter mark; text keeps the parameters for validate and get.
     * The mark counts only if it comes after the first character.
     */
    public void setText(String text) {
        this.text = text;
		// if a parameter such as ,One is defined then ignore that portion
		this.name = text.trim();
		int index = name.indexOf(MergeTag.PARAM_LEFT_MARK);
		if (index > 0) {
			this.name = name.substring(0,index).trim();
		}
    }

    public boolean validate() {
	    int index = text.indexOf(MergeTag.PARAM_LEFT_MARK);
	    int rightIndex = -1;
		// The right mark is sought only when a left mark exists, and parameters are taken only
		// when it lies after the left mark.
		if (index > 0) {
			rightIndex = text.lastIndexOf(MergeTag.PARAM_RIGHT_MARK);
		}
		try {
			this.getMacro();
        } catch (InvalidFieldException ife) {
			state = false;
			return state;
		}

        if (macro == null) {
            state = false;
            return state;
        }

		String params = "";
		if (rightIndex > index) {
			params = text.substring(index + MergeTag.PARAM_LEFT_MARK.length(), rightIndex);
		}
		// convert fields to merge fields with correct company id
		VArray fields = MergeTag.parseFields(params, companyId, false);

        
		// The parameters are counted as in get(): split on commas, whether merge tag or literal text.
		String [] paramList = new String[0];
		if (params.trim().length() > 0) {
			paramList = Parser.getTokenArray(params.trim(),',');
		}
		// One String class per comma-separated parameter, so two parameters require a public
		// calculate(String, String) on the macro.
		Class [] classArray = new Class[paramList.length];
		Arrays.fill(classArray, String.class);

        // validate each parameter field
        int i = fields.size(); 
		// Each parameter field gets this field's company and message IDs before it is validated;
		// the first failure marks this field invalid.
		while (i-- > 0) {
			MergeField field = (MergeField)fields.elementAt(i);
			field.setCompanyId(companyId);
			field.setMessageId(getMessageId());
			if (! field.validate()) {
				state = false;
				return state;
			}
		}

        // validate that a method exists for this field.
		Method m = null;
		try {
			m = macro.getClass().getMethod("calculate",classArray);
		} catch (Exception e) {
			Debug.MS.println("Exception: "+e);
			state = false;
			return state;
		}
        // Reaching here leaves state unchanged, so a field already marked invalid stays invalid.
        return state;
    }

    public String get(Hashtable values,Hashtable macroFields) throws InvalidFieldException {
        if (name == null)
          return null;
          
		String value = (String)values.get(getFullName());
		if (value != null)
		  return value;
		
		int index = text.indexOf(MergeTag.PARAM_LEFT_MARK); 
		int rightIndex = -1;
		// Without a parameter mark the macro is not run and null is returned.
		if (index < 0) return null;
		rightIndex = text.lastIndexOf(MergeTag.PARAM_RIGHT_MARK);
        // The caller's map, as built by getAllMacroDefinitions, replaces any class name found
        // earlier; a macro instance that already exists is still reused.
        className = (String)macroFields.get(name);
		if (className == null) 
			throw new InvalidFieldException("No class for macro field "+name+"!");

		String params = "";
		if (rightIndex > index) {
			params = text.substring(index + MergeTag.PARAM_LEFT_MARK.length(), rightIndex).trim();
		}
		
		String [] paramList = new String[0];
                if (params.length() >0) {
		paramList = Parser.getTokenArray(params,',');
                }

		// if merge tag exists then retrieve its corresponding value
		// or otherwise use the substring as is.
		Class [] classArray = new Class[paramList.length];
		String [] paramValues = new String[paramList.length];
		int i = paramList.length;
		while (i-- > 0) {
			classArray[i] = String.class;
			MergeTag mergeTag = new MergeTag (paramList[i]);
			paramValues[i] = mergeTag.calculate(values,macroFields);   
		}

		Method m = null;
		getMacro(); 

		try {
			// The macro gets the full value table before the call, since macros such as
			// FullNameMacro read their inputs from it.
			macro.setData(values);
			m = macro.getClass().getMethod("calculate",classArray);
			value = (String)m.invoke(macro,paramValues);
		} catch (Exception e) {
			// Any reflection failure, including a missing calculate overload or an exception
			// thrown inside it, surfaces as InvalidFieldException.
			throw new InvalidFieldException("No class for macro field "+name+"!\n"+e.getMessage());
		}

    	return value;        
	}

	/**
	 * Returns all macro field names mapped to their class names.
	 */
	public static Hashtable<String, String> getAllMacroDefinitions()
	{
		// Maps each row's field name to its class name, the form get expects for its macroFields
		// argument; a later row with the same name overwrites an earlier one.
		Hashtable<String, String> h = new Hashtable<String, String>();
		DataRowArray dataRowArray = MacroFieldTable.getInstance().getAllRows();
		if (dataRowArray != null)
		{
			MacroFieldRow row = null;
			for (int i = 0; i < dataRowArray.size(); i++)
			{
				row = (MacroFieldRow) dataRowArray.elementAt(i);
				h.put(row.getName(), row.getClassName());
			}
		}
		return h;
	}
}
