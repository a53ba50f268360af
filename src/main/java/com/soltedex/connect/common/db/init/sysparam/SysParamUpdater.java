package com.soltedex.connect.common.db.init.sysparam;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.SeedLoader;
import com.soltedex.connect.common.db.init.exception.DBUtilException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;
import com.soltedex.connect.common.sysparam.SysParam;

/**
 * The encapsulation of the logic to update the
 * SystemParameters database table from the SystemParameters.xml file.
 */

public final class SysParamUpdater extends AbstractUpdater
{
    SysParamUpdater(SysParamTableObject tableObject)
    {
        super(tableObject);
    }

    /**
     * Override of AbstractUpdater method for updating SystemParameters table.
     * Defines the behaviour for the actions defined as follows:<p>
     * 4: Deletes rows in the database that are not in the external data.<p>
     * 5: Updates rows in the database that have not been manually updated.<P>
     * 6: Updates existing rows in the database from the external data,
     *    resetting invalid values to their defaults.                     <p>
     * 2: Inserts rows from the external data that are not in the database.<p>
     * Any other action throws an UpdateDBException.
     *
     * @param action The action code defined in UpdateSequence
     */
    public boolean handleAction(int action) throws UpdateDBException
    {
        try
        {
            SysParamTableObject tableObject = (SysParamTableObject)getTableObject();
            DataRowArray dbData = tableObject.getDatabaseView().getData();
            DataRowArray extData = tableObject.getExternalView().getData();
            SysParamExternalView sysParamExtView = (SysParamExternalView)tableObject.getExternalView();
            // These class names line up by index with the rows of extData, and
            // setDBDataFromExternal depends on that.
            VArray sysParamClassNames = sysParamExtView.getSysParamClassNames();
            TransactionManager tm = tableObject.getTM();
            int matchType = tableObject.getUpdateRule().getMatchType();

            switch (action)
            {
                case UpdateSequence.DELETE_DIFF:

                    Log.println(
                        "Deleting system parameters from database that are not in external data ...");
                    // Delete and insert use the framework's default behaviour; only the logging is
                    // added here.
                    super.handleAction(action);
                    Log.println(
                        "Deleting system parameters from database that are not in external data successful");
                    break;

                case UpdateSequence.INSERT_DIFF:

                    Log.println(
                        "Inserting system parameters from external file to database ...");
                     super.handleAction(action);
                     Log.println(
                         "Inserting system parameters from external file to database successful");
                     break;

                case UpdateSequence.UPDATE_EXISTING:

                    Log.println(
                    "Updating existing system parameters in database ...");
                    setDBDataFromExternal(extData, dbData, sysParamClassNames);
                    // The rows are changed in memory first and then written in a single call
                    // through the table object's transaction manager.
                    dbData.update(tm);
                    Log.println(
                    "Updating existing system parameters in database successful");
                    break;

                case UpdateSequence.UPDATE_IF_NO_CHANGE:

                    Log.println("Updating existing system parameters in database that didn't change since last seed run ...");
                    // Only database rows that DataUtil reports as not updated since the last seed
                    // run get their values replaced, so values changed by hand are kept.
                    DataRowArray resultRowArray = DataUtil.getUnUpdatedDatabaseData(
                        extData, dbData, matchType);
                    setValueFromExternal(extData, resultRowArray);
                    resultRowArray.update(tm);
                    Log.println("Updating existing system parameters in database that didn't change since last seed run successful");
                    break;

                default:

                    UpdateDBException ue = new UpdateDBException(
                        "System Parameter", "System Parameter",
                        "Invalid action = " + action + " for System Parameter");
                    ue.writeToLog();
                    throw ue;
            }
            return true;
        }
        catch (DBUtilException e)
        {
            // Database utility errors are logged and rethrown as UpdateDBException.
            UpdateDBException ue = new UpdateDBException(
                "System Parameter", "System Parameter", e.getMessage());
            ue.writeToLog();
            throw ue;
        }
    }

    /**
     * Updates database data with corresponding values from external view data.
     */
    private void setDBDataFromExternal(DataRowArray extData,
    DataRowArray dbData, VArray sysParamClassNames)
    {
        boolean hasNullNameValues = false;
        // Each database row takes its attributes from the external row of the
        // same name; a stored value that fails validation by its SysParam class
        // is reset to the external default value.

        for(int i = 0; i < dbData.size(); i++)
        {
            SystemParametersRow dbSysParam =
               (SystemParametersRow)dbData.elementAt(i);

            if (dbSysParam.getName() == null)
            {
                // Rows without a name are skipped and reported as a warning.
                hasNullNameValues = true;
            }
            else
            {
                for(int j = 0; j < extData.size(); j++)
                {
                    SystemParametersRow extSysParam =
                        (SystemParametersRow)extData.elementAt(j);

                    // Rows are matched by exact name. Index j selects the class name, so the class
                    // name list must be aligned with extData.
                    if (dbSysParam.getName().equals(extSysParam.getName()))
                    {
                        String sysParamClassName = (String)sysParamClassNames.
                            elementAt(j);

                        dbSysParam.setCategoryCode(extSysParam.getCategoryCode());
                        dbSysParam.setDescription(extSysParam.getDescription());
                        dbSysParam.setLabel(extSysParam.getLabel());
                        dbSysParam.setUsageFrequencyCode(extSysParam.getUsageFrequencyCode());

                        if(!IsValid(dbSysParam, sysParamClassName))
                        {
                            // An invalid stored value is replaced by the seed default and marked
                            // with process "SED"; a valid value is kept and its update process is
                            // carried over.
                            dbSysParam.setValue(extSysParam.getValue());
                            dbSysParam.setProcess("SED");
                            String sysParamName = dbSysParam.getName();
                            Log.println(
                                "Warning! An invalid '" + sysParamName  +
                                "' system parameter value has been found. '" +
                                sysParamName + "' has been set to its default value.");
                            // Warnings are reported through SeedLoader but do not stop the run.
                            SeedLoader.setWarnings(true);
                        }
                        else
                        {
                            dbSysParam.setProcess(dbSysParam.getUpdateProcess());
                        }
                    }
                }
            }
        }

        if (hasNullNameValues)
        {
            Log.println(
                "Warning! Some null system parameter names have been found.");
            SeedLoader.setWarnings(true);
        }
    }

    /**
     * Returns true if the given System parameter value is valid.
     */
    private boolean IsValid(SystemParametersRow sysParamRow, String className)
    {
        // A class that cannot be loaded or instantiated makes the value count as invalid, so it is
        // reset to the default.
        SysParam sysParam = getSysParamInstance(className);
        if (sysParam == null)
        {
            return false;
        }

        try
        {
            // The value is valid exactly when the SysParam setter accepts it without throwing
            // SysParamException.
            sysParam.setValue(sysParamRow.getValue());
            return true;
        }
        catch(SysParamException e)
        {
            return false;
        }
    }

    /**
     *  Returns an instance of the concrete SysParam class for the
     *  given class name.
     */
    private SysParam getSysParamInstance(String className)
    {
        try
        {
            Class sysParamClass = Class.forName( className );
            // Any reflection failure, including a ClassCastException, is turned into a null
            // result.
            return (SysParam)sysParamClass.newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Updates the values of the database data after a comparison
     * of the names with the external data.
     */
    private void setValueFromExternal(
        DataRowArray extData, DataRowArray dbData)
    {
        for(int i = 0; i < dbData.size(); i++)
        {
            SystemParametersRow dbSysParam =
               (SystemParametersRow)dbData.elementAt(i);

            for(int j = 0; j < extData.size(); j++)
            {
                SystemParametersRow extSysParam =
                    (SystemParametersRow)extData.elementAt(j);

                // Unlike setDBDataFromExternal, this has no null-name guard, so a database row
                // without a name throws NullPointerException here.
                if (dbSysParam.getName().equals(extSysParam.getName()))
                {
                    dbSysParam.setValue(extSysParam.getValue());
                }
            }
        }
    }
}
