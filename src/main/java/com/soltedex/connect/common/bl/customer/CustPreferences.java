package com.soltedex.connect.common.bl.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustPreferencesRow;
import com.soltedex.connect.common.db.CustPreferencesTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceValueRow;
import com.soltedex.connect.common.db.PreferenceValueTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.sql.Types;
import java.util.Date;
import java.util.List;

public class CustPreferences extends CustAttribute {

    private PreferenceRow preferenceRow = null;
    private DataRowArray preferences = null;
    private DataRowArray prevPreferences = null;

    public CustPreferences(PreferenceRow preferenceRow, Customer origin) {
        super(origin);
        this.preferenceRow = preferenceRow;
        this.preferences = CustPreferencesTable.getInstance().getRows(getOriginCustomerRow(), preferenceRow);
        Debug.kcassert(preferences != null);
    }

    private CustPreferencesRow getPreferenceRow(int i) {
        return (CustPreferencesRow) preferences.elementAt(i);
    }

    public String getName() {
        return preferenceRow.getName();
    }

    public int getDataType() {
        return preferenceRow.getDataType();
    }

    public String getDataTypeName() {
        return preferenceRow.getDataTypeName();
    }

    public boolean isUnique() {
        return preferenceRow.isUnique();
    }

    public VArray getValues() {
        VArray res = new VArray();
        for (int i = 0; i < preferences.size(); i++) {
            if (getValue(i) != null) {
                res.addElement(getValue(i));
            }
        }
        return res;
    }

    /**
     * Joins the non-null values with ", ". For example, "a" and "b" give "a, b". Returns null, not
     * an empty string, when there is no non-null value.
     */
    public String getValue() {
        String res = null;
        for (int i = 0; i < preferences.size(); i++) {
            if (getValue(i) != null) {
                if (res != null) {
                    res += ", ";
                } else {
                    res = "";
                }
                res += getValue(i);
            }
        }
        return res;
    }

    public String getValue(int i) {
        CustPreferencesRow row = getPreferenceRow(i);
        if (row == null) {
            return null;
        }
        return row.getValue();
    }

    /**
     * Only the first row is used, even when several values are stored.
     */
    public Date getDateValue() {
        if (!preferences.isEmpty()) {
            return getDateValue(0);
        }
        return null;
    }

    public VArray getDateValues() {
        VArray res = new VArray();
        for (int i = 0; i < preferences.size(); i++) {
            if (getDateValue(i) != null) {
                res.addElement(getDateValue(i));
            }
        }
        return res;
    }

    /**
     * A value that cannot be parsed as a long gives the epoch date (0 ms) rather than an error.
     * For example, "1000" gives one second past the epoch.
     */
    public Date getDateValue(int i) {
        long val = 0;
        CustPreferencesRow row = getPreferenceRow(i);
        if (row != null) {
            try {
                val = Long.parseLong(row.getValue());
            } catch (NumberFormatException nfe) {
                //No number
            }
            return new Date(val);
        }
        return null;
    }

    /**
     * Returns 0 if the list is missing, although the constructor asserts that it exists.
     */
    public int size() {
        if (preferences == null) {
            return 0;
        }
        return preferences.size();
    }

    /**
     * Moves the loaded rows into prevPreferences and starts an empty list, so the old rows are
     * removed in one delete during update() rather than one query each. Only one pending
     * replacement is allowed until update() runs, as the assert checks.
     */
    private void cleanPreferenceList() {

        Debug.CE.println("preferences.size() = " + preferences.size());


        Debug.kcassert(prevPreferences == null, "Previous preferences should have been deleted and cleared");

        //	  We do not want to do un-necessary queries. 
        //	  So we will do a deferred delete of any missing preferences....
        //	  We will make a copy of the old preferences and delete them later ...
        //	  if the update happens correctly...

        // instead of deleting them one by one (which ends up in extra queries), we will preserve the preferencelist
        // and use a fresh preferencelist. We will delete the preferencelist in the update method....   


        prevPreferences = preferences;
        preferences = new DataRowArray();
    }

    /**
     * Replaces every stored value with the given strings. The old list is set aside first, so an
     * element that is not a String stops the loop after earlier values were already added.
     */
    public void setValue(VArray vals) throws AttributeNotValidException {
        cleanPreferenceList();
        String val = null;
        for (int i = 0; i < vals.size(); i++) {
            try {
                val = (String) vals.elementAt(i);
            } catch (ClassCastException ex) {
                throw new AttributeNotValidException(ex.getMessage());
            }
            setValue(val);
        }
    }

    public void setValue(String[] vals) {
        cleanPreferenceList();
        for (int i = 0; i < vals.length; i++) {
            setValue(vals[i]);
        }
    }

    public void setValues(VArray vals) {
        cleanPreferenceList();
        for (int i = 0; i < vals.size(); i++) {
            setValue((String) vals.elementAt(i));
        }
    }

    public void setValue(Date[] vals) {
        cleanPreferenceList();
        for (int i = 0; i < vals.length; i++) {
            setValue(vals[i]);
        }
    }

    public void setDateValues(VArray vals) {
        cleanPreferenceList();
        for (int i = 0; i < vals.size(); i++) {
            setValue((Date) vals.elementAt(i));
        }
    }

    /**
     * Each call appends one new row; it does not replace the existing rows. Callers that replace
     * the whole set go through cleanPreferenceList first.
     */
    public void setValue(String val) {
        Debug.kcassert(getDataType() != Types.TIMESTAMP,
                "Can't set a non date value into a date attribute...");
        CustPreferencesRow row = getNewRow();
        Debug.kcassert(row != null);
        row.setValue(val);
    }

    public void setValue(Date val) {
        Debug.kcassert(getDataType() == Types.TIMESTAMP,
                "Can't set date into a non date attribute....");
        CustPreferencesRow row = getNewRow();
        Debug.kcassert(row != null);
        row.setValue(val);
    }

    /**
     * Adds the row to both the table and this list, so update() writes it.
     */
    private CustPreferencesRow getNewRow() {
        CustPreferencesRow row = CustPreferencesTable.getInstance().addPreference(getOriginCustomerRow(), preferenceRow, null);
        preferences.addElement(row);
        return row;
    }

    /**
     * Deletes the replaced rows before writing the current ones. Every current row is written,
     * even if unchanged, and then the list is reloaded inside the same transaction.
     */
    public void update(TransactionManager tm) {
        // we should handle the deleted rows, before the modified rows 

        // delete the rows of the previous list, if it was replaced....
        if (prevPreferences != null) {
            // we are using it, we want to get rid of it and set it as null
            prevPreferences.delete(tm);
            // Cleared so the next setValue call may set aside a new previous list without tripping
            // the assert in cleanPreferenceList.
            prevPreferences = null;
        }

        // update the raw modified values...
        if (preferences != null) {
            // we need to update not just the rows that are modified, but all the rows
            // we set the values, this will create un-necessary updates, if the values do not change, 
            // it might be OK to fix it later... but for now, we will leave it...
            preferences.update(tm);
            // reload the row... and the datatables...
            preferences = CustPreferencesTable.getInstance().getRows(getOriginCustomerRow(), preferenceRow, tm);
        }
    }

    public boolean isBounded() {
        return preferenceRow.isBounded();
    }

    protected void loadBoundedValues() {
        boundedValues = new VArray();
        VArray values = PreferenceValueTable.getInstance().getRows(preferenceRow);
        PreferenceValueRow row = null;
        for (int i = 0; i < values.size(); i++) {
            row = (PreferenceValueRow) values.elementAt(i);
            boundedValues.addElement(row.getValue());
        }
    }

    /**
     * Returns the unique flag as it stands.
     */
    public boolean isMultiValueAllowed() {
        if (isUnique()) {
            return true;
        }
        return false;
    }

    /**
     * Assumes that no stored value is null; a null value would throw here.
     */
    public boolean isValueExist(String val) {
        for (int i = 0; i < size(); i++) {
            if (getValue(i).equals(val)) {
                return true;
            }
        }
        return false;
    }

    public long getAttributeID() {
        return preferenceRow.getID();
    }

    @Override
    public Object getRawValue() {
        VArray<Object> arr = getRawValues();
        return null != arr && arr.size() > 0 ? arr.elementAt(0) : null;
    }

    /**
     * A null argument clears all values instead of storing a null.
     */
    @Override
    public void setRawValue(Object o) {
        VArray<Object> arr = new VArray<>();
        if (null != o) {
            arr.addElement(o);
        }
        setRawValues(arr);
    }

    /**
     * Timestamp preferences are read back as Date objects. Unlike getDateValue, a value that
     * cannot be parsed is logged and raised as a RuntimeException.
     */
    @Override
    public VArray<Object> getRawValues() {
        VArray<Object> result = new VArray<>(preferences.size());
        // timestamp preferences are stored as the millisecond value in string form
        for (CustPreferencesRow row : (List<CustPreferencesRow>) preferences.toList()) {
            if (isTypeTimestamp()) {
                try {
                    long l = Long.parseLong(row.getValue());
                    Date value = new Date(l);
                    result.addElement(value);
                } catch (NumberFormatException nfe) {
                    Debug.CE.println(String.format("error while converting '%s' to Long", row.getValue()));
                    throw new RuntimeException(nfe);
                }
            } else {
                result.addElement(row.getValue());
            }
        }
        return result;
    }

    /**
     * Replaces all stored values. Timestamp attributes expect Date elements, and other types store
     * each value in its string form, so a null element becomes "null".
     */
    @Override
    public void setRawValues(VArray<Object> values) {
        cleanPreferenceList();
        for (int index = 0; index < values.size(); ++index) {
            CustPreferencesRow row = getNewRow();
            Object value = values.elementAt(index);
            if (isTypeTimestamp()) {
                row.setValue((Date) value);
            } else {
                row.setValue("" + value);
            }
        }
    }
}
