/*
 * Binds the report table's collaborators for one company. The framework asks this object for an
 * external view that reads the XML files, a database view that reads stored rows, an update rule
 * that picks the actions and the match type, and an updater that applies them. The updater
 * captures both views' data in its constructor, so it works on the data present at that moment.
 */
package com.soltedex.connect.common.db.init.jasperreport;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * TableObject that handles the jasperreport table. 
 */
public class JasperReportTableObject extends AbstractTableObject {

	/**
	 * Constructor.
	 * @param val the company
	 */
	public JasperReportTableObject(CompanyRow val) {
		super(val);
	}
	
	
	/** @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createExternalView() */
	public AbstractExternalView createExternalView() {
		// Passing this lets the view reach the company through getTableObject.
		return new JasperReportExternalView(this);
	}

	/** @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createDBView() */
	public AbstractDatabaseView createDBView() {
		return new JasperReportDatabaseView();
	}

	/** @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdateRule() */
	public AbstractUpdateRule createUpdateRule() {
		return new JasperReportUpdateRule();
	}

	/** @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdater(AbstractTableObject) */
	public AbstractUpdater createUpdater(AbstractTableObject tableObject) {
		return new JasperReportUpdater(this);
	}
}
