package com.soltedex.connect.common.bl;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.util.Enumeration;
import java.util.List;

/**
 * Keeps its members as dependents; list is a rebuildable view of them, possibly filtered.
 */
public class BusinessObjectList<T> extends BaseBusinessObject implements Enumeration<T> {

    private boolean modified = false;
    private int enumIndex    = 0;
    private VArray<T> list = null;
    private VArray<T> objsToDelete = null;

    public BusinessObjectList() {
        super();
    }
    public BusinessObjectList(boolean loadEmpty) {
        //todo - implement load list
        Debug.kcassert(!loadEmpty,"list constractor with true is not implemented for this object. false mean to load it empty");
    }
    public BusinessObjectList(BusinessObject originObject) {
        super(originObject);
    }
    public BusinessObjectList(BusinessObjectList originObjectList, int[] indexes) {
        super(originObjectList.getParentObject());

        for (int i = 0; i < indexes.length; i++) {
            // The copy holds the same elements at the given indexes, with no parent link to the
            // source list.
            addObjectToList(originObjectList.elementAt(indexes[i]));
        }
    }

    public void addObjectToList(BaseBusinessObject bo) {
        modified = true;
        addToDependentList(bo);
        // The view is rebuilt, so any earlier filter is dropped.
        getList(true);
    }

    public void addObjectArrayToList(VArray objectArray) {
        if (objectArray != null) {
            modified = true;
            for (int i=0; i<objectArray.size(); i++) {
                addToDependentList((BaseBusinessObject)objectArray.elementAt(i));
            }
            getList(true);
        }
    }

    public int size() {
        return getList().size();
    }

    public BaseBusinessObject elementAt(int index) {
        // An out of range index returns null; a negative index is not checked.
        if (index >= size()) return null;
		BaseBusinessObject bo = null;
		try {
        	bo = (BaseBusinessObject)getList().elementAt(index);
		} catch (ClassCastException ex) {
        	Debug.kcassert(false,"Not a Business Object in the list");
		}
		return bo;
	}

    public boolean hasMoreElements() {
        return enumIndex < size();
    }

    public T nextElement() {
        if (hasMoreElements()) {
            enumIndex++;
            // The enumeration is used up once; enumIndex is never reset.
            return getList().elementAt(enumIndex-1);
        }
        return null;
    }

    public void deleteElement(BaseBusinessObject obj) {
        // An unknown object gives index -1 and fails in elementAt.
        deleteElement(getIndexOfObject(obj));
    }
    public void deleteElement(int index) {
        BaseBusinessObject obj = elementAt(index);
        Debug.kcassert(obj != null && obj.canDelete());
        getList().removeElementAt(index);
        removeFromDependentList(obj);
        // The object is deleted in its own committed transaction right away, separate from the
        // list's.
        obj.delete();
    }
    public void deleteElement(BaseBusinessObject obj, TransactionManager tm) {
        deleteElement(getIndexOfObject(obj), tm);
    }
    public void deleteElement(int index, TransactionManager tm) {
        BaseBusinessObject obj = elementAt(index);
        Debug.kcassert(obj != null && obj.canDelete());
        getList().removeElementAt(index);
        removeFromDependentList(obj);
        obj.delete(tm);
    }
    public void deleteElement(int index, boolean deleteFromDB) {
        BaseBusinessObject obj = elementAt(index);
        Debug.kcassert(obj != null && obj.canDelete());
        getList().removeElementAt(index);
        removeFromDependentList(obj);
        if ( deleteFromDB )
            obj.delete();
    }
    /**
     * This method removes and deletes all elements of the list within the given transaction.
     */
    protected void delete(TransactionManager tm) {
        if ( objsToDelete != null ) {
            for ( int i=0; i<objsToDelete.size(); i++ ) {
                BaseBusinessObject obj = (BaseBusinessObject) objsToDelete.elementAt(i);
                obj.delete(tm);
            }
            objsToDelete = null;
        }
        if (getList(true) != null) {
			int count=getList().size();
            for (int i=count-1; i>=0; i--) {
                BaseBusinessObject obj = elementAt(i);
                getList().removeElementAt(i);
                removeFromDependentList(obj);
                obj.delete(tm);
			}
        }
    }
    public void markForDelete(int index) {
        BaseBusinessObject obj = elementAt(index);
        // The object is removed now but deleted from the database only on the next update.
        Debug.kcassert(obj.canDelete());
        getList().removeElementAt(index);
        removeFromDependentList(obj);
        if (objsToDelete == null) {
            objsToDelete = new VArray();
        }
        objsToDelete.addElement(obj);
    }

    /**
     * sort the list according to a given compare class
     */
    public void sort(Compare compare) {
        sort(compare, true);
    }
    /**
     * sort the list according to a given compare class
     *
     * @param compare class
     * @param order sort order passed on to the dependent list
     */
    public void sort(Compare compare, boolean order) {
        if ( getDependentList() != null ) {
            // The members are sorted, then the view is rebuilt, which drops any filter.
            getDependentList().sort(compare,order);
            getList(true);
        }
    }

    /**
     * rebuild list with filter
     */
    public void filter() {
        filter(null);
    }

    /**
     * rebuild list with filter
     */
    public void filter(Object filter) {
        if (filter == null) {
            getList(true);
        }
        else {
            getList();
            for (int i = 0; i < size(); i++) {
                if (!filter.equals(elementAt(i))) {
                    // The index steps back so the element shifted into this slot is also checked.
                    list.removeElementAt(i--);
                }
            }
        }
    }

    /**
     * This method should be used only to iterate the list!
     * It should not be used by another business object to manipulate the list!
     */
    private VArray<T> getList() {
        return getList(false);
    }

    /**
     * This method should be used only to iterate the list!
     * It should not be used by another business object to manipulate the list!
     */
    private VArray<T> getList(boolean recreate) {
        // The view is a copy of the dependents; changes to it do not change the dependents.
        if (list == null || recreate) {
            list = new VArray();
            if (getDependentList() != null) {
                for (int i=0; i<getDependentList().size(); i++) {
                    list.addElement((T)getDependentList().elementAt(i));
                }
            }
        }
        return list;
    }

    protected void update(TransactionManager tm) {
        // Deletions marked earlier run before the surviving members are updated, in the same
        // transaction.
        if ( objsToDelete != null ) {
            for ( int i=0; i<objsToDelete.size(); i++ ) {
                BaseBusinessObject obj = (BaseBusinessObject) objsToDelete.elementAt(i);
                obj.delete(tm);
            }
            objsToDelete = null;
        }
        super.update(tm);

        modified = false;
    }

    /**
     * @return -1 if not found
     */
    public int getIndexOfObject(BaseBusinessObject obj) {
        VArray elements = getList();
        for (int i=0; i<elements.size(); i++ ) {
            // Compares by identity, not equals.
            if (elements.elementAt(i) == obj) {
                return i;
            }
        }
        return -1;
    }
    public boolean isObjectExist(BaseBusinessObject obj) {
        return getIndexOfObject(obj) != -1;
    }

    protected VArray getSublist(VArray standard, Compare compare) {
        return getList().getSublist(standard, compare);
    }

    /**
     * This method return true only if there are unsaved changes to the list.
     * Note that it looks at the changes made to the list itself and not the sublist modification.
     * !!! do not call this method. it must be called with one argument.
     */
    protected boolean isModified() {
        boolean mod = false;
        if ( objsToDelete != null ) {
            mod = true;
        }
        // Pending deletes count as changes as well as adds.
        mod = mod || modified;
        Debug.BLV.println( "isModified in: "+getClass().getName() + " = "+mod );
        return mod;
    }

    public void markListUnmodified() {
        modified = false;
    }

    public List<T> toList()
    {
        return getList().toList();
    }
}
