/*
 * Supplies the report table's parts to the table-object framework: one factory method each for the
 * external view, the database view, the update rule and the updater. All of them belong to the
 * company row passed to the constructor.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

public final class ReportTableObject extends AbstractTableObject {
    public ReportTableObject(CompanyRow val) {
        super(val);
    }

    /**
     * The external view is given this table object; the database view and the update rule are
     * built without it.
     */
    public AbstractExternalView createExternalView() {
        return new ReportExternalView(this);
    }

    public AbstractDatabaseView createDBView() {
        return new ReportDatabaseView();
    }

    public AbstractUpdateRule createUpdateRule() {
        return new ReportUpdateRule();
    }

    public AbstractUpdater createUpdater(AbstractTableObject tableObject) {
        return new ReportUpdater(this);
    }
}
