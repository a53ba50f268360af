/*
 * Command-line tool that acts on one deployment id. By default it writes the system configuration
 * and a serialized DeploymentConfig to deployment.dat. With "setActiveDeployment" as the second
 * argument, it instead makes that deployment the active one. The id must match a deployment row
 * that is not marked deleted, or no deployment file is written. createDeploymentFiles takes the
 * active deployment and pushes its configuration to each of its machines through a
 * MachineControler.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.sysparam.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class DeployHelper
{
	/**
	 * A relative path, so the file lands in the process's working directory.
	 */
	private static final File DEPLOYMENT_FILE = new File("deployment.dat");
    /**
     *
     * to run this code:
     * java DeployHelper <deploymentID> ["setActiveDeployment"]
     */
    public static void main(String args[])
    {
        new DeployHelper();
        long deploymentID = 0;
        boolean setActiveDeployment = false;
        try
        {
            // showUsage exits with status 1, so the parsing below runs only with at least one
            // argument.
            if(args.length < 1)
            {
                showUsage();
            }

            try
            {
                // A non-numeric id prints the stack trace and exits through showUsage.
                deploymentID = Long.parseLong(args[0]);
            } catch(NumberFormatException nfe)
            {
                nfe.printStackTrace();
                showUsage();
            }


            if(args.length >= 2)
            {
                // Case-insensitive match; any other second argument falls through to the
                // file-writing branch.
                if("setActiveDeployment".equalsIgnoreCase(args[1]))
                {
                    setActiveDeployment = true;
                }
            }
            
            //Initialize the system parameters
            Config.init();
            Config config = Config.getInstance();

            if(!setActiveDeployment)
            {
                //create and write out the deployment config file
                Config.writeToFile(config, 0);
                // A missing or deleted deployment only prints a message, and the system
                // configuration above has already been written by then.
                DeploymentConfig deploymentConfig = getDeploymentConfigByID(deploymentID);
                if(deploymentConfig == null)
                {
                    System.out.println("Can't create deployment configuration for deployment ID=" + deploymentID);
                }
                else
                    writeToFile(deploymentConfig);
             }
             else
             {
                //set the deployment as active
                setActiveDeploymentByID(deploymentID);
           }



        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param deploymentID
     *
     * make the deployment active instead of writing a deployment.dat
     */
    private static void setActiveDeploymentByID(long deploymentID)
    {
        Deployment deploy = new Deployment(getDeploymentRowByID(deploymentID));
        DeployList dList = DeployList.getInstance();
        dList.setActiveDeployment(deploy);
    }

    private static void showUsage()
    {
        System.out.println("java DeployHelper <deployment ID> [setActiveDeployment]");
        System.out.println("     where deployment ID is valid and not deleted");
        System.out.println("     and \"setActiveDeployment\" is an optional string ");
        System.out.println("         to request making the deployment active");
        System.exit(1);
    }

    /**
     * Serializes the deployment configuration to deployment.dat.
     */
    public static void writeToFile(DeploymentConfig deploymentConfig) throws IOException
    {
	FileOutputStream fileOut = null;

	try
	{
		fileOut = new FileOutputStream(DEPLOYMENT_FILE);
		// The buffered layer is flushed here because finally closes only fileOut, which would drop
		// bytes still held in the buffer.
		ObjectOutputStream out = new ObjectOutputStream( new BufferedOutputStream(fileOut));
		out.writeObject(deploymentConfig);
		out.flush();
	}
	finally
	{
		if (fileOut != null)
		{
			try
			{
				// Close errors are ignored so they cannot replace an exception thrown by the write
				// itself.
				fileOut.close();
			}
			catch (Exception ex)
			{
				//never mind
			}
		}                
	}
    }

    private static DeploymentRow getDeploymentRowByID(long deploymentID)
    {
        DeploymentRow dr , current = null;
        // Ids of zero or below are rejected and return null at once.
        if(deploymentID == 0 || deploymentID < 0 )
        {
            return current;
        }
        VArray deployRowList = DeploymentTable.getInstance().getRows();
        for(int i=0; i<deployRowList.size(); i++)
        {
            // Linear scan over all deployment rows; the first live row with this id is returned,
            // and null when none matches.
            dr = (DeploymentRow) deployRowList.elementAt(i);
            // 9999 marks a deleted deployment
            if(dr.getID() == deploymentID && dr.getStatus() != DeploymentRow.STATUS_DELETED)
            {
                current = dr;
                return current;
            }
        }

        return current;
    }

    private static DeploymentConfig getDeploymentConfigByID(long deploymentID)
    {
        DeploymentRow row = getDeploymentRowByID(deploymentID);
        // Null passes through so main can report the missing deployment.
        return row == null ? null : DeploymentConfig.createDeployment(row);
    }

    /**
     *  Re-activates the active deployment and transfers its configuration
     *  files to every machine of the deployment.
     * @throws NoDeployException, NoActiveDeploymentException
     */

    private static void createDeploymentFiles() throws NoDeployException, NoActiveDeployException
    {
        DeployList list = DeployList.getInstance();
        Deployment deploy = DeployList.getInstance().getActiveDeployment();
        // The active deployment is passed back to setActiveDeployment before its files are sent.
        list.setActiveDeployment( deploy);

        int i = 0;
        MachineControler ftpControler = null;
        Machine machine = null;

        for( i=0; i<deploy.getMachines().size(); i++)
        {
            machine = (Machine) deploy.getMachines().elementAt(i);
            ftpControler = new MachineControler( machine);
            // For each machine, the deployment config is sent first, then the system config, and
            // then deleteOldSmppConfig runs.
            ftpControler.putDeployConfig();
            ftpControler.putConfig();
            ftpControler.deleteOldSmppConfig();
        }
    }

}
