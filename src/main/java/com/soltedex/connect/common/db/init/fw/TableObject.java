/*
 * Factory contract for a table object: it supplies its external view, database view, update rule
 * and updater.
 */
package com.soltedex.connect.common.db.init.fw;

interface TableObject {
	public AbstractExternalView createExternalView();

	public AbstractDatabaseView createDBView();

	public AbstractUpdateRule createUpdateRule();

	public AbstractUpdater createUpdater(AbstractTableObject tableObject);

}
