package com.soltedex.connect.common.bl;

import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.NormalDataRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

/**
 * Wraps one data row; its own row is written before the dependents and deleted after them.
 */
public class BusinessObject extends BaseBusinessObject {

    private DataRow dataRow = null;

    public BusinessObject() {
    }

    public BusinessObject(BusinessObject originObject) {
        super(originObject);
    }

    public BusinessObject(DataRow dataRow) {
        Debug.kcassert(dataRow!=null);
        setDataRow(dataRow);
    }

    public BusinessObject(DataRow dataRow, BusinessObject originObject) {
        super(originObject);
        Debug.kcassert(dataRow != null);
        setDataRow(dataRow);
    }

    public boolean equals(Object obj) {
        // Two objects are equal only when both have rows and the rows are equal; obj that is not a
        // BusinessObject is never equal.
        if (dataRow == null || !(obj instanceof BusinessObject) || ((BusinessObject)obj).getDataRow() == null)
            return false;
        return dataRow.equals(((BusinessObject)obj).getDataRow());
    }

    protected void addToDependentList(BusinessObject bo) {
        Debug.kcassert(bo != null);
        super.addToDependentList(bo);
        // Setting the parent here keeps the dependent linked back to this object; use the
        // NoChangeParent variant to keep an existing parent.
        bo.setParentObject(this);
    }

    protected void addToDependentListNoChangeParent(BusinessObject bo) {
        Debug.kcassert(bo != null);
        super.addToDependentList(bo);
    }


    protected DataRow getDataRow() {
        return dataRow;
    }

    protected void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
        // The current user is attached to the row only when both are present.
        if (getUser() != null && dataRow!=null)
            dataRow.setUser(getUser());
    }

    /**
     * The default behavior of this method is: when updating a business object it
     * first update it's content and then update all its dependent objects.
    */
    public void update(TransactionManager tm) {
        if (dataRow != null) {
            Debug.BLV.println("update: " + dataRow.getClass().getName());
            // The row is written before dependents, so dependents can rely on it in the same
            // transaction.
            dataRow.update(tm, getUser());
        }
        // continue on dependents
        super.update(tm);
    }

    public Date getInsertDate() {
        try {
            // Only rows of type NormalDataRow carry audit dates; any other row asserts and returns
            // null.
            return ((NormalDataRow)dataRow).getInsertDate();
        } catch (ClassCastException ex) {
            Debug.kcassert(false, ex);
            return null;
        }
    }

    public Date getUpdateDate() {
        try {
            return ((NormalDataRow)dataRow).getUpdateDate();
        } catch (ClassCastException ex) {
            Debug.kcassert(false, ex);
            return null;
        }
    }

    protected void delete(TransactionManager tm) {
        // Dependents are deleted before this row.
        super.delete(tm);
        // delete this dataRow
        deleteDataRow(tm);
    }

    protected void deleteDataRow(TransactionManager tm) {
        Debug.BLV.println("delete dataRow in " + getClass().getName());
        if (dataRow != null)
            dataRow.delete(tm);
    }

    public boolean isReadOnly() {
        Debug.kcassert(dataRow  != null);
        // Requires a row; a locked row makes the object read only even when the flag is false.
        return super.isReadOnly() || dataRow.isLocked();
    }

    public boolean isNewObject() {
        return (dataRow.isNew());
    }

    /**
     * This method reloads the data row unless the object is new and clears all non persistent data members.
     * deriving classes must override this method and clear all data members that should be reloaded
     * ensure calling super.reload()
     */
    public void reload() {
        // A new row has nothing stored to reload from.
        if (dataRow != null && !isNewObject())
            dataRow.reload();
        super.reload();
    }

    /**
     * This method return true only if there are unsaved changes to this object.
     */
    protected boolean isModified() {
    	boolean mod = dataRow != null && dataRow.isModified();
        Debug.BLV.println( "isModified in: "+getClass().getName() + " = " + mod );
        return mod;
    }
}
