/*
 * Holds the error rows read from the external XML files and serves them to the validator and the
 * updater. loadExternalData asks Setup for the URIs listed under "Error", parses each with the
 * shared ErrorParser and merges the results into the errors field. getErrorIds and getExternalData
 * then read that field, so loading has to run first. A parse or validation failure is logged and
 * rethrown as LoadDataException.
 */
package com.soltedex.connect.common.db.init.error;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ErrorRow;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

public final class ErrorExternalView extends AbstractExternalView  
{
    // Construction
    public ErrorExternalView(ErrorTableObject to)
    {
        super(to);
    }

    // Validating
    public Validator createValidator()
    {
        // The validator gets this view so that it can call getErrorIds on the loaded rows.
        return new ErrorValidator(this);
    }
    
    // Loading
    public DataRowArray loadExternalData() throws LoadDataException
    {
        try
        {
            Log.println("Loading external data for Errors ...");
            ErrorParser parser = ErrorParser.getInstance();
            VArray URIs = Setup.getInstance().getURIs("Error");
            for (int i = 0; i < URIs.size(); i++)
            {
                String uri = (String)URIs.elementAt(i);
                
                // A new URI clears the parser's cached rows, while the same URI as the previous
                // call returns those cached rows without parsing the file again.
                parser.setURI(uri);
                DataRowArray parsedData = parser.getData();
                errors = DataUtil.addDataRowArrays(errors, parsedData);
            }
            Log.println("Loading external data for Errors successful");
            return errors;
        }
        catch (ParseException pe)
        {
            LoadDataException lde = new LoadDataException("Error", 
                       "Error", pe.getMessage());
            lde.writeToLog();
            throw lde;
        }
        catch (ValidationException ve)
        {
            LoadDataException lde = new LoadDataException("Error", 
                       "Error", ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }

    // Get Ids
    public VArray getErrorIds() throws ParseException
    {
        VArray errorIds = new VArray();
        for (int i = 0; i < errors.size(); i++)
        {
            ErrorRow error = (ErrorRow)errors.elementAt(i);
            // Each ID is boxed as a Long so the VArray can hold it for the duplicate check in
            // ErrorValidator.
            Long errorId = new Long(error.getID());
            errorIds.addElement(errorId);
        }
        return errorIds;
    }
    
    // Get external data
    public DataRowArray getExternalData()
    {
        return errors;
    }

    // Data
    private DataRowArray errors;
}
