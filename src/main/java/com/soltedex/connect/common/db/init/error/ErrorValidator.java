/*
 * Checks the loaded external error data before it is written, rejecting the XML when two Error
 * entries resolve to the same ID.
 */
package com.soltedex.connect.common.db.init.error;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractValidator;
import com.soltedex.connect.common.db.init.fw.DataUtil;

public final class ErrorValidator extends AbstractValidator  
{
    // Construction
    public ErrorValidator(ErrorExternalView extView) {
        super(extView);
    }
    
    // Validating
    public void validateExternalData(CompanyRow company)
        throws ValidationException
    {
        try
        {
            Log.println("Checking for duplicate error Ids in xml file ...");
            // getErrorIds reads the rows held by the external view, so loadExternalData must have
            // run first.
            VArray errorIds = ((ErrorExternalView)getExternalView()).getErrorIds();   
            // For example, IDs 3, 5 and 3 contain a duplicate, which raises ValidationException.
            if (DataUtil.containsDuplicate(errorIds, false) == true)
            {
                ValidationException ue = new ValidationException("Error",
                    "Error", "Duplicate Error Id in XML file");
                ue.writeToLog();
                throw ue;
            }
            Log.println("Checking for duplicate error Ids in xml file successful");
            return;
        }
        catch (ParseException pe)
        {
            // A ParseException from collecting the IDs is logged again as a ValidationException,
            // so callers see one exception type from this method.
            ValidationException ue = new ValidationException("Error",
                "Error", pe.getMessage());
            ue.writeToLog();
            throw ue;
        }
    }
}
