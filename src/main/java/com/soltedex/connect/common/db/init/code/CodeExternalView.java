package com.soltedex.connect.common.db.init.code;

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
 * This is the external view class for Objects of Type Code
 *
 */
public final class CodeExternalView extends AbstractExternalView
{
    /**
     * @param to The CodeTableObject for which this is the external view of the data.
     */
    public CodeExternalView(CodeTableObject to)
    {
        super(to);
    }

    /**
        * This method creates Validator.
     * For the case of Code, there is no need for any Validator.
     *
     * @return null
     */
    public Validator createValidator()
    {
        // Returning null means no validator is applied to codes.
        return null;
    }

    /**
     * This method loads the Code data from external xml file(s)
     *
     * @return DataRowArray of Code objects.
     */
    public DataRowArray loadExternalData() throws LoadDataException
    {
        try
        {
            Log.println("Loading external data for Codes ...");
            CodeParser parser = CodeParser.getInstance();

            // Each URI configured for "Code" is parsed in turn and its rows are merged into the
            // running result. With no URIs the loop does not run.
            VArray URIs = Setup.getInstance().getURIs("Code");
            for (int i = 0; i < URIs.size(); i++)
            {
                String uri = (String) URIs.elementAt(i);
                // Setting the same URI again keeps the parser's cached rows, so that file is not
                // parsed again.
                parser.setURI(uri);
                DataRowArray parsedData = parser.getData();
                // The field keeps accumulating across calls to this method, because nothing here
                // resets it.
                codes = DataUtil.addDataRowArrays(codes, parsedData);
            }
            Log.println("Loading external data for Codes successful");
            return codes;
        }
        catch (ParseException pe)
        {
            // Parse and validation failures are both logged and rethrown as a load failure that
            // keeps the original message.
            LoadDataException lde = new LoadDataException("Code", "Code", pe.getMessage());
            lde.writeToLog();
            throw lde;
        }
        catch (ValidationException ve)
        {
            LoadDataException lde = new LoadDataException("Code", "Code", ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }

    private DataRowArray codes;
}
