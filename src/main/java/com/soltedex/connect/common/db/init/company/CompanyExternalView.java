/*
 * Reads Company rows from the XML files that Setup lists under "Company" and merges them into one
 * DataRowArray kept in this view. Each URI is handed to the shared CompanyParser, which caches the
 * rows of the last file. The rows are combined with those gathered so far through
 * DataUtil.addDataRowArrays. Parse and validation failures are logged and rethrown as
 * LoadDataException. getExternalData returns the stored rows, which are null until
 * loadExternalData has run.
 */
package com.soltedex.connect.common.db.init.company;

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
 * This is the external view class for Objects of Type Company
 *
 */
public final class CompanyExternalView extends AbstractExternalView
{
    /**
     * @param to The CompanyTableObject for which this is the external view of the data.
     */
    public CompanyExternalView(CompanyTableObject to)
    {
        super(to);
    }
    
    public Validator createValidator()
    {
        return null;
    }

    /**
     * This method loads the Company data from external xml file(s)
     *
     * @return DataRowArray of Company objects.
     */
    public DataRowArray loadExternalData() throws LoadDataException
    {
        try
        {
            Log.println("Loading external data for Company...");
            CompanyParser parser = CompanyParser.getInstance();

            VArray URIs = Setup.getInstance().getURIs("Company");
            // With no URIs configured the loop does nothing and the field is returned unchanged,
            // which is null on a first call.
            for (int i = 0; i < URIs.size(); i++)
            {
                String uri = (String) URIs.elementAt(i);
                // The parser keeps its cached rows when the URI is unchanged, so it parses a file
                // only when the URI differs from the last one.
                parser.setURI(uri);
                DataRowArray parsedData = parser.getData();
                // On the first file, companies is still null when it is passed as the first
                // argument.
                companies = DataUtil.addDataRowArrays(companies, parsedData);
            }
            Log.println("Loading external data for Company successful");
            return companies;
        }
        catch (ParseException pe)
        {
            // The parse error's message is kept, and the entity name "Company" is added for the
            // log.
            LoadDataException lde = new LoadDataException("Company", "Company", pe.getMessage());
            lde.writeToLog();
            throw lde;
        }
        catch (ValidationException ve)
        {
            LoadDataException lde = new LoadDataException("Company", "Company", ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }

    /**
     * Gives other code the merged rows without reloading them.
     */
    public DataRowArray getExternalData()
    {
        return this.companies;
    }
    
    private DataRowArray companies;
}
