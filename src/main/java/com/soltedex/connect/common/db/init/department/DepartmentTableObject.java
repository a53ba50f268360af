/*
 * Binds a company to the department-specific external view, database view, update rule and updater
 * that the framework obtains through these factory methods.
 */
package com.soltedex.connect.common.db.init.department;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

public final class DepartmentTableObject extends AbstractTableObject {
	public DepartmentTableObject(CompanyRow val) {
		super(val);
	}

	public AbstractExternalView createExternalView() {
		return new DepartmentExternalView(this);
	}

	public AbstractDatabaseView createDBView() {
		return new DepartmentDatabaseView();
	}

	public AbstractUpdateRule createUpdateRule() {
		return new DepartmentUpdateRule();
	}

	public AbstractUpdater createUpdater(AbstractTableObject to) {
		// The argument is not used; the updater is always built for this table object.
		return new DepartmentUpdater(this);
	}
}
