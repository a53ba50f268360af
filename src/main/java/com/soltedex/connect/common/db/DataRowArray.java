/*
 * Holds rows and applies update or delete to each one in index order, either inside a caller's
 * transaction or, with no argument, inside its own transaction, which is retried until commit
 * succeeds.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Enumeration;

public class DataRowArray<T> extends VArray<T> {
    public DataRowArray(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }

    public DataRowArray(int initialCapacity) {
        super(initialCapacity);
    }

    public DataRowArray() {
    }

    public DataRowArray(Enumeration myenum) {
        super(myenum);
    }

    public DataRowArray(Object[] elements) {
        super(elements);
    }

    public void update() {
        // Each attempt gets a fresh transaction manager from the database and repeats the whole
        // pass until commit returns true; the finally block closes every manager, including one
        // whose pass threw.
        while (true) {
            TransactionManager tm2 = Database.getDB().getTransactionManager();

            try {
                update(tm2);
                if (tm2.commit()) {
                    break;
                }
            } finally {
                tm2.close();
            }
        }
    }

    /**
     * Every element must be a DataRow or the cast throws ClassCastException; committing is left to
     * the caller.
     */
    public void update(TransactionManager tm) {
        int cRows = size();

        for (int i=0; i<cRows; i++) {
            DataRow row = (DataRow)elementAt(i);
            row.update(tm);
        }
    }

    public void delete() {
        while (true) {
            TransactionManager tm2 = Database.getDB().getTransactionManager();

            try {
                delete(tm2);
                if (tm2.commit()) {
                    break;
                }
            } finally {
                tm2.close();
            }
        }
    }

    public void delete(TransactionManager tm) {
        int cRows = size();

        for (int i=0; i<cRows; i++) {
            DataRow row = (DataRow)elementAt(i);
            row.delete(tm);
        }
    }

    /**
     * Every element must be a MasterDataRow; no transaction is opened here.
     */
    public void deleteLater() {
        int cRows = size();

        for (int i=0; i<cRows; i++) {
            MasterDataRow row = (MasterDataRow)elementAt(i);
            row.deleteLater();
        }
    }
}
