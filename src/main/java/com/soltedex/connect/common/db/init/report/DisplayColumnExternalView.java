/*
 * Builds the external display column rows by parsing each source that Setup lists under "Display
 * Column" with the shared DisplayColumnParser. The results are combined in list order into the
 * displayColumns field, which is also the return value. Parse or validation failures from the
 * parser are logged and rethrown as LoadDataException carrying the original message. No validator
 * is supplied for this data.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

/**
 * 
 * DisplayColumnExternalView
 */
final public class DisplayColumnExternalView extends AbstractExternalView
{
    // Member variables
    private DataRowArray displayColumns;
    
    // Constructor
    /**
     * @param p_to
     */
    public DisplayColumnExternalView(DisplayColumnTableObject p_to)
    {
        super(p_to);
    }

    /**
     * 
     * createValidator
     * 
     * @return
     * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#createValidator()
     */
    public Validator createValidator()
    {
        return null;
    }

    /**
     * 
     * loadExternalData
     * 
     * @return
     * @throws LoadDataException
     * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#loadExternalData()
     */
    public DataRowArray loadExternalData() throws LoadDataException
    {
        try
        {
            Log.println("Loading external data for Display Columns ...");

            DisplayColumnParser v_parser = DisplayColumnParser.getInstance();
            VArray v_URIs = Setup.getInstance().getURIs("Display Column");
   
            for (int i = 0; i < v_URIs.size(); i++)
            {
                String v_uri = (String) v_URIs.elementAt(i);
                // The parser is one shared instance, so the URI must be set before getData reads
                // from it.
                v_parser.setURI(v_uri);
                DataRowArray v_parsedData = v_parser.getData();
                // The field starts out null, and each file's rows are combined with whatever it
                // already holds.
                displayColumns = DataUtil.addDataRowArrays(displayColumns, v_parsedData);
            }
            
            Log.println("Loading external data for Display Columns successful");
        }
        catch(ParseException pe)
        {
            // Both exception types are mapped the same way, so callers only have to handle
            // LoadDataException.
            LoadDataException lde = new LoadDataException("System Report", "Display Column", pe.getMessage());
            lde.writeToLog();
            throw lde;
        }            
        catch(ValidationException ve)
        {
            LoadDataException lde = new LoadDataException("System Report", "Display Column", ve.getMessage());
            lde.writeToLog();
            throw lde;
        }            
        
        // When no URIs are listed, the loop never runs and the field is returned unchanged, which
        // is null on a first load.
        return displayColumns;
    }
}
