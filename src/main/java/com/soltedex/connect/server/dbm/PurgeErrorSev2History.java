package com.soltedex.connect.server.dbm;

/**
 <doc>
  <des>This class handles purging of severity 2 errors from the ERROR_HISTORY table.</des>
 </doc>
*/

public class PurgeErrorSev2History extends PurgeErrorHistory {

    public PurgeErrorSev2History() {
      // Severity 20 uses the error retention period.
      super(20);
    }
  }
// end PurgeErrorSev2History
