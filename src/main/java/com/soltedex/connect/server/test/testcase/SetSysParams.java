/*
 * Writes system parameters from name/value argument pairs. It looks up each row by name, sets its
 * value as a string, queues the update on a shared transaction manager, and commits once at the
 * end.
 */
package com.soltedex.connect.server.test.testcase;

import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

/** Test case to set system params from the test arguments. 
 */

public class SetSysParams extends CRMTest {
  private TransactionManager tm = Database.getDB().getTransactionManager();

  public SetSysParams() {
    super("SetSysParams");
  }

  public TestResult loadData() {
    int i;
    int size;
    String param_name;
    String param_value;
    SystemParametersRow sysrow = null;

    // Test if all the arguments have been passed.
    if ( (size = vArgs.size()) % 2 != 1 ) { 
      Debug.TE.println ("Incorrect Number of arguments");
      return TestResult.BadArgs;
    }

    Debug.TE.println ("Size = " + size);

     // The pairs run from index 1 to size-1, so a size of 5 handles pairs at 1–2 and 3–4.
     for (i=1; i <= size-1 ; i+=2 ) {
      param_name = (String) vArgs.elementAt(i);
      param_value = (String) vArgs.elementAt(i+1);
     
      Debug.TE.println ("param_name=" + param_name + ", " +
        "param_value=" + param_value);

     // The lookup is by name. Repeating a name in the arguments updates the same row again, so the
     // last value given wins.
     sysrow = (SystemParametersRow)SystemParametersTable.getInstance().getRowByName(param_name);
     sysrow.setValue(param_value);
     sysrow.update(tm);
      
    }

    // With no pairs the transaction manager is left neither committed nor closed.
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
