package com.soltedex.connect.common.bl.sysparam;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.SysparamUpdateRow;
import com.soltedex.connect.common.db.SysparamUpdateTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.ListSysParam;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;
import com.soltedex.connect.common.sysparam.StringSysParam;
import com.soltedex.connect.common.sysparam.SysParam;

public class SysParamBusinessObject extends BusinessObject {

  private SysParam sysParam;

  // Wraps the sysparam together with its row in the system parameters table.
	SysParamBusinessObject(SysParam sp) {
		sysParam = sp;
		// The row is looked up once, at construction; later reads and writes go through this
		// cached row.
		setDataRow((SystemParametersRow)SystemParametersTable.getInstance().getRowByName(sp.getParamName()));
	}


	// Looks the sysparam up by its name.
	public SysParamBusinessObject(String paramName) {
		// The lookup result is passed straight to the other constructor, which calls getParamName
		// on it, so an unknown name fails there.
		this(SysParam.getSysParamByName(paramName));
	}

  // This to only be used within this business object,
	// but that's not enforced.
	protected SystemParametersRow getRow() {
		return (SystemParametersRow)getDataRow();
	}



  // The typed accessors throw a ClassCastException when called on a
	// sysparam of another type.
	public void setBoolean(boolean val) throws BadValueException {
		((BooleanSysParam)sysParam).validateBoolean(val);
		// Validation runs before the write, so a rejected value leaves the row unchanged.
		getRow().setValue(new Boolean(val).toString());
	}


  public boolean getBoolean() {
		return ((BooleanSysParam)sysParam).getBoolean(getRow().getValue());
	}


	public void setInt(int val) throws BadValueException {
		((PositiveIntegerSysParam)sysParam).validateInt(val);
		getRow().setValue("" + val);
	}


  public int getInt() {
		// Parses without a type check, so a non-numeric stored value throws NumberFormatException.
		return Integer.parseInt(getRow().getValue());
	}


	public void setString(String val) throws BadValueException {
		((StringSysParam)sysParam).validateString(val);
		getRow().setValue(val);
	}


	public String getString() {
		return getRow().getValue();
	}


  public String getString(boolean trim) {
    return getRow().getValue(trim);
  }


	// The list sysparam class handles validation and the string format.
	public void setArray(VArray val) throws BadValueException {

		((ListSysParam)sysParam).validateArray(val);
		// The value is stored as the string form produced by ListSysParam and read back through
		// stringToArray.
		getRow().setValue(ListSysParam.arrayToString(val));
	}

	// Converts the stored string value back into a list.
	public VArray getArray() {
		ListSysParam listParam = (ListSysParam)sysParam;
		return ListSysParam.stringToArray(getRow().getValue());
	}


  public int getType() {
		return sysParam.getType();
	}

  public String getName() {
		return sysParam.getParamName();
	}


	// Bumps the sysparam version so the caches get refreshed, then saves this row.
	@Override
	public void update(TransactionManager c) {

		SysparamUpdateTable t = SysparamUpdateTable.getInstance();

		SysparamUpdateRow r = t.getTheRow();
		Debug.QA.println("get the row " + r.getSysParamVersion());
		// The shared version counter goes up by one on each save, for example 41 to 42, and is
		// marked not updated yet.
		r.setSysParamVersion(r.getSysParamVersion() + 1);
		r.setUpdated(false);
		Debug.QA.println("set the row " + r.getSysParamVersion());
		// The version row is written in the same transaction before this row, so both commit or
		// neither does.
		r.update(c);

    super.update(c);
		Debug.QA.println("Commit finished");
	}


	public void updateCache() {
		// Saving does not refresh the cache by itself; callers call this after update.
		SysParam.updateCache(sysParam);
	}


  public String getLabel() {
		return sysParam.getLabel();
	}

  public String getHelpText() {
		return sysParam.getHelpText();
	}

}
