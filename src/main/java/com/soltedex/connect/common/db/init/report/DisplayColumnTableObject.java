/*
 * Supplies the parts that seed display columns for a company: an external view, a database view,
 * an update rule and an updater, each new on every call.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * The controller object for a Display Column.
 */
public final class DisplayColumnTableObject extends AbstractTableObject {
  public DisplayColumnTableObject(CompanyRow val) {
    super(val);
  }

  public AbstractExternalView createExternalView() {
    return new DisplayColumnExternalView(this);
  }


  public AbstractDatabaseView createDBView() {
    return new DisplayColumnDatabaseView();
  }


  public AbstractUpdateRule createUpdateRule() {
    return new DisplayColumnUpdateRule();
  }

  /**
   * Built around this object; the updater reads this object's database and external views and its
   * transaction manager while it is being constructed.
   */
  public AbstractUpdater createUpdater(AbstractTableObject tableObject) {
    return new DisplayColumnUpdater(this);
  }


}
