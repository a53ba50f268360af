package com.soltedex.connect.server.dbm;

/**
 <doc>
  <des>This class handles purging of severity 4 errors from the ERROR_HISTORY table.</des>
 </doc>
*/

public class PurgeErrorSev4History extends PurgeErrorHistory {

    public PurgeErrorSev4History() {
      // Severity 40 uses the diagnostic retention period.
      super(40);
    }
  }
//  end PurgeErrorSev4History
