package com.soltedex.connect.server.dbm;

/**
 <doc>
  <des>This class handles purging of severity 1 errors from the ERROR_HISTORY table.</des>
 </doc>
*/

public class PurgeErrorSev1History extends PurgeErrorHistory {

    public PurgeErrorSev1History() {
      // Severity 10 uses the critical retention period.
      super(10);
    }
  }
// end PurgeErrorSev1History
