/*
 * Loads the targeting queries visible to the current user from TargetingQueryTable and wraps each
 * row by its type: AudienceModel for type 2 and TargetingQuery for types 1 and 3. The boolean
 * constructor hands its flag to the base list and does not load here, which leaves addTQs for
 * filling the list.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.lib.Debug;

public class TargetingQueryList
        extends BusinessObjectList {

    public TargetingQueryList() {
        loadList();
    }

    /**
     * No loadList call happens here; what loadEmpty does is decided by the base list.
     */
    public TargetingQueryList(boolean loadEmpty) {
        super(loadEmpty);
    }

    protected void loadList() {
        Debug.kcassert(getUser() != null, "can't create TQ list without user!");

        DataRowArray rows = TargetingQueryTable.getInstance().getRows(getUser());
        addTQs(rows);
    }

    protected void addTQs( DataRowArray dataRowArray ) {
        // A null array adds nothing, so the list stays as it was.
        if (dataRowArray != null) {
            TargetingQueryRow row = null;
            TargetingQuery tq = null;


            for (int i = 0; i < dataRowArray.size(); i++) {
                row = (TargetingQueryRow) dataRowArray.elementAt(i);

                // type 2 rows are audience models, types 1 and 3 plain targeting queries
                switch ( row.getType() ) {
                    case 1:
                        tq = new TargetingQuery(row);
                        break;
                    case 2:
                        tq = new AudienceModel(row);
                        break;
                    case 3:
                        tq = new TargetingQuery(row);
                        break;
                    default:
                        Debug.assertSkip(false, "Unknown TQ type=" + row.getType());
                        break;
                }

                addObjectToList(tq);
            }
        }
    }
}
