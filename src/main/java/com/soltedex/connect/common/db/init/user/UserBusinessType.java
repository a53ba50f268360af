/*
 * Builds the table-object list for the user business type; the list holds a single UserTableObject
 * bound to the company given to the constructor.
 */
package com.soltedex.connect.common.db.init.user;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

public final class UserBusinessType extends AbstractBusinessType {

    public UserBusinessType(CompanyRow val) {
        super(val);
    }

    public ArrayList<AbstractTableObject> createTOList() {
        // Capacity of one because exactly one table object is added.
        ArrayList<AbstractTableObject> TOList = new ArrayList<>(1);
        UserTableObject userTO = new UserTableObject(this.getCompany());
        TOList.add(userTO);
        return TOList;
    }
}
