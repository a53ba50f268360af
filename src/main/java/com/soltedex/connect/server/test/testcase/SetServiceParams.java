package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.ServiceRow;
import com.soltedex.connect.common.db.ServiceTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

/** Test case to set service params from the test arguments. 
 */

public class SetServiceParams extends CRMTest {
  private TransactionManager tm = Database.getDB().getTransactionManager();

  public SetServiceParams() {
    super("SetServiceParams");
  }

  /**
   * Element 1 is the service name, followed by name/value pairs. The check rejects only odd counts
   * below 3, so an even count with an unpaired trailing name passes and elementAt(i+1) then
   * throws.
   */
  public TestResult loadData() {
    int i;
    int j;
    int size;
    String param_name;
    String param_value;
    VArray deploymentRows = null;
    ServiceRow servicerow = null;

    // Test if all the arguments have been passed.
    if ( ( ((size = vArgs.size()) % 2 != 0) && (size < 3)) ) {    
      Debug.TE.println ("Incorrect Number of arguments");
      return TestResult.BadArgs;
    }

    Debug.TE.println ("Size = " + size);

    // Only deployments whose status code is 2 are updated.
    deploymentRows=DeploymentTable.getInstance().getRowsByStatus(DeploymentRow.STATUS_ACTIVE);

    // Apply the params to the service of every deployment row
    for (j=0; j<deploymentRows.size(); j++ ) {

      // Construct a query to find the row for a given component name
      DataSelect ds = new DataSelect("deployment_id = ? and name = ?");
      ds.addParam(((DeploymentRow)deploymentRows.elementAt(j)).getID());
      ds.addParam(vArgs.elementAt(1));

      try {
        // If the lookup throws, servicerow keeps the row from the previous deployment, or stays
        // null on the first pass. The update below then writes that row again or throws
        // NullPointerException.
        servicerow = (ServiceRow)ServiceTable.getInstance().getRow(ds);
      } catch (Exception e) {
        // ignored; servicerow keeps its previous value
      }

      // Add the parameter specified..
      for (i=2; i <= size-1 ; i+=2 ) {
        param_name = (String) vArgs.elementAt(i);
        param_value = (String) vArgs.elementAt(i+1);
        Debug.TE.println ("param_name=" + param_name + ", " +
          "param_value=" + param_value);

        // Based on the name of the parameter set the field..
        if (param_name.equalsIgnoreCase("max_threads")) {
          servicerow.setMaxThreads(Integer.parseInt(param_value));
        }
        else {
          if (param_name.equalsIgnoreCase("max_connections")) {
            servicerow.setMaxConnections(Integer.parseInt(param_value));
          } else {
            if (param_name.equalsIgnoreCase("queue_length")) {
              servicerow.setQueueLength(Integer.parseInt(param_value));
            } else {
              if (param_name.equalsIgnoreCase("priority_code")) {
                servicerow.setPriority(Integer.parseInt(param_value));
              }
            }
          }
        }
      }

      servicerow.update(tm);
    }

    // Commits only when at least one pair follows the service name. With size 3 the updates are
    // issued but not committed here.
    if (size > 3)  {
      tm.commit();
      tm.close();
    }

    return TestResult.Success;
  }

  public TestResult checkResult() {
    return TestResult.Success;
  }
}
