/*
 * Reads the current user rows for one company from UserTable and logs before and after the read.
 */
package com.soltedex.connect.common.db.init.user;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

public final class UserDatabaseView extends AbstractDatabaseView {

    public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException {
        Log.println("Loading database data for User...");
        // The success message below is written only if getRows returns without throwing a
        // LoadDataException.
        DataRowArray users = UserTable.getInstance().getRows(company);
        Log.println("Loading database data for User successful");
        return users;
    }
}
