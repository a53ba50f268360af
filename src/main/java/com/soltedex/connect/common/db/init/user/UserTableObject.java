/*
 * Ties the user table to one company by acting as the factory for its external view, database
 * view, update rule and updater.
 */
package com.soltedex.connect.common.db.init.user;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

public final class UserTableObject extends AbstractTableObject {

    public UserTableObject(CompanyRow val) {
        super(val);
    }

    public AbstractExternalView createExternalView() {
        // The view keeps this object so it can read the company when loading.
        return new UserExternalView(this);
    }

    public AbstractDatabaseView createDBView() {
        return new UserDatabaseView();
    }

    public AbstractUpdateRule createUpdateRule() {
        return new UserUpdateRule();
    }

    /**
     * The argument is not used; the updater is always built from this object.
     */
    public AbstractUpdater createUpdater(AbstractTableObject tableObject) {
        return new UserUpdater(this);
    }
}
