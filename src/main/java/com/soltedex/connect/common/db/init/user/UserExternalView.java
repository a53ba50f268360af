/*
 * Loads user rows from every URI configured under "User" by parsing each one with the shared
 * UserParser and appending the rows to the users field, which getExternalData then returns. Parse
 * and validation failures are logged and rethrown as LoadDataException.
 */
package com.soltedex.connect.common.db.init.user;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

public final class UserExternalView extends AbstractExternalView {

    /**
     * Null until loadExternalData runs; it is not cleared at the start of that method, so a later
     * call passes the earlier rows back in as the first argument when appending.
     */
    private DataRowArray users;

    public UserExternalView(UserTableObject to) {
        super(to);
    }

    public Validator createValidator() {
        return null;
    }

    public DataRowArray loadExternalData() throws LoadDataException {
        CompanyRow company = this.getTableObject().getCompany();
        try {
            Log.println("Loading external data for User...");
            UserParser parser = UserParser.getInstance();
            VArray URIs = Setup.getInstance().getURIs("User");
            for (int i = 0; i < URIs.size(); i++) {
                String uri = (String) URIs.elementAt(i);
                // The parser is a shared instance, so its URI must be set before each getData
                // call.
                parser.setURI(uri);
                DataRowArray parsedData = parser.getData(company);
                // With zero configured URIs the loop never runs and users is returned unchanged,
                // which is null on a first call.
                users = DataUtil.addDataRowArrays(users, parsedData);
            }
            Log.println("Loading external data for User successful");
            return users;
        } catch (ParseException pe) {
            // Both catch blocks wrap the cause's message the same way and write the log before
            // throwing.
            LoadDataException lde = new LoadDataException("User", "User", pe.getMessage());
            lde.writeToLog();
            throw lde;
        } catch (ValidationException ve) {
            LoadDataException lde = new LoadDataException("User", "User", ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }

    public DataRowArray getExternalData() {
        return users;
    }
}
