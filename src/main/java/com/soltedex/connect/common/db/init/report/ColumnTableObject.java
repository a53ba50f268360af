/*
 * Plugs the report column table into the init framework by returning the column-specific external
 * view, database view, update rule and updater, each built for this table object.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

public final class ColumnTableObject extends AbstractTableObject{
	
	/**
	 * @param val CompanyRow
	 */
	public ColumnTableObject(CompanyRow val)
	{
		super(val);			
	}

	public AbstractExternalView createExternalView() {
		return new ColumnExternalView(this);
	}

	public AbstractDatabaseView createDBView() {
		return new ColumnDatabaseView();
	}

	public AbstractUpdateRule createUpdateRule() {
		return new ColumnUpdateRule();
	}

	public AbstractUpdater createUpdater(AbstractTableObject tableObject) {
		// The argument is not used, so the updater is always bound to this table object.
		return new ColumnUpdater(this);
	}

}
