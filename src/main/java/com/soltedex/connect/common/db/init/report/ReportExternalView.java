/*
 * Loads report rows from every URI that Setup lists under "Report", parsing each with the shared
 * ReportParser and merging the results into one array kept in a field. getReportNames reads that
 * field, so it needs loadExternalData to have run first. Parse and validation failures are logged
 * and rethrown as LoadDataException.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportRow;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

public final class ReportExternalView extends AbstractExternalView {
  public ReportExternalView(ReportTableObject to){
    super(to);
  }

  public Validator createValidator() {
    return new ReportValidator(this);
  }

  /**
   * Gets the names of reports listed in XML file.
   *
   * @throws ParseException if error occurs while parsing XML file.
   * @return VArray
   */
  public VArray getReportNames() throws ParseException {
    // Names come out in the order of the rows in reports, which is null until loadExternalData has
    // assigned it.
    VArray reportNames = new VArray();
    for (int i = 0; i < reports.size(); i++) {
      SysReportRow tempRow = (SysReportRow) reports.elementAt(i);
      reportNames.addElement(tempRow.getName());
    }
    return reportNames;
  }

  /**
   * Loads a list of external data from xml files.
   *
   * @throws LoadDataException  error condition.
   * @return  DataRowArray
   */
  public DataRowArray loadExternalData() throws LoadDataException {
    try {
      Log.println("Loading external data for Reports ...");

      ReportParser parser = ReportParser.getInstance();
      VArray URIs = Setup.getInstance().getURIs("Report");
      String uri;
      for (int i = 0; i < URIs.size(); i++) {
        uri = (String) URIs.elementAt(i);
        // setURI only drops the parser's cached rows when the URI changes, so the same URI listed
        // twice in a row hands back the cached rows again instead of reparsing.
        parser.setURI(uri);
        DataRowArray parsedData = parser.getData();
        // reports is never cleared, so the rows kept from an earlier call are passed in along with
        // each new file.
        reports = DataUtil.addDataRowArrays(reports, parsedData);
      }
      Log.println("Loading external data for Reports successful");
      return reports;
    }
    catch (ParseException pe) {
      LoadDataException lde = new LoadDataException("System Report",
                                                    "Report",
                                                    pe.getMessage());
      lde.writeToLog();
      throw lde;
    }
    catch (ValidationException ve) {
      LoadDataException lde = new LoadDataException("System Report",
                                                    "Report",
                                                    ve.getMessage());
      lde.writeToLog();
      throw lde;
    }
  }

  private DataRowArray reports;
}
