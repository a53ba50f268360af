package com.soltedex.connect.common.db.init.sysparam;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

/**
 * The implementation of an AbstractExternalView that loads data from the
 * External xml file. The data here is a DataRowArray whose list of
 * DataRow rows are SystemParametersRow rows. This is similar to the data one
 * encounters in the corresponding database view loaded by the
 * SysParamDatabaseView class. A separate array of System Parameter Class Names
 * is also built.
 */

public final class SysParamExternalView extends AbstractExternalView
{
    /**
     * The table object is passed to the framework base class, which this view relies on for access
     * to its owning table object.
     */
    public SysParamExternalView(SysParamTableObject to)
    {
      super(to);
    }

    /**
     * Create a validator object which we can use for semantic validations of
     * the external view.
     * @return a SysParamValidator object
     */
    public Validator createValidator()
    {
        return new SysParamValidator(this);
    }

    /**
     * Loads the external view.
     */
    public DataRowArray loadExternalData()
        throws  LoadDataException
    {
        try
        {
            Log.println("Loading external data for System Parameters ...");
            SysParamParser parser = SysParamParser.getInstance();

            // Every URI registered under "System Parameter" is parsed in turn; with no URIs the
            // loop does nothing and sysParams stays null.
            VArray URIs = Setup.getInstance().getURIs("System Parameter");

            for (int i = 0; i < URIs.size(); i++)
            {
                String uri = (String)URIs.elementAt(i);
                // The shared parser only drops its cached rows when the URI differs, so setting it
                // first makes getData parse the new file.
                parser.setURI(uri);
                DataRowArray parsedData = parser.getData();
                // Class names are appended in the same order as the rows below, so index i of the
                // class name list belongs to row i of sysParams.
                sysParamClassNames.append(parser.getSysParamClassNames());
                // Rows from each file are accumulated, so a name defined in two files shows up
                // twice and is caught by the duplicate check in the validator.
                sysParams = DataUtil.
                    addDataRowArrays(sysParams, parsedData);
            }
            Log.println("Loading external data for System Parameters successful");
            return sysParams;
        }
        catch(ParseException pe) {
            // Parse and validation failures are both rethrown as LoadDataException, and each is
            // logged before it is thrown.
            LoadDataException lde = new LoadDataException(
                "System Parameter",
                "System Parameter",
                pe.getMessage());
            lde.writeToLog();
            throw lde;
        } catch (ValidationException ve) {
            LoadDataException lde = new LoadDataException(
                "System Parameter",
                "System Parameter",
                ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }

    /**
     * Loads the names from each row in the list of parsed data.
     *
     * @return a VArray list of names of the parsed system parameters from
     * each row
     */
    public VArray getSysParamNames()
        throws ParseException
    {
        // The names keep the row order, so a duplicate check on this list reflects duplicates
        // across all loaded files.
        VArray sysParamNames = new VArray();
        for (int i = 0; i < sysParams.size(); i++)
        {
            // The cast holds because the parser fills the array only with rows created by
            // SystemParametersTable.
            SystemParametersRow sysParam = (SystemParametersRow)
                sysParams.elementAt(i);
            sysParamNames.addElement(sysParam.getName());
        }
        return sysParamNames;
    }

    /**
     * Getter for the array of System Parameter Class Names loaded.
     * @return The parsed Class names of the SystemParameters.
     */
    public VArray getSysParamClassNames()
    {
        return sysParamClassNames;
    }

    /**
     * Gets data for external view in the expected format.
     */
    public DataRowArray getExternalData()
    {
        return sysParams;
    }

    private DataRowArray sysParams;
    /**
     * This starts empty rather than null so that append works on the first URI.
     */
    private VArray sysParamClassNames = new VArray();
}
