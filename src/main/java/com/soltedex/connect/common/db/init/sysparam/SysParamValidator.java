package com.soltedex.connect.common.db.init.sysparam;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractValidator;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.sysparam.SysParam;

/**
 * The encapsulation  of  the validation  process for the
 * SystemParameters table.  The implementation of an
 * AbstractValidator that  is loaded with SysParamExternalView
 * data (data loaded from the external xml file). gets the
 * parsed data from the SysParamExternalView and validates each
 * data row and it's corresponding system parameter class name.
 */

public final class SysParamValidator extends AbstractValidator
{
    public SysParamValidator(SysParamExternalView extView)
    {
      super(extView);
    }

    /**
     * Override the validateExternalData method with our own.
     * This method checks the parsed system parameter names for
     * duplicates and validates each system parameter against
     * its class.
     *
     */
    public void validateExternalData(CompanyRow company)
        throws ValidationException
    {
        try
        {
            String fileName = Setup.getInstance().getFileName(
                "System Parameter");
            SysParamParser parser = SysParamParser.getInstance();
            // The parser is pointed at the configured file, but the names and values checked below
            // come from the external view's accumulated data.
            parser.setURI(fileName);
            SysParamExternalView extView =
                (SysParamExternalView)getExternalView();

            Log.println("Checking for duplicate system parameter names in xml file ...");
            VArray sysParamNames = extView.getSysParamNames();

            // Any repeated name across the loaded files fails validation before any class is
            // instantiated.
            if(DataUtil.containsDuplicate(sysParamNames, true))
            {
                ValidationException ue = new ValidationException(
                    "System Parameter", "System Parameter",
                    "Duplicate System Parameter Name in XML file");
                ue.writeToLog();
                throw ue;
            }
            Log.println("Checking for duplicate system parameter names in xml file successful");


            Log.println("Validating system parameter values ...");
            VArray sysParamClassNames = extView.getSysParamClassNames();
            DataRowArray extData = extView.getExternalData();
            validateSysParams(sysParamClassNames, extData);
            Log.println("Validating system parameter values successful");

        } catch (ParseException pe)
        {
            ValidationException ue = new ValidationException(
                "System Parameter", "System Parameter", pe.getMessage());
            ue.writeToLog();
            throw ue;
        }
    }

    /**
     * Validates all current system parameter data in the parsed xml file
     * by comparing them with the System parameter class names that they
     * are supposed to have. Class names are fully qualified class names
     * of that system parameter's class.
     * The class names are collected in the parser and each class is
     * instantiated and a well formed exception is thrown if it can't.
     * When it can be instantiated we use that instance of that class
     * to act as a SysParam instance:
     * <li> SysParam.setName(data.getName)</li>
     * <li> SysParam.setHelpText(data.getDescription)</li>
     * <li> SysParam.setValue(data.getValue)</li>
     * <li> SysParam.setCategoryCode(data.getCategoryCode)</li>
     * <li> SysParam.setUsageFrequencyCode(data.getUsageFrequencyCode)</li>
     * <li> SysParam.setLabel(data.getLabel)</li>
     *
     * @param sysParamClassNames the names of the classes we are try to instantiate
     * @param extData the parsed data containing the system parameter data
     * @throws ValidationException if there is any problems with the intergrity
     *         of instantiating the class for each system parameter data row/name
     */
    private void validateSysParams(VArray sysParamClassNames,
        DataRowArray extData)
        throws ValidationException
    {
        int sysParamCount = sysParamClassNames.size();
        // Rows and class names are paired by index, so a count mismatch means some
        // System-Parameter had no Class-Name.
        if(sysParamCount != extData.size())
        {
            ValidationException ve = new ValidationException(
                "System Parameter", "System Parameter",
                "Missing class name for a system parameter");
            ve.writeToLog();
            throw ve;
        }

        try {
            for(int i = 0; i < sysParamClassNames.size(); i++)
            {
                String sysParamClassName = (String)sysParamClassNames.
                    elementAt(i);
                Class sysParamClass = Class.forName( sysParamClassName );
                // Each parameter's class must have an accessible no-argument constructor; a class
                // that does not implement SysParam throws ClassCastException, which is not caught
                // here.
                SysParam sysParam = (SysParam)sysParamClass.newInstance();
                SystemParametersRow row = (SystemParametersRow)extData.
                                            elementAt(i);
                sysParam.setName(row.getName());
                sysParam.setHelpText(row.getDescription());
                // The setters are left to reject bad values; their exceptions are not caught here,
                // so they reach the caller unwrapped.
                sysParam.setValue(row.getValue());
                sysParam.setCategoryCode(row.getCategoryCode());
                sysParam.setUsageFrequencyCode(row.getUsageFrequencyCode());
                sysParam.setLabel(row.getLabel());
            }
        } catch (InstantiationException ie) {
            ValidationException ve = new ValidationException(
                "System Parameter", "System Parameter", ie.getMessage());
            ve.writeToLog();
            throw ve;

        } catch (IllegalAccessException iae) {
            ValidationException ve = new ValidationException(
                "System Parameter", "System Parameter", iae.getMessage());
            ve.writeToLog();
            throw ve;

        } catch (ClassNotFoundException iae) {
            ValidationException ve = new ValidationException(
                "System Parameter", "System Parameter", iae.getMessage());
            ve.writeToLog();
            throw ve;
        }
    }
}
