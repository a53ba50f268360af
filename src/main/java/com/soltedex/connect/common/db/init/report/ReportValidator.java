/*
 * Checks the report data read from the external xml before it is applied. The report names are
 * collected from the external view, and the check fails if any name repeats. Failures, including
 * parse errors raised while reading the names, are logged and thrown as a ValidationException.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractValidator;
import com.soltedex.connect.common.db.init.fw.DataUtil;

public final class ReportValidator extends AbstractValidator {
    public ReportValidator(ReportExternalView extView) {
        super(extView);
    }

    public void validateExternalData(CompanyRow company) throws ValidationException {
        try {
            ReportExternalView extView = (ReportExternalView) getExternalView();
            VArray reportNames = extView.getReportNames();

            Log.println("Checking for duplicate report names in xml file ...");
            // When every name is distinct nothing is thrown, and the method only logs success and
            // returns.
            if (DataUtil.containsDuplicate(reportNames, true)) {
                ValidationException ue = new ValidationException("System Report", "Report", "Duplicate Report Name in XML file");
                ue.writeToLog();
                throw ue;
            }
            
            Log.println("Checking for duplicate report names in xml file successful");

        } catch (ParseException pe) {
            ValidationException ue = new ValidationException("System Report", "Report", pe.getMessage());
            ue.writeToLog();
            throw ue;
        }
    }
}
