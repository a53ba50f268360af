package com.soltedex.connect.server.dbm;

/**
 <doc>
  <des>This class handles purging of severity 3 errors from the ERROR_HISTORY table.</des>
 </doc>
*/

public class PurgeErrorSev3History extends PurgeErrorHistory {

    public PurgeErrorSev3History() {
      // Severity 30 uses the warning retention period.
      super(30);
    }
  }
// end PurgeErrorSev3History
