package com.soltedex.connect.common.db;

import com.soltedex.connect.common.bl.deploy.Deployment;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Represents access to JMS_CONNECTION_FACTORY table.
 * 
 */
public class JmsConnectionFactoryTable extends MasterDataTable
{
    /**
     * TABLE SETUP
     */
    private static JmsConnectionFactoryTable table = new JmsConnectionFactoryTable();

    public static JmsConnectionFactoryTable getInstance()
    {
        return table;
    }

    private JmsConnectionFactoryTable()
    {
        super("JMS_CONNECTION_FACTORY");
    }

    /**
     * DEPLOYMENT_ID value that marks a factory with no deployment.
     */
    private long NO_DEPLOYMENT = 0;
    
    /**
     * Returns true if the deployment is assigned to any connection factory
     * that is not deleted.
     * 
     */
    public boolean isDeploymentUsed(Deployment deployment)
    {
        DataSelect ds = new DataSelect("DEPLOYMENT_ID = ? AND STATUS_CODE != ?");
        ds.addParam(deployment.getID());
        // 9999 excludes rows with that STATUS_CODE, which this method's comment treats as deleted.
        ds.addParam(MasterDataRow.STATUS_DELETED);
        long count = getCount(ds);
        return (count > 0);
    }

    /**
     * Sets all the JMS Connection factories with the passed deployment's id
     * to NO_DEPLOYMENT.
     * 
     * @param id - deployment Id.
     * @return - number of rows effected, or -1 on error or invalid id.
     */
    public int assignToNoDeployment(long id)
    {
        // Non-positive ids are rejected before any SQL runs.
        if (id <= 0)
            return -1;

        // id is a long, so concatenating it cannot inject text.
        String query = "update JMS_CONNECTION_FACTORY set DEPLOYMENT_ID = "
                + this.NO_DEPLOYMENT + " where DEPLOYMENT_ID = " + id;
        TransactionManager tm = Database.getDB().getTransactionManager();
        PreparedStatement pstmt = null;
        try
        {
            pstmt = tm.prepareStatement(query);
            int cRows = pstmt.executeUpdate();
            // Commits right away; the update is not part of any caller's transaction.
            tm.commit();
            return cRows;
        }
        catch (SQLException ex)
        {
            // The statement is released here on failure, and also yielded in finally.
            tm.handleException(ex);
            tm.releaseStatement(pstmt);
            return -1;
        }
        finally
        {
            tm.yieldStatement(pstmt);
            // The transaction manager is always closed, even on success.
            tm.close();
        }
    }

}
