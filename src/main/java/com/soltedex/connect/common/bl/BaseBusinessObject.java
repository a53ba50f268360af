package com.soltedex.connect.common.bl;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;

/**
 * Owns a list of dependent objects that follow this object's update and delete within one
 * transaction.
 */
public abstract class BaseBusinessObject extends CRMObject {

    private VArray dependentList = null;
    private BusinessObject parentObject = null;
    private boolean readOnly = false;
    private BusinessObjectList listToAddMe = null;

    public BaseBusinessObject() {
        // no parent
    }
    public BaseBusinessObject(BusinessObject originObject) {
        setParentObject(originObject);
    }

    public UserRow getUser() {
        return CRMRuntime.getInstance().getUser();
    }

    public final void update() {
        // The whole update is retried in a new transaction until commit returns true; the object
        // is added to its pending list only after a successful commit.
        for ( ; ; ) {
            TransactionManager tm = Database.getDB().getTransactionManager();
            try {
                update(tm);
                if ( tm.commit() ) {
                    if (listToAddMe != null) {
                        listToAddMe.addObjectToList(this);
                    }
                    listToAddMe = null;
                    return;
                }
            } finally {
                // The transaction is closed on every pass, including when commit throws.
                tm.close();
            }
        }
    }

    /**
     * The default behavior of this method is to update all the dependent objects.
    */
    protected void update(TransactionManager tm) {
        Debug.BLV.println("update: " + getClass().getName());
        if (dependentList != null) {
            for (int i=0; i<dependentList.size(); i++)
                getDependent(i).update(tm);
        }
    }

    public final void delete() {
        Debug.CE.println("Entered Delete");
        // Same retry loop as update; the transaction is closed on every pass.
        for ( ; ; ) {
            TransactionManager tm = Database.getDB().getTransactionManager();
            try {
                delete(tm);
                if ( tm.commit() ) {
                    removeDeletedDependents();
                    return;
                }
            } finally {
                tm.close();
            }
        }
    }

    private void removeDeletedDependents() {
        if (dependentList != null) {
            for (int i=dependentList.size()-1; i>=0; i--) {
                getDependent(i).removeDeletedDependents();
                removeFromDependentList(i);
            }
        }
    }

    protected void delete(TransactionManager tm) {
        Debug.CE.println("Entered delete(TransactionManager tm)");
        if (dependentList != null) {
            // traverse list backwards to delete last position first
			int count=dependentList.size();
            // Entries are removed from the list only after the commit succeeds.
            for (int i=count-1; i>=0; i--) {
                getDependent(i).delete(tm);
			}
        }
    }

    protected void removeFromDependentList(BaseBusinessObject bo) {
        dependentList.removeElement(bo);
    }

    protected void removeFromDependentList(int index) {
        dependentList.removeElementAt(index);
    }

    protected BaseBusinessObject getDependent(int i) {
        BaseBusinessObject bo = null;
        try {
            bo = (BaseBusinessObject) dependentList.elementAt(i);
        } catch (ClassCastException ex) {
            // A bad entry is reported and null is returned, so callers that dereference the result
            // fail.
            Debug.kcassert(false,"Not a Business Object in the dependent list");
        }
        return bo;
    }

    protected void addToDependentList(BaseBusinessObject bo) {
        if (bo != null) {
            if (dependentList == null)
                dependentList = new VArray();
            dependentList.addElement(bo);
        }
    }

    protected VArray getDependentList() {
        return dependentList;
    }

    protected void setParentObject(BusinessObject bo) {
        parentObject = bo;
    }

    protected BusinessObject getParentObject() {
        return parentObject;
    }

    /**
     * This method gets called when reloading the object from the DB.
     * Its default behavior is to clear the dependent list and the list to add this object to.
     */
    public void reload() {
        Debug.BLV.println("reload: " + getClass().getName());
        // Dependents are dropped so that subclasses rebuild them from the reloaded data.
        dependentList = null;
        listToAddMe = null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean flag) {
        readOnly = flag;
    }

    public boolean canDelete() {
        return !isReadOnly();
    }

    /**
     * This method return true only if there are unsaved changes to this object.
     * Subclasses that use it must implement it.
     * !!! DO NOT CALL THIS METHOD. Must be called with argument.
     */
    protected boolean isModified() {
        // The base version asserts and reports true, so a subclass that does not override it
        // always looks modified.
        Debug.kcassert( false, "must implement if used");
        return true;
    }

    /**
     * This method returns true if this object, or optionally any of its dependents, has unsaved changes.
     * @param checkDependenceList whether to check the dependent objects too
     */
    public final boolean isModified(boolean checkDependenceList) {
        // This object is checked first, then the dependents recursively only when asked.
        if (isModified())  {
            return true;
        }
        // continue on dependents
        if (checkDependenceList && dependentList != null) {
            for (int i=0; i<dependentList.size(); i++)
                if (getDependent(i).isModified(true))
                    return true;
        }
        return false;
    }

    /**
     * This method allows an object that needs to be saved first and only then added to a
     * list, to add itself after a successful update.
     * @param list to add the object to if it goes well
     */
    public void setListToAddAfterFirstSaveToDB(BusinessObjectList list) {
        // The list is held until the next committed update and then cleared; reload also clears
        // it.
        listToAddMe = list;
    }

}
