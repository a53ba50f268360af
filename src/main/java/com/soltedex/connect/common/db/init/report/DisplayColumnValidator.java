package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

/**
 * Checks that the display-column file setting can be read and passes it to the shared parser.
 */
public final class DisplayColumnValidator implements Validator {
  /**
   * Creates a new DisplayColumnValidator
   */
  public DisplayColumnValidator() {
  }

  /**
   * Validates external data. This will catch any silly errors in the external XML file.
   *
   * @throws ValidationException  <code>ValidationException</code> if any errors are detected.
   */
  public void validateExternalData(CompanyRow company) throws ValidationException {
    try {
      String fileName = Setup.getInstance().getFileName("Display Column");
      DisplayColumnParser parser = DisplayColumnParser.getInstance();
      // Only the URI is set here; the file itself is not parsed at this point.
      parser.setURI(fileName);
    }
    catch (ParseException pe) {
      ValidationException ve = new ValidationException("System Report",
                                                       "Display Column",
                                                       pe.getMessage());
      ve.writeToLog();
      throw ve;
    }
  }

}
