/*
 * Sets deployment parameters from name/value argument pairs and commits them through one
 * transaction manager. The pairs start at index 1, and each pair is applied to every deployment
 * row. Only base_port_num changes a row; other names are logged and skipped.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

/** Test case to set Deployment params from the test arguments. 
 */

public class SetDeploymentParams extends CRMTest {
  private TransactionManager tm = Database.getDB().getTransactionManager();

  public SetDeploymentParams() {
    super("SetDeploymentParams");
  }

  public TestResult loadData() {
    int i;
    int j;
    int size;
    String param_name;
    String param_value;
    DeploymentRow drow = null;

    VArray drows = DeploymentTable.getInstance().getRows();

    // The size must be odd: index 0 plus complete pairs. For example, 3 arguments give one pair at
    // 1 and 2.
    if ( (size = vArgs.size()) % 2 != 1 ) { 
      Debug.TE.println ("Incorrect Number of arguments");
      return TestResult.BadArgs;
    }

    Debug.TE.println ("Size = " + size);

    // Apply the params to every deployment row
    for (j=0; j< drows.size() ; j++) {
    for (i=1; i <= size-1 ; i+=2 ) {
      param_name = (String) vArgs.elementAt(i);
      param_value = (String) vArgs.elementAt(i+1);
      Debug.TE.println ("param_name=" + param_name + ", " +
        "param_value=" + param_value);

      if (param_name.equalsIgnoreCase("base_port_num")) {
        drow = (DeploymentRow)drows.elementAt(j);
        drow.setBasePortNumber( Integer.parseInt(param_value));
        // An unparsable port value makes parseInt throw NumberFormatException before any commit.
        drow.update(tm);
      }
    }
    }

    // Commits and closes only when at least one pair was given.
    if (size > 1)  {
      tm.commit();
      tm.close();
    }

    return TestResult.Success;
  }

  public TestResult checkResult() {
    return TestResult.Success;
  }
}
